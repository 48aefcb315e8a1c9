/*
 * A lazily created singleton that defines the app's storage layout under the external storage
 * root. Every directory getter is built from getAppDataDir, so changing that root moves them all.
 * prepareDirs creates the directories. The two generator methods produce random media file names
 * and paths but create nothing on disk, so prepareDirs should run before files are written there.
 * It also maps the default locale to a SupportedLanguage.
 */
package com.prilaro.note.Utilities;

import android.os.Environment;

import com.prilaro.note.db.ResourceData;
import com.prilaro.note.enums.SupportedLanguage;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class AppSettings {

	private static AppSettings mInstance = null;

	/**
	 * mkdirs also creates missing parents. Its result is ignored, so an existing directory and a
	 * failed creation look the same here.
	 */
	private void createDirWithPath(String dirPath){
		File dirFile = new File(dirPath);
		dirFile.mkdirs();
	}

	/**
	 * Produces, for example, <external>/no4e/resources/image, the audio and video folders beside
	 * it, and the three thumbnail folders.
	 */
	public void prepareDirs(){
		createDirWithPath(getImageResourceDir());
		createDirWithPath(getAudioResourceDir());
		createDirWithPath(getVideoResourceDir());
		createDirWithPath(getThumbnailDir());
		createDirWithPath(getWideThumbnailDir());
		createDirWithPath(getGroupThumbnailDir());
	}

	public String getAppDataDir(){
		return Environment.getExternalStorageDirectory().toString()+"/"+"no4e";
	}

	public String getResourceDir(){
		return getAppDataDir()+"/"+"resources";
	}

	public String getImageResourceDir(){
		return getResourceDir()+"/"+"image";
	}

	public String getAudioResourceDir(){
		return getResourceDir()+"/"+"audio";
	}

	public String getVideoResourceDir(){
		return getResourceDir()+"/"+"video";
	}

	public String getThumbnailDir(){
		return getResourceDir()+"/"+"thumbnail";
	}

	public String getWideThumbnailDir(){
		return getResourceDir()+"/"+"wide_thumbnail";
	}

	public String getGroupThumbnailDir(){
		return getResourceDir()+"/"+"group_thumbnail";
	}

	/**
	 * The type picks both the folder and the extension. For example, TYPE_IMAGE gives
	 * <external>/no4e/resources/image/<uuid>.jpg. Any other type leaves both empty, so the result
	 * is "/" followed by a bare UUID.
	 */
	public String generateNewResourceLocalPath(int resourceType){
		String fileSuffix = "";
		String dir = "";

		if(resourceType == ResourceData.TYPE_AUDIO) {
			fileSuffix = ".m4a";
			dir = AppSettings.getInstance().getAudioResourceDir();
		}
		else if(resourceType == ResourceData.TYPE_IMAGE){
			fileSuffix = ".jpg";
			dir = AppSettings.getInstance().getImageResourceDir();
		}
		else if(resourceType == ResourceData.TYPE_VIDEO){
			fileSuffix = ".mp4";
			dir = AppSettings.getInstance().getVideoResourceDir();
		}

		// A random UUID makes a name clash with an existing file practically impossible, so no
		// existence check is made.
		String fileName = UUID.randomUUID().toString() + fileSuffix;
		String filePath = dir+"/"+fileName;

		return filePath;
	}

	/**
	 * Applies the same extension rule as generateNewResourceLocalPath but returns only the file
	 * name, with no folder.
	 */
	public String generateResourceFilename(int resourceType){
		String fileSuffix = "";

		if(resourceType == ResourceData.TYPE_AUDIO) {
			fileSuffix = ".m4a";
		}
		else if(resourceType == ResourceData.TYPE_IMAGE){
			fileSuffix = ".jpg";
		}
		else if(resourceType == ResourceData.TYPE_VIDEO){
			fileSuffix = ".mp4";
		}

		String filename = UUID.randomUUID().toString() + fileSuffix;

		return filename;
	}

	/**
	 * getISO3Language returns the three-letter ISO 639-2 code, so every region of a language maps
	 * alike. For example, a Chinese locale gives "zho" and therefore Chinese. Any language not
	 * listed maps to Others.
	 */
	public SupportedLanguage getSystemLanguage(){
		String iso3Lang = Locale.getDefault().getISO3Language();

		if(iso3Lang.equals("zho")){
			return SupportedLanguage.Chinese;
		}
		else if(iso3Lang.equals("eng")){
			return SupportedLanguage.English;
		}
		else if(iso3Lang.equals("kor")){
			return SupportedLanguage.Korean;
		}
		else if(iso3Lang.equals("fra")){
			return SupportedLanguage.French;
		}
		else if(iso3Lang.equals("spa")){
			return SupportedLanguage.Spanish;
		}
		else if(iso3Lang.equals("ara")){
			return SupportedLanguage.Arabic;
		}
		else{
			return SupportedLanguage.Others;
		}
	}

	private AppSettings(){

	}

	/**
	 * The instance is built on first use. The second null check inside the lock stops two racing
	 * threads from both constructing one.
	 */
	public static AppSettings getInstance() {
		if (mInstance == null) {
			synchronized (AppSettings.class) {
				if (mInstance == null) {
					mInstance = new AppSettings();
				}
			}
		}
		return mInstance;
	}
}
