/*
 * Downloads a list of images one after another through the shared client, each from its remote URL
 * to its local path, and tells the listener when all are done. The first failure reports
 * downloadQueueFail and stops the queue, so the remaining images are not attempted.
 */
package com.prilaro.note.ShareNotes;

import com.prilaro.note.HTTP.Weitian.WeitianClient;
import com.prilaro.note.HTTP.base.HttpAsyncDownloadFileOperation;
import com.prilaro.note.db.ImageData;

import java.util.ArrayList;
import java.util.List;

public class ImageDataListDownloadQueue {

	private DownloadNoteImageEventListener downloadEventListener;
	private List<ImageData> imageDownloadList;

	public DownloadNoteImageEventListener getDownloadEventListener() {
		return downloadEventListener;
	}

	public void setDownloadEventListener(
			DownloadNoteImageEventListener downloadEventListener) {
		this.downloadEventListener = downloadEventListener;
	}

	public ImageDataListDownloadQueue(List<ImageData> imageListToDownload) {
		// Held by reference. The queue works on copies of its tail and never changes this list.
		this.imageDownloadList = imageListToDownload;
	}

	public void beginDownload() {
		downloadImage(imageDownloadList);
	}

	private void downloadImage(List<ImageData> imageList) {
		// An empty list, including an empty input list, reports finish at once.
		if (imageList.size() == 0) {
			if (downloadEventListener != null) {
				downloadEventListener.downloadQueueFinish();
			}
		} else {
			final ImageData imageToDownload = imageList.get(0);

			final List<ImageData> nextDownloadImageList = new ArrayList<ImageData>();
			nextDownloadImageList.addAll(imageList);
			nextDownloadImageList.remove(0);

			WeitianClient.getInstance().downloadFile(
					imageToDownload.getRemoteURL(),
					imageToDownload.getLocalPath(),
					new HttpAsyncDownloadFileOperation.DownloadEventListener() {

						@Override
						public void downloadFinish() {
							// The next download starts only from the finish callback, so at most
							// one download is running at a time.
							downloadImage(nextDownloadImageList);
						}

						@Override
						public void downloadFail() {
							if (downloadEventListener != null) {
								downloadEventListener.downloadQueueFail();
							}
						}

					});
		}
	}

	public interface DownloadNoteImageEventListener {
		public void downloadQueueFinish();

		public void downloadQueueFail();
	}

}
