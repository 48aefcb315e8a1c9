/*
 * Base class for note-transfer actions that holds an Android Context. It supplies the map key
 * names shared by subclasses for contacts, companies, products, notes and resources, plus helpers
 * to read the stored auth token and choose a sender display name. Both helpers read through the
 * Context given to the constructor, and the name helper also reads the app singleton's login
 * state.
 */
package com.prilaro.note.ShareNotes;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilaro.note.R;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.LoginUserData;

/**
 * getAuthToken and getSendUserName dereference the stored context, so subclasses must pass a
 * non-null Context to the constructor.
 */
public abstract class TransferNotesAction {
	
	/**
	 * Key names for contact entries in the maps that subclasses build or read.
	 */
	protected final static String CONTACT_MAP_KEY_CONTACT_ID ="contact_id";
	protected final static String CONTACT_MAP_KEY_CONTACT_NAME ="contact_name";
	protected final static String CONTACT_MAP_KEY_CONTACT_POSITION ="contact_position";
	protected final static String CONTACT_MAP_KEY_CONTACT_COMPANY_NAME ="contact_company";
	protected final static String CONTACT_MAP_KEY_CONTACT_PHONE ="contact_phone";
	protected final static String CONTACT_MAP_KEY_CONTACT_EMAIL ="contact_email";
	protected final static String CONTACT_MAP_KEY_CONTACT_ICONS = "contact_icon";
	protected final static String CONTACT_MAP_KEY_CONTACT_CREATED = "contact_created";
	
	protected final static String COMPANY_MAP_KEY_COMPANY_ID ="company_id";  
	protected final static String COMPANY_MAP_KEY_COMPANY_NAME ="company_name";  
	protected final static String COMPANY_MAP_KEY_COMPANY_DESC ="desc";  
	protected final static String COMPANY_MAP_KEY_COMPANY_IMGS ="company_imgs";  
	protected final static String COMPANY_MAP_KEY_COMPANY_BUSINESS_SCOPE ="company_business_scope";  
	protected final static String COMPANY_MAP_KEY_COMPANY_CREATED ="company_created";  

	protected final static String PRODUCT_MAP_KEY_PRODUCT_ID ="product_id";  
	protected final static String PRODUCT_MAP_KEY_PRODUCT_NAME ="product_name";  
	protected final static String PRODUCT_MAP_KEY_PRODUCT_DESC ="product_desc";  
	protected final static String PRODUCT_MAP_KEY_PRODUCT_IMGS ="product_imgs";  
	protected final static String PRODUCT_MAP_KEY_PRODUCT_CREATED ="product_created";  
	protected final static String PRODUCT_MAP_KEY_PRODUCT_ITEM_NUM ="product_item_num";  
	
	protected final static String NOTE_MAP_KEY_NOTE_ID ="note_id";
	protected final static String NOTE_MAP_KEY_NOTE_NAME="note_name";  
	protected final static String NOTE_MAP_KEY_NOTE_FROM="note_from";  
	protected final static String NOTE_MAP_KEY_NOTE_TO="note_to";
	protected final static String NOTE_MAP_KEY_COO_ID ="coo_id"; 
	protected final static String NOTE_MAP_KEY_RELATIONS  ="relations"; 
	protected final static String NOTE_MAP_KEY_RESOURCE_LIST  ="resources"; 
	protected final static String NOTE_MAP_KEY_NOTE_CREATE="note_created";  
	protected final static String NOTE_MAP_KEY_NOTE_MODIFIED="note_modified";  
	protected final static String NOTE_MAP_KEY_NOTE_LABEL="note_label";  
	protected final static String NOTE_MAP_KEY_SYNC_VERSION = "sync_version";
	protected final static String NOTE_MAP_KEY_NOTE_TYPE="note_type";
	protected final static String NOTE_MAP_KEY_NOTE_MEMO="note_remark";
	protected final static String NOTE_MAP_KEY_NOTE_STRUCTURED="note_structured";
	
	protected final static String RESOURCE_MAP_KEY_ID ="resource_id";  
	protected final static String RESOURCE_MAP_KEY_CREATE_TIME ="resource_created";  
	protected final static String RESOURCE_MAP_KEY_MIME ="resource_mime";  
	protected final static String RESOURCE_MAP_KEY_NAME ="resource_name";  
	protected final static String RESOURCE_MAP_KEY_URL ="resource_url";  
	protected final static String RESOURCE_MAP_KEY_EXTRA ="resource_extra";  
	
	/**
	 * MIME strings that classify a resource as photo, audio or video.
	 */
	protected final static String RESOURCE_MAP_TYPE_MIME_PHOTO = "image/jpeg";
	protected final static String RESOURCE_MAP_TYPE_MIME_AUDIO = "audio/mp4";
	protected final static String RESOURCE_MAP_TYPE_MIME_VIDEO = "video/quicktime";
	
	protected final static String NOTE_MAP_KEY_NOTE_SEND_COUNT = "note_send_count";
	
	
	/**
	 * All four SEND_ID constants hold the same "send_id" string, so each entity kind's map stores
	 * its send id under that one key name.
	 */
	protected final static String COMPANY_MAP_KEY_SEND_ID = "send_id";
	protected final static String PRODUCT_MAP_KEY_SEND_ID = "send_id";
	protected final static String RESOURCE_MAP_KEY_SEND_ID = "send_id";
	protected final static String CONTACT_MAP_KEY_SEND_ID = "send_id";
	
	
	private Context context;
	public TransferNotesAction(Context context) {
		this.context = context;
	}
	/**
	 * get auth token
	 */
	protected String getAuthToken(){
		// If no token was saved under "current_user_auth_token", this returns an empty string
		// rather than null.
		SharedPreferences sharedPreferences = context.getSharedPreferences("application_appstate",
				Context.MODE_APPEND);
		return sharedPreferences.getString("current_user_auth_token", "");
	}
	
	/**
	 * get send username
	 */
	protected String getSendUserName(){
		// The unnamed-contact resource string is loaded up front because it is the last fallback.
		String unnamed = context.getResources().getString(R.string.unnamed_contact);
		LoginUserData loginUserData = WeitianApp.getInstance()
				.getCurrentLoginUser();
		String name = null;
		// Precedence is the logged-in contact's name, then that contact's email, then the
		// last-login email, then the unnamed string. For example, a contact whose name is null but
		// whose email is set yields that email.
		if (loginUserData != null) {
			// 本地保存的信息为在本地登录用户信息
			ContactData cd = loginUserData.getContact();
			if (cd != null) {
				name = cd.getName();
				if (name == null) {
					name = cd.getEmail();
				}
			}
		}
		// This is reached when there is no logged-in user, the user has no contact, or both name
		// and email are null. An empty but non-null name is returned as is and never falls
		// through.
		if (name == null) {
			// 登录用户没有可用的名字
			// 这时候检查本地保存的最后登录的用户记录
			name = WeitianApp.getInstance().getLastLoginUserEmail();
			if (name == null) {
				name = unnamed;
			}
		}
		return name;
	}
	
	/**
	 * Returns the input unchanged, only boxed to Long, so 1500 becomes 1500.
	 */
	protected Long convertFromTime(long milliseconds){
		return milliseconds; 
	}
	/**
	 * Exposes the constructor's Context so subclasses can reach resources and preferences.
	 */
	public Context getContext() {
		return context;
	}
	
}
