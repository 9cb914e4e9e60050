package com.weltarix.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Log;

import com.weltarix.data.ImageStruct.ImageInfo;
import com.weltarix.data.ImageStruct.ImageRequest;
import com.weltarix.data.ImageStruct.ImageResult;
import com.weltarix.data.ImageStruct.ImageResult.FaceRect;
import com.weltarix.data.ImageStruct.ImageResult.HandRect;
import com.weltarix.data.ImageStruct.ImageResult.HeadRect;
import com.weltarix.data.ImageStruct.ImageResult.HotSpot;
import com.weltarix.data.ImageStruct.ImageResult.Quadangle;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ImageStructTest {
	static final String XML = "<?xml version=\"1.0\"?>\n"
			+ "<imageResult name=\"frame\" timeStamp=\"1234\" lighting=\"0.75\">\n"
			+ " <listPoint cnt=\"2\"><Point x=\"1\" y=\"2\"/><Point x=\"3\" y=\"4\"/></listPoint>\n"
			+ " <listRect cnt=\"1\"><Rect label=\"card\" left=\"10\" top=\"20\" right=\"30\" bottom=\"40\"/></listRect>\n"
			+ " <listQuad cnt=\"1\"><Quad label=\"q\" x1=\"1\" y1=\"2\" x2=\"3\" y2=\"4\" x3=\"5\" y3=\"6\" x4=\"7\" y4=\"8\"/></listQuad>\n"
			+ " <listFace cnt=\"2\">\n"
			+ "  <Face label=\"f\" left=\"0\" top=\"5\" right=\"100\" bottom=\"120\" pid=\"1\" tid=\"7\" prob=\"0.9\""
			+ " gender=\"0.2\" age_male=\"30\" age_female=\"28\" name=\"Ann\" conf=\"0.8\""
			+ " x_lefteye=\"30\" y_lefteye=\"40\" x_righteye=\"70\" y_righteye=\"41\" x_nose=\"50\" y_nose=\"60\""
			+ " x_mouth=\"51\" y_mouth=\"90\" angle_roll=\"-5\" angle_yaw=\"2\" angle_pitch=\"11\""
			+ " facekey_x0=\"1\" facekey_y0=\"2\" facekey_x1=\"3\" facekey_y1=\"4\" contour_x0=\"5\" contour_y0=\"6\""
			+ " leftbrow_x0=\"7\" leftbrow_y0=\"8\" rightbrow_x0=\"9\" rightbrow_y0=\"10\" lefteye_x0=\"11\" lefteye_y0=\"12\""
			+ " righteye_x0=\"13\" righteye_y0=\"14\" nose_x0=\"15\" nose_y0=\"16\" upperlip_x0=\"17\" upperlip_y0=\"18\""
			+ " lowerlip_x0=\"19\" lowerlip_y0=\"20\"/>\n"
			+ "  <Face label=\"g\" angle_roll=\"4\" angle_yaw=\"-2\" angle_pitch=\"0\"/>\n"
			+ " </listFace>\n"
			+ " <listHotSpot cnt=\"1\"><HotSpot label=\"shop\" category=\"store\" radius=\"10\" cx=\"100\" cy=\"200\""
			+ " url=\"http://host/u\" map=\"m\" shop=\"s\" phone=\"p\" image=\"http://host/img/logo\""
			+ " audio=\"http://host/a/song.mp3\" video=\"http://host/v/clip.mp4\"/></listHotSpot>\n"
			+ " <listHand cnt=\"1\"><Hand label=\"h\" left=\"10\" top=\"20\" right=\"50\" bottom=\"80\" type=\"1\" prob=\"0.6\""
			+ " velx=\"1.5\" vely=\"-2\" vellogr=\"0.1\" mouse_abs_x=\"0.3\" mouse_abs_y=\"0.4\" mouse_event=\"1024\""
			+ " liveness=\"0.9\" stable=\"0.5\"/></listHand>\n"
			+ " <listHead cnt=\"1\"><Head label=\"hd\" left=\"1\" top=\"2\" right=\"3\" bottom=\"4\" prob=\"0.7\" type=\"2\""
			+ " liveness=\"0.6\" stable=\"0.3\"/></listHead>\n"
			+ "</imageResult>\n";

	static ImageResult parsed(String xml) {
		ImageResult result = new ImageResult();
		result.parseXML(xml);
		return result;
	}

	@After
	public void tearDown() {
		ImageStruct.cleanUp();
	}

	@Test
	public void imageRequestIsWrittenAsMultipartForm() throws Exception {
		ImageRequest request = new ImageRequest();
		request.setServiceType(ImageRequest.SERVICE_TYPE_SAVE | ImageRequest.SERVICE_TYPE_LFACEDETECT);
		request.setImageRequest(42, 1000);
		request.setROI(1, 2, 3, 4);
		request.setSideInfo("http://host/p.jpg", "a photo");
		request.getJpgBuffer().write(new byte[] {(byte) 0xFF, (byte) 0xD8, 0x00, (byte) 0xFF, (byte) 0xD9});

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		request.outputHttp(new DataOutputStream(out), "XyZ");

		StringBuilder expected = new StringBuilder();
		String[][] fields = {{"serviceType", "129"}, {"sessionID", "42"}, {"timeStamp", "1000"},
				{"roiLeft", "1"}, {"roiTop", "2"}, {"roiRight", "3"}, {"roiBottom", "4"},
				{"imageUrl", "http://host/p.jpg"}, {"imageDesc", "a photo"}};
		for (String[] f : fields)
			expected.append("--XyZ\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n");
		expected.append("--XyZ\r\nContent-Disposition: form-data; name=\"image\"; filename=\"image.jpg\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n\u00FF\u00D8\u0000\u00FF\u00D9\r\n--XyZ--\r\n");
		assertEquals(expected.toString(), new String(out.toByteArray(), StandardCharsets.ISO_8859_1));

		request.clear();
		assertEquals(0, request.getJpgBuffer().size());
	}

	@Test
	public void requestBuiltWithAllItsValuesHasEmptySideInfo() throws Exception {
		ImageRequest request = new ImageRequest(ImageRequest.SERVICE_TYPE_RFACEGA, 7, 8, 10, 20, 30, 40);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		request.outputHttp(new DataOutputStream(out), "b");
		String body = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
		assertTrue(body, body.startsWith("--b\r\nContent-Disposition: form-data; name=\"serviceType\"\r\n\r\n2\r\n"));
		assertTrue(body, body.contains("name=\"roiBottom\"\r\n\r\n40\r\n"));
		assertTrue(body, body.contains("name=\"imageUrl\"\r\n\r\n\r\n--b\r\n"
				+ "Content-Disposition: form-data; name=\"imageDesc\"\r\n\r\n\r\n"));
	}

	@Test
	public void parseXMLReadsEveryListAndLogsEachItem() {
		ShadowLog.clear();
		ImageResult result = new ImageResult();
		result.parseXML(new StringReader(XML));

		assertEquals("frame", result.getName());
		assertEquals(1234, result.getTimeStamp());
		assertEquals(0.75f, result.getLighting(), 0f);
		assertArrayEquals(new int[] {1, 2, 3, 4}, result.mListPoint);
		assertEquals("Rect: card(10,20,30,40)", result.mListRect.get(0).toString());
		assertEquals("Quad:q {(1,2) (3,4) (5,6) (7,8)}", result.mListQuad.get(0).toString());

		FaceRect face = result.mListFace.get(0);
		assertEquals(2, result.mListFace.size());
		assertEquals("Face: f(0,5,100,120) (1:7) (0.900000,0.200000,30.000000,28.000000)", face.toString());
		assertEquals("Ann", face.mName);
		assertEquals(0.8f, face.mNameConf, 0f);
		assertArrayEquals(new int[] {30, 40, 70, 41, 50, 60, 51, 90}, new int[] {face.mEyeLeft_x, face.mEyeLeft_y,
				face.mEyeRight_x, face.mEyeRight_y, face.mNose_x, face.mNose_y, face.mMouth_x, face.mMouth_y});
		assertArrayEquals(new int[] {-5, 2, 11, -1, 1, 1}, new int[] {face.mAngleRoll, face.mAngleYaw,
				face.mAnglePitch, face.mPoseRoll, face.mPoseYaw, face.mPosePitch});
		FaceRect level = result.mListFace.get(1);
		assertArrayEquals(new int[] {0, -1, 0}, new int[] {level.mPoseRoll, level.mPoseYaw, level.mPosePitch});
		assertEquals("[Point(1, 2), Point(3, 4)]", face.mFaceKey.toString());
		List<List<android.graphics.Point>> groups = List.of(face.mContour, face.mLeftBrow, face.mRightBrow,
				face.mLeftEye, face.mRightEye, face.mNose, face.mUpperLip, face.mLowerLip);
		for (int i = 0; i < groups.size(); i++) {
			assertEquals(1, groups.get(i).size());
			assertEquals(new android.graphics.Point(5 + 2 * i, 6 + 2 * i), groups.get(i).get(0));
		}

		HotSpot spot = result.mListHotSpot.get(0);
		assertEquals("HotSpot: shop(store)(100,200: 10):http://host/u", spot.toString());
		assertEquals("p", spot.mPhone);

		HandRect hand = result.mListHand.get(0);
		assertEquals("Hand: h(10,20,50,80) (1:0.600000)", hand.toString());
		assertArrayEquals(new float[] {1.5f, -2f, 0.1f, 0.3f, 0.4f, 0.9f, 0.5f}, new float[] {hand.mVelx,
				hand.mVely, hand.mVellogr, hand.mMouseAbsX, hand.mMouseAbsY, hand.mLiveness, hand.mStable}, 0f);
		assertEquals(ImageResult.MouseMoveEvent, hand.mMouseEvent);
		assertArrayEquals(new float[] {30f, 50f, 18f}, new float[] {hand.mCX, hand.mCY, hand.mRadius}, 1e-5f);

		HeadRect head = result.mListHead.get(0);
		assertEquals("Head: hd(1,2,3,4)(prob:0.700000)(type:2)", head.toString());
		assertArrayEquals(new float[] {0.6f, 0.3f}, new float[] {head.mLiveness, head.mStable}, 0f);

		List<String> logged = ShadowLog.getLogsForTag("ImageStruct").stream()
				.filter(l -> l.type == Log.DEBUG).map(l -> l.msg).collect(Collectors.toList());
		for (Object item : List.of("Point: Point(1, 2)", "Point: Point(3, 4)", result.mListRect.get(0),
				result.mListQuad.get(0), face, level, spot, hand, head))
			assertTrue(logged.toString(), logged.contains(item.toString()));
	}

	@Test
	public void parseXMLErrorPaths() {
		assertThrows(RuntimeException.class, () -> parsed("<imageResult name=\"x\"><listRect></listFace></imageResult>"));

		ShadowLog.clear();
		ImageResult noHands = parsed("<imageResult><listHand cnt=\"0\"><Hand left=\"1\"/></listHand></imageResult>");
		assertNull(noHands.mListHand);
		assertTrue(ShadowLog.getLogsForTag("ImageStruct").stream()
				.anyMatch(l -> l.type == Log.ERROR && l.msg.contains("listHand")));

		ImageResult morePoints = parsed("<imageResult><listPoint cnt=\"1\"><Point x=\"1\" y=\"2\"/>"
				+ "<Point x=\"3\" y=\"4\"/><Point x=\"5\" y=\"6\"/></listPoint></imageResult>");
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6}, morePoints.mListPoint);
	}

	@Test
	public void combineDeepCopyAndClear() {
		ImageResult first = parsed(XML);
		ImageResult later = parsed("<imageResult name=\"next\" timeStamp=\"99\"><listPoint cnt=\"1\">"
				+ "<Point x=\"9\" y=\"8\"/></listPoint><listRect><Rect label=\"r2\"/></listRect></imageResult>");
		ImageResult unstamped = parsed("<imageResult name=\"old\" timeStamp=\"0\"><listHead>"
				+ "<Head label=\"h2\"/></listHead></imageResult>");

		ImageResult copy = new ImageResult();
		copy.deepCopy(first);
		copy.combine(later);
		copy.combine(unstamped);
		assertEquals("next", copy.getName());
		assertEquals(99, copy.getTimeStamp());
		assertArrayEquals(new int[] {1, 2, 3, 4, 9, 8}, copy.mListPoint);
		assertEquals(List.of("card", "r2"), copy.mListRect.stream().map(r -> r.mLabel).collect(Collectors.toList()));
		assertEquals(List.of("hd", "h2"), copy.mListHead.stream().map(h -> h.mLabel).collect(Collectors.toList()));
		assertEquals(first.mListFace.get(0).toString(), copy.mListFace.get(0).toString());
		assertEquals(first.mListHand.get(0).mRadius, copy.mListHand.get(0).mRadius, 0f);

		copy.mListQuad.get(0).mPointA.x = 500;
		copy.mListHotSpot.get(0).mCenter.x = 500;
		assertEquals(1, first.mListQuad.get(0).mPointA.x);
		assertEquals(100, first.mListHotSpot.get(0).mCenter.x);
		assertArrayEquals(new int[] {1, 2, 3, 4}, first.mListPoint);

		copy.clear();
		assertNull(copy.mListPoint);
		assertTrue(copy.mListRect.isEmpty() && copy.mListFace.isEmpty() && copy.mListHand.isEmpty());
		assertEquals(-1.0f, copy.getLighting(), 0f);
		assertEquals(1, first.mListRect.size());
	}

	@Test
	public void hotSpotHitsPathsAndBitmap() throws Exception {
		HotSpot spot = parsed(XML).mListHotSpot.get(0);
		assertTrue(spot.testSpot(110, 205));
		assertFalse(spot.testSpot(100, 215));

		File dir = Files.createTempDirectory("spots").toFile();
		ImageStruct.setLocalDir(dir.getPath());
		assertEquals(dir.getPath() + "/logo.png", spot.getImagePath());
		assertEquals(dir.getPath() + "/song.mp3", spot.getAudioPath());
		assertEquals(dir.getPath() + "/clip.mp4", spot.getVideoPath());

		Bitmap fallback = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		ImageStruct.setDefaultBitmap(fallback);
		assertSame(fallback, spot.getImageBitmap());

		try (FileOutputStream png = new FileOutputStream(spot.getImagePath())) {
			Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		Bitmap cached = spot.getImageBitmap();
		assertNotNull(cached);
		assertNotSame(fallback, cached);

		ImageStruct.cleanUp();
		assertNull(ImageStruct.getLocalDir());
		assertNull(ImageStruct.getDefaultBitmap());
	}

	@Test
	public void quadangleIsMappedToTheDisplay() {
		Quadangle quad = parsed(XML).mListQuad.get(0);
		quad.multiply(2, 10, 100);
		assertEquals("Quad:q {(12,104) (16,108) (20,112) (24,116)}", quad.toString());
	}

	@Test
	public void imageInfoTakesNineIntsAndIgnoresAShortBuffer() {
		ImageInfo info = new ImageInfo(new int[] {640, 480, 1920, 921600, 2560, 1228800, 128, 3, 2});
		info.setInfo(new int[] {1, 2, 3});
		assertArrayEquals(new int[] {640, 480, 1920, 921600, 2560, 1228800, 128, 3, 2},
				new int[] {info.mWidth, info.mHeight, info.mInputWidthstep, info.mInputDatasize,
						info.mDisplayWidthstep, info.mDisplayDatasize, info.mFeatureDim, info.mNumFaces,
						info.mNumPersons});
	}
}
