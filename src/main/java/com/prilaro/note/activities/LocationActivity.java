/*
 * Shows exhibitions near the device's current location and lets the user check in to one, either
 * from the list or by scanning a QR code. On resume, a location fix is sent to the server, and
 * LocationRunable parses the JSON reply on a worker thread into a static adapter. locationHandler
 * then fills the list and title on the main thread. The adapter, exhibition list, company list and
 * hasLoad flag are static, so they outlive this instance and a resumed screen can reuse them;
 * leaving through the back button or the back key clears hasLoad. A scanned code is sent to
 * signinExhibition and, on success, handed to SigninHandler.
 */
package com.prilaro.note.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prilaro.note.HTTP.Weitian.WeitianClient;
import com.prilaro.note.HTTP.base.HttpDownloader;
import com.prilaro.note.R;
import com.prilaro.note.Signin.SigninCompanyListActivity;
import com.prilaro.note.Signin.SigninHandler;
import com.prilaro.note.Utilities.BitmapUtils;
import com.prilaro.note.Utilities.CXLocation;
import com.prilaro.note.Utilities.ShowToast;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.adapters.ExhibitionAdapter;
import com.prilaro.note.db.ExhibitionData;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.module.CompanyModule;
import com.prilaro.note.module.ExhibitionModule;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends Activity {

	/**
	 * Static, so it is written by the worker thread in LocationRunable and read later by the main
	 * thread and by any new instance while hasLoad is set.
	 */
	private static ExhibitionAdapter adapter;
	private TextView title;
	private ImageButton backBtn, qrcodeBtn;
	private ListView lv_exhibition;
	/**
	 * The adapter is built from this same list, because initData both stores and returns it. The
	 * item click reads names here and items from the adapter by the same position.
	 */
	private static List<ExhibitionModule> list;
	private ProgressDialog locationDialog, loadDialog;
	private Handler scanHandler;
	private static List<CompanyModule> companyList;
	/**
	 * Decides in onResume whether to fetch fresh data or rebind the stored adapter; both exit
	 * paths reset it to false.
	 */
	private static boolean hasLoad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_location);

		initForm();

	}

	protected void initForm() {
		backBtn = (ImageButton) findViewById(R.id.back);
		qrcodeBtn = (ImageButton) findViewById(R.id.qrcode);
		title = (TextView) findViewById(R.id.title);
		lv_exhibition = (ListView) findViewById(R.id.lv_exhibition);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing hasLoad here makes the next opening fetch the location and list again
				// instead of reusing the static data.
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				hasLoad = false;
			}
		});

		qrcodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(LocationActivity.this, CaptureActivity.class);
				startActivityForResult(openCameraIntent, 0);
			}
		});

		lv_exhibition.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Asks for confirmation before check-in; the message formats the exhibition name
				// into the check_in_menu_message string.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						LocationActivity.this);
				builder.setTitle(R.string.nearby_exhibitions);
				String message = String.format(getResources().getString(R.string.check_in_menu_message), list.get(position).getExhibition_name());
				builder.setMessage(message);
				builder.setNegativeButton(R.string.cancel, null);
				builder.setPositiveButton(R.string.check_in, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// position is final so this later callback can use it; the chosen item is
						// handed to a new SigninHandler.
						ExhibitionModule vo = adapter
								.getItem(position);
						new SigninHandler(LocationActivity.this, vo);
					}
				});
				builder.create().show();
			}
		});
	}

	/**
	 * Rebuilds the static list from the "exhibitions" array. Company image values are kept as
	 * strings, but the three exhibition images are fetched as bitmaps through HttpDownloader on
	 * the worker thread that calls this. On a JSONException parsing stops and the exhibitions
	 * added so far are returned: if the third entry lacks "exhibition_longitude", getDouble throws
	 * and only the first two survive.
	 */
	protected List<ExhibitionModule> initData(JSONObject jsonObject) {
		list = new ArrayList<ExhibitionModule>();
		JSONArray jArray = new JSONArray();

		try {
			JSONArray jsonArray = jsonObject.getJSONArray("exhibitions");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = jsonArray.getJSONObject(i);
				String exhibitionImgs = jObject.get("exhibition_imgs")
						.toString();

				JSONObject imgsObject = null;
				if (exhibitionImgs != "null") {
					imgsObject = jObject.getJSONObject("exhibition_imgs");
				}
				JSONArray companyArray = jObject.getJSONArray("companies");

				List<CompanyModule> companylist = new ArrayList<CompanyModule>();
				for (int j = 0; j < companyArray.length(); j++) {
					JSONObject cObject = companyArray.getJSONObject(j);
					String companyImgs = cObject.get("company_imgs").toString();
					JSONObject companyObject = null;
					if (companyImgs != "null") {
						companyObject = cObject.getJSONObject("company_imgs");
					}
					CompanyModule vo;
					if (companyObject != null) {
						// The three image strings are passed in the order 640*1136, 640*286,
						// 216*168. A missing key gives an empty string, while the no-image branch
						// passes nulls.
						vo = new CompanyModule(cObject.optString("company_name",
								""), cObject.optString(
								"company_business_scope", ""),
								companyObject.optString("640*1136", ""),
								companyObject.optString("640*286", ""),
								companyObject.optString("216*168", ""));
					} else {
						vo = new CompanyModule(cObject.optString("company_name",
								""), cObject.optString(
								"company_business_scope", ""), null, null, null);
					}

					companylist.add(vo);
				}
				ExhibitionModule exVo;
				if (imgsObject != null) {
					// Name and id fall back to "" and 0, but longitude and latitude use getDouble
					// and throw if they are absent or not numeric.
					exVo = new ExhibitionModule(jObject.optInt("exhibition_id", 0),
							jObject.optString("exhibition_name", ""),
							jObject.getDouble("exhibition_longitude"),
							jObject.getDouble("exhibition_latitude"),
							HttpDownloader.getInstance().downloadBitMap(
									imgsObject.optString("640*1136", "")),
							HttpDownloader.getInstance().downloadBitMap(
									imgsObject.optString("640*286", "")),
							HttpDownloader.getInstance().downloadBitMap(
									imgsObject.optString("216*168", "")),
							companylist);
				} else {
					exVo = new ExhibitionModule(jObject.optInt("exhibition_id", 0),
							jObject.optString("exhibition_name", ""),
							jObject.getDouble("exhibition_longitude"),
							jObject.getDouble("exhibition_latitude"), null,
							null, null, companylist);
				}

				list.add(exVo);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Copies only the name and the 640*286 bitmap. The bitmap is written to a freshly generated
	 * local file, so the result refers to the image by path; without that bitmap the data has no
	 * image.
	 */
	private ExhibitionData convertExhibitionModuleToExhibitionData(ExhibitionModule exhibition){
		ExhibitionData exhibitionData = new ExhibitionData();
		exhibitionData.setName(exhibition.getExhibition_name());
		Bitmap bitmap = exhibition.getExhibition_imgs_640_286();
		if (bitmap != null) {
			ImageData imageData = new ImageData();
			imageData.generateLocalFilename();
			BitmapUtils.writeBitmapToFile(bitmap, imageData.getLocalPath());
			exhibitionData.setImage(imageData);
		}
		return exhibitionData;
	}

	/**
	 * Parses a single exhibition reply: the name is required and each company is built as in
	 * initData. setCompanyModules is reached only if every company parses; on an exception the
	 * partly filled exhibition is still returned.
	 */
	protected ExhibitionModule loadScanData(JSONObject jsonObject) {

		ExhibitionModule exhibition = new ExhibitionModule();
		List<CompanyModule> companylist = new ArrayList<CompanyModule>();
		try {
			exhibition.setExhibition_name(jsonObject.getString("exhibition_name"));
			JSONArray companyArray = jsonObject.getJSONArray("companies");
			for (int j = 0; j < companyArray.length(); j++) {
				JSONObject cObject = companyArray.getJSONObject(j);
				String companyImgs = cObject.get("company_imgs").toString();
				JSONObject companyObject = null;
				if (companyImgs != "null") {
					companyObject = cObject.getJSONObject("company_imgs");
				}
				CompanyModule vo;
				if (companyObject != null) {
					vo = new CompanyModule(cObject.optString("company_name",
							""), cObject.optString("company_business_scope",
							""), companyObject.optString("640*1136", ""),
							companyObject.optString("640*286", ""),
							companyObject.optString("216*168", ""));
				} else {
					vo = new CompanyModule(cObject.optString("company_name",
							""), cObject.optString("company_business_scope",
							""), null, null, null);
				}

				companylist.add(vo);
			}
			exhibition.setCompanyModules(companylist);
			return exhibition;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return exhibition;
	}

	/**
	 * Created with the activity, so its messages run on the main thread; LocationRunable sends one
	 * after the adapter is built. The title shows the nearby_exhibitions string followed by the
	 * count, so 3 exhibitions give that text plus "3".
	 */
	Handler locationHandler = new Handler() {
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			lv_exhibition.setAdapter(adapter);
			title.setText(getResources().getString(R.string.nearby_exhibitions) + list.size());
			locationDialog.dismiss();
		}
	};

	/**
	 * Takes coordinates from the message bundle under "Longitude" and "Latitude". A value of
	 * exactly 0 in either is treated as no fix, and nothing is requested.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			final double Longitude = data.getDouble("Longitude");
			final double Latitude = data.getDouble("Latitude");
			if (Longitude == 0 || Latitude == 0) {
			} else {
					WeitianClient.getInstance().location(Longitude + "", Latitude + "", new WeitianClient.ResultHandler() {
						
						@Override
						public void requestFinish(JSONObject jsonObject) {
							// Parsing and image fetching go to a worker thread, so the callback
							// returns at once.
							new Thread(new LocationRunable(jsonObject)).start();
						}
						
						@Override
						public void requestFail(String response) {
							locationDialog.dismiss();
							ShowToast.show(LocationActivity.this, "sign in qrcode fail:" + response);
						}
					});
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);

		// Network counts as available when either the mobile check or the Wi-Fi check passes.
		if (!hasLoad) {
			if (!WeitianApp.getInstance().checkNetState() && !WeitianApp.getInstance().checkWifiState()) {
				ShowToast.show(this, "no network connection");
			} else {
				// Cancelable so the user can close it, because the location failure callback only
				// shows a toast and leaves the dialog open.
				locationDialog = ProgressDialog.show(this, "", "", true, false);
				locationDialog.setCancelable(true);

				WeitianApp.getInstance().getCxLocation().updateLocation(new CXLocation.LocationUpdateListener() {

					@Override
					public void locationUpdateFail() {
						ShowToast.show(LocationActivity.this, "location update fail");
					}

					@Override
					public void locationDidUpdate(Location newLocation) {
						double mLon = newLocation.getLongitude();
						double mLat = newLocation.getLatitude();
						WeitianClient.getInstance().location(mLon + "", mLat + "", new WeitianClient.ResultHandler() {
							
							@Override
							public void requestFinish(JSONObject jsonObject) {
								new Thread(new LocationRunable(jsonObject)).start();
							}
							
							@Override
							public void requestFail(final String response) {
								// The result callback may run off the main thread, so dismissing
								// the dialog and showing the toast are posted to the main looper.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
								    @Override
								    public void run() {
								        locationDialog.dismiss();
								        ShowToast.show(LocationActivity.this, "sign in qrcode fail:" + response);
								    }
								});
							}
						});
					}
				});
			}
		} else {
			// Reuses the static adapter and list from an earlier load without any network request.
			lv_exhibition.setAdapter(adapter);
			title.setText(getResources().getString(R.string.nearby_exhibitions) + list.size());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the onResume call so the analytics agent can close the session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds the adapter off the main thread. loadScanData and initData both parse the same reply:
	 * the first sets companyList, the second sets the list and adapter.
	 */
	class LocationRunable implements Runnable {
		private JSONObject jsonObject;

		public LocationRunable(JSONObject jsonObject) {
			this.jsonObject = jsonObject;
		}

		@Override
		public void run() {
			// Gives this thread a message queue, so handlers created while parsing have a looper.
			Looper.prepare();

			ExhibitionModule exhibition = loadScanData(jsonObject);
			companyList = exhibition.getCompanyModules();
			adapter = new ExhibitionAdapter(LocationActivity.this, R.layout.item_exhibition, initData(jsonObject));

			Message msg = new Message();
			locationHandler.sendMessage(msg);

			// The quit is queued before loop starts, so loop handles any earlier messages, reaches
			// this one and returns, which ends the thread.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					Looper.myLooper().quit();
				}
			});
			Looper.loop();
		}
	}

	/**
	 * Parses a scanned exhibition on its own looper thread and asks for confirmation. The loop
	 * keeps the thread alive until cancel or check-in quits it.
	 */
	class ScanRunable implements Runnable {
		private JSONObject jsonObject;

		public ScanRunable(JSONObject jsonObject) {
			this.jsonObject = jsonObject;
		}

		@Override
		public void run() {
			Looper.prepare();

			final ExhibitionModule exhibition = loadScanData(jsonObject);
			// Done before the dialog, so the image file already exists when the bundle is built.
			final ExhibitionData exhibitionData = convertExhibitionModuleToExhibitionData(exhibition);
			companyList = exhibition.getCompanyModules();

			// Bound to this worker's looper, so the sign-in activity is started from this thread
			// and the looper quits afterwards.
			scanHandler = new Handler() {
				public void handleMessage(Message msg) {
					Intent intent = new Intent(LocationActivity.this, SigninCompanyListActivity.class);
					Bundle bundle = new Bundle();

					// Copied into an ArrayList because putParcelableArrayList needs that type.
					ArrayList<CompanyModule> companies = new ArrayList<CompanyModule>(companyList);
					bundle.putParcelableArrayList("com.infothinker.SigninCompanyListActivity.COMPANY_LIST_BUNDLE_KEY", companies);
					bundle.putParcelable("com.infothinker.SigninCompanyListActivity.EXHIBITION_BUNDLE_KEY", exhibitionData);
					
					intent.putExtras(bundle);
					startActivity(intent);
					scanHandler.getLooper().quit();
				};
			};

			if (companyList != null) {
				loadDialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(LocationActivity.this);
				builder.setTitle(R.string.nearby_exhibitions);
				String message = String.format(getResources().getString(R.string.check_in_menu_message), exhibition.getExhibition_name());
				builder.setMessage(message);
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						scanHandler.getLooper().quit();
					}
				});
				builder.setPositiveButton(R.string.check_in, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Message msg = new Message();
						scanHandler.sendMessage(msg);
					}
				});
				builder.create().show();
			}

			Looper.loop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked; any OK result with a "result" extra is treated as a scanned
		// code from CaptureActivity.
		if (resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			final String scanResult = extras.getString("result");

			if (!WeitianApp.getInstance().checkNetState() && !WeitianApp.getInstance().checkWifiState()) {
				ShowToast.show(this, "no network connection");
			} else {
				loadDialog = ProgressDialog.show(this, getResources().getString(R.string.check_in_list), "", true, false);
				loadDialog.setCancelable(true);
				
				WeitianClient.getInstance().signinExhibition(scanResult, new WeitianClient.ResultHandler() {
					
					@Override
					public void requestFinish(JSONObject jsonObject) {
						loadDialog.dismiss();

						// Receives the raw scanned string, not the parsed reply.
						new SigninHandler(LocationActivity.this, scanResult);
					}
					
					@Override
					public void requestFail(String response) {
						ShowToast.show(LocationActivity.this, "sign in qrcode fail:" + response);
						loadDialog.dismiss();
					}
				});
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// Handles the back key like the back button, including the slide animation and the reset
		// of hasLoad; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			hasLoad = false;
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

}
