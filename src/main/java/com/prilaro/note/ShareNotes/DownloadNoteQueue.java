/*
 * Works through a copied list of received share URLs one at a time, downloading each share's notes
 * and saving them to the database before moving on. Each step takes the head of the list and
 * passes a copy of the tail forward. The queue advances only when the current item finishes,
 * fails, or is declined in a yes/no dialog. Items marked for a prompt first show a dialog on the
 * UI thread, and declining deletes the stored URL. The listener hears about each saved share, then
 * allFinish once the list runs out.
 */
package com.prilaro.note.ShareNotes;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.prilaro.note.R;
import com.prilaro.note.Utilities.SimpleDialogManager;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ProductData;
import com.prilaro.note.db.ReceivedShareUrlData;
import com.prilaro.note.db.RelationData;

import java.util.ArrayList;
import java.util.List;

public class DownloadNoteQueue {

	private Handler currentThreadHandler;
	private Activity activity;
	private Context context;
	private List<ReceivedShareUrlData> downloadList;

	public DownloadNoteQueue(Context context, Activity activity,
			List<ReceivedShareUrlData> shareUrlList) {
		super();
		this.context = context;
		this.activity = activity;
		// The caller's list is copied so that later changes to it do not alter the queue.
		this.downloadList = new ArrayList<ReceivedShareUrlData>(shareUrlList);
	}

	public void begin() {
		// With an empty list, allFinish fires at once, inside this call.
		nextDownloadUrlQueue(downloadList);
	}

	/**
	 * Each call handles element 0 and hands a fresh copy of the remaining items to the next call,
	 * never changing the list it was given. For example, [A, B, C] processes A, and the next step
	 * receives [B, C].
	 */
	private void nextDownloadUrlQueue(List<ReceivedShareUrlData> shareUrlList) {
		if (shareUrlList.size() == 0) {
			if (downloadEventListener != null) {
				downloadEventListener.allFinish();
			}
		} else {
			final ReceivedShareUrlData thisShareUrl = shareUrlList.get(0);
			final List<ReceivedShareUrlData> nextShareUrlList = new ArrayList<ReceivedShareUrlData>(
					shareUrlList);
			nextShareUrlList.remove(0);

			// The runnable is built before the prompt check, so the dialog's yes button and the
			// no-prompt path run the same download.
			final DownloadNoteRunnable downloadNoteRunnable = new DownloadNoteRunnable(
					thisShareUrl, nextShareUrlList);

			// The prompt type is stored as the enum's ordinal, so it is compared against
			// ordinal().
			if (thisShareUrl.getPromptType() == ReceivedShareUrlData.PromptType.YES_NO_PROMPT
					.ordinal()) {
				// The sender's name and the note count are both parsed from the share URL to fill
				// the dialog title's format string.
				final String fromUsername = ReceiveNotesAction
						.getShareUsername(thisShareUrl.getShareUrl());
				final String countString = ReceiveNotesAction
						.getShareNoteCount(thisShareUrl.getShareUrl());
				final String dialogTitle = String
						.format(context.getResources().getString(
								R.string.receive_note_alert_content_format_string),
								fromUsername, countString);

				// Order matters: position 0 means download, and any other position is handled as
				// cancel.
				final List<String> buttonList = new ArrayList<String>();
				buttonList.add(context.getResources().getString(
						R.string.yes));
				buttonList.add(context.getResources().getString(
						R.string.cancel));

				// runOnUiThread lets the dialog be shown whichever thread reaches this point.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SimpleDialogManager.showListDialog(activity,
								dialogTitle, buttonList,
								new SimpleDialogManager.SimpleListDialogListener() {

									@Override
									public void dialogCancel() {
										Database.getInstance()
												.deleteReceivedShareUrl(
														thisShareUrl);
										nextDownloadUrlQueue(nextShareUrlList);
									}

									@Override
									public void dialogButtonClickOnPosition(
											int rowPosition) {
										if (rowPosition == 0) {
											// run is called directly on the dialog callback's
											// thread; it does not start a thread of its own.
											downloadNoteRunnable.run();
										} else {
											Database.getInstance()
													.deleteReceivedShareUrl(
															thisShareUrl);
											nextDownloadUrlQueue(nextShareUrlList);
										}
									}
								});
					}

				});
			} else {
				downloadNoteRunnable.run();
			}
		}
	}

	/**
	 * Downloads one share and carries the tail list, so its callbacks can continue the queue.
	 */
	private class DownloadNoteRunnable implements Runnable {

		private List<ReceivedShareUrlData> nextShareUrlList;
		private ReceivedShareUrlData urlData;

		public DownloadNoteRunnable(ReceivedShareUrlData urlData,
				List<ReceivedShareUrlData> nextShareUrlList) {
			super();
			this.urlData = urlData;
			this.nextShareUrlList = nextShareUrlList;
		}

		@Override
		public void run() {
			Log.i("jie", "downlaod pending receive notes begin");
			ReceiveNotesAction receiveAction = new ReceiveNotesAction(context);
			receiveAction.setShareUrl(urlData.getShareUrl());
			receiveAction
					.setReceiveEventListener(new ReceiveNotesAction.ReceiveNoteEventListener() {

						@Override
						public void receiveNotesFinish(List<NoteData> noteList,
								List<ProductData> productList,
								List<CompanyData> companyList,
								List<ContactData> contactList,
								List<RelationData> relationList) {
							Log.i("jie", "downlaod pending receive notes finish");
							// Notes and related items are saved before the URL record is deleted,
							// and the listener is told before the next item starts.
							Database database = Database.getInstance();
							database.saveReceiveNoteList(noteList, productList,
									companyList, contactList, relationList);
							database.deleteReceivedShareUrl(urlData);

							if (getDownloadEventListener() != null) {
								getDownloadEventListener()
										.finishWithShareUrlData(urlData);
							}

							nextDownloadUrlQueue(nextShareUrlList);
						}

						@Override
						public void receiveNotesFail(
								ReceiveNotesAction.ReceiveNoteFailReason failReason) {
							// On failure the URL record is not deleted here; only the queue moves
							// on.
							Log.i("jie", "downlaod pending receive notes fail");
							nextDownloadUrlQueue(nextShareUrlList);
						}
					});
			receiveAction.begin();
		}

	}

	/**
	 * Optional; each use checks it for null.
	 */
	private DownloadNoteEventListener downloadEventListener;

	public DownloadNoteEventListener getDownloadEventListener() {
		return downloadEventListener;
	}

	public void setDownloadEventListener(
			DownloadNoteEventListener downloadEventListener) {
		this.downloadEventListener = downloadEventListener;
	}

	/**
	 * finishWithShareUrlData fires only for shares that were saved, not for declined or failed
	 * ones; allFinish fires when the list is exhausted.
	 */
	public interface DownloadNoteEventListener {
		public void finishWithShareUrlData(ReceivedShareUrlData shareUrlData);

		public void allFinish();
	}

}
