package com.elnera.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

/**
 * Downloads the new version (execute(url)) into getPath(context) + fileName while the progress dialog
 * shows curSize of strFileSize, then closes the dialog and opens the package installer.
 */
public class DownFileTask extends AsyncTask<String, Void, File> {
	/**
	 * Static, so that the progress dialog can read it; it counts the bytes written so far.
	 */
	public static int curSize;
	/**
	 * Stays "" when the server sends no length.
	 */
	public static String strFileSize = "";
	private final Context context;
	private final String fileName;
	private final Dialog progressDialog;

	public DownFileTask(Context context, String fileName, Dialog progressDialog) {
		this.context = context;
		this.fileName = fileName;
		this.progressDialog = progressDialog;
	}

	/** The folder of the downloads, ending with a separator. */
	public static String getPath(Context context) {
		return context.getExternalFilesDir(null).getPath() + File.separator;
	}

	@Override
	protected File doInBackground(String... urls) {
		File file = new File(getPath(context) + fileName);
		// Reset before connecting, so that the dialog starts from zero.
		curSize = 0;
		try {
			URLConnection connection = new URL(urls[0]).openConnection();
			// getContentLength gives -1 when the length is unknown, and sizeText turns that into
			// "".
			strFileSize = sizeText(connection.getContentLength());
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				curSize += count;
			}
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			// A part of the file would pass for a finished download next time.
			file.delete();
			return null;
		}
	}

	@Override
	protected void onPostExecute(File file) {
		// Runs on the UI thread and closes the dialog whether the download worked or not.
		progressDialog.dismiss();
		if (file == null) {
			Toast.makeText(context, "下载失败，请检查网络后重试", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK is needed because context need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static String sizeText(long size) {
		if (size < 0) {
			// An unknown length shows no size at all.
			return "";
		}
		DecimalFormat df = new DecimalFormat("0.00");
		if (size >= 1024 * 1024) {
			// For example, 3,670,016 bytes give "3.50M", and 512,000 bytes (below one MiB) give
			// "500.00K".
			return df.format(size / (1024 * 1024.0f)) + "M";
		}
		return df.format(size / 1024.0f) + "K";
	}
}
