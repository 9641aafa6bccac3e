/*
 * Resolves folders under <external storage>/mobile and creates them on demand. Downloaded images
 * and offline packages are kept there. downloadImage derives a file name from the URL and hands
 * the transfer to FileUtils.download. decodeBitmap reads the image's bounds first, so it can
 * choose a power-of-two sample size before doing the full decode.
 */
package com.drabetro.mobile.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.drabetro.mobile.activity.DrabeTro;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Images and offline files on external storage, under <external storage>/mobile.
 */
public class ImageUtils {

	private static String appDir(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "mobile/" + name);
		// mkdirs runs on every call, so the folder exists before any file is written into it. Its
		// result is ignored because it is also false when the folder already exists.
		dir.mkdirs();
		return dir.getPath();
	}

	public static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Where the offline packages are downloaded.
	 */
	public static String getOfflineDir() {
		return appDir("offline");
	}

	/**
	 * The path of an image file named fileName in the images folder.
	 * 
	 * @throws FileNotFoundException when there is no external storage
	 */
	public static String getImageFilePath(String fileName) throws FileNotFoundException {
		if (!hasSdCard()) {
			throw new FileNotFoundException(fileName);
		}
		return new File(appDir("images"), fileName).getPath();
	}

	/**
	 * Downloads an image to the images folder, named after the last part of its URL.
	 */
	public static File downloadImage(String url) throws IOException {
		String name = url.substring(url.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		if (name.length() == 0) {
			name = Integer.toHexString(url.hashCode());
		}
		return FileUtils.download(url, new File(getImageFilePath(name)));
	}

	/**
	 * The file's size in MB.
	 */
	public static float getFileSize(String path) {
		// Both divisions are done in float, so 1,572,864 bytes gives 1.5. A missing file has
		// length 0 and gives 0.
		return new File(path).length() / 1024f / 1024f;
	}

	/**
	 * The image in the file, or null when it is no image.
	 */
	public static Bitmap decodeFile(File file) {
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * The image in the file, scaled down by powers of two to about the screen's width, or null.
	 */
	public static Bitmap decodeBitmap(Activity activity, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call returns no bitmap and only fills in outWidth and
		// outHeight.
		BitmapFactory.decodeFile(path, options);
		int width = DrabeTro.screenWidth > 0 ? DrabeTro.screenWidth
				: activity.getResources().getDisplayMetrics().widthPixels;
		int sample = 1;
		// Doubles the sample while the halved result would still be at least the screen width. For
		// a 4000 px image on a 1080 px screen, 4000/2 = 2000 gives sample 2, then 4000/4 = 1000
		// stops the loop, so the decoded width is 2000. An unreadable file leaves the sample at 1.
		while (options.outWidth / (sample * 2) >= width) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
