/*
 * Writes a request with the LFACEDETECT service type for the JPEG named by the jpg system
 * property, as multipart form data to standard output, using a fixed boundary. It then parses the
 * XML file named by the xml property into an ImageResult and prints its name, time stamp, lighting
 * and every item of its lists. The request's fields and JPEG buffer are filled before outputHttp
 * writes them.
 */
package com.weltarix.data;

import com.weltarix.data.ImageStruct.ImageRequest;
import com.weltarix.data.ImageStruct.ImageResult;

import java.io.DataOutputStream;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example caller, run on its own:
 * mvn -q test -Dtest=ImageStructExample -Djpg=photo.jpg -Dxml=result.xml -Drobolectric.logging=stdout
 * Writes the multipart request for the JPEG, then every item of the parsed result.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageStructExample {
	@Test
	public void run() throws Exception {
		ImageRequest request = new ImageRequest();
		request.setServiceType(ImageRequest.SERVICE_TYPE_LFACEDETECT);
		// Session 1, stamped with the current time in milliseconds.
		request.setImageRequest(1, System.currentTimeMillis());
		request.getJpgBuffer().write(Files.readAllBytes(Paths.get(System.getProperty("jpg"))));
		DataOutputStream os = new DataOutputStream(System.out);
		request.outputHttp(os, "ImageStructExampleBoundary");

		ImageResult result = new ImageResult();
		try (FileReader in = new FileReader(System.getProperty("xml"))) {
			result.parseXML(in);
		}
		System.out.println("result: " + result.getName() + " timeStamp=" + result.getTimeStamp()
				+ " lighting=" + result.getLighting());
		// mListPoint holds flat x,y pairs, so each step reads two entries, and a trailing odd
		// entry is skipped.
		if (result.mListPoint != null)
			for (int i = 0; i + 1 < result.mListPoint.length; i += 2)
				System.out.println("Point: (" + result.mListPoint[i] + "," + result.mListPoint[i + 1] + ")");
		// Lists that the parse left null are skipped.
		for (List<?> list : new List<?>[] {result.mListRect, result.mListQuad, result.mListFace,
				result.mListHotSpot, result.mListHand, result.mListHead})
			if (list != null)
				for (Object item : list)
					System.out.println(item);
	}
}
