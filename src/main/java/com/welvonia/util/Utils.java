/*
 * Static helpers for fetching remote images, sharing a link by email and keeping serialized
 * objects in app-private storage. Both image loaders can rewrite a .jpg URL to a size-suffixed
 * variant before fetching it. loadBitmap returns a Drawable directly, while loadBitmapBytes
 * returns raw bytes that getImageFromByteArray can decode later. writeObjectToFile and
 * readObjectFromFile work as a pair on the same filename and use Java serialization; failures are
 * printed rather than thrown.
 */
package com.welvonia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class Utils {
	static final String TAG = "Utils";

	/**
	 * Load image.
	 * 
	 * @param 	imageUrl		Image URL
	 * @param 	type		Image size suffix
	 * @return				Image drawable
	 */
	public static Drawable loadBitmap(String imageUrl, String type) {
		if (imageUrl != null) {
			InputStream in;
			Drawable d = null;
			String url = imageUrl;
			if (imageUrl != null) {
				// type must not be null. Only the last ".jpg" is used, and any text after it is
				// dropped. For example, "pic.jpg?x=1" with type "s" becomes "pic_s.jpg".
				if (type.length() > 0) {
					if (imageUrl.lastIndexOf(".jpg") != -1) {
						url = imageUrl.substring(0, imageUrl.lastIndexOf(".jpg")) + "_"
								+ type + ".jpg";
					}
				}
			}
			try {
				in = (InputStream) new URL(url).getContent();
				if (in != null) {
					// d stays null when decoding gives nothing or the fetch throws.
					d = Drawable.createFromStream(in, "src name");
					in.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				Log.e(TAG, "Can't load image " + url);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return d;
		}
		return null;
	}

	/**
	 * Load image.
	 * 
	 * @param 	imageUrl		Image URL
	 * @param 	type		Image size suffix
	 * @return				Image byte array, or null when the image can't be read
	 */
	public static byte[] loadBitmapBytes(String imageUrl, String type) {
		if (imageUrl != null) {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        InputStream in = null;
			String url = imageUrl;
			if (imageUrl != null) {
				if (type.length() > 0) {
					// Applies the same size-suffix rewrite as loadBitmap.
					if (imageUrl.lastIndexOf(".jpg") != -1) {
						url = imageUrl.substring(0, imageUrl.lastIndexOf(".jpg")) + "_"
								+ type + ".jpg";
					}
				}
			}
			try {
	        	
	        	URL urlObject = new URL(url);
	        	try {
		        	in = urlObject.openStream();
		            byte[] byteChunk = new byte[4096];
		            int n;
		
		            // Copies the stream in 4 KB chunks until read reports no more data.
		            while ( (n = in.read(byteChunk)) > 0 ) {
		                baos.write(byteChunk, 0, n);
		            }
	        	} catch (IOException e) {
	        	    e.printStackTrace();
	        	    return null;
	    		} finally {
	    			if (in != null) {
		    			in.close();
	    			}
	    		}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				Log.e(TAG, "Can't load image " + url);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return baos.toByteArray();
		}
		return null;
	}
	
	/**
	 * Open an email composer with the given link and subject.
	 */
	public static void sendEmail(Activity activity, String url, String title) {
		// On Android, startActivity throws if no installed app handles this send intent.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		StringBuilder body = new StringBuilder();
		body.append("I found this on ShowBuzz.example and thought you'd like it too.\n");
		body.append(url);
		body.append("\n\nSent from ShowBuzz for Android");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body
				.toString());
		activity.startActivity(emailIntent);
	}
	
	/**
	 * Returns null for null data or when decoding fails. The stream is closed in both the try and
	 * the finally block, and closing a byte-array stream has no effect.
	 */
	public static Drawable getImageFromByteArray(byte[] data) {
		Drawable d = null;
		if (data != null) {
			InputStream in = new ByteArrayInputStream(data);
			d = Drawable.createFromStream(in, "src name");
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return d;
	}
	
	public static void writeObjectToFile(Context context, Object obj,
			String filename) {
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		try {
			// MODE_PRIVATE replaces any existing file with this name.
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(obj);
			// Asks the file descriptor to sync to storage before the streams are closed below.
			fos.getFD().sync();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The object stream is closed before the file stream, and close errors are ignored, so
			// the caller is never told that writing failed.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns null when the file is missing, truncated (EOFException), unreadable, or names a
	 * class that cannot be found. Callers must cast the result and handle null.
	 */
	public static Object readObjectFromFile(Context context, String filename) {
		ObjectInputStream inStream = null;
		FileInputStream inFile = null;
		Object obj = null;
		try {
			// Opens the file through the application context, so any Context passed in resolves to
			// the same private file directory.
			inFile = context.getApplicationContext()
					.openFileInput(filename);
			inStream = new ObjectInputStream(inFile);
			obj = inStream.readObject();
		} catch (EOFException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
				}
			}
			if (inFile != null) {
				try {
					inFile.close();
				} catch (IOException e) {
				}
			}
		}
		return obj;
	}
}
