/*
 * Calls WeitianClient's server methods directly against the test backend and checks their replies
 * and failure messages, without the app's screens. Each test goes through call(), which hands a
 * ResultHandler to one client method, waits on a latch for its answer from the pool thread and
 * returns it as a Reply; ok() then asserts that the call succeeded. signUp and token create and
 * log in the users needed for shares, uploads and sync checks. The last test drives
 * SendNotesAction after storing a login through LoginResultHandler.
 */
package com.prilaro.note.HTTP.Weitian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.prilaro.note.AppTestBase;
import com.prilaro.note.HTTP.base.HttpAsyncDownloadFileOperation;
import com.prilaro.note.ShareNotes.ReceiveNotesAction;
import com.prilaro.note.ShareNotes.SendNotesAction;
import com.prilaro.note.Utilities.LoginResultHandler;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ResourceData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The server calls of WeitianClient against the stand-in server, for the rules and error paths
 * that the screens do not reach: failed sign-up and login, file upload and download, shares
 * between two users, note changes seen by sync, and the share link.
 */
public class WeitianClientTest extends AppTestBase {

	/** One call of WeitianClient with the handler to report to. */
	private interface Call {
		/**
		 * Takes the handler, so each test can pass a lambda that calls one client method with it.
		 */
		void send(WeitianClient.ResultHandler handler);
	}

	/** What a call reported: the reply on success, else the failure message. */
	private static class Reply {
		/**
		 * Set by requestFinish; stays null when the call failed.
		 */
		JSONObject json;
		/**
		 * Set by requestFail; null on success, which is what ok() checks.
		 */
		String error;
	}

	private static WeitianClient client() {
		return WeitianClient.getInstance();
	}

	/** Sends the call and waits for its handler, which runs on a pool thread. */
	private static Reply call(Call call) throws InterruptedException {
		final Reply reply = new Reply();
		// The handler runs on another thread; the latch signals the answer and also makes the
		// fields it wrote visible here once await returns.
		final CountDownLatch done = new CountDownLatch(1);
		call.send(new WeitianClient.ResultHandler() {
			@Override
			public void requestFinish(JSONObject jsonObject) {
				reply.json = jsonObject;
				done.countDown();
			}

			@Override
			public void requestFail(String errorMsg) {
				reply.error = errorMsg;
				done.countDown();
			}
		});
		// A call whose handler is never invoked fails after ten seconds instead of hanging the
		// test.
		assertTrue("no reply", done.await(10, TimeUnit.SECONDS));
		return reply;
	}

	private static JSONObject ok(Reply reply) {
		assertNull(reply.error);
		return reply.json;
	}

	/** Registers the user and logs in; returns the login reply. */
	private static JSONObject signUp(String email) throws Exception {
		ok(call(h -> client().register(email, "secret", h)));
		// Every user has the password "secret", so the login right after the register call
		// succeeds.
		return ok(call(h -> client().login(email, "secret", h)));
	}

	private static String token(String email) throws Exception {
		return signUp(email).getString("auth_token");
	}

	@Test
	public void usedEmailAndWrongPasswordFailWithTheServersMessage() throws Exception {
		// A new account's user_id is positive; the second register with the same email is refused
		// with the server's own message.
		assertTrue(ok(call(h -> client().register("ann@example.com", "secret", h))).getInt("user_id") > 0);

		Reply again = call(h -> client().register("ann@example.com", "other", h));
		assertNull(again.json);
		assertEquals("User already exists", again.error);

		Reply wrong = call(h -> client().login("ann@example.com", "wrong", h));
		assertNull(wrong.json);
		assertEquals("wrong email or password", wrong.error);
		assertTrue(ok(call(h -> client().login("ann@example.com", "secret", h))).getString("auth_token").length() > 0);
	}

	@Test
	public void aRequestThatFailsIsReportedOnce() throws Exception {
		AtomicInteger failures = new AtomicInteger();
		// The path leads nowhere, so the request fails; run() executes it on the test thread, so
		// the count can be read as soon as it returns and must be exactly 1.
		new WeitianAPILogin(backend().getBaseUrl() + "/nowhere", "ann@example.com", "secret", "device", new WeitianClient.ResultHandler() {
			@Override
			public void requestFinish(JSONObject jsonObject) {
			}

			@Override
			public void requestFail(String errorMsg) {
				failures.incrementAndGet();
			}
		}).run();
		assertEquals(1, failures.get());
	}

