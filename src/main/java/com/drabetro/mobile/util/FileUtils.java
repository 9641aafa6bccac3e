/*
 * Downloads a URL into a local file over HttpURLConnection. downloadFile picks the update-package
 * path and turns any failure into null. download does the transfer in 8 KB chunks, and on any
 * IOException it deletes the partial file before rethrowing, so callers never find a truncated
 * file.
 */
package com.drabetro.mobile.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

	/**
	 * Downloads the update package to <external storage>/mobile/<version>.apk, where the splash
	 * screen looks for an earlier download. Returns null when the download fails.
	 */
	public static File downloadFile(String url, String version) {
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/mobile/" + version + ".apk");
		try {
			return download(url, file);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Saves what url answers to target. A failed download leaves no file behind.
	 */
	static File download(String url, File target) throws IOException {
		// The parent folder is created first because FileOutputStream fails when it is missing.
		// The mkdirs result is ignored, so a failure here shows up later as an IOException.
		target.getParentFile().mkdirs();
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(10000);
		con.setReadTimeout(30000);
		try {
			// Any status other than 200 is a failure, including a redirect that HttpURLConnection
			// did not follow itself.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + con.getResponseCode() + ": " + url);
			}
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			// Runs both for a bad status and for a stream error. The file may not exist yet, and
			// in that case delete just returns false.
			target.delete();
			throw e;
		} finally {
			con.disconnect();
		}
		return target;
	}
}
