/*
 * Static helpers built on the application from galbemex_appDelegate. copyStream does every copy;
 * the other helpers pair its streams between assets, private files and the external cache dir, or
 * look up a drawable resource by file name. They need galbemex_appDelegate.onCreate to have run
 * first.
 */
package com.galbemex;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's files: its private files (the "cache") and the external cache dir (the "SD card").
 */
public class BT_fileManager {

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			// Copies in 8192-byte chunks until read returns -1, then closes both streams even when
			// a read or write throws, so callers hand over ownership of both.
			byte buffer[] = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public static void deleteFile(String fileName) {
		// Logs whether the platform reported a deletion; a missing file is not treated as an
		// error.
		BT_debugger.showIt("BT_fileManager:deleteFile \"" + fileName + "\" deleted: " + galbemex_appDelegate.getApplication().deleteFile(fileName));
	}

	/**
	 * The drawable resource named like the file without its extension, or null.
	 */
	public static Drawable getDrawableByName(String fileName) {
		Application theApp = galbemex_appDelegate.getApplication();
		// Drops the text from the last dot on: "wb_abstractblue.png" gives "wb_abstractblue", and
		// a name with no dot is used as it is.
		String resourceName = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
		int resourceId = theApp.getResources().getIdentifier(resourceName, "drawable", theApp.getPackageName());
		// getIdentifier returns 0 when no such drawable exists.
		return (resourceId == 0) ? null : theApp.getResources().getDrawable(resourceId);
	}

	public static void copyAssetToCache(String folder, String fileName) throws IOException {
		Application theApp = galbemex_appDelegate.getApplication();
		// The copy in private files keeps the bare file name, without the asset folder.
		copyStream(theApp.getAssets().open(folder + "/" + fileName), theApp.openFileOutput(fileName, Context.MODE_PRIVATE));
	}

	public static void copyFileFromCacheToSDCard(String fileName) throws IOException {
		Application theApp = galbemex_appDelegate.getApplication();
		// The source is read from private files, so copyAssetToCache or a download must have saved
		// it there first.
		copyStream(theApp.openFileInput(fileName), new FileOutputStream(new File(theApp.getExternalCacheDir(), fileName)));
	}
}
