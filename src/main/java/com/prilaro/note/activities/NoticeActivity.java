/*
 * Shows a paged list of notices kept in the local Database and refreshed from the WeitianClient
 * service, and marks notices as read one at a time or all at once. onCreate wires the views, then
 * initData shows the stored notices with state 1 and starts syncNotice. Network callbacks do not
 * touch views; they post what-codes to mainHandler, which updates the page counter, the loading
 * flag, dialogs and the adapter. REFRESH_MORE picks between a reload of page 1, which replaces
 * list and clears the database, and an append of the next page.
 */
package com.prilaro.note.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaro.note.HTTP.Weitian.WeitianClient;
import com.prilaro.note.R;
import com.prilaro.note.Utilities.ShowToast;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.adapters.NoticeAdapter;
import com.prilaro.note.browser.BrowserActivity;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.LoginUserData;
import com.prilaro.note.db.NoticeData;
import com.prilaro.note.views.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends Activity implements AdapterView.OnItemClickListener {
	
	/**
	 * What-codes that network callbacks send to mainHandler, so that result handling happens in
	 * handleMessage.
	 */
	private static final int RECIVE_FAIL = 1;
	private static final int RECIVE_SUCCESS = 2;
	private static final int MARK_READ_FAIL = 3;
	private static final int MARK_ALL_READ_SUCCESS = 4;
	private static final int MARK_ONE_READ_SUCCESS = 5;
	private PullToRefreshListView listView;
	private NoticeAdapter adapter;
	/**
	 * Notices shown by the adapter: replaced on a reload, appended to on load-more, and indexed by
	 * item clicks.
	 */
	private List<NoticeData> list = new ArrayList<NoticeData>();
	private ImageButton backBtn;
	private ImageButton doneBtn;
	private TextView title;
	private ProgressDialog mProgressDialog;
	/**
	 * Together with CURRENT_PAGE this decides whether load-more may fetch; e.g. with page 2 and
	 * size 10, at least 20 rows are needed, and the request is then for page 3.
	 */
	private int PAGE_SIZE = 10;
	private int CURRENT_PAGE = 1;
	/**
	 * True for a pull-to-refresh reload of page 1, false for loading the next page; read again
	 * when the response arrives.
	 */
	private boolean REFRESH_MORE = true;
	/**
	 * Set by the refresh and load-more listeners before a sync and cleared by mainHandler on
	 * success or failure; while it is set, the listeners start no further sync.
	 */
	private boolean loading;
	/**
	 * Footer shown while the next page loads; it is added at most once and removed when the load
	 * ends.
	 */
	private View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice);
		// Views and the adapter must exist before initData fills the list and syncs it.
		initFrom();
		initData();
	}

	public void initFrom() {
		
		backBtn = (ImageButton) findViewById(R.id.back);
		doneBtn = (ImageButton) findViewById(R.id.done);
		listView = (PullToRefreshListView) findViewById(R.id.lv_pull_to_refresh);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.msg_count));
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		doneBtn.setImageResource(R.drawable.select_all);
		doneBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(NoticeActivity.this);
				builder.setTitle("随行笔记");
				builder.setNegativeButton("取消",null);
				builder.setPositiveButton("标记所有消息为已读", new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (getCurrentLoginUser() != null) {
							// Non-cancelable progress dialog; mainHandler closes it on
							// MARK_ALL_READ_SUCCESS or MARK_READ_FAIL, and setMessageReaded closes
							// it at once when offline.
							mProgressDialog = ProgressDialog.show(NoticeActivity.this,"","",true,false,null);
							// Joins every id in list into one string, e.g. ids 3, 7 and 9 become
							// "3,7,9"; nothing is sent when no user is logged in.
							StringBuilder sb = new StringBuilder();
							for(int i=0;i<list.size();i++){
								sb.append(list.get(i).getId());
								if(i < list.size()-1){
									sb.append(",");
								}
							}
							
							setMessageReaded(sb.toString(),false);
						}
					}
				});
				
				builder.show();
			}
		});

		footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pull_to_refresh_footer, null, false);
		this.listView = (PullToRefreshListView) findViewById(R.id.lv_pull_to_refresh);
		this.listView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-to-refresh always reloads from page 1, unless a load is already
						// running.
						if (!loading) {
							loading = true;
							REFRESH_MORE = true;
							syncNotice();
						}
					}
				});

		this.listView
				.setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						// Fetches more only when the loaded pages look full; a short last page
						// means there is nothing more to load.
						if (listView.getCount() >= CURRENT_PAGE * PAGE_SIZE
								&& !loading) {
							loading = true;
							// This guard keeps the footer from being added twice.
							if (listView.getFooterViewsCount() == 0) {
								listView.addFooterView(footerView, null, false);
							}
							REFRESH_MORE = false;
							syncNotice();
						}
					}
				});

		this.listView.setOnItemClickListener(this);
		adapter = new NoticeAdapter(this, list);
		listView.setAdapter(adapter);
	}

	private void initData() {
		Database db = Database.getInstance();
		// Shows the stored notices with state 1 at once, before the network sync finishes.
		list = db.getNoticeByState(1);
		if (list.size() > 0) {
			adapter.setNoticeList(list);
			adapter.notifyDataSetChanged();
		}

		syncNotice();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Requests one page of notices: page 1 when REFRESH_MORE is set, else CURRENT_PAGE + 1. Parsed
	 * notices are saved to the database and added to list, and the outcome is sent to mainHandler.
	 */
	private void syncNotice() {
		// Offline, a toast is shown and the load ends as failed.
		if (!WeitianApp.getInstance().checkNetState()
				&& !WeitianApp.getInstance().checkWifiState()) {
			ShowToast.show(this, "no network connection");
			mainHandler.sendEmptyMessage(RECIVE_FAIL);
		} else {
			// Uses an empty token when no user is logged in; otherwise it uses the token kept in
			// preferences.
			String auth_token = "";
			LoginUserData user = getCurrentLoginUser();
			if (user == null) {
				auth_token = "";
			} else {
				SharedPreferences shared = getSharedPreferences(
						"application_appstate", MODE_APPEND);

				auth_token = shared.getString(
						"current_user_auth_token",
						"");
			}
			WeitianClient.getInstance().reciveNotice("nABW0HHf",auth_token, 0,
					REFRESH_MORE ? 1 : CURRENT_PAGE + 1, PAGE_SIZE,
					new WeitianClient.ResultHandler() {

						@Override
						public void requestFinish(JSONObject json) {							
							Log.v("notice", json.toString());
							
							try {
								JSONArray array = json.getJSONArray("info");
								// An empty info array changes neither list nor the database, but
								// success is still reported.
								if (array.length() > 0) {
									Database db = Database.getInstance();
									// A reload clears the database and starts a new list before
									// page 1 is stored.
									if (REFRESH_MORE) {
										list = new ArrayList<NoticeData>();
										db.deleteAll();
									}

									for (int i = 0; i < array.length(); i++) {
										// A notice with a missing or wrongly typed field is
										// skipped; the remaining notices are still stored.
										try {
											JSONObject obj = array
													.getJSONObject(i);
											NoticeData data = new NoticeData();

											data.setId(obj.getInt("id"));
											
											data.setFrom_id(0);											
											data.setFrom_head_pic(
													obj.getString("from_head_pic")
													);
											
											data.setFrom_name(obj.getString("from_name"));
											
											data.setTo_id(0);
											data.setTitle(obj.getString("title"));
											data.setContent(obj.getString("message"));
											data.setCreate_time(obj.getString("info_time"));
											data.setMess_time(obj.getLong("mess_time"));
											// sertime and version come from the response root, so
											// every notice in a page gets the same values.
											data.setSertime(json.getLong("sertime"));
											data.setApp_id(0);
											data.setType(obj.getInt("type"));
											data.setStatus(obj.getInt("status"));
											
											
											
											data.setVersion(json.getString("version"));
											
											data.setNotes(obj.getString("notes"));
											data.setNote_link(obj.getString("notes_link"));
											data.setState(1);
											
											// imgs holds a URL-encoded JSON array whose entries
											// are joined with commas, e.g. ["a.jpg","b.jpg"]
											// becomes "a.jpg,b.jpg"; an empty string leaves imgs
											// unset, and a value that is not a JSON array throws
											// and skips the notice.
											String imgs = obj.getString("imgs");
											
											try {
												imgs = URLDecoder.decode(imgs , "utf-8");
												if (imgs != null && !imgs.equals("")) {
													JSONArray picarr = new JSONArray(imgs);
													if (picarr.length() > 0) {
														StringBuilder sb = new StringBuilder();
														for (int j = 0; j < picarr.length(); j++) {
															sb.append(picarr.get(j).toString());
															if (j != picarr.length() - 1) {
																sb.append(",");
															}
														}
														
														data.setImgs(sb.toString());
													}
												}
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
											
											// A matching stored row is updated instead of a new
											// row being added.
											List<NoticeData> duplicates = db
													.getNotice(data);
											if (duplicates.size() > 0) {
												db.updateNotice(data);
											} else {
												db.addNotice(data);
											}
											list.add(data);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
								
								// Reached only when "info" exists; a response without it ends
								// the load as failed.
								mainHandler.sendEmptyMessage(RECIVE_SUCCESS);
							} catch (JSONException e1) {
								e1.printStackTrace();
								mainHandler.sendEmptyMessage(RECIVE_FAIL);
							}

							

						}

						@Override
						public void requestFail(String result) {
							mainHandler.sendEmptyMessage(RECIVE_FAIL);
						}

					});
		}
	}
	
	/**
	 * Tells the server that the given ids are read. When single is true, ids is one number that is
	 * parsed back for MARK_ONE_READ_SUCCESS; otherwise ids is a comma list and success marks
	 * everything. Offline, it only shows a toast and closes the progress dialog.
	 */
	private void setMessageReaded(final String ids,final boolean single){
		
		if (!WeitianApp.getInstance().checkNetState()
				&& !WeitianApp.getInstance().checkWifiState()) {
			
			ShowToast.show(this, "no network connection");
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
		} else {
			String auth_token = "";
			LoginUserData user = getCurrentLoginUser();
			if (user == null) {
				auth_token = "";
			} else {
				SharedPreferences shared = getSharedPreferences(
						"application_appstate", MODE_APPEND);

				auth_token = shared.getString(
						"current_user_auth_token",
						"");
			}
			
			WeitianClient.getInstance().setMessageReaded(auth_token, ids,new WeitianClient.ResultHandler() {
				
				@Override
				public void requestFinish(JSONObject json) {
					Log.v("notice", json.toString());
					
					if(single){
						Message msg = new Message();
						
						msg.what = MARK_ONE_READ_SUCCESS;
						msg.obj = Integer.parseInt(ids);
						mainHandler.sendMessage(msg);
					}
					else {
						mainHandler.sendEmptyMessage(MARK_ALL_READ_SUCCESS);
					}
				}
				
				@Override
				public void requestFail(String result) {
					mainHandler.sendEmptyMessage(MARK_READ_FAIL);
				}
			});
		}
		
	}

	/**
	 * Returns the first stored login user when preferences hold a non-zero current_user_id;
	 * returns null when the id is 0 or no login user is stored.
	 */
	private LoginUserData getCurrentLoginUser() {
		SharedPreferences shared = NoticeActivity.this
				.getSharedPreferences("application_appstate",
						MODE_APPEND);
		int uid = shared.getInt(
				"current_user_id", 0);

		LoginUserData user = null;
		if (uid != 0) {

			Database db = Database.getInstance();
			List<LoginUserData> list = db.getLoginUserList();
			if (list.size() > 0) {
				user = list.get(0);
			}
		}

		return user;
	}

	/**
	 * Applies each result the callbacks post: page state, list contents, adapter refresh and
	 * dialogs.
	 */
	Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case RECIVE_SUCCESS:
				loading = false;
				listView.onRefreshComplete();
				listView.removeFooterView(footerView);

				// A reload resets paging to page 1, and a load-more moves on by one page.
				if (REFRESH_MORE) {
					CURRENT_PAGE = 1;
				} else {
					CURRENT_PAGE++;
				}
				adapter.setNoticeList(list);
				adapter.notifyDataSetChanged();

				break;
			case RECIVE_FAIL:
				loading = false;
				listView.onRefreshComplete();
				listView.removeFooterView(footerView);
				break;
			case MARK_ALL_READ_SUCCESS:
				
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				Database db = Database.getInstance();
				// Sets status 1 on every stored notice and on the in-memory list; invalidateViews
				// then redraws the visible rows.
				db.setAllNoticeStatus(1);
				
				for (NoticeData data : list) {
					data.setStatus(1);
				}
				
				adapter.setNoticeList(list);
				listView.invalidateViews();
					
				break;
			case MARK_ONE_READ_SUCCESS:
				Database db1 = Database.getInstance();
				// Marks only the clicked notice; the loop stops at the first matching id.
				db1.setNoticeStatus(1, (Integer)msg.obj);
				
				for (NoticeData data : list) {
					if(data.getId() == (Integer)msg.obj){						
						data.setStatus(1);
						break;
					}
				}
				
				
				adapter.setNoticeList(list);
				adapter.notifyDataSetChanged();
				
				break;
			case MARK_READ_FAIL:
				if (mProgressDialog != null)
					mProgressDialog.dismiss();

				
				Toast.makeText(NoticeActivity.this, "标记失败", Toast.LENGTH_SHORT).show();

				break;
			}
		}
	};

	/**
	 * Back finishes the activity with the same slide-out animation as the back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rval;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			rval = true;
		} else {
			rval = super.onKeyDown(keyCode, event);
		}

		return rval;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Item positions are one ahead of list indexes: position 1 maps to list index 0.
		NoticeData data = list.get(position - 1);
		int type = data.getType();
		
		// Every click marks the notice as read; type 2 notices also open their note link in
		// BrowserActivity.
		setMessageReaded(String.valueOf(data.getId()),true);
		
		if (type == 2) {
			Intent intent = new Intent(NoticeActivity.this,
					BrowserActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString(BrowserActivity.BUNDLE_KEY_URL, list
					.get(position - 1).getNote_link());

			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}
	}
	
}
