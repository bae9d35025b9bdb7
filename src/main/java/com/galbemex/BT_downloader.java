/*
 * Fetches one URL fully into memory, optionally writes those bytes to the app's private files, and
 * decodes them as an image. Callers set the save-as name before calling downloadDrawable. Any
 * failure is logged rather than thrown.
 */
package com.galbemex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

/**
 * Downloads a URL; the bytes are saved under the save-as name in the private files when one is set.
 */
public class BT_downloader {
	private String downloadURL = "";
	private String saveAsFileName = "";

	public BT_downloader(String theURL) {
		downloadURL = theURL;
	}

	public void setSaveAsFileName(String theFileName) {
		saveAsFileName = theFileName;
	}

	/**
	 * The downloaded image, or null when the download or the decoding fails.
	 */
	public Drawable downloadDrawable() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// copyStream closes both streams, and closing a ByteArrayOutputStream leaves its bytes
			// readable.
			BT_fileManager.copyStream(new URL(downloadURL).openStream(), bytes);
			byte data[] = bytes.toByteArray();
			// The bytes are saved before decoding, so a file is written even when they turn out
			// not to be an image.
			if (saveAsFileName.length() > 0) {
				BT_fileManager.copyStream(new ByteArrayInputStream(data), galbemex_appDelegate.getApplication().openFileOutput(saveAsFileName, Context.MODE_PRIVATE));
			}
			Bitmap theBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// decodeByteArray returns null for bytes it cannot decode, which gives a null result
			// without an exception.
			return (theBitmap == null) ? null : new BitmapDrawable(galbemex_appDelegate.getApplication().getResources(), theBitmap);
		} catch (Exception e) {
			BT_debugger.showIt("BT_downloader:downloadDrawable could not download \"" + downloadURL + "\": " + e.toString());
			return null;
		}
	}
}
