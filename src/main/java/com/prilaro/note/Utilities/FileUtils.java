package com.prilaro.note.Utilities;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes downloaded files into a folder. A folder path either already includes the SD card
 * (external storage) root, or is taken as relative to it.
 */
public class FileUtils {

	private final boolean includeSDCard;
	private final String sdCardRoot;

	/**
	 * @param includeSDCard true when the paths given already start with the SD card root
	 */
	public FileUtils(boolean includeSDCard) {
		this.includeSDCard = includeSDCard;
		// Read once, when the object is made; every path resolved later uses this root.
		this.sdCardRoot = Environment.getExternalStorageDirectory().getPath();
	}

	private File getDir(String path) {
		// A path already under the root is used as is, even when includeSDCard is false, so the
		// root is not added twice. For example, with root /mnt/sdcard, "notes" becomes
		// /mnt/sdcard/notes.
		if (includeSDCard || path.startsWith(sdCardRoot)) {
			return new File(path);
		}
		return new File(sdCardRoot, path);
	}

	public boolean isFileExist(String fileName, String path) {
		return new File(getDir(path), fileName).exists();
	}

	/**
	 * Writes the stream to path/fileName, creating the folder when needed. Returns the file, or
	 * null when writing failed.
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		File dir = getDir(path);
		// The result is ignored: mkdirs also returns false when the folder exists, and a real
		// failure shows up when the file is opened.
		dir.mkdirs();
		File file = new File(dir, fileName);
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int count;
			// input is never closed here; the caller owns it.
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// The partial file is removed, and the method returns null.
			file.delete();
			file = null;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
}
