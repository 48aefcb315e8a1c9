/*
 * Fetches content over HTTP with HttpURLConnection, either as text, as a Bitmap, or streamed into
 * a file through FileUtils. Both downFile overloads follow one flow: if the target file already
 * exists they return at once, otherwise they open a stream with getInputStreamFromUrl and hand it
 * to write2SDFromInput. One lazily created instance is shared through getInstance. Every call to
 * download or getInputStreamFromUrl overwrites the same url field.
 */
package com.prilaro.note.HTTP.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prilaro.note.Utilities.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {

	private static HttpDownloader mHttpDownloader = null;

	/**
	 * Double-checked lazy creation: the lock is taken only while no instance exists, so later
	 * calls return the shared one without synchronizing.
	 */
	public static HttpDownloader getInstance(){
		if (mHttpDownloader == null) { 
			synchronized (HttpDownloader.class) {
				if (mHttpDownloader == null) {
					mHttpDownloader = new HttpDownloader();
				}
			}
		}

		return mHttpDownloader;
	}

	private URL url = null;
	
	/**
	 * Joins the body's lines with no separators, so lines a and b come back as ab. On any failure
	 * the error is printed and whatever was read so far is returned, possibly an empty string.
	 */
	public String download(String urlStr){
		StringBuffer sb = new StringBuffer();
		String line ="";
		BufferedReader br = null;
		try{
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			br = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			while(null!=(line=br.readLine())){
				sb.append(line);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Returns 1 when fileName already exists under path, 0 after the stream was written, and -1
	 * when no file results or any step throws.
	 */
	public int downFile(String urlStr, String path, String fileName){
		InputStream inputStream = null;
		int returnValue = -1;
		try{
			boolean isIncludeSDCard = false;
			// The check needs sdcard after the first character: /sdcard/notes gives 1 and enables
			// SD-card mode, while a path starting with sdcard gives 0 and does not.
			if(path.indexOf("sdcard") > 0)
				isIncludeSDCard = true;
			FileUtils fileUtils = new FileUtils(isIncludeSDCard);
			if(fileUtils.isFileExist(fileName, path)){
				return 1;
			}else{
				inputStream = getInputStreamFromUrl(urlStr);
				File resultFile = fileUtils.write2SDFromInput(path,
						fileName, inputStream);
				if(resultFile == null){
					return -1;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			return returnValue;
		}finally{
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		returnValue = 0;
		
		return returnValue;
	}
	
	public int downFile(String urlStr, String dirAndFileName){
		InputStream inputStream = null;
		int returnValue = -1;
		try{
			// Splits at the last separator, so /sdcard/a/b.jpg gives path /sdcard/a and file
			// b.jpg. A name with no separator makes substring(0, -1) throw, and the method returns
			// -1.
			int index = dirAndFileName.lastIndexOf(File.separator);
			String path = dirAndFileName.substring(0,index);
			String fileName = dirAndFileName.substring(index+1);
			boolean isIncludeSDCard = false;
			if(path.indexOf("sdcard") > 0)
				isIncludeSDCard = true;
			FileUtils fileUtils = new FileUtils(isIncludeSDCard);
			if(fileUtils.isFileExist(fileName, path)){
				return 1;
			}else{
				inputStream = getInputStreamFromUrl(urlStr);
				File resultFile = fileUtils.write2SDFromInput(path,
						fileName, inputStream);
				if(resultFile == null){
					return -1;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			return returnValue;
		}finally{
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		returnValue = 0;
		
		
		return returnValue;
	}
	
	public InputStream getInputStreamFromUrl(String urlStr)
			throws MalformedURLException, IOException {
		url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url
				.openConnection();
		urlConn.addRequestProperty("Accept-Encoding", "utf-8");
		urlConn.addRequestProperty("Accept-Language", "en-us");
		return urlConn.getInputStream();
	}

	/**
	 * Uses a 5-second connect timeout and returns null when the URL is malformed, the connection
	 * fails or the body is not a decodable image.
	 */
	public Bitmap downloadBitMap(String url){
		URL myFileUrl = null; 
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try { 
			HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection(); 
			conn.setConnectTimeout(5*1000);
			InputStream is = conn.getInputStream(); 
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) { 
			e.printStackTrace();
		} 
		return bitmap;
	}
}
