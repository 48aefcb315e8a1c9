/*
 * Merges the server's sync data into the local database, then uploads local changes and reports
 * the outcome through a status-bar notification and an empty message to the main handler.
 * updateClient parses the server JSON into products, contacts, companies, exhibitions, resources
 * and notes, starts file downloads, and adds, updates or deletes notes by remote id. It then
 * stores the new sync version and calls commitLibary, which uploads library items in state 1. Once
 * every item upload has succeeded, postOpeation starts commitNote, which sends added, modified and
 * deleted notes and their resources. pendingNoteRequestNum counts those note requests, so only the
 * last success posts completion.
 */
package com.prilaro.note.HTTP.Weitian;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.prilaro.note.AppState;
import com.prilaro.note.HTTP.base.HttpAsyncDownloadFileOperation;
import com.prilaro.note.HTTP.base.HttpDownloader;
import com.prilaro.note.LibraryItemNoteList.LibraryItemNotesListActivity;
import com.prilaro.note.R;
import com.prilaro.note.Utilities.ShowToast;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.ExhibitionData;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.LoginUserData;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ProductData;
import com.prilaro.note.db.ResourceData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncData {
	/**
	 * The two ids must stay adjacent: notify's default branch cancels id-1, so showing 1882
	 * removes 1881, the in-progress notification.
	 */
	public static final int NOTIFICATION_SUCCESS_OR_FAILURE = 1882;
	public static final int NOTIFICATION_SYNCING = 1881;
	/**
	 * Rebuilt on every notify call; the fields only hold the most recent notification.
	 */
	private PendingIntent pendingIntent;
	private NotificationManager notificationManager;
	private Notification notification;
	
	/**
	 * Preferences file "application_appstate" supplies the token and user id, and updateAppState
	 * writes the version, time and result back to it.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Cast to Activity in notify and in the parse-error toast, so this class only works when built
	 * with an Activity context.
	 */
	private Context context;
	/**
	 * Receives an empty message with what 0 for both success and failure; the receiver cannot tell
	 * them apart from the message alone.
	 */
	private Handler mainHandler;
	/**
	 * Read once in the constructor, with an empty string when no token is stored; a token saved
	 * later is not seen by this instance.
	 */
	private String auth_token;
	/**
	 * Starts at 0 and is replaced after each successful response by optInt with itself as the
	 * default, so a response without "sync_version" keeps the last value. modifyNote, deleteNote,
	 * deleteResource and modifyUser receive whatever value it holds when each request is built.
	 */
	private int sync_version;
	/**
	 * Number of library items uploaded by the current commitLibary run; it is set before any
	 * request starts.
	 */
	private int updateLibaryNum;
	/**
	 * Counts library uploads that succeeded; failures never increment it, and it resets to 0 only
	 * when it reaches updateLibaryNum.
	 */
	private int alreadUpdateNum;
	// note, attachment and deletion requests of commitNote that have not yet succeeded
	private int pendingNoteRequestNum;
	/**
	 * Set true by notify(NOTIFICATION_SYNCING) and by updateClient. Cleared by notify with any
	 * other id and by a parse failure. postOpeation checks it before calling commitNote.
	 */
	private boolean isSyncing;

	/**
	 * just for sync
	 * @param context
	 * @param handler
	 */
	public SyncData(Context context, Handler handler) {
		this.context = context;
		this.mainHandler = handler;
		notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		// get auth token
		sharedPreferences = context.getSharedPreferences("application_appstate",
				Context.MODE_APPEND);
		// An empty string when no token has been stored; it is then sent as-is with every request.
		auth_token = sharedPreferences.getString(
				"current_user_auth_token", "");
		isSyncing = false;
	}

	/**
	 * Codes for postOpeation: FAILURE only signals the handler, CONTINUE counts one finished
	 * library upload, and SUCCESS shows the completion notification and then signals the handler.
	 */
	private final int OPREATION_FAILURE = 0;
	private final int OPREATION_CONTINUE = 1;
	private final int OPREATION_SUCCESS = 2;
	/**
	 * Example for CONTINUE: with 2 added products and 1 added contact, updateLibaryNum is 3. The
	 * third successful callback raises alreadUpdateNum to 3, which matches, so the counter returns
	 * to 0 and commitNote runs if a sync is still in progress.
	 */
	public void postOpeation(int opreation){
		switch (opreation){
		case OPREATION_FAILURE:
			// No notification is posted on failure, so the in-progress notification stays visible
			// and isSyncing keeps its value.
			mainHandler.sendEmptyMessage(0);
			break;
		case OPREATION_CONTINUE:
			alreadUpdateNum++;
			if (alreadUpdateNum == updateLibaryNum) {
				alreadUpdateNum = 0;
				if (isSyncing) // a stop while the items went up: the notes wait for the next sync
					commitNote();
			}
			break;
		case OPREATION_SUCCESS:
			// Because this id is not NOTIFICATION_SYNCING, notify clears isSyncing and cancels
			// 1881 before posting 1882.
			notify(NOTIFICATION_SUCCESS_OR_FAILURE, R.string.sync_complete);
			mainHandler.sendEmptyMessage(0);
			break;
		}
	}
	
	/**
	 * The id picks both the branch and the slot in which the notification is shown, and TipId is a
	 * string resource used as both the ticker and the content text. Tapping the notification opens
	 * LibraryItemNotesListActivity.
	 */
	public void notify(int id, int TipId){
		switch(id){
		case NOTIFICATION_SYNCING:
			isSyncing =true;
			// 同步开始时取消上一次的结果通知
			notificationManager.cancel(NOTIFICATION_SUCCESS_OR_FAILURE);
			break;
		default:
			// 同步结束，取消前一个通知
			isSyncing =false;
			notificationManager.cancel(id-1);
			break;
		}
		// Request code 0 and flags 0 are the same on every call. A context that is not an Activity
		// raises ClassCastException here.
		pendingIntent = PendingIntent.getActivity((Activity) context, 0,
				new Intent((Activity) context, LibraryItemNotesListActivity.class), 0);

		Notification.Builder builder = new Notification.Builder((Activity) context).setSmallIcon(R.drawable.icon)
				.setTicker(context.getResources().getString(TipId)).setWhen(System.currentTimeMillis());

		notification = builder.setContentTitle(context.getResources()
				.getString(R.string.app_name)).setContentText(context.getResources()
				.getString(TipId)).setContentIntent(pendingIntent).build();

		// 点击通知后自动清除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// Posting again under the same id replaces the earlier notification in that slot.
		notificationManager.notify(id, notification);
		
	}
	

	/**
	 * A stored user id of 0, which is also the default, means nobody is logged in, and the method
	 * returns null. Otherwise it returns the first row of the login-user list, not a row matched
	 * by id, or null when that list is empty.
	 */
	private LoginUserData getCurrentLoginUser() {
		int user_id = sharedPreferences.getInt(
				"current_user_id", 0);
		LoginUserData currentLoginUser = null;
		if (user_id != 0) {
			List<LoginUserData> user_list = Database.getInstance()
					.getLoginUserList();
			if (user_list.size() > 0) {
				currentLoginUser = user_list.get(0);
			}
		}
		return currentLoginUser;
	}

	/**
	 * 更新同步结果
	 * @param sync_version
	 * @param sync_result
	 */
	private void updateAppState(int sync_version, int sync_result) {
		// commit writes the preferences synchronously. The time is stored in milliseconds, while
		// the version and result overwrite the previous values.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("sync_version",
				sync_version);
		editor.putLong("sync_time", System.currentTimeMillis());
		editor.putInt("sync_result",
				sync_result);
		editor.commit();
	}

	/**
	 * 提交同步数据
	 */
	private void commitLibary() {
		// commit add library data (state 1 = locally added)
		List<ProductData> addProductDatas = Database.getInstance()
				.getProductDatasByState(ProductData.STATE_ADD);
		List<ContactData> addContactDatas = Database.getInstance()
				.getContactDatasByState(ContactData.STATE_ADD);
		List<CompanyData> addCompanyDatas = Database.getInstance()
				.getCompanyDatasByState(1);
		List<ExhibitionData> addExhibitionDatas = Database.getInstance()
				.getExhibitionDatasByState(1);
		// The total is fixed before any request starts, so callbacks compare against the full
		// count. With zero items no callback would ever reach the total, so commitNote is called
		// directly, without the isSyncing check made in postOpeation.
		updateLibaryNum = addProductDatas.size() + addContactDatas.size()
				+ addCompanyDatas.size() + addExhibitionDatas.size();
		Log.i("jie", "update library count : " + updateLibaryNum);
		if (updateLibaryNum == 0)
			commitNote();
		else{
			// Only exceptions thrown while the requests are being started land in this catch;
			// exceptions inside the callbacks happen later, outside the try.
			try{
			// add products
			for (final ProductData productData : addProductDatas) {
				// Each callback captures its own final productData, so responses update the right
				// row whatever order they arrive in.
				WeitianClient.getInstance().product(auth_token, productData,
						new WeitianClient.ResultHandler() {
							@Override
							public void requestFinish(JSONObject jsonObject) {
								// A response without "product_id" stores remote id 0.
								productData.setRemoteId(jsonObject.optInt("product_id", 0));
								// Items without an image skip the URL update instead of
								// dereferencing null.
								if(productData.getImage()!=null)
								productData.getImage().setRemoteURL(jsonObject.optString("product_img_url", ""));
								// Moving the item out of STATE_ADD keeps the next sync from
								// querying and sending it again.
								productData.setState(ProductData.STATE_NORMAL);
								Database.getInstance().updateProduct(productData);
								sync_version = jsonObject.optInt("sync_version", sync_version);
								updateAppState(sync_version, AppState.STATE_SYNC_RESULT_SUCCESS);
								postOpeation(OPREATION_CONTINUE);
							}

							@Override
							public void requestFail(String response) {
								Log.i("jie", "upload product fail : "
										+ response);
								updateAppState(sync_version, AppState.STATE_SYNC_RESULT_FAILE);
								// The item stays in STATE_ADD in the database, so the next
								// commitLibary sends it again.
								postOpeation(OPREATION_FAILURE);
							}
						});
		}
		// Logged once every product request has been started, not when they finish.
		Log.i("pushLibrary---", "addProducts--finished");
		
		// add contacts
		for (final ContactData contactData : addContactDatas) {
			WeitianClient.getInstance().contact(auth_token, contactData,
					new WeitianClient.ResultHandler() {
						@Override
						public void requestFinish(
								JSONObject jsonObject) {
							contactData.setRemoteId(jsonObject
									.optInt("contact_id",
											0));
							if(contactData.getImage()!=null)
							contactData.getImage()
									.setRemoteURL(
											jsonObject
													.optString(
															"contact_icon",
															""));
							contactData
									.setState(ContactData.STATE_NORMAL);
							Database.getInstance()
									.updateContact(
											contactData);
							sync_version = jsonObject.optInt(
									"sync_version",
									sync_version);
							updateAppState(sync_version, AppState.STATE_SYNC_RESULT_SUCCESS);
							// When the logged-in user is in STATE_MODIFY and their contact has the
							// same local id as the uploaded contact, the user record is also
							// pushed with this contact's remote id.
							LoginUserData currentLoginUser = getCurrentLoginUser();
							if (currentLoginUser
									.getState() == LoginUserData.STATE_MODIFY
									&& currentLoginUser
											.getContact() != null) {
								int contact_id = currentLoginUser
										.getContact()
										.getRemoteId();
								if (currentLoginUser
										.getContact()
										.getId() == contactData
										.getId()) {
									// Arguments are an empty string, the contact remote id, 0 for
									// the company, the modify time as a string and the current
									// sync_version. This request is not counted in
									// updateLibaryNum.
									WeitianClient
											.getInstance()
											.modifyUser(
													auth_token,
													"",
													contact_id,
													0,
													""
															+ currentLoginUser
																	.getModifyTime(),
													sync_version,
													new WeitianClient.ResultHandler() {
														@Override
														public void requestFinish(
																JSONObject jsonObject) {
															sync_version = jsonObject
																	.optInt(
																			"sync_version",
																			sync_version);
															updateAppState(
																	sync_version,
																	AppState.STATE_SYNC_RESULT_SUCCESS);
															
														}

														@Override
														public void requestFail(
																String response) {
															Log.i("jie",
																	"upload contact2 fail : "
																			+ response);
															updateAppState(
																	sync_version,
																	AppState.STATE_SYNC_RESULT_FAILE);
															// This can signal failure even though the contact
															// itself already counted as a CONTINUE below.
															postOpeation(OPREATION_FAILURE);
															
														}
													});
								}
							}
							// Runs right after modifyUser is started, not after it answers, so the
							// contact counts as finished either way.
							postOpeation(OPREATION_CONTINUE);
						}

						@Override
						public void requestFail(String response) {
							Log.i("jie",
									"upload contact1 fail : "
											+ response);
							updateAppState(sync_version, AppState.STATE_SYNC_RESULT_FAILE);
							postOpeation(OPREATION_FAILURE);
							
						}
					});
		}
		Log.i("pushLibrary---", "addContacts--finished");
		
		// add companys
		for (final CompanyData companyData : addCompanyDatas) {
			WeitianClient.getInstance().company(auth_token, companyData, new WeitianClient.ResultHandler() {
				public void requestFinish(JSONObject jsonObject) {
					companyData.setRemoteId(
							jsonObject.optInt("company_id", 0));
					if(companyData.getImage()!=null)
					companyData.getImage()
							.setRemoteURL(
									jsonObject
											.optString(
													"company_img_url",
													""));
					// Sets the literal state 3, the same value updateClient gives companies
					// received from the server.
					companyData
							.setState(3);
					Database.getInstance()
							.updateCompany(companyData);
					sync_version = jsonObject.optInt(
							"sync_version", sync_version);
					updateAppState(sync_version, AppState.STATE_SYNC_RESULT_SUCCESS);
					// check whether modify current user info
					// or not
					LoginUserData currentLoginUser = getCurrentLoginUser();
					// The company branch also requires a non-null contact before it checks the
					// company match.
					if (currentLoginUser
							.getState() == LoginUserData.STATE_MODIFY
							&& currentLoginUser
									.getContact() != null
							&& currentLoginUser.getCompany() != null) {
						int company_id = currentLoginUser
								.getCompany().getRemoteId();
						if (currentLoginUser
								.getCompany().getId() == companyData
								.getId()) {
							// Passes 0 for the contact and the company's remote id, mirroring the
							// contact case.
							WeitianClient
									.getInstance()
									.modifyUser(
											auth_token,
											"",
											0,
											company_id,
											""
													+ currentLoginUser
															.getModifyTime(),
											sync_version,
											new WeitianClient.ResultHandler() {
												@Override
												public void requestFinish(
														JSONObject jsonObject) {

													sync_version = jsonObject
															.optInt(
																	"sync_version",
																	sync_version);
													updateAppState(
															sync_version,
															AppState.STATE_SYNC_RESULT_SUCCESS);
												}

												@Override
												public void requestFail(
														String response) {
													updateAppState(
															sync_version,
															AppState.STATE_SYNC_RESULT_FAILE);
													postOpeation(OPREATION_FAILURE);
												}
											});
						}
					}
					postOpeation(OPREATION_CONTINUE);
				}

				@Override
				public void requestFail(String response) {
					Log.i("jie",
							"upload company fail : "
									+ response);
					updateAppState(sync_version, AppState.STATE_SYNC_RESULT_FAILE);
					postOpeation(OPREATION_FAILURE);
					
				}
			});
		}
		Log.i("pushLibrary---", "addCompanys--finished");
		
		
		
		// add exhibitions
		for (final ExhibitionData exhibitionData : addExhibitionDatas) {
			// Exhibitions get no login-user check; each success only saves the item and counts it.
			WeitianClient.getInstance().exhibition(auth_token, exhibitionData,new WeitianClient.ResultHandler() {
				public void requestFinish(JSONObject jsonObject) {
					exhibitionData.setRemoteId(
									jsonObject
											.optInt(
													"exhibition_id",
													0));
					if(exhibitionData.getImage()!=null)
					exhibitionData.getImage()
							.setRemoteURL(
									jsonObject
											.optString(
													"exhibition_img_url",
													""));
					// Same literal state 3 that updateClient assigns to exhibitions from the
					// server.
					exhibitionData
							.setState(3);
					Database.getInstance()
							.updateExhibition(
									exhibitionData);
					// update sync version
					sync_version = jsonObject.optInt(
							"sync_version",
							sync_version);
					updateAppState(sync_version, 
							AppState.STATE_SYNC_RESULT_SUCCESS);
					postOpeation(OPREATION_CONTINUE);
				}
				public void requestFail(String response) {
					Log.i("jie",
							"upload exhibition fail : "
									+ response);
					updateAppState(sync_version, AppState.STATE_SYNC_RESULT_FAILE);
					postOpeation(OPREATION_FAILURE);
				}
			});
		}
		Log.i("pushLibrary---", "addExhibitions--finished");
		
		}catch (Exception ex){
			ex.printStackTrace();
			// The failure constant is read through the app's appState instance, and the value
			// matches the AppState constant used elsewhere.
			updateAppState(sync_version, WeitianApp.getInstance().appState.STATE_SYNC_RESULT_FAILE);
			postOpeation(OPREATION_FAILURE);
		}
		}
	}
		
	/**
	 * 提交note，确保已经提交了library，得到了相关library的服务器ID
	 */
	public void commitNote() {
		// states: 1 = added, 2 = modified, 0 = deleted
		List<NoteData> addNoteDatas = Database.getInstance()
				.getNoteDatasByState(NoteData.STATE_ADD);
		// The three queries run before any request, so notes changed while requests are in flight
		// wait for the next sync.
		List<NoteData> modifyNoteDatas = Database.getInstance()
				.getNoteDatasByState(NoteData.STATE_MODIFY);
		List<NoteData> deleteNoteDatas = Database.getInstance()
				.getNoteDatasByState(NoteData.STATE_DELETE);
		Log.i("jie", "commit add note count : " + addNoteDatas.size());
		Log.i("jie", "commit modify note count : " + modifyNoteDatas.size());
		Log.i("jie", "commit delete note count : " + deleteNoteDatas.size());
		// Starts at the number of notes. Each note callback adds its resource requests before
		// calling noteRequestDone for itself, so the count cannot reach zero early. Example: 1
		// added note with 2 added resources starts at 1, the note's success raises it to 3 and
		// then lowers it to 2, and the two resource successes bring it to 1 and 0, which posts
		// SUCCESS.
		pendingNoteRequestNum = addNoteDatas.size() + modifyNoteDatas.size() + deleteNoteDatas.size();
		// add note
		for (final NoteData noteData : addNoteDatas) {
			// Notes are sent after the library items so the server ids of their linked items are
			// already stored.
			WeitianClient.getInstance().addNote(auth_token, noteData,
					new WeitianClient.ResultHandler() {
						@Override
						public void requestFinish(JSONObject jsonObject) {
							// modify note state
							noteData.setRemote_id(jsonObject.optInt("note_id", 0));
							// Clearing STATE_ADD keeps the note out of the next sync's added list.
							noteData.setState(NoteData.STATE_NORMAL);
							Database.getInstance().updateNote(noteData);
							// update sync version
							sync_version = jsonObject.optInt("sync_version",sync_version);
							updateAppState(sync_version, AppState.STATE_SYNC_RESULT_SUCCESS);
							// commit added resource datas
							List<ResourceData> addResourceDatas = Database.getInstance()
											.getNoteResourceDatasByState(noteData,ResourceData.STATE_ADD);
							// Added before the resource requests start, so their callbacks can
							// never drive the count below the note's own pending share.
							pendingNoteRequestNum += addResourceDatas.size();
							for (final ResourceData resourceData : addResourceDatas) {
								WeitianClient.getInstance()
										.addResource(
												auth_token,
												resourceData,
												new WeitianClient.ResultHandler() {
													@Override
													public void requestFinish(
															JSONObject jsonObject) {
														// modify resource set status to
														// success
														resourceData
																.setRemoteId(jsonObject
																		.optInt("resource_id",
																				0));
														resourceData
																.setState(ResourceData.STATE_NORMAL);
														Database.getInstance()
																.updateResource(
																		resourceData);
														// update sync version
														sync_version = jsonObject.optInt(
														"sync_version", sync_version);
														updateAppState(sync_version, 
																AppState.STATE_SYNC_RESULT_SUCCESS);
														// Each resource success lowers the shared counter;
														// the note's own share is lowered separately below.
														noteRequestDone();
													}

													@Override
													public void requestFail(
															String response) {
														updateAppState(sync_version, AppState.STATE_SYNC_RESULT_FAILE);
														// A failure does not lower the counter, so SUCCESS
														// is never posted for this run; only the failure
														// message reaches the handler.
														postOpeation(OPREATION_FAILURE);
													}
												});
							}
							// Counts the note itself, after its resource requests have been added
							// to the total.
							noteRequestDone();
						}


						@Override
						public void requestFail(String response) {
							updateAppState(sync_version, AppState.STATE_SYNC_RESULT_FAILE);
							postOpeation(OPREATION_FAILURE);
						}
					});
		}

		// modify note
		for (final NoteData noteData : modifyNoteDatas) {
			// Passes the sync_version current when the loop runs, before any of these responses
			// update it.
			WeitianClient.getInstance().modifyNote(auth_token, noteData,
					sync_version, new WeitianClient.ResultHandler() {
						@Override
						public void requestFinish(JSONObject jsonObject) {
							// modify note state and update sync version
							noteData.setState(NoteData.STATE_NORMAL);
							Database.getInstance().updateNote(noteData);
							sync_version = jsonObject.optInt("sync_version",sync_version);
							updateAppState(sync_version, AppState.STATE_SYNC_RESULT_SUCCESS);
							// commit added resource field
							List<ResourceData> addResourceDatas = Database.getInstance().getNoteResourceDatasByState(noteData,ResourceData.STATE_ADD);
							// Added before the delete requests below are counted, keeping the
							// total ahead of any decrement.
							pendingNoteRequestNum += addResourceDatas.size();
							for (final ResourceData resourceData : addResourceDatas) {
								WeitianClient.getInstance()
										.addResource(
												auth_token,
												resourceData,
												new WeitianClient.ResultHandler() {
													@Override
													public void requestFinish(
															JSONObject jsonObject) {
														// modify resource set
														// status to success
														resourceData
																.setRemoteId(jsonObject
																		.optInt("resource_id",
																				0));
														resourceData
																.setState(ResourceData.STATE_NORMAL);
														Database.getInstance()
																.updateResource(
																		resourceData);
														// update sync version
														sync_version = jsonObject
																.optInt("sync_version",sync_version);
														updateAppState(sync_version, 
							AppState.STATE_SYNC_RESULT_SUCCESS);
														noteRequestDone();
													}

													@Override
													public void requestFail(
															String response) {
														updateAppState(sync_version, 
																AppState.STATE_SYNC_RESULT_FAILE);
														postOpeation(OPREATION_FAILURE);
													}
												});
							}

							// commit deleted resource field
							List<ResourceData> deleteResourceDatas = Database.getInstance().getNoteResourceDatasByState(noteData,	ResourceData.STATE_DELETE);
							// Delete requests join the same counter as the added resources of this
							// note.
							pendingNoteRequestNum += deleteResourceDatas.size();
							for (final ResourceData resourceData : deleteResourceDatas) {
								// Uses sync_version as it stands after this note's own response
								// updated it.
								WeitianClient.getInstance()
										.deleteResource(
												auth_token,
												resourceData,
												sync_version,
												new WeitianClient.ResultHandler() {
													@Override
													public void requestFinish(
															JSONObject jsonObject) {
														// The local file and row are removed only after the
														// server confirms the deletion.
														resourceData
																.deleteLocalFile();
														Database.getInstance()
																.deleteResource(
																		resourceData);
														sync_version = jsonObject
																.optInt("sync_version",sync_version);
														updateAppState(sync_version, 
																AppState.STATE_SYNC_RESULT_SUCCESS);
														noteRequestDone();
													}

													@Override
													public void requestFail(
															String response) {
														updateAppState(sync_version, 
																AppState.STATE_SYNC_RESULT_FAILE);
														postOpeation(OPREATION_FAILURE);
													}
												});
							}
							// Counts the modified note itself after both its add and delete
							// resource requests have been counted.
							noteRequestDone();
						}

						@Override
						public void requestFail(String response) {
							updateAppState(sync_version, AppState.STATE_SYNC_RESULT_FAILE);
							postOpeation(OPREATION_FAILURE);
						}
					});
		}

		// delete note
		for (final NoteData noteData : deleteNoteDatas) {
			// The note's own local cleanup happens only after the server confirms the delete.
			WeitianClient
					.getInstance()
					.deleteNote(auth_token, noteData, sync_version,
							new WeitianClient.ResultHandler() {
								@Override
								public void requestFinish(JSONObject jsonObject) {
									// update sync version
									sync_version = jsonObject.optInt("sync_version", sync_version);
									updateAppState(sync_version, AppState.STATE_SYNC_RESULT_SUCCESS);
									// delete local data
									List<ResourceData> addResourceDatas = Database.getInstance().getNoteResourceDatasByState(noteData, ResourceData.STATE_ADD);
									for (ResourceData resourceData : addResourceDatas) {
										resourceData.deleteLocalFile();
										Database.getInstance().deleteResource(
												resourceData);
									}
									// The remaining resources are read before the note row is
									// removed, then each one is sent as a delete request.
									List<ResourceData> leaveResourceDatas = Database
											.getInstance().getNoteResourceDatas(
													noteData);
									Database.getInstance().deleteLocalNote(
											noteData);
									// Added before the delete requests start, for the same
									// counting reason as in the add branch.
									pendingNoteRequestNum += leaveResourceDatas.size();
									// commit delete request
									for (final ResourceData resourceData : leaveResourceDatas) {
										WeitianClient
												.getInstance()
												.deleteResource(
														auth_token,
														resourceData,
														sync_version,
														new WeitianClient.ResultHandler() {
															@Override
															public void requestFinish(
																	JSONObject jsonObject) {
																resourceData
																		.deleteLocalFile();
																Database.getInstance()
																		.deleteResource(
																				resourceData);
																sync_version = jsonObject
																		.optInt("sync_version",
																				sync_version);

																updateAppState(
																		sync_version,
																		AppState.STATE_SYNC_RESULT_SUCCESS);
																noteRequestDone();
															}

															@Override
															public void requestFail(
																	String response) {
																updateAppState(
																		sync_version,
																		AppState.STATE_SYNC_RESULT_FAILE);
																postOpeation(OPREATION_FAILURE);
															}
														});
									}
									// Counts the deleted note itself.
									noteRequestDone();
								}
								
								@Override
								public void requestFail(String response) {
									updateAppState(sync_version,
											AppState.STATE_SYNC_RESULT_FAILE);
									postOpeation(OPREATION_FAILURE);
								}
							});
		}
		 // With notes to send, the last of their requests to succeed posts it; see noteRequestDone.
		 if (addNoteDatas.isEmpty() && modifyNoteDatas.isEmpty() && deleteNoteDatas.isEmpty())
			 postOpeation(OPREATION_SUCCESS);
	}

	/** Counts one succeeded request of commitNote; the last one shows the sync as complete. */
	private void noteRequestDone() {
		// Pre-decrement: the request that brings the count to exactly zero posts SUCCESS. After
		// any failure the count stays above zero, and the next commitNote resets it.
		if (--pendingNoteRequestNum == 0)
			postOpeation(OPREATION_SUCCESS);
	}

	
	
	/**
	 * 处理服务器返回的同步数据
	 * @param jsonObject
	 */
	public void updateClient(final JSONObject jsonObject) {
		// Set here as well as in notify, so postOpeation will go on to commitNote after the
		// library upload.
		isSyncing = true;
		// Any missing array key below raises JSONException and leads to the catch, which marks the
		// sync failed without running commitLibary.
		try {
			Object userJSONObject = jsonObject.get("user");
			JSONArray notesJSONArray = jsonObject.getJSONArray("notes");
			JSONArray productsJSONArray = jsonObject.getJSONArray("products");
			JSONArray contactsJSONArray = jsonObject.getJSONArray("contacts");
			JSONArray companysJSONArray = jsonObject.getJSONArray("companies");
			JSONArray exhibitionsJSONArray = jsonObject
					.getJSONArray("exhibitions");
			JSONArray resourcesJSONArray = jsonObject
					.getJSONArray("resources");

			// Hold the parsed items, with local id 0, so notes later in this payload can reference
			// them before the database is consulted.
			List<ProductData> productDatas = new ArrayList<ProductData>();
			List<ContactData> contactDatas = new ArrayList<ContactData>();
			List<CompanyData> companyDatas = new ArrayList<CompanyData>();
			List<ExhibitionData> exhibitionDatas = new ArrayList<ExhibitionData>();
			List<ResourceData> resourceDatas = new ArrayList<ResourceData>();
			List<NoteData> noteDatas = new ArrayList<NoteData>();
			// 转换 product
			for (int i = 0; i < productsJSONArray.length(); ++i) {
				JSONObject productJSONObject = productsJSONArray
						.getJSONObject(i);
				// An empty image URL leaves the item with a null image; otherwise a local filename
				// is generated and the download starts while the item is built.
				ImageData image = new ImageData();
				String fileUrl = productJSONObject.optString("product_imgs",
						"");
				image.setRemoteURL(fileUrl);
				if (!fileUrl.equals("")) {
					image.generateLocalFilename();
					Log.i("jie", String.format(
							"download product image : %s, %s",
							image.getRemoteURL(), image.getLocalPath()));
					final ImageData downloadImage = image;
					// The download listener only logs, so the item is stored whether or not its
					// file arrives.
					WeitianClient
							.getInstance()
							.downloadFile(
									image.getRemoteURL(),
									image.getLocalPath(),
									new HttpAsyncDownloadFileOperation.DownloadEventListener() {
										@Override
										public void downloadFinish() {
											Log.i("jie", "download finish : "
													+ downloadImage
															.getRemoteURL());
										}

										@Override
										public void downloadFail() {
											Log.i("jie", "download fail : "
													+ downloadImage
															.getRemoteURL());
										}
									});
				} else {
					image = null;
				}
				// Local id 0, with the server's product_id as remote id and STATE_NORMAL so it is
				// not uploaded back.
				ProductData product = new ProductData(
						0,
						productJSONObject.optString("product_name", ""),
						productJSONObject.optLong("product_created", 0),
						productJSONObject.optString("product_desc", ""),
						productJSONObject.optString("product_item_num", ""),
						image, productJSONObject.optInt("product_id", 0),
						ProductData.STATE_NORMAL);
				productDatas.add(product);
			}
			// 联系人contact
			for (int i = 0; i < contactsJSONArray.length(); ++i) {
				JSONObject contactJSONObject = contactsJSONArray
						.getJSONObject(i);
				ImageData image = new ImageData();
				String fileUrl = contactJSONObject.optString(
						"contact_icon", "");
				image.setRemoteURL(fileUrl);
				if (!fileUrl.equals("")) {
					image.generateLocalFilename();
					Log.i("jie", String.format(
							"download contact image : %s, %s",
							image.getRemoteURL(), image.getLocalPath()));
					final ImageData downloadImage = image;
					WeitianClient
							.getInstance()
							.downloadFile(
									image.getRemoteURL(),
									image.getLocalPath(),
									new HttpAsyncDownloadFileOperation.DownloadEventListener() {
										@Override
										public void downloadFinish() {
											Log.i("jie", "download finish : "
													+ downloadImage
															.getRemoteURL());
										}

										@Override
										public void downloadFail() {
											Log.i("jie", "download fail : "
													+ downloadImage
															.getRemoteURL());
										}
									});
				} else {
					image = null;
				}
				ContactData contactData = new ContactData(
						0,
						contactJSONObject.optString("contact_name", ""),
						contactJSONObject.optString("contact_email", ""),
						contactJSONObject.optString("contact_phone", ""),
						contactJSONObject.optString("contact_position", ""),
						contactJSONObject.optString("contact_company", ""),
						contactJSONObject.optLong("contact_created", 0),
						image, contactJSONObject.optInt("contact_id", 0),
						ContactData.STATE_NORMAL);
				contactDatas.add(contactData);
			}
			// companys
			for (int i = 0; i < companysJSONArray.length(); ++i) {
				final JSONObject companyJSONObject = companysJSONArray
						.getJSONObject(i);
				ImageData image = new ImageData();
				// optString with no default returns an empty string for a missing key, so the
				// empty-URL check below still holds.
				String fileUrl = companyJSONObject
						.optString("company_imgs");
				image.setRemoteURL(fileUrl);
				if (!fileUrl.equals("")) {
					image.generateLocalFilename();
					Log.i("jie", String.format(
							"download company image : %s, %s",
							image.getRemoteURL(), image.getLocalPath()));
					final ImageData downloadImage = image;
					WeitianClient
							.getInstance()
							.downloadFile(
									image.getRemoteURL(),
									image.getLocalPath(),
									new HttpAsyncDownloadFileOperation.DownloadEventListener() {
										@Override
										public void downloadFinish() {
											Log.i("jie", "download finish : "
													+ downloadImage
															.getRemoteURL());
										}

										@Override
										public void downloadFail() {
											Log.i("jie", "download fail : "
													+ downloadImage
															.getRemoteURL());
										}
									});
				} else {
					image = null;
				}
				// The company description comes from the plain "desc" key, not a company-prefixed
				// one.
				CompanyData company = new CompanyData(
						0,
						companyJSONObject.optString("company_name", ""),
						companyJSONObject.optString(
								"company_business_scope", ""),
						companyJSONObject.optLong("company_created",
								0), image, companyJSONObject.optInt(
								"company_id", 0),
						3, companyJSONObject
								.optString("desc", ""));
				companyDatas.add(company);
			}
			// exhibition
			for (int i = 0; i < exhibitionsJSONArray.length(); ++i) {
				JSONObject exhibitionJSONObject = exhibitionsJSONArray
						.getJSONObject(i);
				ImageData image = new ImageData();
				String fileUrl = exhibitionJSONObject.optString(
						"exhibition_img", "");
				image.setRemoteURL(fileUrl);
				if (!fileUrl.equals("")) {
					image.generateLocalFilename();
					// Exhibition images use HttpDownloader instead of the listener-based download
					// used for the other types.
					HttpDownloader.getInstance().downFile(
							image.getRemoteURL(), image.getLocalPath());
				} else {
					image = null;
				}
				ExhibitionData exhibition = new ExhibitionData(
						0,
						exhibitionJSONObject.optString(
								"exhibition_name", ""),
						exhibitionJSONObject.optLong(
								"exhibition_created", 0),
						image,
						exhibitionJSONObject.optInt("exhibition_id", 0),
						3);
				exhibitionDatas.add(exhibition);
			}

			// resource
			for (int i = 0; i < resourcesJSONArray.length(); ++i) {
				JSONObject resourceJSONObject = resourcesJSONArray.getJSONObject(i);
				int resourceType;
				// Example of the checks below: mime "audio/mp4" with name "clip.mp4" matches
				// neither "image" nor "video/quicktime" and has no "m4a", but contains "mp4", so
				// it becomes video. Anything matching none of the checks defaults to image.
				String resource_mime = resourceJSONObject.optString("resource_mime", "");

				// resource types: 0 = audio, 1 = photo, 2 = video
				if (resource_mime.indexOf("image") > -1) {
					resourceType = ResourceData.TYPE_IMAGE;
				} else if (resource_mime.indexOf("video/quicktime") > -1){
					resourceType = ResourceData.TYPE_VIDEO;
				} else if(resourceJSONObject.optString("resource_name").indexOf("m4a")>-1){
					resourceType = ResourceData.TYPE_AUDIO;
				}else if(resourceJSONObject.optString("resource_name").indexOf("mp4")>-1){
					resourceType = ResourceData.TYPE_VIDEO;
				} else {
					resourceType = ResourceData.TYPE_IMAGE;
				}
				NoteData noteData = new NoteData();
				noteData.setRemote_id(resourceJSONObject.optInt("note_id"));
				int resourceKeyId = resourceJSONObject.optInt("resource_id", 0);
				// getString throws when "resource_extra" is absent, which fails the whole sync.
				String resource_extra = resourceJSONObject.getString("resource_extra");
				String extra = "";
				if(!resource_extra.equals("")){
					// The extra string must itself be JSON; its inner "resource_extra" number
					// becomes the duration, so {"resource_extra":12} turns into {"Duration":12}. A
					// non-JSON string throws JSONException.
					JSONObject extraJSONObject = new JSONObject(resource_extra);
					int m4aTime = extraJSONObject.optInt("resource_extra",0);
					extra = "{\"Duration\":"+m4aTime+"}";
				}else{
					extra = "{\"Duration\":0}";
				}
				
				ResourceData resource = new ResourceData(
						0,
						resourceJSONObject.optLong("resource_created"),
						resourceType,
						"",
						"",
						noteData,
						resourceJSONObject.optInt("resource_id", 0),
						ResourceData.STATE_NORMAL, 
						extra);

				// Resources with remote id 0 get no URL and no download.
				if (resourceKeyId != 0) {
					// The server base comes from the "weitian.server" system property, with a
					// built-in fallback, and the auth token travels as a query parameter.
					resource.setRemoteURL(System.getProperty("weitian.server", "https://api.notes.example") + "/resource/" + resourceKeyId + "?auth_token="+auth_token);
					resource.generateLocalFilename();
					HttpDownloader.getInstance()
							.downFile(resource.getRemoteURL(),resource.getLocalPath());
				}

				// resource_status 0 表示服务器已删除
				Integer resource_status = resourceJSONObject.optInt("resource_status");

				// optInt returns 0 when "resource_status" is missing, so such resources also take
				// the delete path.
				if(resource_status==0){
					ResourceData oldResourceData = Database.getInstance().getResourceByRemoteId(resource.getRemoteId());
					if(oldResourceData!=null)
						Database.getInstance().deleteResource(oldResourceData);
				}else{
					// Only resources still live on the server are offered to the notes below.
					resourceDatas.add(resource);
				}
			}
			


			// 转换 note
			for (int i = 0; i < notesJSONArray.length(); ++i) {
				JSONObject noteJSONObject = notesJSONArray.getJSONObject(i);
				ProductData product = null;
				ContactData contact = null;
				CompanyData company = null;
				ExhibitionData exhibition = null;
				// library item types: 0 = product, 1 = company, 2 = contact, 3 = exhibition, 4 = none
				int libraryItemType = NoteData.TYPE_PRODUCT;
				Object libraryItem = null;
				ArrayList<ResourceData> resources = new ArrayList<ResourceData>();
				String note_type = noteJSONObject
						.getString("note_type");
				// Remote id of the note's main library item, looked up first in this payload and
				// then in the database.
				int coo_id = noteJSONObject.optInt("coo_id",0);
				int note_remoteId = noteJSONObject.optInt("note_id",0);
				int noteState = noteJSONObject.optInt("note_status",0);
				String note_biaoqian = noteJSONObject.optString("note_biaoqian","");
				if (note_type.equals("product")) {
					libraryItemType = NoteData.TYPE_PRODUCT;
					Log.i("buga", "find product for note : (coo_id) " + coo_id);
					// The loop has no break, so with duplicate remote ids the last match wins; the
					// database lookup runs only when the payload has none.
					for (final ProductData p_data : productDatas) {
						Log.i("buga", "receive product remote_id : " + p_data.getRemoteId());
						if (p_data.getRemoteId() == coo_id) {
							product = p_data;
						}
					}
					if (product == null) {
						product = Database.getInstance().getProductDataByRemoteId(coo_id);
					}
					libraryItem = product;
				} else if (note_type.equals("company")) {
					libraryItemType = NoteData.TYPE_COMPANY;
					for (CompanyData c_data : companyDatas) {
						if (c_data.getRemoteId() == coo_id) {
							company = c_data;
						}
					}
					if (company == null) {
						company = Database.getInstance().getCompanyDataByRemoteId(coo_id);
					}
					libraryItem = company;
				} else if (note_type.equals("contact")) {
					libraryItemType = NoteData.TYPE_CONTACT;
					for (ContactData co_data : contactDatas) {
						if (co_data.getRemoteId() == coo_id) {
							contact = co_data;
						}
					}
					if (contact == null) {
						contact = Database.getInstance().getContactDataByRemoteId(coo_id);
					}
					libraryItem = contact;
				} else if (note_type.equals("exhibition")) {
					// Exhibition notes are typed TYPE_SIGNIN.
					libraryItemType = NoteData.TYPE_SIGNIN;
					for (ExhibitionData e_data : exhibitionDatas) {
						if (e_data.getRemoteId() == coo_id) {
							exhibition = e_data;
						}
					}
					if (exhibition == null) {
						exhibition = Database.getInstance().getExhibitionDataByRemoteId(coo_id);
					}
					libraryItem = exhibition;
				}else if(note_type.equals("none")){
					// A "none" note keeps libraryItem null.
					libraryItemType = NoteData.TYPE_NONE;
				}
					
				// Attaches every live resource whose placeholder note has this note's remote id.
				for (ResourceData r_data : resourceDatas) {
					if (note_remoteId == r_data.getNote().getRemoteId()) {
						resources.add(r_data);
					}
				}


				ArrayList<LibraryItemInterface> productList = new ArrayList<LibraryItemInterface>();
				ArrayList<LibraryItemInterface> companyList = new ArrayList<LibraryItemInterface>();
				ArrayList<LibraryItemInterface> contactList = new ArrayList<LibraryItemInterface>();
				ArrayList<LibraryItemInterface> exhibitionList = new ArrayList<LibraryItemInterface>();
				  
				// "relations" and its four arrays are required; a missing key fails the whole
				// sync.
				JSONObject relationJSONObject = noteJSONObject.getJSONObject("relations");
				JSONArray productsIDArray = relationJSONObject.getJSONArray("product");
				JSONArray contactsIDArray = relationJSONObject.getJSONArray("contact");
				JSONArray companysIDArray = relationJSONObject.getJSONArray("company");
				JSONArray exhibitionsIDArray = relationJSONObject.getJSONArray("exhibition");
				
				
				for (int j = 0; j < productsIDArray.length(); ++j) {
					int id = productsIDArray.getInt(j);
					ProductData p_data = null;
					for (ProductData data : productDatas) {
						if (id == data.getRemoteId()) {
							p_data = data;
						}
					}
					if (p_data == null) {
						p_data = Database.getInstance().getProductDataByRemoteId(id);
					}
					// The entry may be null when neither the payload nor the database has that id.
					productList.add(p_data);
				}
				for (int j = 0; j < contactsIDArray.length(); ++j) {
					int id = contactsIDArray.getInt(j);
					ContactData c_data = null;
					for (ContactData data : contactDatas) {
						if (id == data.getRemoteId()) {
							c_data = data;
						}
					}
					if (c_data == null) {
						c_data = Database.getInstance()
								.getContactDataByRemoteId(id);
					}   
					contactList.add(c_data);
				}
				for (int j = 0; j < companysIDArray.length(); ++j) {
					int id = companysIDArray.getInt(j);
					CompanyData c_data = null;
					for (CompanyData data : companyDatas) {
						if (id == data.getRemoteId()) {
							c_data = data;
						}
					}
					if (c_data == null) {
						c_data = Database.getInstance()
								.getCompanyDataByRemoteId(id);
					}  
					companyList.add(c_data);
				}
				for (int j = 0; j < exhibitionsIDArray.length(); ++j) {
					int id = exhibitionsIDArray.getInt(j);
					ExhibitionData e_data = null;
					for (ExhibitionData data : exhibitionDatas) {
						if (id == data.getRemoteId()) {
							e_data = data;
						}
					}
					if (e_data == null) {
						e_data = Database.getInstance()
								.getExhibitionDataByRemoteId(id);
					}
					exhibitionList.add(e_data);
				}
				// Local id 0 and STATE_NORMAL, so the note received from the server is not sent
				// back as a local change.
				NoteData note = new NoteData(
						0,
						libraryItemType,
						noteJSONObject.optLong("note_created", 0),
						noteJSONObject.optString("note_name", ""),
						noteJSONObject.optString("note_structured", ""),
						noteJSONObject.optString("note_label", ""),
						noteJSONObject.optString("note_from", ""),
						noteJSONObject.optString("note_to", ""),
						noteJSONObject.optInt("note_rank", 0),
						noteJSONObject.optString("note_remark", ""),
						product,
						company,
						contact,
						exhibition,
						noteJSONObject.optInt("note_id", 0),
						NoteData.STATE_NORMAL,
						noteJSONObject.optLong("note_modified", 0),
						noteJSONObject.optInt("note_send_count"),
						noteJSONObject.optInt("send_status", 0),
						noteJSONObject.optString("share_key", ""),
						noteJSONObject.optInt("transfer_type", 0),
						note_biaoqian
						);
				// The existing local row, found by remote id, decides between add, update and
				// delete below.
				NoteData existingNote = Database.getInstance().getNoteDataByRemoteId(note.getRemoteId());
				// optInt defaults to 0, so a note without "note_status" is treated as deleted on
				// the server.
				if(noteState ==0){
					Log.i("buga", "sync note delete note type : "+libraryItemType);
					if(existingNote!=null)
						Database.getInstance().deleteLocalNote(existingNote);
				}else{
					if(existingNote==null){
						Log.i("buga", "sync note add note type : "+libraryItemType);
						Database.getInstance().addLibraryItemNote(
								note,
								libraryItem,
								libraryItemType, 
								resources, 
								productList, 
								companyList, 
								contactList);
					}else{
						Log.i("buga", "sync note modify note type : "+libraryItemType);
						Log.i("buga", "do modify!!!!");
						// Copies the local id so the update targets the existing row instead of
						// creating a new one.
						note.setId(existingNote.getId());
						Database.getInstance().updateRemoteLibraryItemNote(
								note,
								libraryItem,
								resources, 
								productList, 
								companyList, 
								contactList);
					}	
				}
				noteDatas.add(note);
			}

			// 在服务器里的用户这个数据
			if (userJSONObject instanceof JSONObject) {
				JSONObject userActive = (JSONObject) userJSONObject;
				// check user modify info
				LoginUserData currentLoginUser = getCurrentLoginUser();
				// A missing or unparsable date prints the error and leaves modifyTime at 0.
				String modifyDateString = userActive.optString(
						"user_modified", "");
				long modifyTime = 0;
				try {
					@SuppressWarnings("deprecation")
					Date modifyDate = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss")
							.parse(modifyDateString);
					// Stored in seconds; commitLibary later sends it as a string with modifyUser.
					modifyTime = modifyDate.getTime() / 1000;
				} catch (ParseException e) {
					e.printStackTrace();
				}
				currentLoginUser.setModifyTime(modifyTime);
				// update user info
				int contact_id = userActive.optInt("contact_id", 0);
				ContactData originContact = null;
				// Each payload contact matching the user's contact_id is inserted into the
				// database; there is no break, so the last match is kept.
				for (ContactData c_data : contactDatas) {
					if (contact_id == c_data.getRemoteId()) {
						originContact = c_data;
						Database.getInstance().addContact(originContact);
					}
				}
				// Falls back to a stored contact, which may be null when the id is 0 or unknown.
				if (originContact == null) {
					originContact = Database.getInstance()
							.getContactDataByRemoteId(contact_id);
				}
				int company_id = userActive.optInt("company_id", 0);
				CompanyData companyData = null;
				for (CompanyData c_data : companyDatas) {
					if (company_id == c_data.getRemoteId()) {
						companyData = c_data;
						Database.getInstance().addCompany(companyData);
					}
				}
				if (companyData == null) {
					companyData = Database.getInstance()
							.getCompanyDataByRemoteId(company_id);
				}
				
				currentLoginUser.setContact(originContact);
				currentLoginUser.setCompany(companyData);
				// Saves the new modify time together with the relinked contact and company.
				Database.getInstance().updateLoginUser(currentLoginUser);
			}
			
			// 更新本地的副版本号
			sync_version = jsonObject.optInt("sync_version", sync_version);
			updateAppState(sync_version, AppState.STATE_SYNC_RESULT_SUCCESS);
			// The upload phase starts only after the whole payload has been applied.
			commitLibary();
		} catch (JSONException e) {
			e.printStackTrace();
			// The toast shows the raw exception message and needs an Activity context.
			ShowToast.show((Activity) context, e.getMessage());
			updateAppState(sync_version, AppState.STATE_SYNC_RESULT_FAILE);
			// Cleared directly rather than through notify, so no failure notification appears and
			// the in-progress one is not cancelled.
			isSyncing = false;
			postOpeation(OPREATION_FAILURE);
		}
	}

	/**
	 * 判断是同步
	 */
	public boolean isSyncing() {
		// True from the start of a sync until a result notification or a parse failure clears it.
		return isSyncing;
	}

}
