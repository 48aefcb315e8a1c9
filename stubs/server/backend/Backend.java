// Stand-in for the app's backend: a small working replacement of the server the app talks to,
// on 127.0.0.1 with its data in memory. Tests and the start command run it in the app's JVM.
package backend;

import backend.Records.Exhibition;
import backend.Records.Item;
import backend.Records.Note;
import backend.Records.Notice;
import backend.Records.Resource;
import backend.Records.Share;
import backend.Records.Shake;
import backend.Records.StoredFile;
import backend.Records.User;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server: answers the calls the app makes. Catalog data that no app call creates
 * (exhibitions, vendor pages, notices, files) goes in through the public methods.
 */
public class Backend {

	/** Radius in metres within which /location lists an exhibition. */
	private static final double NEARBY_METERS = 10000;
	/** Shakes match within this many seconds of each other ... */
	private static final long SHAKE_SECONDS = 10;
	/** ... and this many metres apart. */
	private static final double SHAKE_METERS = 1000;
	private static final String[] IMAGE_SIZES = {"640*1136", "640*286", "216*168"};
	private static final String[] RELATION_KINDS = {"product", "contact", "company", "exhibition"};
	private static final String API = "/index.php/api";
	/** The routes that take auth_token. */
	private static final List<String> TOKEN_ROUTES = Arrays.asList("POST /contact", "POST /company", "POST /product",
			"POST /exhibition", "POST /user/modify", "POST /share", "GET /share", "POST /email", "POST /shake",
			"GET /shake", "GET /shareisreceived", "POST /upload", "GET /sync", "POST /note", "POST /note/modify",
			"POST /note/delete", "POST /resource", "POST /resource/delete");

	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private HttpServer server;
	private ExecutorService executor;
	private String baseUrl;

	private int nextId;
	private final Map<String, User> usersByEmail = new HashMap<String, User>();
	private final Map<String, User> usersByToken = new HashMap<String, User>();
	private final Map<Integer, Item> items = new LinkedHashMap<Integer, Item>();
	private final Map<Integer, Note> notes = new LinkedHashMap<Integer, Note>();
	private final Map<Integer, Resource> resources = new LinkedHashMap<Integer, Resource>();
	private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	private final Map<String, Share> shares = new LinkedHashMap<String, Share>();
	private final List<Shake> shakes = new ArrayList<Shake>();
	private final Map<Integer, Exhibition> exhibitions = new LinkedHashMap<Integer, Exhibition>();
	private final Map<String, String> vendorPages = new HashMap<String, String>();
	private final List<Notice> notices = new ArrayList<Notice>();

	/** Starts listening on a free port of 127.0.0.1. */
	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Stops the server. */
	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** The base URL, "http://127.0.0.1:PORT". */
	public String getBaseUrl() {
		return baseUrl;
	}

	/** Forgets every user, item, note, share, file and catalog entry. */
	public synchronized void reset() {
		nextId = 0;
		usersByEmail.clear();
		usersByToken.clear();
		items.clear();
		notes.clear();
		resources.clear();
		files.clear();
		shares.clear();
		shakes.clear();
		exhibitions.clear();
		vendorPages.clear();
		notices.clear();
	}

	/** Stores a file and returns the URL that downloads it without auth (GET /files/NAME); call after start(). */
	public synchronized String storeFile(String fileName, byte[] data) {
		String extension = "";
		int dot = fileName.lastIndexOf('.');
		if (dot >= 0) {
			extension = fileName.substring(dot).replaceAll("[^.A-Za-z0-9]", "");
		}
		String name = (++nextId) + extension;
		files.put(name, new StoredFile(data, sniffMime(data, fileName)));
		return baseUrl + "/files/" + name;
	}

	/** Adds a catalog exhibition; imageUrl (or null) serves all three image sizes. Returns its id. */
	public synchronized int addExhibition(String name, double longitude, double latitude, String imageUrl) {
		Exhibition exhibition = new Exhibition();
		exhibition.id = ++nextId;
		exhibition.name = name;
		exhibition.longitude = longitude;
		exhibition.latitude = latitude;
		exhibition.imageUrl = imageUrl;
		exhibitions.put(exhibition.id, exhibition);
		return exhibition.id;
	}

