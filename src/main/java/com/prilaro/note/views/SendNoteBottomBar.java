/*
 * Bottom bar view with a send button, a QR-code button and a shake button, which also launches the
 * shake, scanner, browser and note-receiving screens for a calling activity. A scanned string goes
 * to handlerQRCodeResult. That method asks genQRCodeResultType to classify it, by prefix or by a
 * server request, and then on the main thread opens the matching screen and tells the caller it is
 * done. updateBarMode rebuilds the bar's children at construction and on every setMode, and
 * attaches the stored click listeners to the new buttons at that point.
 */
package com.prilaro.note.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaro.note.HTTP.Weitian.WeitianClient;
import com.prilaro.note.R;
import com.prilaro.note.ShareNotes.ReceiveNoteQRActivity;
import com.prilaro.note.ShareNotes.ReceiveNotesAction;
import com.prilaro.note.ShareNotes.SendNotesAction;
import com.prilaro.note.ShareNotes.ShakeActivity;
import com.prilaro.note.ShareNotes.WeitianURLQRCodeNoteListActivity;
import com.prilaro.note.Signin.SigninHandler;
import com.prilaro.note.StateButton.StateButton;
import com.prilaro.note.Utilities.ShowToast;
import com.prilaro.note.Utilities.SimpleDialogManager;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.activities.CaptureActivity;
import com.prilaro.note.browser.BrowserActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * DefaultLocale is suppressed because String.format and toLowerCase are called below without a
 * Locale argument.
 */
@SuppressLint("DefaultLocale") public class SendNoteBottomBar extends RelativeLayout {
	
	/**
	 * 底部栏输入框的状态
	 *
	 */
	public enum Mode {
		/** 发送状态 */
		SEND,
		/** 普通状态 */
		NORMAL
	}
	
