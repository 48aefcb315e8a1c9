/*
 * Builds share links for a list of notes and passes the notes to the app-wide upload queue. A
 * random share key is fixed when the object is built, so every link and upload from one instance
 * carries the same key. prepare reports either a fail reason or the ready link through the
 * transfer listener. upload needs setNoteList first, because the link is built from the list's
 * size.
 */
package com.prilaro.note.ShareNotes;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.prilaro.note.WeitianApp;
import com.prilaro.note.db.NoteData;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class SendNotesAction extends TransferNotesAction {

	/** The one prefix of every share link: ReceiveNotesAction parses it, SendNoteBottomBar recognises it. */
	public static final String SHARE_URL_PREFIX = "http://notes.example/qr/";

	private List<NoteData> noteList;
	private String shareKey;

	public static interface UploadNoteEventListener {

		void uploadFinish();

		void uploadFail();
	}

	public static interface SendNoteEventListener {

		void transferReady(String shareURL);

		void transferFail(SendNoteFailReason failReason);
	}

	public static enum SendNoteFailReason {
		AuthTokenInvalid, NoteUploadFail, ConnectionFail, NoNotesToSend
	}

	private SendNoteEventListener transferEventListener;

	public SendNotesAction(Context context) {
		super(context);
		initShareKey();
	}

	/**
	 * The checks run in order: an unset or empty list fails first, then an empty auth token, and
	 * only after both pass is the link built and reported.
	 */
	public void prepare() {
		if (noteList == null || noteList.size() == 0) {
			generateFailMessage(SendNoteFailReason.NoNotesToSend);
		} else {
			String authToken = getAuthToken();
			if (authToken.length() == 0) {
				generateFailMessage(SendNoteFailReason.AuthTokenInvalid);
			} else {
				String shareLink = getShareLink(noteList);
				if (transferEventListener != null) {
					transferEventListener.transferReady(shareLink);
				}
			}
		}
	}

	/**
	 * The link is rebuilt from the current list instead of reusing the one from prepare, so a list
	 * changed in between gives a different count in the link.
	 */
	public void upload(UploadNoteOperation.UploadNoteOperationEventListener uploadEventListener) {
		String authToken = getAuthToken();
		String shareLink = getShareLink(noteList);
		WeitianApp.getInstance().getNoteUploadQueue().uploadNote(noteList, authToken, shareKey, shareLink, uploadEventListener);
	}

	private void generateFailMessage(SendNoteFailReason failReason) {
		if (transferEventListener != null) {
			transferEventListener.transferFail(failReason);
		}
	}

	private void initShareKey() {
		String uuid = UUID.randomUUID().toString();
		Log.i("jie", "generate uuid : " + uuid);
		// Removing the hyphens leaves the UUID's 32 hex digits.
		shareKey = uuid.replace("-", "");
	}

	/**
	 * Uses the same encoding as getShareLink but a fixed sender name and a count of 1, so only the
	 * key differs from call to call.
	 */
	public static String generateShakeShareUrlWithShareKey(String shareKey) {
		String fromUsername = "username";
		int count = 1;

		String shareStatement = String.format(Locale.US, "key=%s&from=%s&count=%d", shareKey, fromUsername, count);
		String base64Statement = Base64.encodeToString(shareStatement.getBytes(), Base64.NO_WRAP);
		String urlEncodeStatement = base64Statement.replace("+", "-");
		urlEncodeStatement = urlEncodeStatement.replace("/", "_");
		urlEncodeStatement = urlEncodeStatement.replace("=", "");

		String shareLink = SHARE_URL_PREFIX + urlEncodeStatement;
		return shareLink;
	}

	private String getShareLink(List<NoteData> sendNoteList) {
		String fromUsername = getSendUserName();
		int count = sendNoteList.size();

		String shareStatement = String.format(Locale.US, "key=%s&from=%s&count=%d", shareKey, fromUsername, count);
		// NO_WRAP keeps the result on one line. The replacements below switch to the URL-safe
		// Base64 alphabet and drop the padding; for example, a 20-byte statement encodes to 28
		// characters ending in one '=', leaving 27 after the trim.
		String base64Statement = Base64.encodeToString(shareStatement.getBytes(), Base64.NO_WRAP);
		String urlEncodeStatement = base64Statement.replace("+", "-");
		urlEncodeStatement = urlEncodeStatement.replace("/", "_");
		urlEncodeStatement = urlEncodeStatement.replace("=", "");

		String shareLink = SHARE_URL_PREFIX + urlEncodeStatement;
		return shareLink;
	}

	public List<NoteData> getNoteList() {
		return noteList;
	}

	public void setNoteList(List<NoteData> noteList) {
		this.noteList = noteList;
	}

	public SendNoteEventListener getTransferEvent() {
		return transferEventListener;
	}

	public void setTransferEvent(SendNoteEventListener transferEvent) {
		this.transferEventListener = transferEvent;
	}
}
