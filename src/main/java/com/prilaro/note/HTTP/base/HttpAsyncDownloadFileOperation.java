/*
 * Fetches a URL with HttpURLConnection and copies the body to disk in 8 KB chunks. run() makes the
 * target's directory, rejects non-2xx replies, writes a temporary file and renames it onto the
 * target. It then calls the listener once: downloadFinish after the rename, or downloadFail for
 * any status, I/O or rename error.
 */
package com.prilaro.note.HTTP.base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to a file. The body goes to a temporary file beside the target, which is
 * renamed only when the download is whole, so an existing target file always means a finished
 * download. The listener is called on the thread that runs the operation.
 */
public class HttpAsyncDownloadFileOperation implements Runnable {
	/**
	 * The timeouts are in milliseconds: 20 s to connect and 60 s between reads, not a limit on the
	 * whole download.
	 */
	private static final int CONNECT_TIMEOUT = 20 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;

	public interface DownloadEventListener {
		public void downloadFinish();
		public void downloadFail();
	}

	private String url;
	private String saveFilePath;
	/**
	 * This must be set before run, which calls it without a null check.
	 */
	private DownloadEventListener downloadEventListener;

	public HttpAsyncDownloadFileOperation(String url, String saveFilePath) {
		this.url = url;
		this.saveFilePath = saveFilePath;
	}

	public void setDownloadEventListener(DownloadEventListener downloadEventListener) {
		this.downloadEventListener = downloadEventListener;
	}

	@Override
	public void run() {
		File saveFile = new File(saveFilePath);
		File tempFile = null;
		boolean success = false;
		HttpURLConnection connection = null;
		try {
			File saveDir = saveFile.getAbsoluteFile().getParentFile();
			saveDir.mkdirs();
			// Putting the temporary file in the same directory keeps the rename on one file
			// system. For example, target a.jpg gets a temporary name that starts with a.jpg.part
			// and ends with .tmp.
			tempFile = File.createTempFile(saveFile.getName() + ".part", null, saveDir);

			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			int statusCode = connection.getResponseCode();
			if (statusCode < 200 || statusCode >= 300) {
				throw new IOException("HTTP " + statusCode + " for " + url);
			}

			InputStream inputStream = connection.getInputStream();
			OutputStream outputStream = new FileOutputStream(tempFile);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, count);
				}
			} finally {
				outputStream.close();
				inputStream.close();
			}

			if (!tempFile.renameTo(saveFile)) {
				throw new IOException("cannot rename " + tempFile + " to " + saveFile);
			}
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (!success && tempFile != null) {
				tempFile.delete();
			}
		}

		// This runs outside the try, so an exception thrown by the listener is not caught and
		// turned into a second downloadFail callback.
		if (success) {
			downloadEventListener.downloadFinish();
		} else {
			downloadEventListener.downloadFail();
		}
	}
}