	/**底部栏状态*/
	private Mode mode;
	/**发送Button的点击事件*/
	private View.OnClickListener sendButtonClickListener;
	/**二维码扫描按钮事件*/
	private View.OnClickListener qrCodeButtonClickListener;
	/**摇一摇按钮事件*/
	private View.OnClickListener shakeButtonClickListener;
	/**发送笔记按钮上面的标签*/
	private TextView sendNoteTextView;
	
	
	/**
	 * Starts ShakeActivity with the Receive shake type as a Serializable extra; the outcome comes
	 * back to fromActivity.onActivityResult under requestCode.
	 */
	public void showShakeActivityWithRequestCode(Activity fromActivity, int requestCode) {
		Bundle bundle = new Bundle();
        bundle.putSerializable("com.infothinker.ShakeActivity.SHAKE_TYPE_BUNDLE_KEY", ShakeActivity.ShakeType.Receive);
        Intent intent = new Intent(fromActivity, ShakeActivity.class);
        intent.putExtras(bundle);
        fromActivity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Opens the camera scanner with a localized title extra; the scanned text returns through
	 * fromActivity.onActivityResult with requestCode and can then be passed to
	 * handlerQRCodeResult.
	 */
	public void showQRCodeScannerWithRequestCode(Activity fromActivity, int requestCode) {
		Intent openCameraIntent = new Intent(fromActivity, CaptureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("com.infothinker.qrcode_camera_title", fromActivity.getResources().getString(R.string.scan_qr_code));
        openCameraIntent.putExtras(bundle);
        fromActivity.startActivityForResult(openCameraIntent, requestCode);
	}
	
	/**
	 * Called once after a handled scan result has opened its screen or shown its toast, not when
	 * that screen later closes.
	 */
	public interface QRCodeHanlderEventListener {
		public void handlerFinished();
	}
	
	/**
	 * Classifies result, then acts on it. A sign-in link goes to SigninHandler, a share link to
	 * the receive confirmation dialog, a link the server recognised to the note list screen and
	 * any other link to the in-app browser. The listener may be null; when set, it is invoked
	 * right after the action in each handled case.
	 */
	public void handlerQRCodeResult(final Activity fromActivity, final String result, final QRCodeHanlderEventListener qrCodeEventListener) {
		genQRCodeResultType(result, new QRCodeTypeHandler() {
			@Override
			public void handleQRCodeWithType(final QRCodeResultType qrCodeType) {
				// The type callback can come straight from the caller for prefix matches or later
				// from WeitianClient's reply, so starting activities, dialogs and toasts is posted
				// to the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						switch (qrCodeType) {
						case SigninUrl: //签到链接
						{
							// Only the constructor is invoked and the instance is not kept; it
							// receives the original scan, not the lower-cased copy used for
							// classification.
							new SigninHandler(fromActivity, result);
							if (qrCodeEventListener != null) {
								qrCodeEventListener.handlerFinished();
							}
							break;
						}
						case ReceiveNotes: //领取笔记
		    			{
		    				showNoteReceiveActivity(fromActivity, result);
		    				if (qrCodeEventListener != null) {
								qrCodeEventListener.handlerFinished();
							}
		    				break;
		    			}
		    			case WeitianUrl: //微天地链接
		    			{
		    				WeitianApp.getInstance().getAuthToken();
		    				Bundle bundle = new Bundle();
		    				// The original scan string, with its case intact, is what the list
		    				// screen receives.
		    				bundle.putString("com.prilaro.note.WeitianURLQRCodeNoteListActivity.BUNDLE_KEY_SCAN_URL", result);
		    				Intent intent = new Intent(fromActivity, WeitianURLQRCodeNoteListActivity.class);
		    				intent.putExtras(bundle);
		    				fromActivity.startActivity(intent);
		    				if (qrCodeEventListener != null) {
								qrCodeEventListener.handlerFinished();
							}
		    				break;
		    			}
		    			case NormalUrl: //网络链接
		    			{
		    				openBrowser(fromActivity, result);
		    				if (qrCodeEventListener != null) {
								qrCodeEventListener.handlerFinished();
							}
		    				break;
		    			}
		    			case Others: //其他类型
		    			{
		    				ShowToast.show(fromActivity, "二维码结果无法识别");
		    				if (qrCodeEventListener != null) {
								qrCodeEventListener.handlerFinished();
							}
		    				break;
		    			}
		    			default:
		    				break;
						}
					}
				});
			}
		});
	}
	
	private enum QRCodeResultType {
		/**领取笔记链接*/
		ReceiveNotes,
		/**微天地网址*/
		WeitianUrl,
		/**普通网络链接*/
		NormalUrl,
		/**其他类型的*/
		Others,
		/**签到链接*/
		SigninUrl,
	}
	
	/**
	 * Lets classification report its result through one path whether it finishes at once or after
	 * a network reply.
	 */
	private interface QRCodeTypeHandler {
		public void handleQRCodeWithType(QRCodeResultType qrCodeType);
	}
	
	/**
	 * The lower-cased string is tested against the sign-in prefix first and the note-share prefix
	 * second, so a string matching both counts as sign-in. Anything else is sent to the server:
	 * success means WeitianUrl, failure means NormalUrl. Example: a scan matching neither prefix
	 * triggers downloadNoteFromQrCode; if that request fails, the browser opens the original
	 * string. A null result throws NullPointerException at toLowerCase.
	 */
	private void genQRCodeResultType(String result, final QRCodeTypeHandler qrCodeTypeHandler) {
		String lowerCaseResult = result.toLowerCase();
		// The server base comes from the weitian.server system property with a built-in fallback,
		// so the sign-in prefix follows whatever server the process is configured for.
		String exhibitionUrlPrefix = System.getProperty("weitian.server", "http://notes.example") + "/getexhibition/";
		if (lowerCaseResult.startsWith(exhibitionUrlPrefix)) { //签到链接
			if (qrCodeTypeHandler != null) {
				qrCodeTypeHandler.handleQRCodeWithType(QRCodeResultType.SigninUrl);
			}
			
		} else if (lowerCaseResult.startsWith(SendNotesAction.SHARE_URL_PREFIX)) { //领取笔记	
			if (qrCodeTypeHandler != null) {
				qrCodeTypeHandler.handleQRCodeWithType(QRCodeResultType.ReceiveNotes);
			}
		} else { //微天地网址或其他
			// The JSON reply is not inspected; success or failure of the request alone decides the
			// type.
			WeitianClient.getInstance().downloadNoteFromQrCode("", "", 0.0, 0.0, "", lowerCaseResult, "", new WeitianClient.ResultHandler() {
				
				@Override
				public void requestFinish(JSONObject jsonObject) {
					if (qrCodeTypeHandler != null) {
						qrCodeTypeHandler.handleQRCodeWithType(QRCodeResultType.WeitianUrl);
					}
				}
				
				@Override
				public void requestFail(String response) {
					if (qrCodeTypeHandler != null) {
						qrCodeTypeHandler.handleQRCodeWithType(QRCodeResultType.NormalUrl);
					}					
				}
			});
		}
	}
	
	/**
	 * Opens the in-app browser on url as given, with no scheme check here; handlerQRCodeResult
	 * passes the raw scan string.
	 */
	public void openBrowser(Activity fromActivity, String url) {
		Intent intent = new Intent(fromActivity, BrowserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(BrowserActivity.BUNDLE_KEY_URL, url);
		intent.putExtras(bundle);
		fromActivity.startActivity(intent);
	}
	
	/**
	 * 直接通过分享key打开领取笔记界面
	 */
	public void showNoteReceiveActivityWithShareKey(Activity fromActivity, String shareKey) {
		// Unlike showNoteReceiveActivity there is no confirmation dialog, and the value goes under
		// the SHARE_KEY extra instead of the SHARE_URL one, so ReceiveNoteQRActivity gets a key
		// here and a URL there.
		Bundle bundle = new Bundle();
        bundle.putString("com.prilaro.note.receivenote.SHARE_KEY_BUNDLE_KEY", shareKey);
        Intent intent = new Intent(fromActivity, ReceiveNoteQRActivity.class);
        intent.putExtras(bundle);
        fromActivity.startActivity(intent);
	}
	
	/**
	 * 确认是否接受别人的笔记分享, 然后打开笔记接受界面
	 */
	public void showNoteReceiveActivity(final Activity fromActivity, final String result) {
		// Sharer name and note count are parsed out of the share URL by ReceiveNotesAction and
		// fill the two placeholders of the confirmation text.
		String shareUserName = ReceiveNotesAction.getShareUsername(result);
		String shareCount = ReceiveNotesAction.getShareNoteCount(result);
		
		String alertString = String.format(getResources().getString(R.string.receive_note_alert_content_format_string), shareUserName, shareCount);
		// Row order matters: position 0 is the confirm row tested below, position 1 is cancel.
		List<String> listTitle = new ArrayList<String>();
		listTitle.add(getResources().getString(R.string.yes));
		listTitle.add(getResources().getString(R.string.cancel));
		SimpleDialogManager.showListDialog(fromActivity, alertString, listTitle, new SimpleDialogManager.SimpleListDialogListener() {
			
			// Dismissing the dialog opens nothing.
			@Override
			public void dialogCancel() {
			}
			
			@Override
			public void dialogButtonClickOnPosition(int rowPosition) {
				// Only the first row opens the receive screen, passing the full share URL; the
				// cancel row does nothing.
				if (rowPosition == 0) {
					//打开领取笔记界面
					Bundle bundle = new Bundle();
			        bundle.putString("com.prilaro.note.receivenote.SHARE_URL_BUNDLE_KEY", result);
			        Intent intent = new Intent(fromActivity, ReceiveNoteQRActivity.class);
			        intent.putExtras(bundle);
			        fromActivity.startActivity(intent);
				}
			}
		});
	}
	
	
	/**
	 * Each of the three constructors ends in initialization, so the bar is populated whether
	 * created in code or inflated from XML.
	 */
	public SendNoteBottomBar(Context context) {
		super(context);
		
		initialization();
	}
	
	public SendNoteBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialization();
	}
	
	public SendNoteBottomBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialization();
	}
	
	/**
	 * 设置发送的笔记的数量
	 */
	public void setSendNoteCount(int count) {
		// Does nothing if the layout had no title view. setMode inflates fresh views, so the count
		// must be set again after a mode change. Example: count 3 fills the format string's
		// placeholder with 3.
		if (sendNoteTextView != null) {
			String formatString = this.getContext().getResources().getString(R.string.forward_notes_format_string);
			sendNoteTextView.setText(String.format(formatString, count));
		}
	}
	
	private void initialization() {
		// The mode is assigned before updateBarMode because that method reads it to pick the
		// layout.
		this.mode = Mode.NORMAL;
		this.updateBarMode();
	}
	
	/**
	 * Rebuilds the whole bar: old children are removed and views looked up again. Both modes
	 * inflate the same layout. The QR and shake handlers are attached again to the new buttons.
	 */
	private void updateBarMode() {	
		// Clearing first keeps repeated calls from stacking several bars inside this view.
		this.removeAllViews();

		RelativeLayout barView = null;
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		if (this.mode != Mode.NORMAL) {
			// Inflated without a parent, so its layout params come from barParams below rather
			// than from the XML root.
			barView = (RelativeLayout) inflater.inflate(R.layout.send_note_bottom_bar_send_mode, null);
		} else {
			barView = (RelativeLayout) inflater.inflate(R.layout.send_note_bottom_bar_send_mode, null);
		}
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		barParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		this.addView(barView, barParams);
		
		// Lookups run on this view after addView, so they find ids inside the freshly added bar,
		// replacing any references to the old one.
		sendNoteTextView = (TextView) this.findViewById(R.id.library_item_note_send_button_title);
		StateButton sendButton = (StateButton) this.findViewById(R.id.library_item_note_send_button);
		// The send listener is attached only here, so setSendButtonClickListener takes effect at
		// the next setMode, not immediately.
		if (sendButtonClickListener != null) {
			sendButton.setOnClickListener(sendButtonClickListener);
		}
		setupQRShakeButtonAction();
	}
	
	/**
	 * Attaches the QR and shake listeners to whichever of the two buttons the current layout has;
	 * a missing button is skipped, and a null listener leaves the button's existing handler in
	 * place rather than clearing it.
	 */
	private void setupQRShakeButtonAction() {
		StateButton qrCodeButton = (StateButton) this.findViewById(R.id.qrcode_button);
		if ((qrCodeButton != null) && (qrCodeButtonClickListener != null)) {
			qrCodeButton.setOnClickListener(qrCodeButtonClickListener);
		}
		StateButton shakeButton = (StateButton) this.findViewById(R.id.shake_button);
		if ((shakeButton != null) && (shakeButtonClickListener != null)) {
			shakeButton.setOnClickListener(shakeButtonClickListener);
		}
	}

	public Mode getMode() {
		return mode;
	}

	/**
	 * Setting a mode, even the same one, rebuilds the bar; the QR and shake handlers stay.
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
		updateBarMode();
	}

	public View.OnClickListener getSendButtonClickListener() {
		return sendButtonClickListener;
	}

	public void setSendButtonClickListener(
			View.OnClickListener sendButtonClickListener) {
		// Stored only; it reaches the button on the next rebuild.
		this.sendButtonClickListener = sendButtonClickListener;
	}
	
	public View.OnClickListener getQrCodeButtonClickListener() {
		return qrCodeButtonClickListener;
	}

	public void setQrCodeButtonClickListener(
			View.OnClickListener qrCodeButtonClickListener) {
		this.qrCodeButtonClickListener = qrCodeButtonClickListener;
		// Applied to the current button at once, and again on every later rebuild.
		setupQRShakeButtonAction();
	}
	
	public View.OnClickListener getShakeButtonClickListener() {
		return shakeButtonClickListener;
	}

	public void setShakeButtonClickListener(
			View.OnClickListener shakeButtonClickListener) {
		this.shakeButtonClickListener = shakeButtonClickListener;
		setupQRShakeButtonAction();
	}
}
