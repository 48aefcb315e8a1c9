/*
 * Runs tasks on four separate fixed thread pools: general requests sized by the constructor
 * argument, five threads each for image and startup-image downloads, and one thread for sync
 * tasks. The single sync thread runs sync tasks one at a time in submission order.
 */
package com.prilaro.note.HTTP.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequestQueue {
	private ExecutorService requestQueue;
	private ExecutorService startupImageDownloadQueue ;
	private ExecutorService syncQueue;
	private ExecutorService imageDownloadRequestQueue;

	public HttpRequestQueue(int queueSize) {
		requestQueue = Executors.newFixedThreadPool(queueSize);
		imageDownloadRequestQueue = Executors.newFixedThreadPool(5);
		startupImageDownloadQueue = Executors.newFixedThreadPool(5);
		syncQueue = Executors.newFixedThreadPool(1);
	}
	
	public void shutDownSyncQueue(){
		if(!syncQueue.isShutdown())
			syncQueue.shutdown();
	}

	public void addRequest(Runnable request) {
		// A sync queue closed by shutDownSyncQueue is replaced here, so sync work is accepted
		// again after the next general request.
		if(syncQueue.isShutdown()){
			syncQueue = Executors.newFixedThreadPool(1);
		}
		requestQueue.execute(request);
		
	}
	
	public void addImageDownloadRequest(Runnable request) {
		imageDownloadRequestQueue.execute(request);
	}
	
	public void addStartupImageDownloadRequest(Runnable request) {
		startupImageDownloadQueue.execute(request);
	}
	
	public void addSyncRequest(Runnable request) {
		syncQueue.execute(request);
	}
}