	@Test
	public void uploadedFileDownloadsByteForByte() throws Exception {
		String token = token("ann@example.com");
		byte[] data = new byte[100000];
		// A fixed seed makes the 100000 bytes the same on every run.
		new Random(7).nextBytes(data);
		File file = new File(context().getCacheDir(), "photo.jpg");
		Files.write(file.toPath(), data);

		String url = ok(call(h -> client().uploadFile(token, file.getPath(), h))).getString("file_url");
		File copy = new File(context().getCacheDir(), "download/copy.jpg");
		final CountDownLatch done = new CountDownLatch(1);
		// Both listener methods count the latch down, so the flag tells a finished download from a
		// failed one.
		final AtomicBoolean finished = new AtomicBoolean();
		client().downloadFile(url, copy.getPath(), new HttpAsyncDownloadFileOperation.DownloadEventListener() {
			@Override
			public void downloadFinish() {
				finished.set(true);
				done.countDown();
			}

			@Override
			public void downloadFail() {
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertTrue(finished.get());
		assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void shareFetchedByAnotherUserIsReportedReceived() throws Exception {
		String sender = token("ann@example.com");
		String receiver = token("bob@example.com");
		// A 32-character hex key, the form the share links carry.
		String key = "0123456789abcdef0123456789abcdef";
		String data = "{\"notes\":[{\"note_name\":\"Booth 12\"}]}";

		ok(call(h -> client().sendNote(sender, key, SendNotesAction.SHARE_URL_PREFIX + "link", data, h)));
		// is_received stays 0 until the receiver fetches the share; after that it is 1, with the
		// receiver's email as name.
		assertEquals(0, ok(call(h -> client().checkNoteReceived(sender, key, h))).getInt("is_received"));

		assertEquals(data, ok(call(h -> client().receiveNote(receiver, key, h))).getString("share_data"));
		JSONObject check = ok(call(h -> client().checkNoteReceived(sender, key, h)));
		assertEquals(1, check.getInt("is_received"));
		assertEquals("bob@example.com", check.getString("name"));

		Reply unknown = call(h -> client().receiveNote(receiver, "no-such-key", h));
		assertNull(unknown.json);
		assertEquals("unknown share_key", unknown.error);
		assertEquals("unknown share_key", call(h -> client().checkNoteReceived(sender, "no-such-key", h)).error);
	}

	@Test
	public void noteAddedModifiedAndDeletedReachesAnOlderClientsSync() throws Exception {
		String token = token("ann@example.com");
		// The sync_version of a sync from 0 is the starting point; each later reply's sync_version
		// is the base of the next sync, so that sync holds only the one change.
		int start = ok(call(h -> client().sync(token, 0, h))).getInt("sync_version");
		NoteData note = NoteData.createNoteData();
		note.setType(4);
		note.setTitle("Booth 12");
		note.setLabel("label-1");
		note.setBiaoqian("none");
		int id = Database.getInstance().addLibraryItemNote(note, null, 4, new ArrayList<ResourceData>(),
				new ArrayList<LibraryItemInterface>(), new ArrayList<LibraryItemInterface>(),
				new ArrayList<LibraryItemInterface>());
		NoteData saved = Database.getInstance().getNoteWithId(id);

		JSONObject added = ok(call(h -> client().addNote(token, saved, h)));
		saved.setRemote_id(added.getInt("note_id"));
		JSONObject seen = syncedNote(token, start, saved.getRemoteId());
		assertEquals(1, seen.getInt("note_status"));
		assertEquals("Booth 12", seen.getString("note_name"));
		assertEquals("label-1", seen.getString("note_label"));

		saved.setTitle("Booth 14");
		int afterAdd = added.getInt("sync_version");
		JSONObject modified = ok(call(h -> client().modifyNote(token, saved, afterAdd, h)));
		seen = syncedNote(token, afterAdd, saved.getRemoteId());
		assertEquals(1, seen.getInt("note_status"));
		assertEquals("Booth 14", seen.getString("note_name"));

		int afterModify = modified.getInt("sync_version");
		JSONObject deleted = ok(call(h -> client().deleteNote(token, saved, afterModify, h)));
		// A deleted note comes back with note_status 0, and a sync from the delete's own version
		// returns no notes.
		assertEquals(0, syncedNote(token, afterModify, saved.getRemoteId()).getInt("note_status"));
		int afterDelete = deleted.getInt("sync_version");
		assertEquals(0, ok(call(h -> client().sync(token, afterDelete, h))).getJSONArray("notes").length());
	}

	/** The note with this remote id in the reply of a sync from the given version, which holds only it. */
	private static JSONObject syncedNote(String token, int syncVersion, int remoteId) throws Exception {
		JSONArray notes = ok(call(h -> client().sync(token, syncVersion, h))).getJSONArray("notes");
		// Exactly one note is expected, so an extra change between the versions fails here.
		assertEquals(1, notes.length());
		assertEquals(remoteId, notes.getJSONObject(0).getInt("note_id"));
		return notes.getJSONObject(0);
	}

	@Test
	public void shareLinkGivesBackKeySenderAndCount() throws Exception {
		Activity home = startApp();
		JSONObject login = signUp("ann@example.com");
		// Stores the login in the app's preferences, so SendNotesAction runs as a logged-in user.
		new LoginResultHandler(home, home.getSharedPreferences("application_appstate", Context.MODE_APPEND))
				.loginAuthSuccess("ann@example.com", login.getInt("user_id"), login.getString("auth_token"));

		SendNotesAction send = new SendNotesAction(home);
		send.setNoteList(Arrays.asList(NoteData.createNoteData(), NoteData.createNoteData()));
		final String[] link = new String[1];
		send.setTransferEvent(new SendNotesAction.SendNoteEventListener() {
			@Override
			public void transferReady(String shareURL) {
				link[0] = shareURL;
			}

			@Override
			public void transferFail(SendNotesAction.SendNoteFailReason failReason) {
			}
		});
		// link is read right after prepare(), so the test relies on transferReady being called
		// before prepare returns; a failure is ignored and shows as a null link.
		send.prepare();

		assertNotNull(link[0]);
		assertTrue(ReceiveNotesAction.getShareKey(link[0]).matches("[0-9a-f]{32}"));
		assertEquals("ann@example.com", ReceiveNotesAction.getShareUsername(link[0]));
		// The link carries the note count as text: two notes give "2".
		assertEquals("2", ReceiveNotesAction.getShareNoteCount(link[0]));

		String shake = SendNotesAction.generateShakeShareUrlWithShareKey("0123456789abcdef0123456789abcdef");
		assertEquals("0123456789abcdef0123456789abcdef", ReceiveNotesAction.getShareKey(shake));
		// A shake link built from a bare key reports a count of one note.
		assertEquals("1", ReceiveNotesAction.getShareNoteCount(shake));
	}
}
