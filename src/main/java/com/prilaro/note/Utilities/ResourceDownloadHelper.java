/*
 * Restarts downloads of images and resources whose remote URL is set but whose local file is
 * missing. Each method reads its list from the database on the calling thread, then scans it on
 * one worker thread. Scans queued by the two methods therefore run one after another, in the order
 * they were submitted. The download listeners only log the outcome.
 */
package com.prilaro.note.Utilities;

import android.util.Log;

import com.prilaro.note.HTTP.Weitian.WeitianClient;
import com.prilaro.note.HTTP.base.HttpAsyncDownloadFileOperation;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.ResourceData;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResourceDownloadHelper {
	/**
	 * Creates the instance lazily, checking again inside the lock so that two concurrent first
	 * calls do not build two instances.
	 */
	public static ResourceDownloadHelper getInstance(){
		if (mInstance == null) {
			synchronized (AppSettings.class) {
				if (mInstance == null) {
					mInstance = new ResourceDownloadHelper();
				}
			}
		}
		return mInstance;
	}
	
	private static ResourceDownloadHelper mInstance = null;
	private ExecutorService startupDownloadQueue;
	
	private ResourceDownloadHelper(){
		// A single thread, so queued scans never overlap.
		startupDownloadQueue = Executors.newFixedThreadPool(1);
	}
	
	public void downloadNotFinishLibraryImage(){
		final List<ImageData> allImageDataList = Database.getInstance().getAllImageDataList();
		startupDownloadQueue.execute(new Runnable(){
			@Override
			public void run() {
				for(ImageData imageData : allImageDataList){
					// Skips entries with no URL, or whose file already exists at the local path;
					// only missing files are requested again.
					if(imageData.getRemoteURL() != null && imageData.getRemoteURL().length() > 0){
						File file = new File(imageData.getLocalPath());
						if(!file.exists()){
							Log.i("ResourceDownloadHelper", "download not finish image : " + imageData.getRemoteURL());
							WeitianClient.getInstance().startupDownloadImage(imageData.getRemoteURL(), imageData.getLocalPath(), new HttpAsyncDownloadFileOperation.DownloadEventListener(){
								@Override
								public void downloadFinish() {
									Log.i("ResourceDownloadHelper", "not finish image download finish");
								}
								@Override
								public void downloadFail() {
									Log.i("ResourceDownloadHelper", "not finish image download fail");
								}
							});
						}
					}
				}
			}
		});
	}
	
	public void downloadNotFinishResource(){
		final List<ResourceData> allResourceDataList = Database.getInstance().getAllAvailableResourceDataList();
		startupDownloadQueue.execute(new Runnable(){
			@Override
			public void run() {
				for(ResourceData resourceData : allResourceDataList){
					if(resourceData.getRemoteURL() != null && resourceData.getRemoteURL().length() > 0){
						File file = new File(resourceData.getLocalPath());
						if(!file.exists()){
							Log.i("ResourceDownloadHelper", "download not finish resource : " + resourceData.getRemoteURL());
							// Resources go through the same download call as images, with the same
							// remote URL and local path arguments.
							WeitianClient.getInstance().startupDownloadImage(resourceData.getRemoteURL(), resourceData.getLocalPath(), new HttpAsyncDownloadFileOperation.DownloadEventListener(){
								@Override
								public void downloadFinish() {
									Log.i("ResourceDownloadHelper", "not finish resource download finish");
								}
								@Override
								public void downloadFail() {
									Log.i("ResourceDownloadHelper", "not finish resource download fail");
								}
							});
						}
					}
				}
			}
		});
	}
}
