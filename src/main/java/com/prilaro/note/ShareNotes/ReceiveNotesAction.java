/*
 * Receives notes that another user shared through a share URL, and turns the server's reply into
 * local note, product, company, contact, resource and relation objects. begin first decodes a
 * share key from the URL and needs an auth token; it then asks the HTTP client singleton for the
 * share data. It either passes the results to the registered listener or reports a single
 * ReceiveNoteFailReason. parseShareDataString fills instance-level maps keyed by each item's send
 * ID, and convertToNoteData later reads those maps to attach library items, relations and
 * resources to notes. The share URL and listener should therefore be set before begin runs.
 */
package com.prilaro.note.ShareNotes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.prilaro.note.HTTP.Weitian.WeitianClient;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ProductData;
import com.prilaro.note.db.ReceivedShareUrlData;
import com.prilaro.note.db.RelationData;
import com.prilaro.note.db.ResourceData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ReceiveNotesAction extends TransferNotesAction {

	/**
	 * Set through setShareUrl; begin reads it and fails with ShareUrlInvalid when it is still
	 * null.
	 */
	private String shareUrl;

	private ReceiveNoteEventListener receiveEventListener;

	private int noteSendBaseId = 1;
	/**
	 * Every image created while parsing library items, keyed by the local filename generated for
	 * it.
	 */
	private Map<String, ImageData> imageFilenameMap = new HashMap<String, ImageData>();
	private Gson gson = new Gson();

	/**
	 * Each map below is keyed by the sender's send_id for that item. A second item with the same
	 * send_id replaces the first, and items without send_id all share key 0.
	 */
	private Map<Integer, ProductData> productDataSendIdMap;
	private Map<Integer, CompanyData> companyDataSendIdMap;
	private Map<Integer, ContactData> contactDataSendIdMap;
	private Map<Integer, ResourceData> resourceDataSendIdMap;
	/**
	 * Filled by convertToNoteData as note relations are resolved, and handed to the listener as
	 * received.
	 */
	private List<RelationData> relationDataList;

	/**
	 * Holds one relation as raw numbers: the note's send ID, a NoteData type constant for the
	 * library kind, and the related item's send ID.
	 */
	private class ReceiveNoteRelation {
		public int noteSendId;
		public int libraryType;
		public int librarySendId;

		public ReceiveNoteRelation(int noteSendId, int libraryType,
				int librarySendId) {
			this.noteSendId = noteSendId;
			this.libraryType = libraryType;
			this.librarySendId = librarySendId;
		}
	}

	/**
	 * Lint suggests SparseArray for Integer-keyed maps; it is suppressed so the send-ID maps stay
	 * ordinary HashMaps.
	 */
	@SuppressLint("UseSparseArrays")
	public ReceiveNotesAction(Context context) {
		super(context);

		productDataSendIdMap = new HashMap<Integer, ProductData>();
		companyDataSendIdMap = new HashMap<Integer, CompanyData>();
		contactDataSendIdMap = new HashMap<Integer, ContactData>();
		resourceDataSendIdMap = new HashMap<Integer, ResourceData>();
		relationDataList = new ArrayList<RelationData>();
	}

	/**
	 * Copies the map's values into a list. The order follows HashMap key iteration, not the order
	 * of the items in the server reply.
	 */
	private <T> List<T> getLibraryObjectList(Map<Integer, T> librarySendIdMap) {
		List<T> libraryList = new ArrayList<T>();
		Set<Integer> keySet = librarySendIdMap.keySet();
		for (Integer key : keySet) {
			T library = librarySendIdMap.get(key);
			libraryList.add(library);
		}

		return libraryList;
	}

	/**
	 * Stops at the first problem and reports it through generateFailMessage. On success the
	 * listener gets the parsed lists from the network callback, not from this call.
	 */
	public void begin() {
		if (shareUrl == null) {
			generateFailMessage(ReceiveNoteFailReason.ShareUrlInvalid);
			return;
		}

		// Step 1
		String shareKey = getShareKey(shareUrl);
		// getShareKey returns null for a URL without the expected prefix, for undecodable Base64,
		// or when the decoded query has no key.
		if (shareKey == null) {
			generateFailMessage(ReceiveNoteFailReason.ShareUrlInvalid);
			return;
		}

		Log.i("dev", "get share key : " + shareKey);

		// Step 2 - Get auth_token
		String authToken = getAuthToken();
		// An empty token from the inherited getAuthToken ends the flow before any network request
		// is made.
		if (authToken.length() == 0) {
			generateFailMessage(ReceiveNoteFailReason.AuthTokenInvalid);
			return;
		}

		// Step 3 - Connect
		WeitianClient.getInstance().receiveNote(authToken, shareKey,
				new WeitianClient.ResultHandler() {

					@Override
					public void requestFinish(JSONObject jsonResult) {
						// optString yields an empty string when share_data is absent, so a missing
						// field and an empty one both lead to ServerResponseInvalid.
						String shareDataString = jsonResult
								.optString("share_data");
						if (shareDataString.length() > 0) {
							// Parsing comes first because it fills the send-ID maps that the three
							// library lists are then built from.
							List<NoteData> noteList = parseShareDataString(shareDataString);
							List<ProductData> productList = getLibraryObjectList(productDataSendIdMap);
							List<CompanyData> companyList = getLibraryObjectList(companyDataSendIdMap);
							List<ContactData> contactList = getLibraryObjectList(contactDataSendIdMap);

							if (noteList.size() > 0) {
								// Only the first note's label is checked against the database
								// tags. If it is already stored, the whole share counts as
								// received and the listener gets no data.
								NoteData receivedNote = noteList.get(0);
								boolean receivedNoteExist = Database
										.getInstance().isNoteTagExists(
												receivedNote.getLabel());
								if (receivedNoteExist) {
									generateFailMessage(ReceiveNoteFailReason.NotesAlreadyReceived);
									return;
								}

							}

							receiveEventListener.receiveNotesFinish(noteList,
									productList, companyList, contactList,
									relationDataList);
						} else {
							generateFailMessage(ReceiveNoteFailReason.ServerResponseInvalid);
						}
					}

					@Override
					public void requestFail(String error) {
						// Records the URL with NO_PROMPT before reporting the failure, so the
						// database keeps the share that could not be fetched.
						ReceivedShareUrlData receivedShareUrl = new ReceivedShareUrlData(
								shareUrl, ReceivedShareUrlData.PromptType.NO_PROMPT);
						Database.getInstance().addReceiveShareUrl(
								receivedShareUrl);
						generateFailMessage(ReceiveNoteFailReason.ConnectionFail);
					}
				});
	}

	/**
	 * Converts products, companies, contacts and resources before the notes. convertToNoteData
	 * looks items up by send ID and would find nothing if notes were handled first.
	 */
	private List<NoteData> parseShareDataString(String shareDataString) {
		List<NoteData> receiveNoteList = new ArrayList<NoteData>();

		// Gson parses into plain maps and lists, so every JSON number arrives as a Double; the
		// number helpers below convert from that. A missing top-level key yields a null list, which
		// is replaced by an empty one.
		Map<String, List<Map<String, Object>>> contentMap = gson.fromJson(
				shareDataString, Map.class);
		List<Map<String, Object>> receiveProductsList = contentMap
				.get("products");
		List<Map<String, Object>> receiveCompanysList = contentMap
				.get("companies");
		List<Map<String, Object>> receiveContactsList = contentMap
				.get("contacts");
		List<Map<String, Object>> receiveResourcesList = contentMap
				.get("resources");
		List<Map<String, Object>> receiveNotesList = contentMap.get("notes");
		if (receiveProductsList == null) {
			receiveProductsList = new ArrayList<Map<String, Object>>();
		}
		if (receiveCompanysList == null) {
			receiveCompanysList = new ArrayList<Map<String, Object>>();
		}
		if (receiveContactsList == null) {
			receiveContactsList = new ArrayList<Map<String, Object>>();
		}
		if (receiveResourcesList == null) {
			receiveResourcesList = new ArrayList<Map<String, Object>>();
		}
		if (receiveNotesList == null) {
			receiveNotesList = new ArrayList<Map<String, Object>>();
		}

		for (Map<String, Object> receiveProductMap : receiveProductsList) {
			ProductData receiveProduct = convertToProductData(receiveProductMap);
			Integer sendId = getProductSendId(receiveProductMap);
			productDataSendIdMap.put(sendId, receiveProduct);
		}

		for (Map<String, Object> receiveCompanyMap : receiveCompanysList) {
			CompanyData receiveCompany = convertToCompanyData(receiveCompanyMap);
			Integer sendId = getCompanySendId(receiveCompanyMap);
			companyDataSendIdMap.put(sendId, receiveCompany);
		}

		for (Map<String, Object> receiveContactMap : receiveContactsList) {
			ContactData receiveContact = convertToContactData(receiveContactMap);
			Integer sendId = getContactSendId(receiveContactMap);
			contactDataSendIdMap.put(sendId, receiveContact);
		}

		for (Map<String, Object> receiveResourceMap : receiveResourcesList) {
			ResourceData receiveResource = convertToResourceData(receiveResourceMap);
			// convertToResourceData returns null for a missing or unsupported MIME type; such
			// resources are left out of the map, so notes cannot reference them.
			if (receiveResource == null) {
				continue;
			}

			Integer sendId = getResourceSendId(receiveResourceMap);
			resourceDataSendIdMap.put(sendId, receiveResource);
		}

		for (Map<String, Object> receiveNoteMap : receiveNotesList) {
			NoteData noteData = convertToNoteData(receiveNoteMap);
			receiveNoteList.add(noteData);
		}

		return receiveNoteList;
	}

	/**
	 * Builds a note and, as side effects, appends its relations to relationDataList and attaches
	 * referenced resources. The library maps must already be filled.
	 */
	private NoteData convertToNoteData(Map<String, Object> receiveNoteMap) {
		NoteData localNoteData = new NoteData();

		// Note Type
		String noteTypeString = this.getStringFromMap(receiveNoteMap,
				"note_type", "none");
		// Unrecognised note_type strings, as well as "none", give TYPE_NONE.
		localNoteData
				.setType(getNoteTypeFromNoteTypeString(noteTypeString));

		// Send ID of the library item the note belongs to
		Integer noteLibrarySendId = getIntFromMap(receiveNoteMap, "coo_id", 0);

		if (localNoteData.getType() == NoteData.TYPE_PRODUCT) {
			ProductData productData = productDataSendIdMap.get(noteLibrarySendId);
			if (productData == null) {
				localNoteData.setType(NoteData.TYPE_NONE);
			} else {
				localNoteData.setProduct(productData);
			}
		} else if (localNoteData.getType() == NoteData.TYPE_COMPANY) {
			CompanyData companyData = companyDataSendIdMap.get(noteLibrarySendId);
			if (companyData == null) {
				localNoteData.setType(NoteData.TYPE_NONE);
			} else {
				localNoteData.setCompany(companyData);
			}
		} else if (localNoteData.getType() == NoteData.TYPE_CONTACT) {
			ContactData contactData = contactDataSendIdMap.get(noteLibrarySendId);
			if (contactData == null) {
				localNoteData.setType(NoteData.TYPE_NONE);
			} else {
				localNoteData.setContact(contactData);
			}
		}

		// title
		localNoteData.setTitle(getStringFromMap(receiveNoteMap, "note_name", ""));

		// create time
		Long currentTime = System.currentTimeMillis() / 1000;
		// Gson delivers numbers as Double, and the conversion truncates them. Example: 1.5E9
		// becomes 1500000000L, and a missing note_created becomes 0.
		Long createTime = getLongFromNumberObject(
				receiveNoteMap.get("note_created"), 0);
		localNoteData.setCreateTime(createTime);

		// modify time
		Long modifyTime = getLongFromNumberObject(
				receiveNoteMap.get("note_modified"), 0);
		localNoteData.setModifyTime(currentTime);

		// Label
		localNoteData.setLabel(getStringFromMap(receiveNoteMap, "note_label",
				""));

		// Memo
		localNoteData.setMemo(getStringFromMap(receiveNoteMap, "note_remark",
				""));

		// From
		localNoteData.setFrom(getStringFromMap(receiveNoteMap, "note_from", ""));

		// To
		localNoteData.setTo(getStringFromMap(receiveNoteMap, "note_to", ""));

		// Transfer Type
		localNoteData.setTransferType(NoteData.TranferType.Receive);

		// Structured Message
		if (localNoteData.getType() != NoteData.TYPE_NONE) {
			// Gson returns null for empty input, so a missing note_structured ends up as a map
			// with just MOQ and Price set to empty strings.
			Map<String, String> structuredMessage = gson.fromJson(
					getStringFromMap(receiveNoteMap, "note_structured", ""),
					Map.class);
			
			if (structuredMessage == null) {
				structuredMessage = new HashMap<String, String>();
				structuredMessage.put("MOQ", "");
				structuredMessage.put("Price", "");
			}
			if (!structuredMessage.containsKey("MOQ")) {
				structuredMessage.put("MOQ", "");
			}
			if (!structuredMessage.containsKey("Price")) {
				structuredMessage.put("Price", "");
			}

			localNoteData.setStructuredMessage(gson.toJson(structuredMessage));
		} else {
			localNoteData.setStructuredMessage(getStringFromMap(
					receiveNoteMap, "note_structured", ""));
		}

		// Relations
		Map<String, List<Object>> relationMap = (Map<String, List<Object>>) receiveNoteMap
				.get("relations");
		// Each related ID is kept only if the matching map has that send ID. IDs for items missing
		// from the payload are dropped without an error.
		if (relationMap != null) {
			List<Integer> relatedProductSendIds = getIntegerListFromNumberObjectList(
					relationMap.get("product"), 0);
			if (relatedProductSendIds != null) {
				for (Integer sendId : relatedProductSendIds) {
					if (productDataSendIdMap.containsKey(sendId)) {
						ProductData productData = productDataSendIdMap
								.get(sendId);
						RelationData productRelation = new RelationData();
						productRelation.setNote(localNoteData);
						productRelation.setProduct(productData);
						productRelation.setType(NoteData.TYPE_PRODUCT);
						relationDataList.add(productRelation);
					}
				}
			}

			List<Integer> relatedCompanySendIds = getIntegerListFromNumberObjectList(
					relationMap.get("company"), 0);
			if (relatedCompanySendIds != null) {
				for (Integer sendId : relatedCompanySendIds) {
					if (companyDataSendIdMap.containsKey(sendId)) {
						CompanyData companyData = companyDataSendIdMap
								.get(sendId);
						RelationData companyRelation = new RelationData();
						companyRelation.setNote(localNoteData);
						companyRelation.setCompany(companyData);
						companyRelation.setType(NoteData.TYPE_COMPANY);
						relationDataList.add(companyRelation);
					}
				}
			}

			List<Integer> relatedContactSendIds = getIntegerListFromNumberObjectList(
					relationMap.get("contact"), 0);
			if (relatedContactSendIds != null) {
				for (Integer sendId : relatedContactSendIds) {
					if (contactDataSendIdMap.containsKey(sendId)) {
						ContactData contactData = contactDataSendIdMap
								.get(sendId);
						RelationData contactRelation = new RelationData();
						contactRelation.setNote(localNoteData);
						contactRelation.setContact(contactData);
						contactRelation.setType(NoteData.TYPE_CONTACT);
						relationDataList.add(contactRelation);
					}
				}
			}

			// A resource gets its note set and is added to that note's temporary list. If two
			// notes name the same resource, both lists hold it, but its note field ends up as the
			// later note.
			List<Integer> resourceSendIdList = getIntegerListFromNumberObjectList(
					relationMap.get("resource"), 0);
			if (resourceSendIdList != null) {
				for (Integer sendId : resourceSendIdList) {
					if (resourceDataSendIdMap.containsKey(sendId)) {
						ResourceData resourceData = resourceDataSendIdMap
								.get(sendId);
						resourceData.setNote(localNoteData);
						localNoteData.addTempResourceData(resourceData);
					}
				}
			}
		}
		return localNoteData;
	}

	/**
	 * Missing text fields become empty strings and a missing creation time becomes 0.
	 */
	private ProductData convertToProductData(Map<String, Object> productMap) {
		ProductData product = ProductData.createProductData();

		product.setName(getStringFromMap(productMap, "product_name", ""));
		product.setItemNumber(getStringFromMap(productMap, "product_item_num",
				""));
		product.setDescription(getStringFromMap(productMap, "product_desc", ""));

		Long createTime = getLongFromNumberObject(
				productMap.get("product_created"), 0);
		product.setCreateTime(createTime);

		product.setImage(getImageDataFromMap(productMap, "product_imgs"));

		return product;
	}

	/**
	 * Creates an image only for a non-empty string value. Each new image gets a generated local
	 * filename and is recorded in imageFilenameMap under that name.
	 */
	private ImageData getImageDataFromMap(Map<String, Object> itemMap,
			String key) {
		ImageData image = null;

		if (itemMap.containsKey(key)) {
			String remoteURL = (String) itemMap.get(key);
			if (remoteURL.length() != 0) {
				image = new ImageData();
				image.generateLocalFilename();
				image.setRemoteURL(remoteURL);

				imageFilenameMap.put(image.getLocalFileName(), image);
			}
		}

		return image;
	}

	/**
	 * Anything that is not an Integer, Long or Double, including null, yields defaultValue.
	 * Doubles are truncated toward zero, so 2.9 gives 2 and -2.9 gives -2.
	 */
	private Integer getIntegerFromNumberObject(Object numberObject,
			int defaultValue) {
		Integer integerValue = defaultValue;
		if (numberObject instanceof Integer) {
			integerValue = (Integer) numberObject;
		} else if (numberObject instanceof Long) {
			Long sendIdLong = (Long) numberObject;
			integerValue = sendIdLong.intValue();
		} else if (numberObject instanceof Double) {
			Double sendIdDouble = (Double) numberObject;
			integerValue = sendIdDouble.intValue();
		}

		return integerValue;
	}

	/**
	 * Same conversion as the integer helper, but to a long. Example: Double 1.7E9 gives
	 * 1700000000L, and null or a string gives defaultValue.
	 */
	private Long getLongFromNumberObject(Object numberObject, long defaultValue) {
		Long longValue = defaultValue;
		if (numberObject == null) {
			longValue = defaultValue;
		} else if (numberObject instanceof Long) {
			longValue = (Long) numberObject;
		} else if (numberObject instanceof Integer) {
			Integer sendIdInteger = (Integer) numberObject;
			longValue = sendIdInteger.longValue();
		} else if (numberObject instanceof Double) {
			Double sendIdDouble = (Double) numberObject;
			longValue = sendIdDouble.longValue();
		}

		return longValue;
	}

	/**
	 * A null list gives null, and callers check for that. A non-numeric element becomes
	 * defaultValue, which for relations is 0 and so matches an item whose send ID is 0.
	 */
	private List<Integer> getIntegerListFromNumberObjectList(
			List<Object> numberObjectList, int defaultValue) {
		if (numberObjectList == null) {
			return null;
		}

		List<Integer> integerList = new ArrayList<Integer>();
		for (Object numberObject : numberObjectList) {
			integerList.add(getIntegerFromNumberObject(numberObject,
					defaultValue));
		}

		return integerList;
	}

	/**
	 * These send-ID readers give 0 when send_id is absent or not a number.
	 */
	private Integer getProductSendId(Map<String, Object> productMap) {
		Integer sendId = 0;
		if (productMap.containsKey("send_id")) {
			sendId = getIntegerFromNumberObject(productMap.get("send_id"), 0);
		}

		return sendId;
	}

	private Integer getCompanySendId(Map<String, Object> companyMap) {
		Integer sendId = 0;
		if (companyMap.containsKey("send_id")) {
			sendId = getIntegerFromNumberObject(companyMap.get("send_id"), 0);
		}

		return sendId;
	}

	private Integer getContactSendId(Map<String, Object> contactMap) {
		Integer sendId = 0;
		if (contactMap.containsKey("send_id")) {
			sendId = getIntegerFromNumberObject(contactMap.get("send_id"), 0);
		}

		return sendId;
	}

	private Integer getResourceSendId(Map<String, Object> resourceMap) {
		Integer sendId = 0;
		if (resourceMap.containsKey("send_id")) {
			sendId = getIntegerFromNumberObject(resourceMap.get("send_id"), 0);
		}

		return sendId;
	}

	/**
	 * The description is read from the plain key "desc", unlike the company_-prefixed keys used
	 * for the other fields.
	 */
	private CompanyData convertToCompanyData(Map<String, Object> companyMap) {
		CompanyData company = CompanyData.createCompanyData();

		company.setName(getStringFromMap(companyMap, "company_name", ""));
		company.setBusinessScope(getStringFromMap(companyMap,
				"company_business_scope", ""));
		company.setDesc(getStringFromMap(companyMap, "desc", ""));

		Long createTime = getLongFromNumberObject(
				companyMap.get("company_created"), 0);
		company.setCreateTime(createTime);

		company.setImage(getImageDataFromMap(companyMap, "company_imgs"));

		return company;
	}

	private ContactData convertToContactData(Map<String, Object> contactMap) {
		ContactData contact = ContactData.createContact();

		contact.setName(getStringFromMap(contactMap, "contact_name", ""));
		contact.setEmail(getStringFromMap(contactMap, "contact_email", ""));
		contact.setPosition(getStringFromMap(contactMap, "contact_position", ""));
		contact.setTelephone(getStringFromMap(contactMap, "contact_phone", ""));
		contact.setCompanyName(getStringFromMap(contactMap, "contact_company",
				""));

		Long createTime = getLongFromNumberObject(
				contactMap.get("contact_created"), 0);
		contact.setCreateTime(createTime);

		contact.setImage(getImageDataFromMap(contactMap, "contact_icon"));

		return contact;
	}

	/**
	 * Only three MIME types map to a resource type: audio/mp4 to audio, image/jpeg to image and
	 * video/quicktime to video. Anything else, including an empty value, returns null.
	 */
	private ResourceData convertToResourceData(Map<String, Object> resourceMap) {
		ResourceData resource = ResourceData.createResource();

		resource.setRemoteURL(getStringFromMap(resourceMap, "resource_url", ""));
		resource.setExtra(getStringFromMap(resourceMap, "resource_extra", ""));

		String typeString = getStringFromMap(resourceMap, "resource_mime", "");
		if (typeString.length() == 0) {
			resource = null;
		} else if (typeString.equals("audio/mp4")) {
			resource.setType(ResourceData.TYPE_AUDIO);
		} else if (typeString.equals("image/jpeg")) {
			resource.setType(ResourceData.TYPE_IMAGE);
		} else if (typeString.equals("video/quicktime")) {
			resource.setType(ResourceData.TYPE_VIDEO);
		} else {
			resource = null;
		}

		return resource;
	}

	private Integer generateNoteSendId() {
		Integer newNoteSendId = noteSendBaseId;
		noteSendBaseId++;
		return newNoteSendId;
	}

	private List<ReceiveNoteRelation> convertToNoteRelationList(
			Map<String, Object> receiveNoteMap) {
		List<ReceiveNoteRelation> relationList = new ArrayList<ReceiveNoteRelation>();

		int noteSendId = this.getIntFromMap(receiveNoteMap, "coo_id", 0);

		Map<String, List<Object>> relationMap = (Map<String, List<Object>>) receiveNoteMap
				.get("relations");
		if (relationMap != null) {
			List<Integer> relatedProductSendIds = getIntegerListFromNumberObjectList(
					relationMap.get("product"), 0);
			if (relatedProductSendIds != null) {
				for (Integer sendId : relatedProductSendIds) {
					ReceiveNoteRelation relation = new ReceiveNoteRelation(
							noteSendId, NoteData.TYPE_PRODUCT, sendId);
					relationList.add(relation);
				}
			}

			List<Integer> relatedCompanySendIds = getIntegerListFromNumberObjectList(
					relationMap.get("company"), 0);
			if (relatedCompanySendIds != null) {
				for (Integer sendId : relatedCompanySendIds) {
					ReceiveNoteRelation relation = new ReceiveNoteRelation(
							noteSendId, NoteData.TYPE_COMPANY, sendId);
					relationList.add(relation);
				}
			}

			List<Integer> relatedContactSendIds = getIntegerListFromNumberObjectList(
					relationMap.get("contact"), 0);
			if (relatedContactSendIds != null) {
				for (Integer sendId : relatedContactSendIds) {
					ReceiveNoteRelation relation = new ReceiveNoteRelation(
							noteSendId, NoteData.TYPE_CONTACT, sendId);
					relationList.add(relation);
				}
			}
		}

		return relationList;
	}

	/**
	 * When the key is missing the default is returned. When it is present, the stored value is
	 * cast to String and returned as is, so a JSON null yields null.
	 */
	private String getStringFromMap(Map<String, Object> map, String key,
			String defaultValue) {
		String value = defaultValue;
		if (map.containsKey(key)) {
			value = (String) map.get(key);
		}

		return value;
	}

	/**
	 * When the key is present, a non-numeric value gives 0 rather than defaultValue.
	 */
	private int getIntFromMap(Map<String, Object> map, String key,
			int defaultValue) {
		int value = defaultValue;
		if (map.containsKey(key)) {
			value = getIntegerFromNumberObject(map.get(key), 0);
		}

		return value;
	}

	private double getDoubleFromMap(Map<String, Object> map, String key,
			long defaultValue) {
		double value = defaultValue;
		if (!map.containsKey(key)) {
			value = defaultValue;
		} else {
			value = (Double) map.get(key);
		}

		return value;
	}

	private long convertUnixTimeToMilliSecond(double unixtime) {
		Double time = unixtime * 1000;
		return time.longValue();
	}

	private int getNoteTypeFromNoteTypeString(String noteTypeString) {
		int type = NoteData.TYPE_NONE;
		if (noteTypeString.equals("product")) {
			type = NoteData.TYPE_PRODUCT;
		} else if (noteTypeString.equals("company")) {
			type = NoteData.TYPE_COMPANY;
		} else if (noteTypeString.equals("contact")) {
			type = NoteData.TYPE_CONTACT;
		} else if (noteTypeString.equals("none")) {
		}

		return type;
	}

	/**
	 * Takes the text after the prefix, turns the URL-safe Base64 alphabet back into the standard
	 * one ('-' to '+', '_' to '/'), decodes it and reads "key" from the resulting query string. It
	 * returns null for a different prefix, a bare prefix, undecodable text or a missing key. A null shareUrl throws,
	 * which is why begin checks it first.
	 */
	public static String getShareKey(String shareUrl) {
		String shareKey = null;
		final String urlPrefix = SendNotesAction.SHARE_URL_PREFIX;
		if (shareUrl.startsWith(urlPrefix) && shareUrl.length() > urlPrefix.length()) {
			// The part after the prefix is a URL-safe Base64 encoded query string
			String shareUrlBase64 = shareUrl.substring(urlPrefix.length());
			shareUrlBase64 = shareUrlBase64.replace("-", "+");
			shareUrlBase64 = shareUrlBase64.replace("_", "/");
			byte[] shareUrlByteArray;
			try {
				shareUrlByteArray = Base64.decode(shareUrlBase64, Base64.DEFAULT);
			} catch (IllegalArgumentException e) {
				return null;
			}
			// new String(byte[]) decodes with the platform default charset.
			String shareUrlListString = new String(shareUrlByteArray);
			Map<String, String> shareUrlMap = getQueryMap(shareUrlListString);
			if (shareUrlMap.containsKey("key")) {
				shareKey = shareUrlMap.get("key");
			}
		}

		return shareKey;
	}
	
	/**
	 * Works like getShareKey but reads the "from" entry of the decoded query.
	 */
	public static String getShareUsername(String shareUrl) {
		String shareUsername = null;
		final String urlPrefix = SendNotesAction.SHARE_URL_PREFIX;
		if (shareUrl.startsWith(urlPrefix) && shareUrl.length() > urlPrefix.length()) {
			String shareUrlBase64 = shareUrl.substring(urlPrefix.length());
			shareUrlBase64 = shareUrlBase64.replace("-", "+");
			shareUrlBase64 = shareUrlBase64.replace("_", "/");
			byte[] shareUrlByteArray;
			try {
				shareUrlByteArray = Base64.decode(shareUrlBase64, Base64.DEFAULT);
			} catch (IllegalArgumentException e) {
				return null;
			}
			String shareUrlListString = new String(shareUrlByteArray);
			Map<String, String> shareUrlMap = getQueryMap(shareUrlListString);
			if (shareUrlMap.containsKey("from")) {
				shareUsername = shareUrlMap.get("from");
			}
		}

		return shareUsername;
	}

	/**
	 * Works like getShareKey but reads the "count" entry. The count comes back as text, not
	 * parsed, for example "2" from a decoded "key=abc&count=2".
	 */
	public static String getShareNoteCount(String shareUrl) {
		String shareCount = null;
		final String urlPrefix = SendNotesAction.SHARE_URL_PREFIX;
		if (shareUrl.startsWith(urlPrefix) && shareUrl.length() > urlPrefix.length()) {
			String shareUrlBase64 = shareUrl.substring(urlPrefix.length());
			shareUrlBase64 = shareUrlBase64.replace("-", "+");
			shareUrlBase64 = shareUrlBase64.replace("_", "/");
			byte[] shareUrlByteArray;
			try {
				shareUrlByteArray = Base64.decode(shareUrlBase64, Base64.DEFAULT);
			} catch (IllegalArgumentException e) {
				return null;
			}
			String shareUrlListString = new String(shareUrlByteArray);
			Map<String, String> shareUrlMap = getQueryMap(shareUrlListString);
			if (shareUrlMap.containsKey("count")) {
				shareCount = shareUrlMap.get("count");
			}
		}

		return shareCount;
	}
	
	/**
	 * Splits on '&' and then '='. A pair is kept only when it has exactly two parts, so "a=b=c"
	 * and "a=" are skipped, because split drops the trailing empty part. Values are not
	 * URL-decoded, and a repeated key keeps its last value.
	 */
	private static Map<String, String> getQueryMap(String query) {
		Map<String, String> queryMap = new HashMap<String, String>();

		String keyValuePairs[] = query.split("&");
		for (int i = 0; i < keyValuePairs.length; ++i) {
			String nameValuePair[] = keyValuePairs[i].split("=");
			if (nameValuePair.length == 2) {
				queryMap.put(nameValuePair[0], nameValuePair[1]);
			}
		}

		return queryMap;
	}

	/**
	 * With no listener registered, the failure is dropped without any other signal.
	 */
	private void generateFailMessage(ReceiveNoteFailReason reason) {
		if (receiveEventListener != null) {
			receiveEventListener.receiveNotesFail(reason);
		}
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public ReceiveNoteEventListener getReceiveEventListener() {
		return receiveEventListener;
	}

	public void setReceiveEventListener(
			ReceiveNoteEventListener receiveEventListener) {
		this.receiveEventListener = receiveEventListener;
	}

	/**
	 * Exactly one of these methods is called for a begin call that reaches a result; if a check
	 * before the request fails, only receiveNotesFail is called.
	 */
	public static interface ReceiveNoteEventListener {
		public void receiveNotesFinish(List<NoteData> receivedNotes,
				List<ProductData> receivedProducts,
				List<CompanyData> receivedCompanies,
				List<ContactData> receivedContacts,
				List<RelationData> receivedRelations);

		public void receiveNotesFail(ReceiveNoteFailReason reason);
	}

	/**
	 * Each constant matches one exit in begin: an empty token, a transport failure, a bad or null
	 * URL, a reply without share_data, or a first note whose label already exists.
	 */
	public static enum ReceiveNoteFailReason {
		AuthTokenInvalid, ConnectionFail, ShareUrlInvalid, ServerResponseInvalid, NotesAlreadyReceived
	}
}
