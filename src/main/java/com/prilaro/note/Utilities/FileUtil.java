package com.prilaro.note.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static file helpers: copying a file and emptying a directory.
 */
public class FileUtil {

	/**
	 * Copies the bytes of src to dst, replacing dst. A failure is only logged; nothing is thrown.
	 */
	public static void copyFile(String src, String dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			// dst is opened only after src opens, so a missing src leaves dst untouched.
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[8192];
			int count;
			// read returns -1 at the end of src; count may be less than 8192 on any pass.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed even after a failure, which can leave a partly written dst.
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Deletes every file and folder inside dir; dir itself stays.
	 */
	public static void delAllFile(String dir) {
		File[] children = new File(dir).listFiles();
		// listFiles gives null when dir is missing or not a folder; then nothing is deleted.
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// Contents go first, since File.delete removes only empty folders.
				delAllFile(child.getPath());
			}
			child.delete();
		}
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
