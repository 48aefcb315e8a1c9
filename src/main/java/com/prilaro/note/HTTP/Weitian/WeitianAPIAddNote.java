/*
 * Builds a POST to /note that uploads one NoteData. The constructor maps the note's type to a text
 * code, picks one linked remote id, copies the note's fields into form parameters, and writes its
 * related library items into a JSON string. The reply is judged by getResultStatus, which only
 * separates ERROR from everything else, and is then handed to the caller's ResultHandler. A JSON
 * parse failure or a transport failure reaches requestFail with the raw response.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;

import java.util.List;

import org.json.JSONObject;

 public class WeitianAPIAddNote extends WeitianApiBase{
	private static final String ADD_NOTE_URL = "/note";
	private static final String ERROR_CODE = "error_code";
	private static final String ERROR_MSG = "error_msg";
	private static final String USER_ID_KEY = "user_id";
	
	public WeitianAPIAddNote(String baseURL, String auth_token, NoteData noteData, final WeitianClient.ResultHandler resultHandler) {
		super(baseURL + ADD_NOTE_URL);
		setHttpMethodName("post");
		
		putParameter("auth_token", auth_token);
		
		// Any type not matched below leaves note_type as "" instead of failing.
		String note_type = "";
		switch (noteData.getType()) {
    		case NoteData.TYPE_CONTACT:
    			note_type = "contact";
    			break;
    		case NoteData.TYPE_PRODUCT:
    			note_type = "product";
    			break;
    		case NoteData.TYPE_COMPANY:
    			note_type = "company";
    			break;
    		case NoteData.TYPE_SIGNIN:
    			note_type = "exhibition";
    			break;
    		// The standalone new-note editor sets TYPE_NONE, so its notes are sent as "none".
    		case NoteData.TYPE_NONE:
    			note_type = "none";
    			break;
    		default:
    			break;
		}
    	putParameter("note_biaoqian", noteData.getBiaoqian());
    	putParameter("note_type", note_type);
    	// coo_id takes the remote id of the first link present, checked in the order product,
    	// contact, company, exhibition. A note with no link sends 0. For example, a note with both
    	// a contact and a company sends the contact's id.
    	int coo_id = 0;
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
    	// A modify time of 0 is treated as never modified, so the creation time is sent instead.
    	// For example, created 1000 and modified 0 gives note_modified 1000.
    	if (noteData.getModifyTime() != 0) {
    		putParameter("note_modified", noteData.getModifyTime());
    	} else {
    		putParameter("note_modified", noteData.getCreateTime());
    	}
    	putParameter("note_label", noteData.getLabel()); // label is uuid
    	putParameter("note_from", noteData.getFrom());
    	putParameter("note_to", noteData.getTo());
    	putParameter("note_send_count", noteData.getSendCount());
    	putParameter("note_rank", noteData.getRating());
    	putParameter("note_remark", noteData.getMemo());
    	// SendNoteState and the transfer type are sent by ordinal, so reordering either enum
    	// changes the numbers the server receives.
    	putParameter("send_status", noteData.getSendState().ordinal());
    	putParameter("share_key", noteData.getShareKey());
    	putParameter("transfer_type", noteData.getTransferType().ordinal());
    	
    	// A null structured message is sent as "".
    	String note_structured = "";
    	if (noteData.getStructuredMessage() != null) {
    		note_structured = noteData.getStructuredMessage();
    	}
    	putParameter("note_structured", note_structured);
    	
    	// library item types: 0 product, 2 contact, 1 company, 3 exhibition
    	List<LibraryItemInterface> productDatas = noteData.getRelativeLibraryItemList(NoteData.TYPE_PRODUCT);
    	List<LibraryItemInterface> contactDatas = noteData.getRelativeLibraryItemList(NoteData.TYPE_CONTACT);
		List<LibraryItemInterface> companyDatas = noteData.getRelativeLibraryItemList(NoteData.TYPE_COMPANY);
		List<LibraryItemInterface> exhibitionDatas = noteData.getRelativeLibraryItemList(NoteData.TYPE_SIGNIN);
    	// Builds by hand a JSON object holding four arrays of remote ids, comma-separated with no
    	// trailing comma. For example, products 7 and 9 and nothing else give
    	// {"product":[7,9],"contact":[],"company":[],"exhibition":[]}. getRelativeLibraryItemList
    	// must return a non-null list for each type, because size() is called on it directly.
    	StringBuilder note_relations = new StringBuilder();
    	note_relations.append("{\"product\":[");
    	for (int i = 0; i < productDatas.size(); i++) {
    		if (i != 0) {
    			note_relations.append(",");
    		}
    		note_relations.append(productDatas.get(i).getRemoteId());
    	}
		note_relations.append("],\"contact\":[");
		for (int i = 0; i < contactDatas.size(); i++) {
    		if (i != 0) {
    			note_relations.append(",");
    		}
    		note_relations.append(contactDatas.get(i).getRemoteId());
    	}
		note_relations.append("],\"company\":[");
		for (int i = 0; i < companyDatas.size(); i++) {
    		if (i != 0) {
    			note_relations.append(",");
    		}
    		note_relations.append(companyDatas.get(i).getRemoteId());
    	}
		note_relations.append("],\"exhibition\":[");
		for (int i = 0; i < exhibitionDatas.size(); i++) {
    		if (i != 0) {
    			note_relations.append(",");
    		}
    		note_relations.append(exhibitionDatas.get(i).getRemoteId());
    	}
		note_relations.append("]}");
		
    	putParameter("note_relations",note_relations.toString());
    	
		HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {
			
			@Override
			public void jsonFinish(JSONObject jsonObject) {
				// Every status except ERROR counts as success, and requestFinish then receives the
				// whole JSON object.
				Status responseStatus = getResultStatus(jsonObject);
				if (resultHandler != null) {
					if (responseStatus == Status.SUCCESS) {
						resultHandler.requestFinish(jsonObject);
					} else {
						// A failure passes the server's error_msg, or "" when the reply has none.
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
				Log.i("NoteApi", "api add note response : " + response);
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

	/**
	 * Collapses the base status to two outcomes: ERROR stays ERROR and every other value becomes
	 * SUCCESS. jsonFinish calls this method virtually, so a subclass that overrides it changes how
	 * replies are judged.
	 */
	protected Status getResultStatus(JSONObject jsonObject) {
		Status superStatus = super.getRequestStatus(jsonObject);	
		if (superStatus == Status.ERROR) {
			return Status.ERROR;
		} else {
			return Status.SUCCESS;
		}
	}
}
