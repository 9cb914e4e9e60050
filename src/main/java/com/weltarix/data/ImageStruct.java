/*
 * Holds the data exchanged with an image-analysis service: a request that carries JPEG bytes with
 * session, timestamp, service flags and a region of interest, and a result filled from an XML
 * reply. ImageRequest writes its fields and image as multipart form-data parts onto a
 * DataOutputStream. ImageResult.parseXML walks the XML and fills lists of rectangles, quads,
 * faces, hotspots, hands, heads and flat points, which deepCopy and combine can then copy or
 * merge. Both classes extend ImageItem, which carries a name, a timestamp and a lighting value.
 * The static local directory and default bitmap are shared by every instance: HotSpot builds file
 * paths from the first and falls back to the second, so setLocalDir and setDefaultBitmap must run
 * before those calls. ImageInfo unpacks a nine-int buffer of image dimensions and counts.
 */
package com.weltarix.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Xml;

import com.weltarix.utils.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ImageStruct {
	/**
	 * Static member
	 */
	protected static String mLocalDir = null;
	/**
	 * Shared by every HotSpot, which returns it from getImageBitmap when the image file does not
	 * exist. It stays null until setDefaultBitmap is called and again after cleanUp.
	 */
	protected static Bitmap mDefaultBitmap = null;
	/**
	 * Log tag used by ImageResult.parseXML for each list tag and parsed element.
	 */
	protected static final String TAG = "ImageStruct";

	/**
	 * Sets the prefix that HotSpot.getLocalPath joins to the last segment of a URL. That method
	 * adds the slash itself, so a value such as "/cache" yields "/cache/clip.mp3".
	 */
	public static void setLocalDir(String localDir) {
		mLocalDir = localDir;
	}

	public static String getLocalDir() {
		return mLocalDir;
	}

	public static void setDefaultBitmap(Bitmap defaultBitmap) {
		mDefaultBitmap = defaultBitmap;
	}

	public static Bitmap getDefaultBitmap() {
		return mDefaultBitmap;
	}

	/**
	 * Resets both shared statics to null. Until they are set again, HotSpot path building sees a
	 * null prefix and the missing-file fallback returns null.
	 */
	public static void cleanUp() {
		mLocalDir = null;
		mDefaultBitmap = null;
	}


	/**
	 * Base item with name, time stamp and lighting
	 */
	public static class ImageItem {
		// attributes
		protected String mName;
		/**
		 * Public, so any code can set it directly. The no-arg constructor sets -1, and combine
		 * only takes another item's name and timestamp when that timestamp is above 0.
		 */
		public long mTimeStamp;
		/**
		 * Starts at -1 through this initializer, including for the two-argument constructor, which
		 * does not touch it. ImageResult.clear resets it to -1, and only the root "lighting"
		 * attribute in parseXML sets it.
		 */
		public float mLighting = -1.0f;
		
		
		ImageItem() {
			mName = "";
			mTimeStamp = -1;
			mLighting = -1.0f;
		}
		
		/**
		 * Takes the name and timestamp as given; lighting keeps its field initializer of -1.
		 */
		ImageItem(String _name, long _timeStamp) {
			mName = _name;
			mTimeStamp = _timeStamp;
		}

		
		/**
		 * Set Name and Time Stamp
		 * 
		 * @param _name
		 * @param _timeStamp
		 */
		public void setName(String _name, long _timeStamp) {
			// Name and timestamp are always set together here; setImageRequest in ImageRequest
			// changes the timestamp alone.
			mName = _name;
			mTimeStamp = _timeStamp;
		}
		
		/**
		 * Get Name of result
		 * 
		 * @return Name
		 */
		public String getName() {
			return mName;
		}
		
		
		/**
		 * Get Time Stamp of result
		 * 
		 * @return Time Stamp
		 */
		public long getTimeStamp() {
			return mTimeStamp;
		}
		
		/**
		 * Set Lighting of result
		 * 
		 */
		public void setLighting(float lighting) {
			mLighting = lighting;
		}
		
		/**
		 * Get Lighting of result
		 * 
		 * @return Light
		 */
		public float getLighting() {
			return mLighting;
		}
	}
	

	/**
	 * Request flow: construct, write JPEG bytes into getJpgBuffer, set the session, ROI and side
	 * info, then call outputHttp. Calling clear empties the image bytes so the same object can
	 * carry the next frame while keeping its other fields.
	 */
	public static class ImageRequest extends ImageItem {
		// service type
		public static final int SERVICE_TYPE_DEFAULT    =0;
		/**
		 * Each service type is a single bit, so several can be ORed into mServiceType. For example
		 * SAVE | RETRIEVE = 1 | 8 = 9, while DEFAULT (0) has no bits set. outputHttp sends the
		 * combined value as one decimal field.
		 */
		public static final int SERVICE_TYPE_SAVE       =1 << 0;
		public static final int SERVICE_TYPE_RFACEGA    =1 << 1;
		public static final int SERVICE_TYPE_LFACEGA    =1 << 2;
		public static final int SERVICE_TYPE_RETRIEVE   =1 << 3;
		public static final int SERVICE_TYPE_REGISTER   =1 << 4;
		public static final int SERVICE_TYPE_RFACERECOG =1 << 5;
		public static final int SERVICE_TYPE_LFACERECOG =1 << 6;
		public static final int SERVICE_TYPE_LFACEDETECT=1 << 7;
		public static final int SERVICE_TYPE_LFACEBUILDIN=1 << 8;
		public static final int SERVICE_TYPE_LGESTUREDETECT=1 << 9;
		public static final int SERVICE_TYPE_LGESTURETRACK =1 << 10;
		
		// Jpgbuffer
		protected static final int DEFAULT_JPG_BUFFER_SIZE = 60000;
		
		// JPEG image data related
		protected int mServiceType;
		/**
		 * Stays -1 until the full constructor or setImageRequest sets it, and is sent as the
		 * "sessionID" form field.
		 */
		protected long mSessionID;
		/**
		 * Owned by this request and exposed live through getJpgBuffer; outputHttpImage sends
		 * whatever bytes it holds at that moment.
		 */
		protected ByteArrayOutputStream mJpgBuffer;
		
		// Side information
		protected int mROI_left;
		/**
		 * The four ROI bounds are sent as separate text fields exactly as stored; nothing here
		 * checks that left is below right or top below bottom.
		 */
		protected int mROI_top;
		protected int mROI_right;
		protected int mROI_bottom;
		
		/**
		 * Both start as "" and must stay non-null, because outputHttpField calls getBytes on every
		 * value it sends.
		 */
		protected String   mImageUrl;
		protected String   mImageDesc;

		
		/**
		 * Starts the JPEG buffer at the default capacity; ByteArrayOutputStream grows on its own
		 * if a larger image is written.
		 */
		ImageRequest() {
			mServiceType = SERVICE_TYPE_DEFAULT;
			mSessionID = -1;
			mJpgBuffer = new ByteArrayOutputStream(DEFAULT_JPG_BUFFER_SIZE);
			mROI_bottom = mROI_right = mROI_top = mROI_left = 0;
			mImageUrl = "";
			mImageDesc = "";
		}
		
		ImageRequest(int jpgBufferSize) {
			mServiceType = SERVICE_TYPE_DEFAULT;
			mSessionID = -1;
			// Initial capacity is the larger of the requested size and the default. A request for
			// 20000 still gets 60000, while 100000 gets 100000.
			if (jpgBufferSize > DEFAULT_JPG_BUFFER_SIZE)
				mJpgBuffer = new ByteArrayOutputStream(jpgBufferSize);
			else
				mJpgBuffer = new ByteArrayOutputStream(DEFAULT_JPG_BUFFER_SIZE);
			mROI_bottom = mROI_right = mROI_top = mROI_left = 0;
			mImageUrl = "";
			mImageDesc = "";
		}

		/**
		 * Passes an empty name to ImageItem; only the service type, session, timestamp and ROI
		 * come from the arguments.
		 */
		ImageRequest(int _ServiceType, long _sessionID, long _timeStamp,
				int roi_left, int roi_top, int roi_right, int roi_bottom) {
			super("", _timeStamp);
			mServiceType = _ServiceType;
			mSessionID = _sessionID;
			mJpgBuffer = new ByteArrayOutputStream(DEFAULT_JPG_BUFFER_SIZE);
			mROI_left = roi_left;
			mROI_top = roi_top;
			mROI_right = roi_right;
			mROI_bottom = roi_bottom;
			mImageUrl = "";
			mImageDesc = "";
		}
		
		public void clear() {
			// reset() sets the byte count to zero but keeps the allocated array, so reuse avoids
			// reallocating. Service type, session, ROI and side info are left unchanged.
			mJpgBuffer.reset();
		}
		
		public void setServiceType(int _ServiceType) {
			mServiceType = _ServiceType;
		}
		
		/**
		 * Updates only the session and timestamp, so a reused request keeps its service type and
		 * ROI between frames.
		 */
		public void setImageRequest(long _sessionID, long _timeStamp) {
			mSessionID = _sessionID;
			mTimeStamp = _timeStamp;
		}

		public void setROI(int roi_left, int roi_top, int roi_right,
				int roi_bottom) {
			mROI_left = roi_left;
			mROI_top = roi_top;
			mROI_right = roi_right;
			mROI_bottom = roi_bottom;
		}

		public void setSideInfo(String _url, String _description) {
			mImageUrl = _url;
			mImageDesc = _description;
		}
		
		/**
		 * Returns the internal stream itself, not a copy: bytes the caller writes here are what
		 * outputHttpImage later sends.
		 */
		public ByteArrayOutputStream getJpgBuffer() {
			return mJpgBuffer;
		}
		
		/**
		 * Writes the whole multipart body: nine text parts in fixed order, then the image part,
		 * then the closing delimiter. The closing line ends the body, so nothing for the same
		 * boundary may be written after this call. The boundary must match the one the caller
		 * declared for the request.
		 */
		public void outputHttp(DataOutputStream os, String boundary) throws IOException
		{
			final String lineEnd = "\r\n";
			final String twoHyphens = "--";
			
			// Numbers are sent as decimal text, for example a session ID of 42 becomes the part
			// body "42".
			outputHttpField(os, boundary, "serviceType", Integer.toString(mServiceType));
			outputHttpField(os, boundary, "sessionID", Long.toString(mSessionID));
			outputHttpField(os, boundary, "timeStamp", Long.toString(mTimeStamp));
			outputHttpField(os, boundary, "roiLeft", Integer.toString(mROI_left));
			outputHttpField(os, boundary, "roiTop", Integer.toString(mROI_top));
			outputHttpField(os, boundary, "roiRight", Integer.toString(mROI_right));
			outputHttpField(os, boundary, "roiBottom", Integer.toString(mROI_bottom));
			outputHttpField(os, boundary, "imageUrl", mImageUrl);
			outputHttpField(os, boundary, "imageDesc", mImageDesc);

			outputHttpImage(os, boundary);

	        // send multipart form data necessary after file data...
			os.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

	        // Flushes so the closing delimiter leaves any buffering in the DataOutputStream.
	        os.flush();
		}

		/**
		 * Writes one part: a delimiter line, a Content-Disposition header, a blank line, the body
		 * and a CRLF. With boundary "XYZ", name "serviceType" and value "9" the bytes are --XYZ,
		 * then the header with name="serviceType", an empty line, then 9, each line ended by CRLF.
		 * writeBytes keeps only the low byte of each char, so the boundary and the name must be
		 * ASCII.
		 */
		protected void outputHttpField(DataOutputStream os, String boundary, String name, String value)
				throws IOException {
			final String lineEnd = "\r\n";
			final String twoHyphens = "--";
			
	        os.writeBytes(twoHyphens + boundary + lineEnd);
	        os.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + lineEnd);
	        os.writeBytes(lineEnd);
	        // The value, unlike the header lines, is UTF-8 encoded, so a description with
	        // non-ASCII characters is sent intact.
	        os.write(value.getBytes("UTF-8"));
            os.writeBytes(lineEnd);
            
            // Flushes after every part, so each field is pushed out before the next one starts.
            os.flush();
		}

		/**
		 * The image part always uses the name "image", the filename "image.jpg" and an
		 * octet-stream type. No length header is sent, so the receiver finds the end of the bytes
		 * at the next boundary.
		 */
		protected void outputHttpImage(DataOutputStream os, String boundary) throws IOException {
			// output JPEG data as HTTP field
			final String lineEnd = "\r\n";
			final String twoHyphens = "--";

			os.writeBytes(twoHyphens + boundary + lineEnd);
			os.writeBytes("Content-Disposition: form-data; name=\"image\"; filename=\"image.jpg\"" + lineEnd);
			os.writeBytes("Content-Type: application/octet-stream" + lineEnd);
			os.writeBytes(lineEnd);

			// Sends the buffer's full current contents; an empty buffer yields a part with a
			// zero-length body.
			os.write(getJpgBuffer().toByteArray(), 0, getJpgBuffer().size());

			os.writeBytes(lineEnd);

			os.flush();
		}
	}
	
	
	/**
	 * Each list stays null until parseXML, deepCopy or combine creates it. Consumers read the
	 * public fields directly and must check for null.
	 */
	public static class ImageResult extends ImageItem {
		/**
		 * Flat array of coordinate pairs: element 2k is the x and element 2k+1 is the y of point
		 * k.
		 */
		public int[] mListPoint;
		public ArrayList<Rectangle> mListRect;
		public ArrayList<Quadangle> mListQuad;
		public ArrayList<FaceRect> mListFace;
		public ArrayList<HotSpot> mListHotSpot;
		public ArrayList<HandRect> mListHand;
		public ArrayList<HeadRect> mListHead;
		
		// Defined Event Type
		public static final int  MouseNullEvent       = 0;
		/**
		 * Apart from the null event, the codes occupy distinct bits, so HandRect.mMouseEvent,
		 * which is parsed from the "mouse_event" attribute, can be tested with a bitwise AND. For
		 * example MouseDragLeftEvent is 1<<12 = 4096.
		 */
		public static final int  MouseClickEvent      = 1;
		public static final int  MouseLeftButtonUpEvent=(1<<2);
		public static final int  MouseLeftButtonDownEvent=(1<<3);
		public static final int  MousePageLeftEvent   = (1<<4);
		public static final int  MousePageRightEvent  = (1<<5);
		public static final int  MouseOutOfROIEvent   = (1<<9);
		public static final int  MouseMoveEvent       = (1<<10);
		public static final int  MouseHandWaving      = (1<<11);
		public static final int  MouseDragLeftEvent   = (1<<12);
		public static final int  MouseDragRightEvent  = (1<<13);
		public static final int  MouseDragUpEvent     = (1<<14);
		public static final int  MouseDragDownEvent   = (1<<15);
		public static final int  MouseDragDownTick    = (1<<16);
		public static final int  MouseDragDownCircle  = (1<<17);
		public static final int  MouseDragDownBack    = (1<<18);
		public static final int  MouseLeftButtonKeepDown=(1<<20);
		
		/**
		 * Leaves every list and the point array null.
		 */
		public ImageResult() {
		}
		
		public ImageResult(String _name, long _timeStamp) {
			super(_name, _timeStamp);
		}

		/**
		 * Drops the point array to null but only empties the lists, so later parses and copies
		 * reuse the same list objects. Lighting goes back to -1; the name and timestamp are kept.
		 */
		public void clear() {
			if (mListPoint != null) {
				mListPoint = null;
			}
			if (mListRect != null) {
				mListRect.clear();
			}
			if (mListQuad != null) {
				mListQuad.clear();
			}
			if (mListFace != null) {
				mListFace.clear();
			}
			if (mListHotSpot != null) {
				mListHotSpot.clear();
			}
			if (mListHand != null) {
				mListHand.clear();
			}
			if (mListHead != null) {
				mListHead.clear();
			}
			mLighting = -1.0f;
		}

		/**
		 * deep copy
		 * 
		 * @param _imageResult
		 */
		public void deepCopy(ImageResult _imageResult) {
			// Clearing first means a list that the source lacks ends up empty rather than stale.
			// If this result holds three rectangles and the source's mListRect is null, this
			// mListRect is left as an empty list.
			clear();
			
			// The name string is shared, which is harmless because Java strings are immutable.
			this.mName = _imageResult.mName;
			this.mTimeStamp = _imageResult.mTimeStamp;
			this.mLighting = _imageResult.mLighting;
			
			if (_imageResult.mListPoint != null) {
				// A fresh array, so later changes to the source's points do not show up here.
				mListPoint = new int[_imageResult.mListPoint.length];
				System.arraycopy(_imageResult.mListPoint, 0, mListPoint, 0,
						mListPoint.length);
			}
			
			if (_imageResult.mListRect != null) {
				if (mListRect != null)
					mListRect.clear();
				else
					mListRect = new ArrayList<Rectangle>();
	
				for (Rectangle rect : _imageResult.mListRect) {
					// Each element goes through its copy constructor. For FaceRect that copies the
					// lists but keeps the source's Point objects.
					mListRect.add(new Rectangle(rect));
				}
			}
			if (_imageResult.mListQuad != null) {
				if (mListQuad != null)
					mListQuad.clear();
				else
					mListQuad = new ArrayList<Quadangle>();
	
				for (Quadangle quad : _imageResult.mListQuad) {
					mListQuad.add(new Quadangle(quad));
				}
			}
			if (_imageResult.mListFace != null) {
				if (mListFace != null)
					mListFace.clear();
				else
					mListFace = new ArrayList<FaceRect>();
	
				for (FaceRect face : _imageResult.mListFace) {
					mListFace.add(new FaceRect(face));
				}
			}
			
			if (_imageResult.mListHotSpot != null) {
				if (mListHotSpot != null)
					mListHotSpot.clear();
				else
					mListHotSpot = new ArrayList<HotSpot>();
				
				for (HotSpot spot : _imageResult.mListHotSpot) {
					mListHotSpot.add(new HotSpot(spot));
				}
			}
			
			if (_imageResult.mListHand != null) {
				if (mListHand != null)
					mListHand.clear();
				else
					mListHand = new ArrayList<HandRect>();
				
				for (HandRect hand : _imageResult.mListHand) {
					mListHand.add(new HandRect(hand));
				}
			}
			
			if (_imageResult.mListHead != null) {
				if (mListHead != null)
					mListHead.clear();
				else
					mListHead = new ArrayList<HeadRect>();
				
				for (HeadRect head : _imageResult.mListHead) {
					mListHead.add(new HeadRect(head));
				}
			}
		}
		
		/**
		 * combine all results into one result
		 * 
		 * @param _imageResult
		 */
		public void combine(ImageResult _imageResult) {
			// The name and timestamp are adopted only from a result with a positive timestamp, so
			// a default -1 never overwrites real values. Lighting is never taken from the other
			// result.
			if (_imageResult.mTimeStamp > 0) {
				mName = _imageResult.mName;
				mTimeStamp = _imageResult.mTimeStamp;
			}
						
			if (_imageResult.mListPoint != null) {
				if (mListPoint == null) {
					mListPoint = new int[_imageResult.mListPoint.length];
					System.arraycopy(_imageResult.mListPoint, 0, mListPoint,
							0, mListPoint.length);
				} else {
					// Existing points come first and the new ones are appended. For example [1,2]
					// combined with [3,4,5,6] gives [1,2,3,4,5,6].
					int[] tempListPoint = new int[_imageResult.mListPoint.length
							+ mListPoint.length];
					System.arraycopy(mListPoint, 0, tempListPoint, 0,
							mListPoint.length);
					System.arraycopy(_imageResult.mListPoint, 0, tempListPoint,
							mListPoint.length, _imageResult.mListPoint.length);
					mListPoint = tempListPoint;
				}
			}
	
			if (_imageResult.mListRect != null) {
				// Lists are appended to, never replaced, and duplicates are kept. Combining the
				// same result twice therefore doubles its entries here.
				if (mListRect == null)
					mListRect = new ArrayList<Rectangle>();
	
				for (Rectangle rect : _imageResult.mListRect) {
					mListRect.add(new Rectangle(rect));
				}
			}
			if (_imageResult.mListQuad != null) {
				if (mListQuad == null)
					mListQuad = new ArrayList<Quadangle>();
	
				for (Quadangle quad : _imageResult.mListQuad) {
					mListQuad.add(new Quadangle(quad));
				}
			}
			if (_imageResult.mListFace != null) {
				if (mListFace == null)
					mListFace = new ArrayList<FaceRect>();
	
				for (FaceRect face : _imageResult.mListFace) {
					mListFace.add(new FaceRect(face));
				}
			}
			
			if (_imageResult.mListHotSpot != null) {
				if (mListHotSpot == null)
					mListHotSpot = new ArrayList<HotSpot>();
				
				for (HotSpot spot : _imageResult.mListHotSpot) {
					mListHotSpot.add(new HotSpot(spot));
				}
			}
			
			if (_imageResult.mListHand != null) {
				if (mListHand == null)
					mListHand = new ArrayList<HandRect>();
				
				for (HandRect hand : _imageResult.mListHand) {
					mListHand.add(new HandRect(hand));
				}
			}

			if (_imageResult.mListHead != null) {
				if (mListHead == null)
					mListHead = new ArrayList<HeadRect>();
				
				for (HeadRect head : _imageResult.mListHead) {
					mListHead.add(new HeadRect(head));
				}
			}
		}
		
		/**
		 * Parse result from XML text
		 * 
		 * @param text
		 */
		public void parseXML(String text) {
			parseXML(new StringReader(text));
		}
		
		/**
		 * Parse result from XML stream
		 * 
		 * @param in
		 */
		public void parseXML(Reader in) {
			// Clears first, so data from an earlier parse does not survive. Then it walks the pull
			// events and acts only on start tags, dispatching on the tag name.
			clear();
			
			// Android's pull parser; the loop below reads only local tag names and attributes.
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(in);
				int cntAttr = 0;
				int cntPt = 0;
				for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
					if (eventType != XmlPullParser.START_TAG)
						continue;
					
					// Tag names are compared case-insensitively. Child tags are matched by name
					// alone, not by parent, and are kept only if their target list exists, whether
					// created by its list tag in this parse or kept empty from an earlier one,
					// since clear empties lists without dropping them.
					String name = parser.getName();
					if (name.equalsIgnoreCase("imageResult")) {
						// Root attributes fill the name, timestamp and lighting.
						parseXMLAttr(parser);
					} else if (name.equalsIgnoreCase("listPoint")) {
						// A count is honoured only when "cnt" is the tag's sole attribute;
						// otherwise room for one point is made and the array grows as Point tags
						// arrive.
						cntAttr = parser.getAttributeCount();
						// two ints (x, y) per point
						if (cntAttr == 1 && parser.getAttributeName(0).equalsIgnoreCase("cnt")) {
							int count = Integer.parseInt(parser.getAttributeValue(0));
							// count * 2 must fit in an int: cnt 5 gives 10 slots, while any count
							// above Integer.MAX_VALUE / 2 or below zero is rejected.
							if (count < 0 || count > Integer.MAX_VALUE / 2)
								throw new IllegalArgumentException("listPoint cnt: " + count);
							// Preallocated to the declared size. If fewer Point tags follow, the
							// trailing slots stay zero.
							mListPoint = new int[count * 2];
						} else
							mListPoint = new int[2];
						LogManager.d(TAG, "listPoint: " + Integer.toString(cntAttr));
					} else if (name.equalsIgnoreCase("listRect")) {
						// Reuses the list when it already exists, so references held elsewhere see
						// the new contents.
						if (mListRect != null)
							mListRect.clear();
						else
							mListRect = new ArrayList<Rectangle>();
						cntAttr = parser.getAttributeCount();
						// The count is only a capacity hint and does not limit how many Rect tags
						// are kept. A non-numeric cnt throws NumberFormatException, which is
						// wrapped below.
						if (cntAttr == 1 && parser.getAttributeName(0).equalsIgnoreCase("cnt"))
							mListRect.ensureCapacity(Integer.parseInt(parser.getAttributeValue(0)));
						LogManager.d(TAG, "listRect: " + Integer.toString(cntAttr));
					} else if (name.equalsIgnoreCase("listQuad")) {
						if (mListQuad != null)
							mListQuad.clear();
						else
							mListQuad = new ArrayList<Quadangle>();
						cntAttr = parser.getAttributeCount();
						if (cntAttr == 1 && parser.getAttributeName(0).equalsIgnoreCase("cnt"))
							mListQuad.ensureCapacity(Integer.parseInt(parser.getAttributeValue(0)));
						LogManager.d(TAG, "listQuad: " + Integer.toString(cntAttr));
					} else if (name.equalsIgnoreCase("listFace")) {
						if (mListFace != null)
							mListFace.clear();
						else
							mListFace = new ArrayList<FaceRect>();
						cntAttr = parser.getAttributeCount();
						if (cntAttr == 1 && parser.getAttributeName(0).equalsIgnoreCase("cnt"))
							mListFace.ensureCapacity(Integer.parseInt(parser.getAttributeValue(0)));
						// Logs the attribute count followed directly by the list size, which is 0
						// at this point.
						LogManager.d(TAG, "mListFace: " + Integer.toString(cntAttr) + mListFace.size());
					} else if (name.equalsIgnoreCase("listHotSpot")) {
						if (mListHotSpot != null)
							mListHotSpot.clear();
						else
							mListHotSpot = new ArrayList<HotSpot>();
						cntAttr = parser.getAttributeCount();
						if (cntAttr == 1 && parser.getAttributeName(0).equalsIgnoreCase("cnt"))
							mListHotSpot.ensureCapacity(Integer.parseInt(parser.getAttributeValue(0)));
						LogManager.d(TAG, "listHotSpot: " + Integer.toString(cntAttr));
					} else if (name.equalsIgnoreCase("listHand")) {
						if (mListHand != null)
							mListHand.clear();
						else
							mListHand = new ArrayList<HandRect>();
						cntAttr = parser.getAttributeCount();
						if (cntAttr == 1 && parser.getAttributeName(0).equalsIgnoreCase("cnt")) {
							int count = Integer.parseInt(parser.getAttributeValue(0));
							// Unlike the other lists, a count of 0 or less sets mListHand to null.
							// As a result every Hand tag after it is skipped by the null check in
							// the Hand branch, and the mismatch is logged as an error.
							if (count > 0) {
								mListHand.ensureCapacity(count);
							} else {
								mListHand = null;
								LogManager.e(TAG, "parseXML listHand cnt expect:" + cntAttr + ",receive:" + count);
							}
						}
						LogManager.d(TAG, "mListHand: " + Integer.toString(cntAttr));
					} else if (name.equalsIgnoreCase("listHead")) {
						if (mListHead != null)
							mListHead.clear();
						else
							mListHead = new ArrayList<HeadRect>();
						cntAttr = parser.getAttributeCount();
						if (cntAttr == 1 && parser.getAttributeName(0).equalsIgnoreCase("cnt"))
							mListHead.ensureCapacity(Integer.parseInt(parser.getAttributeValue(0)));
						LogManager.d(TAG, "mListHead: " + Integer.toString(cntAttr) + mListHead.size());
					} else if (name.equalsIgnoreCase("Point")) {
						// Point tags count only after a listPoint tag has created the array;
						// before that they are skipped.
						if (mListPoint != null) {
							Point pt = new Point();
							parseXMLPoint(parser, pt);
							// Guards the cntPt + 2 used next against int overflow.
							if (cntPt < 0 || cntPt > Integer.MAX_VALUE - 2)
								throw new IllegalArgumentException("too many points");
							// Grows by exactly one pair when the declared count is exceeded. With
							// no cnt the array starts at 2, and the second Point grows it to 4.
							if (cntPt + 2 > mListPoint.length)
								mListPoint = Arrays.copyOf(mListPoint, cntPt + 2);
							mListPoint[cntPt] = pt.x;
							mListPoint[cntPt + 1] = pt.y;
							// cntPt always indexes the next free x slot, so it advances by two per
							// point.
							cntPt += 2;
							LogManager.d(TAG, "Point: " + pt.toString());
						}
					} else if (name.equalsIgnoreCase("Rect")) {
						if (mListRect != null) {
							Rectangle rect = new Rectangle();
							rect.parseXMLAttr(parser);
							mListRect.add(rect);
							LogManager.d(TAG, rect.toString());
						}
					} else if (name.equalsIgnoreCase("Quad")) {
						if (mListQuad != null) {
							Quadangle quad = new Quadangle();
							quad.parseXMLAttr(parser);
							mListQuad.add(quad);
							LogManager.d(TAG, quad.toString());
						}
					} else if (name.equalsIgnoreCase("Face")) {
						if (mListFace != null) {
							FaceRect face = new FaceRect();
							face.parseXMLAttr(parser);
							mListFace.add(face);
							LogManager.d(TAG, face.toString());
						}
					} else if (name.equalsIgnoreCase("Head")) {
						if (mListHead != null) {
							HeadRect head = new HeadRect();
							head.parseXMLAttr(parser);
							mListHead.add(head);
							LogManager.d(TAG, head.toString());
						}
					} else if (name.equalsIgnoreCase("HotSpot")) {
						if (mListHotSpot != null) {
							HotSpot hotSpot = new HotSpot();
							hotSpot.parseXMLAttr(parser);
							mListHotSpot.add(hotSpot);
							LogManager.d(TAG, hotSpot.toString());
						}
					} else if (name.equalsIgnoreCase("Hand") && mListHand != null) {
						// Because the null check sits in the else-if condition, a Hand tag seen
						// while the list is null matches no branch and is ignored.
						HandRect hand = new HandRect();
						hand.parseXMLAttr(parser);
						mListHand.add(hand);
						LogManager.d(TAG, hand.toString());
					}
				}
				// Closed only after the END_DOCUMENT event ends the loop.
				in.close();
			} catch (Exception e) {
				// Any failure, whether malformed XML, a bad number or a rejected count, is
				// rethrown unchecked with the original as its cause. Lists already filled before
				// the failure keep their entries.
				throw new RuntimeException(e);
			}
		}
		
		/**
		 * Each attribute is checked against all three names on its own, and unknown attributes are
		 * ignored. A missing timeStamp leaves the value from before clear, since clear does not
		 * reset it.
		 */
		private void parseXMLAttr(XmlPullParser parser) {
			int cntAttr = parser.getAttributeCount();
			for (int i = 0; i < cntAttr; i++) {
				if (parser.getAttributeName(i).equalsIgnoreCase("name")) {
					mName = parser.getAttributeValue(i);
				}
				if (parser.getAttributeName(i).equalsIgnoreCase("timeStamp")) {
					mTimeStamp = Long.parseLong(parser.getAttributeValue(i));
				}
				if (parser.getAttributeName(i).equalsIgnoreCase("lighting")) {
					mLighting = Float.parseFloat(parser.getAttributeValue(i));
				}
			}
		}
		
		/**
		 * A missing x or y attribute leaves that coordinate at Point's default of 0.
		 */
		private void parseXMLPoint(XmlPullParser parser, Point pt) {
			int cntAttr = parser.getAttributeCount();
			for (int i = 0; i < cntAttr; i++) {
				if (parser.getAttributeName(i).equalsIgnoreCase("x")) {
					pt.x = Integer.parseInt(parser.getAttributeValue(i));
				}
				if (parser.getAttributeName(i).equalsIgnoreCase("y")) {
					pt.y = Integer.parseInt(parser.getAttributeValue(i));
				}
			}
		}
		
		/**
		 * Rectangle
		 */
		public static class Rectangle {
			/**
			 * Corners are stored as parsed; no ordering between left and right or top and bottom
			 * is enforced.
			 */
			public int mRect_left; 
			public int mRect_top;
			public int mRect_right;
			public int mRect_bottom;
			public String mLabel;
			
			/**
			 * Every corner is 0 and the label is empty, so attributes absent from the XML read as
			 * zero.
			 */
			Rectangle() {
				mRect_left = mRect_top = mRect_right = mRect_bottom = 0;
				mLabel = "";
			}
			
			Rectangle(String _label, int _left, int _top, int _right, int _bottom) {
				mLabel = _label;
				mRect_left = _left;
				mRect_top = _top;
				mRect_right = _right;
				mRect_bottom = _bottom;
			}
			
			/**
			 * Copies every field; a String label is safely shared.
			 */
			Rectangle(Rectangle _rect) {
				mLabel = _rect.mLabel;
				mRect_left = _rect.mRect_left;
				mRect_top = _rect.mRect_top;
				mRect_right = _rect.mRect_right;
				mRect_bottom = _rect.mRect_bottom;
			}
			
			/**
			 * Produces for example "Rect: car(1,2,3,4)" from the label and the four corners.
			 */
			public String toString() {
				return "Rect: " + mLabel + 
						String.format("(%d,%d,%d,%d)",
								this.mRect_left, this.mRect_top, this.mRect_right, this.mRect_bottom);
			}
			
			public String getLabel() {
				return mLabel;
			}
			
			/**
			 * Attribute names match case-insensitively and unknown ones are skipped. A non-numeric
			 * corner throws NumberFormatException, which parseXML wraps.
			 */
			private void parseXMLAttr(XmlPullParser parser) {
				int cntAttr = parser.getAttributeCount();
				for (int i = 0; i < cntAttr; i++) {
					if (parser.getAttributeName(i)
							.equalsIgnoreCase("label")) {
						mLabel = parser.getAttributeValue(i);
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("left")) {
						mRect_left = Integer.parseInt(parser
								.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("top")) {
						mRect_top = Integer.parseInt(parser.getAttributeValue(i));						
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("right")) {
						mRect_right = Integer.parseInt(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("bottom")) {
						mRect_bottom = Integer.parseInt(parser.getAttributeValue(i));						
					}
				}				
			}
		}
		
		/**
		 * Quadangle
		 */
		public static class Quadangle {
			/**
			 * Four corners in the order given by the x1/y1 through x4/y4 attributes: A, B, C, D.
			 */
			public Point mPointA;
			public Point mPointB;
			public Point mPointC;
			public Point mPointD;
			public String mLabel;
			
			Quadangle() {
				mPointA = new Point(0, 0);
				mPointB = new Point(0, 0);
				mPointC = new Point(0, 0);
				mPointD = new Point(0, 0);
				mLabel = "";
			}
			
			Quadangle(String _label, int x1, int y1, int x2, int y2,
					int x3, int y3, int x4, int y4) {
				mLabel = _label;
				mPointA = new Point();
				mPointA.x = x1;
				mPointA.y = y1;

				mPointB = new Point();
				mPointB.x = x2;
				mPointB.y = y2;

				mPointC = new Point();
				mPointC.x = x3;
				mPointC.y = y3;

				mPointD = new Point();
				mPointD.x = x4;
				mPointD.y = y4;
			}
			
			/**
			 * Creates new Point objects, so scaling the copy with multiply leaves the source
			 * untouched.
			 */
			Quadangle(Quadangle _quad) {
				mLabel = _quad.mLabel;
				mPointA = new Point();
				mPointA.x = _quad.mPointA.x;
				mPointA.y = _quad.mPointA.y;

				mPointB = new Point();
				mPointB.x = _quad.mPointB.x;
				mPointB.y = _quad.mPointB.y;

				mPointC = new Point();
				mPointC.x = _quad.mPointC.x;
				mPointC.y = _quad.mPointC.y;

				mPointD = new Point();
				mPointD.x = _quad.mPointD.x;
				mPointD.y = _quad.mPointD.y;
			}
			
			public String toString() {
				return "Quad:" + mLabel +
						String.format(" {(%d,%d) (%d,%d) (%d,%d) (%d,%d)}",
								mPointA.x, mPointA.y, 
								mPointB.x, mPointB.y,
								mPointC.x, mPointC.y,
								mPointD.x, mPointD.y);
			}
			
			public String getLabel() {
				return mLabel;
			}
			
			/**
			 * Scales each coordinate first and then offsets it. For example A = (10,20) with ratio
			 * 2 and offset (5,5) becomes (25,45). All four points change in place.
			 */
			public void multiply(int ratio, int offsetX, int offsetY) {
				mPointA.x *= ratio;
				mPointA.y *= ratio;
				mPointA.x += offsetX;
				mPointA.y += offsetY;

				mPointB.x *= ratio;
				mPointB.y *= ratio;
				mPointB.x += offsetX;
				mPointB.y += offsetY;

				mPointC.x *= ratio;
				mPointC.y *= ratio;
				mPointC.x += offsetX;
				mPointC.y += offsetY;

				mPointD.x *= ratio;
				mPointD.y *= ratio;
				mPointD.x += offsetX;
				mPointD.y += offsetY;
			}
			
			/**
			 * Maps x1/y1 to A, x2/y2 to B, x3/y3 to C and x4/y4 to D; coordinates that are absent
			 * keep 0.
			 */
			public void parseXMLAttr(XmlPullParser parser) {
				int cntAttr = parser.getAttributeCount();
				for (int i = 0; i < cntAttr; i++) {
					if (parser.getAttributeName(i)
							.equalsIgnoreCase("label")) {
						mLabel = parser.getAttributeValue(i);
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("x1")) {
						mPointA.x = Integer.parseInt(parser
								.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("y1")) {
						mPointA.y = Integer.parseInt(parser
								.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("x2")) {
						mPointB.x = Integer.parseInt(parser
								.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("y2")) {
						mPointB.y = Integer.parseInt(parser
								.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("x3")) {
						mPointC.x = Integer.parseInt(parser
								.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("y3")) {
						mPointC.y = Integer.parseInt(parser
								.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("x4")) {
						mPointD.x = Integer.parseInt(parser
								.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("y4")) {
						mPointD.y = Integer.parseInt(parser
								.getAttributeValue(i));
					}
				}				
			}
		}
		
		/**
		 * Hotspot image info
		 */
		public static class HotSpot {
			/**
			 * The radius and center are in the same coordinates as the XML "cx", "cy" and "radius"
			 * attributes. The other strings are URLs or text passed through unchanged.
			 */
			public int    mRadius;
			public Point  mCenter;
			public String mLabel;
			public String mCategory;
			
			public String mUrl;
			public String mMap;
			public String mShop;
			public String mPhone;
			public String mImageUrl;
			public String mAudioUrl;
			public String mVideoUrl;
			
			/**
			 * The center starts at (-1,-1) and the category at "other"; the string fields start as
			 * "" so the path helpers below never see null.
			 */
			HotSpot() {
				mRadius = 0;
				mCenter = new Point(-1, -1);
				mLabel = "";
				mCategory = "other";
				
				mUrl = "";
				mMap  = "";
				mShop = "";
				mPhone= "";
				mImageUrl = "";
				mAudioUrl = "";
				mVideoUrl = "";
			}
			
			HotSpot(String _label, String _category, int _radius, int cx, int cy,
					String _url, String _map, String _shop, String _phone,
					String _imageUrl, String _audioUrl, String _videoUrl) {
				mLabel = _label;
				mCategory = _category;
				mRadius = _radius;
				mCenter = new Point(cx, cy);
				mUrl = _url;
				mMap = _map;
				mShop = _shop;
				mPhone = _phone;
				mImageUrl = _imageUrl;
				mAudioUrl = _audioUrl;
				mVideoUrl = _videoUrl;
			}
			
			HotSpot(HotSpot _spot) {
				mLabel = _spot.mLabel;
				mCategory = _spot.mCategory;
				mRadius = _spot.mRadius;
				// A new Point keeps the copy's center independent; the strings are shared.
				mCenter = new Point(_spot.mCenter);
				mUrl = _spot.mUrl;
				mMap = _spot.mMap;
				mShop = _spot.mShop;
				mPhone = _spot.mPhone;
				mImageUrl = _spot.mImageUrl;
				mAudioUrl = _spot.mAudioUrl;
				mVideoUrl = _spot.mVideoUrl;
			}
						
			public String toString() {
				return "HotSpot: " + mLabel + "(" + mCategory + ")"
						+ String.format("(%d,%d: %d)", mCenter.x, mCenter.y, mRadius)
						+ ":" + mUrl;
			}
			
			/*
			 * Judge whether hotspot in touch area or not
			 * @param: screen position
			 * @ret : hit or not 
			 * note: squared distance is compared against twice the squared radius
			 */
			public boolean testSpot(int x, int y){
				// Example: center (100,100) and radius 10 give a threshold of 200. The point
				// (110,108) has a squared distance of 100 + 64 = 164, so it counts as a hit.
				if ((x - mCenter.x) * (x - mCenter.x) + (y - mCenter.y)*(y - mCenter.y) < 2 * mRadius * mRadius){
					return true;
				}
				return false;
			}
			
			public String getLabel() {
				return mLabel;
			}
			
			public String getCategory() {
				return mCategory;
			}
			
			public String getUrl() {
				return mUrl;
			}
			
			public void parseXMLAttr(XmlPullParser parser) {
				int cntAttr = parser.getAttributeCount();
				for (int i = 0; i < cntAttr; i++) {
					if (parser.getAttributeName(i)
							.equalsIgnoreCase("label")) {
						mLabel = parser.getAttributeValue(i);
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("category")) {
						mCategory = parser.getAttributeValue(i);
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("radius")) {
						mRadius = Integer.parseInt(parser
								.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("cx")) {
						mCenter.x = Integer.parseInt(parser
								.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("cy")) {
						mCenter.y = Integer.parseInt(parser
								.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("url")) {
						mUrl = parser.getAttributeValue(i);
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("map")) {
						mMap = parser.getAttributeValue(i);
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("shop")) {
						mShop = parser.getAttributeValue(i);
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("phone")) {
						mPhone = parser.getAttributeValue(i);
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("image")) {
						mImageUrl = parser.getAttributeValue(i);
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("audio")) {
						mAudioUrl = parser.getAttributeValue(i);
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("video")) {
						mVideoUrl = parser.getAttributeValue(i);
					}
				}
			}
			
			/**
			 * Reads the shared static directory, so every HotSpot resolves files against the same
			 * place.
			 */
			public String getCacheDir() {
				return getLocalDir();
			}
			
			public String getLocalPath(String url) {
				// Keeps only the last path segment, including its leading slash. With directory
				// "/cache", "a/b/c.mp3" becomes "/cache/c.mp3", and a bare "c.mp3" gets a slash
				// added to become the same result.
				String fn = getCacheDir();
				if (url.lastIndexOf("/") >= 0)
					fn += url.substring(url.lastIndexOf("/"));
				else
					fn += "/" + url;
					
				return fn;
			}
			
			public String getImagePath() {
				String fullPath = getLocalPath(mImageUrl);
				fullPath += ".png";
				return fullPath;
			}
			
			public String getAudioPath() {
				return getLocalPath(mAudioUrl);
			}
			
			public String getVideoPath() {
				return getLocalPath(mVideoUrl);
			}
			
			public Bitmap getImageBitmap() {
				String fn = getImagePath();
				File fp = new File(fn); 
				// The default bitmap is returned only when the file is missing. An existing file
				// that fails to decode returns null, so callers must handle both cases.
				if (fp.exists()) {
					LogManager.d("XCameraSurface", "getImageBitmap: " + fn);
					
					Bitmap bitmap = BitmapFactory.decodeFile(fn);
					if (bitmap == null)
						LogManager.e("XCameraSurface", "Unable to decode to bitmap: " + fn);
					
					return bitmap;
				} else {
					LogManager.d("XCameraSurface", "getImageBitmap: getDefaultBitmap");
					return getDefaultBitmap();
				}
			}
		}
		
		
		/**
		 * Unparsed values keep their defaults: probability and liveness stay -1 and stable stays
		 * 0.
		 */
		public static class HeadRect {
			public int mRect_left; 
			public int mRect_top;
			public int mRect_right;
			public int mRect_bottom;
			public String mLabel;
			public float mProb = -1f;		// detection probability
			public int mType;
			public float mLiveness = -1f;
			public float mStable;
			
			/**
			 * Same defaults as the field initializers, repeated so the object is fully set even
			 * where no initializer exists.
			 */
			HeadRect() {
				mRect_left = mRect_top 
						= mRect_right = mRect_bottom = 0;
				mLabel = "";
				mProb = -1f;
				mType = 0;
				mLiveness = -1f;
				mStable = 0.0f;
			}
			
			public HeadRect(String _label, int _left,
					int _top, int _right, int _bottom, float _prob, int _type, float _liveness, float _stable) {
				mLabel = _label;
				mRect_left = _left;
				mRect_top = _top;
				mRect_right = _right;
				mRect_bottom = _bottom;
				mProb = _prob;
				mType = _type;
				mLiveness = _liveness;
				mStable = _stable;
			}
			
			/**
			 * A field-by-field copy; nothing is shared except the immutable label.
			 */
			public HeadRect(HeadRect _head) {
				mLabel = _head.mLabel;
				mRect_left = _head.mRect_left;
				mRect_top = _head.mRect_top;
				mRect_right = _head.mRect_right;
				mRect_bottom = _head.mRect_bottom;
				mProb = _head.mProb;
				mType = _head.mType;
				mLiveness = _head.mLiveness;
				mStable = _head.mStable;
			}
			
			/**
			 * Prints the rectangle, probability and type only; liveness and stable are left out.
			 */
			public String toString() {
				return "Head: " + mLabel +
						String.format("(%d,%d,%d,%d)" + "(prob:%f)" + "(type:%d)",
								this.mRect_left, this.mRect_top, 
								this.mRect_right, this.mRect_bottom,
								this.mProb, this.mType);
			}
			
			public String getLabel() {
				return mLabel;
			}
			
			/**
			 * Matches attributes case-insensitively and ignores unknown names. A malformed number
			 * throws, and parseXML wraps the exception.
			 */
			private void parseXMLAttr(XmlPullParser parser) {
				int cntAttr = parser.getAttributeCount();
				for (int i = 0; i < cntAttr; i++) {
					if (parser.getAttributeName(i)
							.equalsIgnoreCase("label")) {
						mLabel = parser.getAttributeValue(i);
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("left")) {
						mRect_left = Integer.parseInt(parser
								.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("top")) {
						mRect_top = Integer.parseInt(parser.getAttributeValue(i));						
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("right")) {
						mRect_right = Integer.parseInt(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("bottom")) {
						mRect_bottom = Integer.parseInt(parser.getAttributeValue(i));						
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("prob")) {
						mProb = Float.parseFloat(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("type")) {
						mType = Integer.parseInt(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("liveness")) {
						mLiveness = Float.parseFloat(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("stable")) {
						mStable = Float.parseFloat(parser.getAttributeValue(i));
					}
				}				
			}
		}
		
		/**
		 * FaceRect with key points and 68 point contour
		 */
		public static class FaceRect {
			public static final int MAX_RACE =5;
			
			public int mRect_left; 
			public int mRect_top;
			public int mRect_right;
			public int mRect_bottom;
			public Object mFaceData;	// temp save data structure
			
			public int mNose_x;
			public int mNose_y;
			
			public int mMouth_x;
			public int mMouth_y;
			
			public int mEyeLeft_x;
			public int mEyeLeft_y;
			
			public int mEyeRight_x;
			public int mEyeRight_y;
			
			public String mLabel;
			/**
			 * Stays -1 unless the "pid" attribute or a constructor supplies it; tid behaves the
			 * same way.
			 */
			public int mPid = -1;		// detected face order
			public int mTid = -1;	// detected face, tracking tid
			
			public float mProb = -1.0f;		// detection probability
			
			public float mGender = -1.0f;	// gender classification result
			
			public float mAgeMale = -1.0f;	// age estimation result
			public float mAgeFemale = -1.0f;
			
			public float mNameConf;	// recognition confidence
			public float mSimilarity;// compare result
			
			public int mAngleRoll;
			public int mAngleYaw;
			public int mAnglePitch;
			/**
			 * Filled only by parseXMLAttr from the matching angle attribute, bucketed into -1, 0
			 * or 1; they stay 0 when the angle is absent.
			 */
			public int mPoseYaw;// : [-1, 0, 1]
			public int mPoseRoll;// : [-1, 0, 1]
			public int mPosePitch;// : [-1, 0, 1]

			public String mName;	// recog name
			
			/**
			 * Filled with one Point per facekey_x/y attribute pair, in the order the attributes
			 * appear.
			 */
			public List<Point> mFaceKey;
			
			public ArrayList<Float> mRecoSimList;
			public ArrayList<String> mRecoNameList;
			
			public List<Point> mContour;
			public List<Point> mLeftEye;
			public List<Point> mRightEye;
			public List<Point> mLeftBrow;
			public List<Point> mRightBrow;
			
			public List<Point> mNose;
			public List<Point> mUpperLip;
			public List<Point> mLowerLip;
			
			public long time = 0;
			
			public Object mRecoDataList; // temp save data structure
			
            /**
             * Null until assigned elsewhere; the copy constructor clones it when present, so the
             * two faces never share the array.
             */
            public float[] mRaceProb = null;
            
			/**
			 * Calls init so the landmark lists exist before parseXMLAttr adds points to them.
			 */
			FaceRect()
			{
				mRect_left = mRect_top = mRect_right = mRect_bottom = 0;
				mNose_x = mNose_y = 0;
				mMouth_x = mMouth_y = 0;
				mEyeLeft_x = mEyeLeft_y = 0;
				mEyeRight_x = mEyeRight_y = 0;
				mLabel = "";
				
				mPid = -1;
				mTid = -1;
				mProb = -1.0f;
				
				mGender = -1.0f;
				
				mAgeMale = -1.0f;
				mAgeFemale = -1.0f;
				
				mAngleRoll = mAngleYaw = mAnglePitch = 0;
				mPoseRoll = mPoseYaw = mPosePitch = 0;
				
				init();
			}

			/**
			 * Every constructor except the copy constructor must call this, because parseXMLAttr
			 * adds to these lists without checking for null.
			 */
			private void init() {
				mFaceKey = new ArrayList<Point>();
				mContour = new ArrayList<Point>();
				mLeftEye = new ArrayList<Point>();
				mRightEye = new ArrayList<Point>();
				mLeftBrow = new ArrayList<Point>();
				mRightBrow = new ArrayList<Point>();
				mNose = new ArrayList<Point>();
				mUpperLip = new ArrayList<Point>();
				mLowerLip = new ArrayList<Point>();
			}
			
			/**
			 * Only the label and rectangle come from the arguments; pid, tid and the other scores
			 * keep their field initializers of -1.
			 */
			public FaceRect(String _label, int _left,
					int _top, int _right, int _bottom
					)
			{
				mLabel = _label;
				mRect_left = _left;
				mRect_top = _top;
				mRect_right = _right;
				mRect_bottom = _bottom;
				
				init();
			}
			
			public FaceRect(String _label, int _left,
					int _top, int _right, int _bottom,
					int _pid, int _tid, float _prob, float _gender,
					float _age_male, float _age_female
					)
			{
				mLabel = _label;
				mRect_left = _left;
				mRect_top = _top;
				mRect_right = _right;
				mRect_bottom = _bottom;
				
				mPid = _pid;
				mTid = _tid;
				mProb = _prob;
				
				mGender = _gender;
				
				mAgeMale = _age_male;
				mAgeFemale = _age_female;
				
				init();
			}
			
			/**
			 * The landmark lists are new objects, but their Point elements are the same instances
			 * as the source's, so changing a Point's x shows up in both faces. mRecoSimList,
			 * mRecoNameList, mFaceData, mRecoDataList and time are not copied and keep their
			 * defaults.
			 */
			public FaceRect(FaceRect _face)
			{
				mLabel = _face.mLabel;
				mName = _face.mName;
				mNameConf = _face.mNameConf;
				
				mRect_left = _face.mRect_left;
				mRect_top = _face.mRect_top;
				mRect_right = _face.mRect_right;
				mRect_bottom = _face.mRect_bottom;
				
				mPid = _face.mPid;
				mTid = _face.mTid;
				mProb = _face.mProb;
				
				mGender = _face.mGender;
				
				mAgeMale = _face.mAgeMale;
				mAgeFemale = _face.mAgeFemale;
				
				mNose_x = _face.mNose_x;
				mNose_y = _face.mNose_y;
				mMouth_x = _face.mMouth_x;
				mMouth_y = _face.mMouth_y;
				
				mEyeLeft_x = _face.mEyeLeft_x;
				mEyeLeft_y = _face.mEyeLeft_y;
				mEyeRight_x = _face.mEyeRight_x;
				mEyeRight_y = _face.mEyeRight_y;
				
				mAngleRoll = _face.mAngleRoll;
				mAngleYaw = _face.mAngleYaw;
				mAnglePitch = _face.mAnglePitch;
				mPoseYaw = _face.mPoseYaw;
				mPoseRoll = _face.mPoseRoll;
				mPosePitch = _face.mPosePitch;
				
				mSimilarity = _face.mSimilarity;
				if (_face.mRaceProb != null)
					mRaceProb = _face.mRaceProb.clone();
				
				mFaceKey = new ArrayList<Point>(_face.mFaceKey);
				
				mContour = new ArrayList<Point>(_face.mContour);
				mLeftBrow = new ArrayList<Point>(_face.mLeftBrow);
				mRightBrow = new ArrayList<Point>(_face.mRightBrow);
				mLeftEye = new ArrayList<Point>(_face.mLeftEye);
				mRightEye = new ArrayList<Point>(_face.mRightEye);
				mNose = new ArrayList<Point>(_face.mNose);
				mUpperLip = new ArrayList<Point>(_face.mUpperLip);
				mLowerLip = new ArrayList<Point>(_face.mLowerLip);
			}
			
			public String toString()
			{
				return "Face: " + mLabel + 
						String.format("(%d,%d,%d,%d) (%d:%d) (%f,%f,%f,%f)",
								this.mRect_left, this.mRect_top, 
								this.mRect_right, this.mRect_bottom,
								this.mPid, this.mTid, this.mProb,
								this.mGender, this.mAgeMale, 
								this.mAgeFemale);
			}
			
			public String getLabel() {
				return mLabel;
			}
			
			/**
			 * Exact names are tested first and landmark names last, using contains. That is why
			 * "x_lefteye" is taken as the five-point eye coordinate before the contains test for
			 * "lefteye_x" is ever reached.
			 */
			private void parseXMLAttr(XmlPullParser parser) {
				int cntAttr = parser.getAttributeCount();
				for (int i = 0; i < cntAttr; i++) {
					if (parser.getAttributeName(i)
							.equalsIgnoreCase("label")) {
						mLabel = parser.getAttributeValue(i);
					} 
					else if (parser.getAttributeName(i)
							.equalsIgnoreCase("name")) {
						mName = parser.getAttributeValue(i);
					} 
					else if (parser.getAttributeName(i)
							.equalsIgnoreCase("conf")) {
						mNameConf = Float.parseFloat(parser
								.getAttributeValue(i));
					}
					else if (parser.getAttributeName(i)
							.equalsIgnoreCase("left")) {
						mRect_left = Integer.parseInt(parser
								.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("top")) {
						mRect_top = Integer.parseInt(parser.getAttributeValue(i));						
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("right")) {
						mRect_right = Integer.parseInt(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("bottom")) {
						mRect_bottom = Integer.parseInt(parser.getAttributeValue(i));						
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("pid")) {
						mPid = Integer.parseInt(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("tid")) {
						mTid = Integer.parseInt(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("prob")) {
						mProb = Float.parseFloat(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("gender")) {
						mGender = Float.parseFloat(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("age_male")) {
						mAgeMale = Float.parseFloat(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("age_female")) {
						mAgeFemale = Float.parseFloat(parser.getAttributeValue(i));
					} 
					// 5 Pts
					else if (parser.getAttributeName(i)
							.equalsIgnoreCase("x_lefteye")) {
						mEyeLeft_x = Integer.parseInt(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("y_lefteye")) {
						mEyeLeft_y = Integer.parseInt(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("x_righteye")) {
						mEyeRight_x = Integer.parseInt(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("y_righteye")) {
						mEyeRight_y = Integer.parseInt(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("x_mouth")) {
						mMouth_x = Integer.parseInt(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("y_mouth")) {
						mMouth_y = Integer.parseInt(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("x_nose")) {
						mNose_x = Integer.parseInt(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("y_nose")) {
						mNose_y = Integer.parseInt(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("angle_roll")) {
						// Roll buckets: below -4 gives -1, -4 to 4 gives 0, and above 4 gives 1.
						// For example an angle of 7 sets mPoseRoll to 1.
						mAngleRoll = Integer.parseInt(parser.getAttributeValue(i));
						if (mAngleRoll < -4)
							mPoseRoll = -1;
						if (mAngleRoll >= -4 && mAngleRoll <= 4)
							mPoseRoll = 0;
						if (mAngleRoll > 4)
							mPoseRoll = 1;
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("angle_yaw")) {
						// Yaw buckets: -2 or less gives -1, -1 to 1 gives 0, and 2 or more gives
						// 1.
						mAngleYaw = Integer.parseInt(parser.getAttributeValue(i));
						if (mAngleYaw <= -2)
							mPoseYaw = -1;
						if (mAngleYaw > -2 && mAngleYaw < 2)
							mPoseYaw = 0;
						if (mAngleYaw >= 2)
							mPoseYaw = 1;
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("angle_pitch")) {
						// Pitch buckets are asymmetric: any negative angle gives -1, 0 to 10 gives
						// 0, and above 10 gives 1.
						mAnglePitch = Integer.parseInt(parser.getAttributeValue(i));
						if (mAnglePitch < 0)
							mPosePitch = -1;
						if (mAnglePitch >= 0 && mAnglePitch <= 10)
							mPosePitch = 0;
						if (mAnglePitch > 10)
							mPosePitch = 1;
					} // 68 points: each x attribute is followed by its y attribute
					else if (parser.getAttributeName(i)
							.contains("facekey_x")) {
						// The y value is read from the next attribute by position, whatever its
						// name, and the loop index skips past it. facekey_x0="10" followed by
						// facekey_y0="20" becomes (10,20).
						Point p = new Point();
						p.x = Integer.parseInt(parser.getAttributeValue(i));
						p.y = Integer.parseInt(parser.getAttributeValue(++i));
						mFaceKey.add(p);
					} 
					else if (parser.getAttributeName(i)
							.contains("contour_x")) {
						Point p = new Point();
						p.x = Integer.parseInt(parser.getAttributeValue(i));
						p.y = Integer.parseInt(parser.getAttributeValue(++i));
						mContour.add(p);
					} else if (parser.getAttributeName(i)
							.contains("leftbrow_x")) {
						Point p = new Point();
						p.x = Integer.parseInt(parser.getAttributeValue(i));
						p.y = Integer.parseInt(parser.getAttributeValue(++i));
						mLeftBrow.add(p);
					} else if (parser.getAttributeName(i)
							.contains("rightbrow_x")) {
						Point p = new Point();
						p.x = Integer.parseInt(parser.getAttributeValue(i));
						p.y = Integer.parseInt(parser.getAttributeValue(++i));
						mRightBrow.add(p);
					} else if (parser.getAttributeName(i)
							.contains("lefteye_x")) {
						Point p = new Point();
						p.x = Integer.parseInt(parser.getAttributeValue(i));
						p.y = Integer.parseInt(parser.getAttributeValue(++i));
						mLeftEye.add(p);
					} else if (parser.getAttributeName(i)
							.contains("righteye_x")) {
						Point p = new Point();
						p.x = Integer.parseInt(parser.getAttributeValue(i));
						p.y = Integer.parseInt(parser.getAttributeValue(++i));
						mRightEye.add(p);
					} else if (parser.getAttributeName(i)
							.contains("nose_x")) {
						// Only names containing "nose_x" reach here, because "x_nose" was already
						// matched exactly above.
						Point p = new Point();
						p.x = Integer.parseInt(parser.getAttributeValue(i));
						p.y = Integer.parseInt(parser.getAttributeValue(++i));
						mNose.add(p);
					} else if (parser.getAttributeName(i)
							.contains("upperlip_x")) {
						Point p = new Point();
						p.x = Integer.parseInt(parser.getAttributeValue(i));
						p.y = Integer.parseInt(parser.getAttributeValue(++i));
						mUpperLip.add(p);
					} else if (parser.getAttributeName(i)
							.contains("lowerlip_x")) {
						Point p = new Point();
						p.x = Integer.parseInt(parser.getAttributeValue(i));
						p.y = Integer.parseInt(parser.getAttributeValue(++i));
						mLowerLip.add(p);
					}
				}				
			}
		}
		
		/**
		 * Rect for tracking hand rectangle
		 */
		public static class HandRect {
			/**
			 * The rectangle and scores are parsed; the center and radius are derived from the
			 * rectangle by calcCenter.
			 */
			public int mRect_left; 
			public int mRect_top;
			public int mRect_right;
			public int mRect_bottom;
			public String mLabel;
			/**
			 * These are never parsed. calcCenter recomputes them after every constructor and after
			 * parseXMLAttr.
			 */
			public float mCX;
			public float mCY;
			public float mRadius;
			
			public int mType = -1;	// hand type
			public float mProb = -1.0f; // detection probability
			
			public float mVelx;	// velocity estimation result
			public float mVely;
			public float mVellogr;

			/**
			 * Mouse positions default to 0.5 when no mouse_abs attribute is present.
			 */
			public float mMouseAbsX = 0.5f;	// mouse event result
			public float mMouseAbsY = 0.5f;
			/**
			 * Holds one of ImageResult's mouse event codes; it defaults to MouseNullEvent.
			 */
			public int mMouseEvent;
			public double mAngle;
			
			public float mLiveness = -1f;
			public float mStable;

			HandRect() {
				mRect_left = mRect_top = mRect_right = mRect_bottom = 0;
				mLabel = "";
				
				mType = -1;
				mProb = -1.0f;
				
				mVelx = mVely = mVellogr = 0;
				
				mMouseAbsX = mMouseAbsY = 0.5f;
				mMouseEvent = MouseNullEvent;
				
				mAngle = 0;
				mLiveness = -1f;
				mStable = 0.0f;
			}

			HandRect(String _label, int _left, int _top, int _right,
					int _bottom, float liveness, float stable) {
				mLabel = _label;
				mRect_left = _left;
				mRect_top = _top;
				mRect_right = _right;
				mRect_bottom = _bottom;
				mLiveness = liveness;
				// The center is computed only after the rectangle is set, because calcCenter reads
				// it.
				mStable = stable;
				
				//calc the center of rect
				calcCenter();
			}

			HandRect(String _label, int _left, int _top, int _right,
					int _bottom, int _type, float _prob, float liveness, float stable) {
				mLabel = _label;
				mRect_left = _left;
				mRect_top = _top;
				mRect_right = _right;
				mRect_bottom = _bottom;
				
				mType = _type;
				mProb = _prob;
				mLiveness = liveness;
				mStable = stable;
				
				//calc the center of rect
				calcCenter();
			}
			
			/**
			 * The center and radius are recomputed rather than copied, from the copied rectangle
			 * and type. mAngle is not copied and stays 0.
			 */
			public HandRect(HandRect _hand)
			{
				mLabel = _hand.mLabel;
				mRect_left = _hand.mRect_left;
				mRect_top = _hand.mRect_top;
				mRect_right = _hand.mRect_right;
				mRect_bottom = _hand.mRect_bottom;
				
				mType = _hand.mType;
				mProb = _hand.mProb;
				
				mMouseAbsX = _hand.mMouseAbsX;
				mMouseAbsY = _hand.mMouseAbsY;
				
				mMouseEvent = _hand.mMouseEvent;
				
				mVelx = _hand.mVelx;
				mVely = _hand.mVely;
				mVellogr = _hand.mVellogr;
				
				mLiveness = _hand.mLiveness;
				mStable = _hand.mStable;
				
				//calc the center of rect
				calcCenter();
			}

			public String toString() {
				return "Hand: " + mLabel + 
						String.format("(%d,%d,%d,%d) (%d:%f)",
								this.mRect_left, this.mRect_top, 
								this.mRect_right, this.mRect_bottom,
								this.mType, this.mProb);
			}
			
			public String getLabel() {
				return mLabel;
			}
			
			/**
			 * Runs calcCenter only after all attributes are read, so the center and radius reflect
			 * the final rectangle and type whatever order the attributes come in.
			 */
			private void parseXMLAttr(XmlPullParser parser) {
				int cntAttr = parser.getAttributeCount();
				for (int i = 0; i < cntAttr; i++) {
					if (parser.getAttributeName(i)
							.equalsIgnoreCase("label")) {
						mLabel = parser.getAttributeValue(i);
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("left")) {
						mRect_left = Integer.parseInt(parser
								.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("top")) {
						mRect_top = Integer.parseInt(parser.getAttributeValue(i));						
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("right")) {
						mRect_right = Integer.parseInt(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("bottom")) {
						mRect_bottom = Integer.parseInt(parser.getAttributeValue(i));						
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("type")) {
						mType = Integer.parseInt(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("prob")) {
						mProb = Float.parseFloat(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("velx")) {
						mVelx = Float.parseFloat(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("vely")) {
						mVely = Float.parseFloat(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("vellogr")) {
						mVellogr = Float.parseFloat(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("mouse_abs_x")) {
						mMouseAbsX = Float.parseFloat(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("mouse_abs_y")) {
						mMouseAbsY = Float.parseFloat(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("mouse_event")) {
						mMouseEvent = Integer.parseInt(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("liveness")) {
						mLiveness = Float.parseFloat(parser.getAttributeValue(i));
					} else if (parser.getAttributeName(i)
							.equalsIgnoreCase("stable")) {
						mStable = Float.parseFloat(parser.getAttributeValue(i));
					}
				}	
				
				//calc the center of rect
				calcCenter();
			}
			
			/**
			 * Example: left 10, right 15, top 0, bottom 8. The sums are halved in int arithmetic,
			 * so mCX = 25/2 = 12.0 and mCY = 4.0, and mRadius = min(5,8)/2 = 2.0. A type 1 hand
			 * then gets 1.8.
			 */
			public void calcCenter() {
				int handWidth = mRect_right - mRect_left;
				int handHeight = mRect_bottom - mRect_top;
				mCX = (mRect_left + mRect_right)/2;
				mCY = (mRect_top + mRect_bottom)/2;
				mRadius = Math.min(handWidth, handHeight) / 2;
				// Only type 1 changes the radius, shrinking it to 90%; every other type keeps the
				// half-side value.
				switch (mType){
					case 1 :
						mRadius *=0.9f;
						break;
					default :
						break;
				}
			}
		}
	}
	
	
	/**
	 * Image Information
	 */
	public static class ImageInfo {
		// image dimension
		public int mWidth;
		public int mHeight;
		public int mInputWidthstep;
		public int mInputDatasize;
		public int mDisplayWidthstep;
		public int mDisplayDatasize;
		public int mFeatureDim;
		
		public int mNumFaces;
		public int mNumPersons;
		
		/**
		 * Every field starts at zero, the same as a fresh int field would be.
		 */
		ImageInfo() {
			mHeight = 0;
			mWidth = 0;
			mInputDatasize = 0;
			mInputWidthstep = 0;
			mDisplayDatasize = 0;
			mDisplayWidthstep = 0;
			mFeatureDim = 0;
			
			mNumPersons = 0;
			mNumFaces = 0;
		}
		
		/**
		 * The same rules as setInfo apply, so a buffer shorter than nine leaves every field at
		 * zero.
		 */
		public ImageInfo(int[] info_buffer) {
			setInfo(info_buffer);
		}
		
		public void setInfo(int[] info_buffer){
			// Needs at least nine ints, read in the fixed order width, height, input widthstep,
			// input datasize, display widthstep, display datasize, feature dim, faces, persons. A
			// shorter buffer leaves all fields unchanged, and extra elements are ignored.
			if (info_buffer.length >= 9){
				mWidth = info_buffer[0];
				mHeight = info_buffer[1];
				mInputWidthstep = info_buffer[2];
				mInputDatasize = info_buffer[3];
				mDisplayWidthstep = info_buffer[4];
				mDisplayDatasize = info_buffer[5];
				mFeatureDim = info_buffer[6];
				mNumFaces = info_buffer[7];
				mNumPersons = info_buffer[8];
			}
		}
	}
}
