/*
 * Turns a NoteData into the POST parameters of the modify path and sends the JSON reply to a
 * ResultHandler. Plain fields are copied through getters. The type code is mapped to a name, and
 * one linked item's remote id becomes coo_id. The linked items of each library type are written as
 * a JSON object of remote-id arrays. All parameters are set in the constructor, and only then is
 * the response handler attached.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;

import java.util.List;

import org.json.JSONObject;

/**
 * Uploads the changes of a synced note: the fields of WeitianAPIAddNote, plus the note's remote id
 * and the sync version.
 */
public class WeitianAPIModifyNote extends WeitianApiBase {
	private static final String MODIFY_NOTE_URL = "/note/modify";
	private static final String ERROR_MSG = "error_msg";
	// note_type by type code: 0 product, 1 company, 2 contact, 3 exhibition, 4 none.
	private static final String[] NOTE_TYPES = {"product", "company", "contact", "exhibition", "none"};
	// note_relations keys and their library types, in the order WeitianAPIAddNote writes them.
	private static final String[] RELATION_KEYS = {"product", "contact", "company", "exhibition"};
	/**
	 * RELATION_TYPES[k] is the library type read for RELATION_KEYS[k], so both arrays must keep
	 * the same length and order; a key without a matching type would throw
	 * ArrayIndexOutOfBoundsException in the loop below.
	 */
	private static final int[] RELATION_TYPES = {NoteData.TYPE_PRODUCT, NoteData.TYPE_CONTACT, NoteData.TYPE_COMPANY, NoteData.TYPE_SIGNIN};

	public WeitianAPIModifyNote(String baseURL, String auth_token, NoteData noteData, int sync_version, final WeitianClient.ResultHandler resultHandler) {
		super(baseURL + MODIFY_NOTE_URL);
		setHttpMethodName("post");
		
		putParameter("auth_token", auth_token);
		putParameter("note_id", noteData.getRemoteId());
		putParameter("sync_version", sync_version);
		
		// Any other type code sends an empty note_type.
		String note_type = "";
		// For example, type 2 sends "contact", while 5 or -1 falls outside the array.
		if (noteData.getType() >= 0 && noteData.getType() < NOTE_TYPES.length) {
			note_type = NOTE_TYPES[noteData.getType()];
		}
		putParameter("note_biaoqian", noteData.getBiaoqian());
		putParameter("note_type", note_type);
		// The first non-null linked item, in product, contact, company, exhibition order.
		int coo_id = 0;
		// For example, a note with no product and a contact whose remote id is 12 sends coo_id 12,
		// even if it also has a company. A note with none of the four sends 0.
		if (noteData.getProduct() != null) {
			coo_id = noteData.getProduct().getRemoteId();
		} else if (noteData.getContact() != null) {
			coo_id = noteData.getContact().getRemoteId();
		} else if (noteData.getCompany() != null) {
			coo_id = noteData.getCompany().getRemoteId();
		} else if (noteData.getExhibition() != null) {
			coo_id = noteData.getExhibition().getRemoteId();
		}
		putParameter("coo_id", coo_id);

		putParameter("note_name", noteData.getTitle());
		putParameter("note_created", noteData.getCreateTime());
		// A modify time of 0 is replaced by the create time, so note_modified is 0 only when both
		// are.
		if (noteData.getModifyTime() != 0) {
			putParameter("note_modified", noteData.getModifyTime());
		} else {
			putParameter("note_modified", noteData.getCreateTime());
		}
		putParameter("note_label", noteData.getLabel());
		putParameter("note_from", noteData.getFrom());
		putParameter("note_to", noteData.getTo());
		putParameter("note_send_count", noteData.getSendCount());
		putParameter("note_rank", noteData.getRating());
		putParameter("note_remark", noteData.getMemo());
		// Enum ordinals are sent, so reordering the constants of either enum changes the numbers
		// the server receives. A null send state or transfer type throws NullPointerException
		// here.
		putParameter("send_status", noteData.getSendState().ordinal());
		putParameter("share_key", noteData.getShareKey());
		putParameter("transfer_type", noteData.getTransferType().ordinal());
		// A null structured message is sent as an empty string.
		putParameter("note_structured", noteData.getStructuredMessage() != null ? noteData.getStructuredMessage() : "");
		
		// Same JSON as WeitianAPIAddNote, e.g. {"product":[7,9],"contact":[],"company":[],"exhibition":[]}.
		StringBuilder note_relations = new StringBuilder("{");
		for (int k = 0; k < RELATION_KEYS.length; k++) {
			if (k != 0) {
				note_relations.append(",");
			}
			note_relations.append("\"").append(RELATION_KEYS[k]).append("\":[");
			// An empty list writes [] for its key, so the key still appears in the object.
			List<LibraryItemInterface> items = noteData.getRelativeLibraryItemList(RELATION_TYPES[k]);
			for (int i = 0; i < items.size(); i++) {
				if (i != 0) {
					note_relations.append(",");
				}
				// Each remote id is appended as it is, with no quoting.
				note_relations.append(items.get(i).getRemoteId());
			}
			note_relations.append("]");
		}
		note_relations.append("}");
		putParameter("note_relations", note_relations.toString());
		
		HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {
			
			@Override
			public void jsonFinish(JSONObject jsonObject) {
				Status responseStatus = getRequestStatus(jsonObject);
				if (resultHandler != null) {
					if (responseStatus == Status.SUCCESS) {
						resultHandler.requestFinish(jsonObject);
					} else {
						resultHandler.requestFail(jsonObject.optString(ERROR_MSG, ""));
					}
				}
			}
			
			@Override
			public void jsonFail(String response) {
				if (resultHandler != null) {
					resultHandler.requestFail(response);
				}
			}

			@Override
			public void finish(String response) {
				Log.i("NoteApi", "api modify note response : " + response);
			}
			
			@Override
			public void fail(String response) {
				if (resultHandler != null) {
					resultHandler.requestFail(response);
				}
			}
		};
		setResponseHandler(responseHandler);
	}
}
