// Stand-in for the app's backend: the records it keeps in memory.
package backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The in-memory records of the stand-in server.
 */
class Records {

	/** A registered account with its own version counter for sync. */
	static class User {
		int id;
		String email;
		String pwd;
		String token;
		int contactId;
		int companyId;
		/** Seconds. */
		long modified;
		/** Version stamp of the last change to this record, 0 for never. */
		int changedVersion;
		/** The user's sync version; every change to the user's data increments it. */
		int version;
	}

	/** A library item (product, contact, company or exhibition) uploaded by a user. */
	static class Item {
		int id;
		int owner;
		String kind;
		int version;
		/** The item as /sync sends it. */
		final Map<String, Object> json = new LinkedHashMap<String, Object>();
	}

	/** A note with its fields as /sync sends them. */
	static class Note {
		int id;
		int owner;
		int status = 1;
		int version;
		int createdVersion;
		final Map<String, Object> json = new LinkedHashMap<String, Object>();
		/** Relation kind ("product", "contact", "company", "exhibition") to remote ids. */
		final Map<String, List<Integer>> relations = new LinkedHashMap<String, List<Integer>>();
	}

	/** A note attachment with its file. */
	static class Resource {
		int id;
		int owner;
		int noteId;
		String name;
		String mime;
		long created;
		String extra;
		int status = 1;
		int version;
		byte[] data;
	}

	/** A stored file served without auth. */
	static class StoredFile {
		final byte[] data;
		final String mime;

		StoredFile(byte[] data, String mime) {
			this.data = data;
			this.mime = mime;
		}
	}

	/** A shared set of notes, keyed by share_key. */
	static class Share {
		String key;
		int sender;
		String link;
		String data;
		long created;
		/** Addressees it was e-mailed to, lower case. */
		final Set<String> emailTo = new HashSet<String>();
		/** Users who fetched it, the sender excepted. */
		final Set<Integer> receivers = new HashSet<Integer>();
		/** Name of the last receiver. */
		String receivedName;
	}

	/** A sender's shake, waiting for a receiver. */
	static class Shake {
		int user;
		String shareKey;
		double longitude;
		double latitude;
		long timestamp;
	}

	/** A catalog exhibition with the companies it shows. */
	static class Exhibition {
		int id;
		String name;
		double longitude;
		double latitude;
		String imageUrl;
		final List<Map<String, Object>> companies = new ArrayList<Map<String, Object>>();
	}

	/** A notice for one user, by e-mail. */
	static class Notice {
		int id;
		String email;
		int type;
		String fromName;
		String fromHeadPic;
		String title;
		String message;
		String notes;
		String notesLink;
		String imgs;
		long time;
		int status;
	}
}