	/** Adds a company to a catalog exhibition; imageUrl (or null) serves all three image sizes. */
	public synchronized void addExhibitionCompany(int exhibitionId, String name, String businessScope, String imageUrl) {
		Map<String, Object> company = new LinkedHashMap<String, Object>();
		company.put("company_name", name);
		company.put("company_business_scope", businessScope);
		company.put("company_imgs", images(imageUrl));
		exhibitions.get(exhibitionId).companies.add(company);
	}

	/** Registers the getinfo reply (a JSON object) for a vendor page URL, matched case-insensitively. */
	public synchronized void addVendorPage(String url, String json) {
		vendorPages.put(url.toLowerCase(), JsonParser.parseString(json).getAsJsonObject().toString());
	}

	/** Adds an unread notice for the user with this e-mail. Returns its id. */
	public synchronized int addNotice(String email, int type, String fromName, String fromHeadPic, String title,
			String message, String notesLink, String... imageUrls) {
		Notice notice = new Notice();
		notice.id = ++nextId;
		notice.email = email.toLowerCase();
		notice.type = type;
		notice.fromName = fromName;
		notice.fromHeadPic = fromHeadPic;
		notice.title = title;
		notice.message = message;
		notice.notes = "";
		notice.notesLink = notesLink;
		notice.imgs = imageUrls.length == 0 ? "" : URLEncoder.encode(gson.toJson(imageUrls), StandardCharsets.UTF_8);
		notice.time = now();
		notices.add(notice);
		return notice.id;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod().toUpperCase();
			Form form = new Form(exchange);
			if (method.equals("GET") && path.startsWith("/files/")) {
				StoredFile file;
				synchronized (this) {
					file = files.get(path.substring("/files/".length()));
				}
				sendFile(exchange, file);
			} else if (method.equals("GET") && path.matches("/resource/\\d+")) {
				sendFile(exchange, resourceFile(Integer.parseInt(path.substring("/resource/".length())), form));
			} else if (method.equals("POST") && path.equals(API + "/app/getinfo")) {
				String json;
				synchronized (this) {
					json = vendorPages.get(form.get("url").trim().toLowerCase());
				}
				if (json == null) {
					send(exchange, 200, "text/plain; charset=utf-8", "unknown url".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
				}
			} else {
				Map<String, Object> reply;
				synchronized (this) {
					reply = route(method, path, form);
				}
				if (reply == null) {
					send(exchange, 404, "application/json; charset=utf-8",
							gson.toJson(error(404, "no such route")).getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (RuntimeException e) {
			send(exchange, 200, "application/json; charset=utf-8",
					gson.toJson(error(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** Answers a JSON route; null when there is none. */
	private Map<String, Object> route(String method, String path, Form form) {
		if (method.equals("POST")) {
			switch (path) {
				case "/user": return register(form);
				case "/login": return login(form);
				case API + "/v2_infomation/get_message": return getMessages(form);
				case API + "/v2_infomation/set_message_readed": return setMessagesRead(form);
				default: break;
			}
		} else if (method.equals("GET")) {
			if (path.equals("/location")) {
				return location(form);
			}
			if (path.matches("/getexhibition/\\d+")) {
				Exhibition exhibition = exhibitions.get(Integer.parseInt(path.substring("/getexhibition/".length())));
				if (exhibition == null) {
					return error(404, "unknown exhibition");
				}
				Map<String, Object> reply = exhibitionJson(exhibition);
				reply.put("error_code", 0);
				return reply;
			}
		}
		String key = method + " " + path;
		if (!TOKEN_ROUTES.contains(key)) {
			return null;
		}
		User user = usersByToken.get(form.get("auth_token"));
		if (user == null) {
			return error(401, "invalid auth_token");
		}
		switch (key) {
			case "POST /contact":
				return addItem(user, form, "contact", new String[] {"contact_name", "contact_email", "contact_phone",
						"contact_position", "contact_company"}, "contact_icon", "contact_icon");
			case "POST /company":
				return addItem(user, form, "company", new String[] {"company_name", "company_business_scope"},
						"company_imgs", "company_img_url");
			case "POST /product":
				return addItem(user, form, "product", new String[] {"product_name", "product_desc", "product_item_num"},
						"product_imgs", "product_img_url");
			case "POST /exhibition":
				return addItem(user, form, "exhibition", new String[] {"exhibition_name"}, "exhibition_img",
						"exhibition_img_url");
			case "POST /user/modify": return modifyUser(user, form);
			case "POST /share": return postShare(user, form);
			case "GET /share": return getShare(user, form);
			case "POST /email": return email(user, form);
			case "POST /shake": return postShake(user, form);
			case "GET /shake": return getShake(user, form);
			case "GET /shareisreceived": return shareIsReceived(form);
			case "POST /upload": return upload(form);
			case "GET /sync": return sync(user, form.getInt("sync_version"));
			case "POST /note": return saveNote(user, form, null);
			case "POST /note/modify": return modifyNote(user, form);
			case "POST /note/delete": return deleteNote(user, form);
			case "POST /resource": return addResource(user, form);
			default: return deleteResource(user, form);
		}
	}

	private Map<String, Object> register(Form form) {
		String email = form.get("email").trim();
		if (email.length() == 0 || form.get("pwd").length() == 0) {
			return error(1, "email and pwd are required");
		}
		if (usersByEmail.containsKey(email.toLowerCase())) {
			return error(2, "User already exists");
		}
		User user = new User();
		user.id = ++nextId;
		user.email = email;
		user.pwd = form.get("pwd");
		user.modified = now();
		usersByEmail.put(email.toLowerCase(), user);
		Map<String, Object> reply = ok();
		reply.put("user_id", user.id);
		return reply;
	}

	private Map<String, Object> login(Form form) {
		User user = usersByEmail.get(form.get("email").trim().toLowerCase());
		if (user == null || !user.pwd.equals(form.get("pwd"))) {
			return error(3, "wrong email or password");
		}
		if (user.token == null) {
			user.token = UUID.randomUUID().toString().replace("-", "");
			usersByToken.put(user.token, user);
		}
		List<String> links = new ArrayList<String>();
		for (Share share : shares.values()) {
			if (share.emailTo.contains(user.email.toLowerCase()) && !share.receivers.contains(user.id)) {
				links.add(share.link);
			}
		}
		Map<String, Object> reply = ok();
		reply.put("user_id", user.id);
		reply.put("auth_token", user.token);
		reply.put("share_links", links);
		return reply;
	}

	/** Stores an uploaded library item; its image is the first file part, whatever its name. */
	private Map<String, Object> addItem(User user, Form form, String kind, String[] fields, String imageKey,
			String imageReplyKey) {
		Item item = new Item();
		item.id = ++nextId;
		item.owner = user.id;
		item.kind = kind;
		item.version = ++user.version;
		item.json.put(kind + "_id", item.id);
		for (String field : fields) {
			item.json.put(field, form.get(field));
		}
		if (kind.equals("company")) {
			item.json.put("desc", "");
		}
		item.json.put(kind + "_created", form.getLong(kind + "_created"));
		Form.FilePart image = form.firstFile();
		String url = image == null ? "" : storeFile(image.fileName, image.data);
		item.json.put(imageKey, url);
		items.put(item.id, item);
		Map<String, Object> reply = ok();
		reply.put(kind + "_id", item.id);
		reply.put(imageReplyKey, url);
		reply.put("sync_version", user.version);
		return reply;
	}

	private Map<String, Object> modifyUser(User user, Form form) {
		if (form.get("new_pwd").length() > 0) {
			user.pwd = form.get("new_pwd");
		}
		if (form.getInt("contact_id") != 0) {
			user.contactId = form.getInt("contact_id");
		}
		if (form.getInt("company_id") != 0) {
			user.companyId = form.getInt("company_id");
		}
		long modified = form.getLong("user_modified");
		user.modified = modified > 0 ? modified : now();
		user.changedVersion = ++user.version;
		Map<String, Object> reply = ok();
		reply.put("sync_version", user.version);
		return reply;
	}

	private Map<String, Object> location(Form form) {
		double longitude = form.getDouble("longitude");
		double latitude = form.getDouble("latitude");
		List<Object> list = new ArrayList<Object>();
		for (Exhibition exhibition : exhibitions.values()) {
			if (distance(longitude, latitude, exhibition.longitude, exhibition.latitude) <= NEARBY_METERS) {
				list.add(exhibitionJson(exhibition));
			}
		}
		Map<String, Object> reply = ok();
		reply.put("exhibitions", list);
		return reply;
	}

	private Map<String, Object> exhibitionJson(Exhibition exhibition) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("exhibition_id", exhibition.id);
		json.put("exhibition_name", exhibition.name);
		json.put("exhibition_longitude", exhibition.longitude);
		json.put("exhibition_latitude", exhibition.latitude);
		json.put("exhibition_imgs", images(exhibition.imageUrl));
		json.put("companies", exhibition.companies);
		return json;
	}

	private static Map<String, String> images(String url) {
		if (url == null) {
			return null;
		}
		Map<String, String> images = new LinkedHashMap<String, String>();
		for (String size : IMAGE_SIZES) {
			images.put(size, url);
		}
		return images;
	}

	private Map<String, Object> postShare(User user, Form form) {
		String key = form.get("share_key");
		Share share = shares.get(key);
		if (key.length() == 0 || (share != null && share.sender != user.id)) {
			return error(4, "share_key missing or in use");
		}
		if (share == null) {
			share = new Share();
			share.key = key;
			share.sender = user.id;
			shares.put(key, share);
		}
		share.link = form.get("share_link");
		share.data = form.get("share_data");
		share.created = now();
		return ok();
	}

	private Map<String, Object> getShare(User user, Form form) {
		Share share = shares.get(form.get("share_key"));
		if (share == null) {
			return error(5, "unknown share_key");
		}
		if (share.sender != user.id) {
			share.receivers.add(user.id);
			share.receivedName = displayName(user);
		}
		Map<String, Object> reply = ok();
		reply.put("share_key", share.key);
		reply.put("share_link", share.link);
		reply.put("share_data", share.data);
		return reply;
	}

	/** The user's own contact name, else the e-mail. */
	private String displayName(User user) {
		Item contact = items.get(user.contactId);
		if (contact != null && contact.owner == user.id) {
			String name = String.valueOf(contact.json.get("contact_name"));
			if (name.length() > 0) {
				return name;
			}
		}
		return user.email;
	}

	private Map<String, Object> email(User user, Form form) {
		Share share = shares.get(form.get("share_key"));
		if (share == null) {
			return error(5, "unknown share_key");
		}
		if (form.get("email_to").trim().length() == 0) {
			return error(6, "email_to is required");
		}
		share.emailTo.add(form.get("email_to").trim().toLowerCase());
		return ok();
	}

	private Map<String, Object> postShake(User user, Form form) {
		if (form.get("share_key").length() == 0) {
			return error(4, "share_key is required");
		}
		Shake shake = new Shake();
		shake.user = user.id;
		shake.shareKey = form.get("share_key");
		shake.longitude = form.getDouble("longitude");
		shake.latitude = form.getDouble("latitude");
		shake.timestamp = form.getLong("timestamp");
		shakes.add(shake);
		return ok();
	}

	/** Takes the newest matching sender shake of another user. */
	private Map<String, Object> getShake(User user, Form form) {
		double longitude = form.getDouble("longitude");
		double latitude = form.getDouble("latitude");
		long timestamp = form.getLong("timestamp");
		Shake match = null;
		for (Shake shake : shakes) {
			if (shake.user != user.id && Math.abs(shake.timestamp - timestamp) <= SHAKE_SECONDS
					&& distance(longitude, latitude, shake.longitude, shake.latitude) <= SHAKE_METERS) {
				match = shake;
			}
		}
		Map<String, Object> reply = ok();
		if (match == null) {
			reply.put("share_key", "");
			reply.put("share_link", "");
		} else {
			shakes.remove(match);
			Share share = shares.get(match.shareKey);
			reply.put("share_key", match.shareKey);
			reply.put("share_link", share == null ? "" : share.link);
		}
		return reply;
	}

	private Map<String, Object> shareIsReceived(Form form) {
		Share share = shares.get(form.get("share_key"));
		if (share == null) {
			return error(5, "unknown share_key");
		}
		Map<String, Object> reply = ok();
		reply.put("is_received", share.receivers.isEmpty() ? 0 : 1);
		if (!share.receivers.isEmpty()) {
			reply.put("name", share.receivedName);
		}
		return reply;
	}

	private Map<String, Object> upload(Form form) {
		Form.FilePart file = form.firstFile();
		if (file == null) {
			return error(7, "no file");
		}
		Map<String, Object> reply = ok();
		reply.put("file_url", storeFile(file.fileName, file.data));
		return reply;
	}

	/** Adds a note, or overwrites note when given. */
	private Map<String, Object> saveNote(User user, Form form, Note note) {
		if (note == null) {
			note = new Note();
			note.id = ++nextId;
			note.owner = user.id;
			notes.put(note.id, note);
		}
		note.version = ++user.version;
		if (note.createdVersion == 0) {
			note.createdVersion = note.version;
		}
		note.json.put("note_type", form.get("note_type"));
		note.json.put("coo_id", form.getInt("coo_id"));
		for (String field : new String[] {"note_biaoqian", "note_name", "note_structured", "note_label", "note_from",
				"note_to", "note_remark", "share_key"}) {
			note.json.put(field, form.get(field));
		}
		note.json.put("note_created", form.getLong("note_created"));
		note.json.put("note_modified", form.getLong("note_modified"));
		for (String field : new String[] {"note_rank", "note_send_count", "send_status", "transfer_type"}) {
			note.json.put(field, form.getInt(field));
		}
		note.relations.clear();
		JsonObject relations = null;
		try {
			JsonElement parsed = JsonParser.parseString(form.get("note_relations"));
			relations = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			// no relations
		}
		for (String kind : RELATION_KINDS) {
			List<Integer> ids = new ArrayList<Integer>();
			if (relations != null && relations.has(kind) && relations.get(kind).isJsonArray()) {
				for (JsonElement id : relations.getAsJsonArray(kind)) {
					try {
						ids.add(id.getAsInt());
					} catch (RuntimeException e) {
						// not a number
					}
				}
			}
			note.relations.put(kind, ids);
		}
		Map<String, Object> reply = ok();
		reply.put("note_id", note.id);
		reply.put("sync_version", user.version);
		return reply;
	}

	private Map<String, Object> modifyNote(User user, Form form) {
		Note note = notes.get(form.getInt("note_id"));
		if (note == null || note.owner != user.id || note.status == 0) {
			return error(8, "unknown note_id");
		}
		return saveNote(user, form, note);
	}

	/** Tombstones a note; an unknown or deleted id still succeeds. */
	private Map<String, Object> deleteNote(User user, Form form) {
		Note note = notes.get(form.getInt("note_id"));
		if (note != null && note.owner == user.id && note.status != 0) {
			note.status = 0;
			note.version = ++user.version;
		}
		Map<String, Object> reply = ok();
		reply.put("sync_version", user.version);
		return reply;
	}

	private Map<String, Object> addResource(User user, Form form) {
		Note note = notes.get(form.getInt("note_id"));
		if (note == null || note.owner != user.id || note.status == 0) {
			return error(8, "unknown note_id");
		}
		Form.FilePart file = form.firstFile();
		if (file == null) {
			return error(7, "no file");
		}
		Resource resource = new Resource();
		resource.id = ++nextId;
		resource.owner = user.id;
		resource.noteId = note.id;
		resource.name = form.get("resource_name").length() > 0 ? form.get("resource_name") : file.fileName;
		resource.data = file.data;
		resource.mime = sniffMime(file.data, resource.name);
		resource.created = form.getLong("resource_created");
		resource.extra = form.get("resource_extra");
		resource.version = ++user.version;
		note.version = resource.version;
		resources.put(resource.id, resource);
		Map<String, Object> reply = ok();
		reply.put("resource_id", resource.id);
		reply.put("sync_version", user.version);
		return reply;
	}

	/** Tombstones a resource; an unknown, deleted or 0 id still succeeds. */
	private Map<String, Object> deleteResource(User user, Form form) {
		Resource resource = resources.get(form.getInt("resource_id"));
		if (resource != null && resource.owner == user.id && resource.status != 0) {
			resource.status = 0;
			resource.version = ++user.version;
			Note note = notes.get(resource.noteId);
			if (note != null) {
				note.version = resource.version;
			}
		}
		Map<String, Object> reply = ok();
		reply.put("sync_version", user.version);
		return reply;
	}

	/** A live resource's file for the owner of auth_token, else null. */
	private synchronized StoredFile resourceFile(int id, Form form) {
		Resource resource = resources.get(id);
		User user = usersByToken.get(form.get("auth_token"));
		if (resource == null || resource.status == 0 || user == null || resource.owner != user.id) {
			return null;
		}
		return new StoredFile(resource.data, resource.mime);
	}

	/**
	 * Everything of the user changed after version since: notes, items and resources stamped later
	 * (tombstones too); for each live note new to the client, its own item, related items and live
	 * resources; the user record when it changed, with its contact and company.
	 */
	private Map<String, Object> sync(User user, int since) {
		Map<Integer, Item> outItems = new LinkedHashMap<Integer, Item>();
		Map<Integer, Resource> outResources = new LinkedHashMap<Integer, Resource>();
		List<Object> outNotes = new ArrayList<Object>();
		for (Item item : items.values()) {
			if (item.owner == user.id && item.version > since) {
				outItems.put(item.id, item);
			}
		}
		for (Note note : notes.values()) {
			if (note.owner != user.id || note.version <= since) {
				continue;
			}
			Map<String, Object> json = new LinkedHashMap<String, Object>(note.json);
			json.put("note_id", note.id);
			json.put("note_status", note.status);
			Map<String, List<Integer>> relations = new LinkedHashMap<String, List<Integer>>();
			for (String kind : RELATION_KINDS) {
				List<Integer> ids = new ArrayList<Integer>();
				for (int id : note.relations.get(kind)) {
					if (ownItem(user, id, kind) != null) {
						ids.add(id);
					}
				}
				relations.put(kind, ids);
			}
			json.put("relations", relations);
			outNotes.add(json);
			if (note.status == 1 && note.createdVersion > since) {
				Item coo = ownItem(user, (Integer) note.json.get("coo_id"), (String) note.json.get("note_type"));
				if (coo != null) {
					outItems.put(coo.id, coo);
				}
				for (List<Integer> ids : relations.values()) {
					for (int id : ids) {
						outItems.put(id, items.get(id));
					}
				}
				for (Resource resource : resources.values()) {
					if (resource.noteId == note.id && resource.status == 1) {
						outResources.put(resource.id, resource);
					}
				}
			}
		}
		for (Resource resource : resources.values()) {
			if (resource.owner == user.id && resource.version > since) {
				outResources.put(resource.id, resource);
			}
		}
		Object userJson = "";
		if (user.changedVersion > since) {
			Map<String, Object> json = new LinkedHashMap<String, Object>();
			json.put("user_modified", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(user.modified * 1000)));
			json.put("contact_id", user.contactId);
			json.put("company_id", user.companyId);
			userJson = json;
			for (Item item : new Item[] {ownItem(user, user.contactId, "contact"), ownItem(user, user.companyId, "company")}) {
				if (item != null) {
					outItems.put(item.id, item);
				}
			}
		}
		Map<String, Object> reply = ok();
		reply.put("sync_version", user.version);
		reply.put("user", userJson);
		reply.put("notes", outNotes);
		reply.put("products", itemsOf(outItems, "product"));
		reply.put("contacts", itemsOf(outItems, "contact"));
		reply.put("companies", itemsOf(outItems, "company"));
		reply.put("exhibitions", itemsOf(outItems, "exhibition"));
		List<Object> resourceList = new ArrayList<Object>();
		for (Resource resource : outResources.values()) {
			Map<String, Object> json = new LinkedHashMap<String, Object>();
			json.put("resource_id", resource.id);
			json.put("note_id", resource.noteId);
			json.put("resource_name", resource.name);
			json.put("resource_mime", resource.mime);
			json.put("resource_created", resource.created);
			json.put("resource_extra", resource.extra);
			json.put("resource_status", resource.status);
			resourceList.add(json);
		}
		reply.put("resources", resourceList);
		return reply;
	}

	private Item ownItem(User user, Integer id, String kind) {
		Item item = id == null ? null : items.get(id);
		return item != null && item.owner == user.id && item.kind.equals(kind) ? item : null;
	}

	private static List<Object> itemsOf(Map<Integer, Item> items, String kind) {
		List<Object> list = new ArrayList<Object>();
		for (Item item : items.values()) {
			if (item.kind.equals(kind)) {
				list.add(item.json);
			}
		}
		return list;
	}

	/** A page of the notices of the token's user, newest first; status 1 on success. */
	private Map<String, Object> getMessages(Form form) {
		User user = usersByToken.get(form.get("token"));
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		if (user == null) {
			reply.put("status", 0);
			reply.put("error_msg", "invalid token");
			return reply;
		}
		List<Notice> mine = new ArrayList<Notice>();
		for (Notice notice : notices) {
			if (notice.email.equals(user.email.toLowerCase())) {
				mine.add(0, notice);
			}
		}
		int size = form.getInt("size") > 0 ? form.getInt("size") : 10;
		int page = Math.max(1, form.getInt("page"));
		List<Object> info = new ArrayList<Object>();
		for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
			Notice notice = mine.get(i);
			Map<String, Object> json = new LinkedHashMap<String, Object>();
			json.put("id", notice.id);
			json.put("from_head_pic", notice.fromHeadPic);
			json.put("from_name", notice.fromName);
			json.put("title", notice.title);
			json.put("message", notice.message);
			json.put("info_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(notice.time * 1000)));
			json.put("mess_time", notice.time);
			json.put("type", notice.type);
			json.put("status", notice.status);
			json.put("notes", notice.notes);
			json.put("notes_link", notice.notesLink);
			json.put("imgs", notice.imgs);
			info.add(json);
		}
		reply.put("status", 1);
		reply.put("sertime", now());
		reply.put("version", "1");
		reply.put("info", info);
		return reply;
	}

	/** Marks the listed notices (comma-separated ids) of the token's user read. */
	private Map<String, Object> setMessagesRead(Form form) {
		User user = usersByToken.get(form.get("token"));
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		if (user == null) {
			reply.put("status", 0);
			reply.put("error_msg", "invalid token");
			return reply;
		}
		List<String> ids = Arrays.asList(form.get("ids").replace(" ", "").split(","));
		for (Notice notice : notices) {
			if (notice.email.equals(user.email.toLowerCase()) && ids.contains(String.valueOf(notice.id))) {
				notice.status = 1;
			}
		}
		reply.put("status", 1);
		return reply;
	}

	private static Map<String, Object> ok() {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("error_code", 0);
		return reply;
	}

	private static Map<String, Object> error(int code, String message) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("error_code", code);
		reply.put("error_msg", message);
		return reply;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Great-circle distance in metres. */
	private static double distance(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The MIME type read from the content, else from the file name. */
	private static String sniffMime(byte[] data, String name) {
		if (data.length >= 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 && (data[2] & 0xff) == 0xff) {
			return "image/jpeg";
		}
		if (data.length >= 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
			return "image/png";
		}
		if (data.length >= 12 && new String(data, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp")) {
			String brand = new String(data, 8, 4, StandardCharsets.ISO_8859_1);
			return brand.equals("qt  ") ? "video/quicktime" : brand.equals("M4A ") ? "audio/mp4" : "video/mp4";
		}
		String lower = name.toLowerCase();
		if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (lower.endsWith(".png")) {
			return "image/png";
		}
		if (lower.endsWith(".m4a")) {
			return "audio/mp4";
		}
		if (lower.endsWith(".mp4")) {
			return "video/mp4";
		}
		return "application/octet-stream";
	}

	private static void sendFile(HttpExchange exchange, StoredFile file) throws IOException {
		if (file == null) {
			send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, file.mime, file.data);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
