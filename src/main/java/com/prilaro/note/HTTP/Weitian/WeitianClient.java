/*
 * Single process-wide client for the note service. Each public method builds one request operation
 * and hands it to the inherited HttpRequestQueue, which is limited to MAX_CONNECTION_COUNT
 * connections. Callers get the instance from getInstance and must first call setContext with a
 * non-null Context; until then the methods that check context return without queuing anything, and
 * no handler is ever called. Requests use one of three bases: BASE_URL for most endpoints,
 * WEITIAN_URL for QR-code downloads and C2_URL for notices, read flags and categories. Note,
 * resource, contact, company, product and exhibition changes go through addSyncRequest, while most
 * other calls use addRequest.
 */
package com.prilaro.note.HTTP.Weitian;

import android.content.Context;
import android.provider.Settings;

import com.prilaro.note.HTTP.base.HttpAsyncDownloadFileOperation;
import com.prilaro.note.HTTP.base.HttpRequestQueue;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.ExhibitionData;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ProductData;
import com.prilaro.note.db.ResourceData;

import org.json.JSONObject;

public class WeitianClient extends HttpRequestQueue{
	
	/** When the JVM property weitian.server is set, every service base is that address. */
	public static final String BASE_URL = System.getProperty("weitian.server", "http://a.service.example");
	/**
	 * Shares the weitian.server override with BASE_URL, so when that property is set, QR-code
	 * requests and the main endpoints reach the same host.
	 */
	public static final String WEITIAN_URL = System.getProperty("weitian.server", "http://c.service.example");
	/**
	 * The "/index.php/api" suffix is appended even when the override applies, so with
	 * weitian.server set to S these endpoints use S + "/index.php/api".
	 */
	private static final String C2_URL = System.getProperty("weitian.server", "http://c2.service.example") + "/index.php/api";
	/**
	 * Passed to the HttpRequestQueue constructor as the connection limit of the one shared queue.
	 */
	private static final int MAX_CONNECTION_COUNT = 10;
	
	/**
	 * Set only through setContext. While it is null, the methods that check it do nothing, and
	 * register and login need it to read the device's ANDROID_ID.
	 */
	private Context context;
	
	/**
	 * Callback contract used by the API operations. requestFinish receives the parsed reply on
	 * success, and requestFail receives the server's message or raw response text, which may be
	 * empty.
	 */
	public interface ResultHandler {
		public void requestFinish(JSONObject jsonObject);
		public void requestFail(String errorMsg);
	}
	
	/**
	 * 用户注册
	 */
	public void register(String email , String password, ResultHandler resultHandler) {
		if(context != null) {
			// The device's ANDROID_ID is sent with the credentials; reading it needs a
			// ContentResolver, which is why the context check comes first.
			String android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
			WeitianAPIRegister weitianAPIRegister = new WeitianAPIRegister(
					BASE_URL, email, password, android_id, resultHandler);
			super.addRequest(weitianAPIRegister);
		}
	}
	
	/**
	 * 用户登陆
	 */
	public void login(String email , String password, ResultHandler resultHandler) {
		if(context != null) {
			String android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
			WeitianAPILogin weitianAPILogin = new WeitianAPILogin(
					BASE_URL, email, password, android_id, resultHandler);
			super.addRequest(weitianAPILogin);
		}
	}
	
	/**
	 * 添加联系人
	 * @param auth_token
	 * @param contactData
	 * @param resultHandler
	 */
	public void contact(String auth_token, ContactData contactData, ResultHandler resultHandler) {
		if(context != null) {
			WeitianAPIContact weitianAPIContact = new WeitianAPIContact(BASE_URL, auth_token, contactData, resultHandler);
			// Queued with addSyncRequest rather than addRequest, like the other data-upload calls
			// for notes, resources, companies, products and exhibitions.
			super.addSyncRequest(weitianAPIContact);
		}
	}
	
	/**
	 * 添加公司
	 * @param auth_token
	 * @param companyData
	 * @param resultHandler
	 */
	public void company(String auth_token, CompanyData companyData, ResultHandler resultHandler) {
		if(context != null) {
			WeitianAPICompany weitianAPICompany = new WeitianAPICompany(BASE_URL, auth_token, companyData, resultHandler);
			super.addSyncRequest(weitianAPICompany);
		}
	}
	
	/**
	 * 添加产品
	 * @param auth_token
	 * @param productData
	 * @param resultHandler
	 */
	public void product(String auth_token, ProductData productData, ResultHandler resultHandler) {
		if(context != null) {
			WeitianAPIProduct weitianAPIProduct = new WeitianAPIProduct(BASE_URL, auth_token, productData, resultHandler);
			super.addSyncRequest(weitianAPIProduct);
		}
	}
	
	/**
	 * 添加展览
	 * @param auth_token
	 * @param exhibitionData
	 * @param resultHandler
	 */
	public void exhibition(String auth_token, ExhibitionData exhibitionData, ResultHandler resultHandler) {
		if(context != null) {
			WeitianAPIExhibition weitianAPIExhibition = new WeitianAPIExhibition(BASE_URL, auth_token, exhibitionData, resultHandler);
			super.addSyncRequest(weitianAPIExhibition);
		}
	}
	
	/**
	 * 更新用户信息
	 * @param auth_token
	 * @param new_pwd
	 * @param contact_id
	 * @param company_id
	 * @param user_modified
	 * @param sync_version
	 * @param resultHandler
	 */
	public void modifyUser(String auth_token, String new_pwd, int contact_id, int company_id, String user_modified, 
			int sync_version, ResultHandler resultHandler) {
		if(context != null) {
			WeitianAPIModifyUser weitianAPIModifyUser = new WeitianAPIModifyUser(
					BASE_URL, auth_token, new_pwd, contact_id, company_id, user_modified, sync_version, resultHandler);
			// Although it carries a sync_version, this request goes through addRequest, not
			// addSyncRequest.
			super.addRequest(weitianAPIModifyUser);
		}
	}
	
	/**
	 * 保持用户位置
	 * @param longitude
	 * @param latitude
	 * @param resultHandler
	 */
	public void location(String longitude, String latitude ,ResultHandler resultHandler) {
		if(context != null) {
			WeitianAPILocation weitianAPILocation = new WeitianAPILocation(BASE_URL, longitude, latitude, resultHandler);
			super.addRequest(weitianAPILocation);
		}
	}
	
	/**
	 * 获取展览信息(通过展览ID)
	 */
	public void signinExhibition(int exhibitionID, ResultHandler resultHandler) {
		if(context != null) {
			// Appends "/getexhibition/" and the ID to BASE_URL; the overload below takes a
			// complete URL instead.
			WeitianAPISigninExhibition weitianAPISigninExhibition = new WeitianAPISigninExhibition(
					BASE_URL, exhibitionID, resultHandler);
			super.addRequest(weitianAPISigninExhibition);
		}
	}
	
	/**
	 * 获取展览信息（通过URL）
	 */
	public void signinExhibition(String url,  ResultHandler resultHandler) {
		if(context != null) {
			// The URL is used verbatim, with no base prepended and no path appended.
			WeitianAPISigninExhibition weitianAPISigninExhibition = new WeitianAPISigninExhibition(
					url, resultHandler);
			super.addRequest(weitianAPISigninExhibition);
		}
	}
	
	/**
	 * 发送名片到个人
	 * @param authToken
	 * @param shareKey
	 * @param shareLink
	 * @param shareData
	 * @param resultHandler
	 */
	public void sendNote(String authToken, String shareKey, String shareLink, String shareData, ResultHandler resultHandler) {
		if(context != null) {
			WeitianAPISendNote weitianAPISendNote = new WeitianAPISendNote(
					BASE_URL, authToken, shareKey, shareLink, shareData, resultHandler);
			super.addRequest(weitianAPISendNote);
		}
	}
	
	/**
	 * 发送邮件通知
	 * @param authToken
	 * @param email
	 * @param content
	 * @param shareLink
	 * @param resultHandler
	 */
	public void sendEmailNote(String authToken, String email, String content, String shareLink,String shareKey,  ResultHandler resultHandler) {
		if(content != null) {
			WeitianAPISendNoteWithEmail weitianAPISendNoteWithEmail = new WeitianAPISendNoteWithEmail(
					BASE_URL, authToken, email, content, shareLink,shareKey, resultHandler);
			super.addRequest(weitianAPISendNoteWithEmail);
		}
	}
	
	/**
	 * 摇一摇发送名片
	 * @param authToken
	 * @param longitude
	 * @param latitude
	 * @param timestamp
	 * @param resultHandler
	 */
	public void shakeToSendNote(String authToken, double longitude, double latitude, long timestamp, String shareKey, ResultHandler resultHandler) {
		if(context != null) {
			WeitianAPIShakeToSendNote weitianAPIShakeToSendNote = new WeitianAPIShakeToSendNote(
					BASE_URL, authToken, longitude, latitude, timestamp, shareKey, resultHandler);
			super.addRequest(weitianAPIShakeToSendNote);
		}
	}
	/**
	 * 确认名片接收成功
	 * @param authToken
	 * @param shareKey
	 * @param resulthandler
	 */
	public void checkNoteReceived(String authToken, String shareKey,  ResultHandler resulthandler) {
		if(context != null) {
			WeitianAPICheckNoteIsReceived weitianAPICheckNoteIsReceived = new WeitianAPICheckNoteIsReceived(BASE_URL, authToken, shareKey, resulthandler);
			super.addRequest(weitianAPICheckNoteIsReceived);
		}
	}
	
	/**
	 * 摇一摇接收名片
	 * @param authToken
	 * @param longitude
	 * @param latitude
	 * @param timestamp
	 * @param resultHandler
	 */
	public void shakeToReceiveNote(String authToken, double longitude, double latitude, long timestamp, ResultHandler resultHandler) {
		if (context != null) {
			WeitianAPIShakeToReceiveNote weitianAPIShakeToceiveNote = new WeitianAPIShakeToReceiveNote(
					BASE_URL, authToken, longitude, latitude, timestamp, resultHandler);
			super.addRequest(weitianAPIShakeToceiveNote);
		}
	}
	
	/**
	 * 上传文件到服务器
	 * @param authToken
	 * @param filePath
	 * @param resultHandler
	 */
	public void uploadFile(String authToken, String filePath, ResultHandler resultHandler) {
		if (context != null) {
			WeitianAPIUploadFile weitianAPIUploadFile = new WeitianAPIUploadFile(BASE_URL, authToken, filePath, resultHandler);
			// Uploads take the ordinary request path and report through ResultHandler, unlike the
			// download methods below.
			super.addRequest(weitianAPIUploadFile);
		}
	}
	
	/**
	 * 下载文件到本地 
	 * @param url
	 * @param saveFilePath
	 * @param downloadEventListener
	 */
	public void downloadFile(String url, String saveFilePath, HttpAsyncDownloadFileOperation.DownloadEventListener downloadEventListener) {
		if(context != null) {
			// Downloads bypass ResultHandler, so progress and outcome reach the caller only
			// through downloadEventListener.
			HttpAsyncDownloadFileOperation downloadFileOperation = new HttpAsyncDownloadFileOperation(url, saveFilePath);
			downloadFileOperation.setDownloadEventListener(downloadEventListener);
			// Goes to the base class's image-download queue, whereas startupDownloadImage uses
			// addStartupImageDownloadRequest for the same kind of operation.
			super.addImageDownloadRequest(downloadFileOperation);
		}
	}
	
	/**
	 * 下载开机界面图片的请求
	 * @param url
	 * @param saveFilePath
	 * @param downloadEventListener
	 */
	public void startupDownloadImage(String url, String saveFilePath, HttpAsyncDownloadFileOperation.DownloadEventListener downloadEventListener) {
		if(context != null) {
			HttpAsyncDownloadFileOperation downloadFileOperation = new HttpAsyncDownloadFileOperation(url, saveFilePath);
			downloadFileOperation.setDownloadEventListener(downloadEventListener);
			super.addStartupImageDownloadRequest(downloadFileOperation);
		}
	}
	
	/**
	 * 扫描二维码下载Note
	 * @param fromUser
	 * @param os_version
	 * @param longitude
	 * @param latitude
	 * @param client_version
	 * @param qrURL
	 * @param resultHandler
	 */
	public void downloadNoteFromQrCode(String fromUser, String os_version, double longitude, double latitude, String client_version,String qrURL, String language, ResultHandler resultHandler) {
		if(context != null) {
			// The only request built on WEITIAN_URL instead of BASE_URL.
			WeitianAPIScanQRCode weitianAPIScanQRCode = new WeitianAPIScanQRCode(WEITIAN_URL, fromUser, os_version, longitude, latitude, client_version, qrURL, language, resultHandler);
			super.addRequest(weitianAPIScanQRCode);
			
		}
	}
	/**
	 * 同步接口
	 * @param auth_token
	 * @param sync_version
	 * @param resultHandler
	 */
	public void sync(String auth_token, int sync_version, ResultHandler resultHandler) {
		if(context != null) {
			// sync_version and auth_token travel as parameters of a GET request to BASE_URL +
			// "/sync".
			WeitianAPISync weitianAPISync = new WeitianAPISync(BASE_URL, auth_token, sync_version, resultHandler);
			super.addRequest(weitianAPISync);
		}
	}
	
	public void stopSync() {
		if(context != null) {
			// Delegates to the base class's shutDownSyncQueue, but only when a context has been
			// set.
			super.shutDownSyncQueue();
		}
	}
	
	/**
	 * 确认接收同步得到的名片
	 * @param authToken
	 * @param shareKey
	 * @param resultHandler
	 */
	public void receiveNote(String authToken, String shareKey, ResultHandler resultHandler) {
		if(context != null) {
			WeitianAPIReceiveNote weitianAPIReceiveNote = new WeitianAPIReceiveNote(BASE_URL, authToken, shareKey, resultHandler);
			super.addRequest(weitianAPIReceiveNote);
		}
	}
	
	/**
	 * 向服务器添加名片
	 * @param auth_token
	 * @param noteData
	 * @param resultHandler
	 */
	public void addNote(String auth_token, NoteData noteData, ResultHandler resultHandler) {
		if (context != null) {
			WeitianAPIAddNote weitianAPIAddNote = new WeitianAPIAddNote(
					BASE_URL, auth_token, noteData, resultHandler);
			// Adding, modifying and deleting notes all take the addSyncRequest path; modify and
			// delete also pass the caller's sync_version.
			super.addSyncRequest(weitianAPIAddNote);
		}
	}
	
	/**
	 * 更新已经同步的名片
	 * @param auth_token
	 * @param noteData
	 * @param sync_version
	 * @param resultHandler
	 */
	public void modifyNote(String auth_token, NoteData noteData, int sync_version, ResultHandler resultHandler) {
		if (context != null) {
			WeitianAPIModifyNote weitianAPIModifyNote = new WeitianAPIModifyNote(BASE_URL, auth_token, noteData, sync_version, resultHandler);
			super.addSyncRequest(weitianAPIModifyNote);
		}
	}
	
	/**
	 * 删除同步的名片
	 * @param auth_token
	 * @param noteData
	 * @param sync_version
	 * @param resultHandler
	 */
	public void deleteNote(String auth_token, NoteData noteData, int sync_version, ResultHandler resultHandler) {
		if (context != null) {
			WeitianAPIDeleteNote weitianAPIDeleteNote = new WeitianAPIDeleteNote(
					BASE_URL, auth_token, noteData, sync_version, resultHandler);
			super.addSyncRequest(weitianAPIDeleteNote);
		}
	}
	
	/**
	 * 同步名片附件
	 * @param auth_token
	 * @param reData
	 * @param resultHandler
	 */
	public void addResource(String auth_token, ResourceData reData, ResultHandler resultHandler) {
		if (context != null) {
			WeitianAPIAddResource weitianAPIAddResource = new WeitianAPIAddResource(BASE_URL, auth_token, reData, resultHandler);
			super.addSyncRequest(weitianAPIAddResource);
		}
	}
	
	/**
	 * 删除名片附件
	 * @param auth_token
	 * @param resource
	 * @param sync_version
	 * @param resultHandler
	 */
	public void deleteResource(String auth_token, ResourceData resource, int sync_version, ResultHandler resultHandler) {
		if (context != null) {
			WeitianAPIDeleteResource weitianAPIDeleteResource = new WeitianAPIDeleteResource(
					BASE_URL, auth_token, resource, sync_version, resultHandler);
			super.addSyncRequest(weitianAPIDeleteResource);
		}
	}
	
	/**
	 * 接收通知
	 * @param authToken
	 * @param type
	 * @param page
	 * @param per_page
	 * @param resultHandler
	 */
	public void reciveNotice(String client_key ,String authToken, int type, int page, int per_page, ResultHandler resultHandler) {
		if (context != null) {		
			// Notices, read marking and categories are the only calls built on C2_URL, the base
			// with the "/index.php/api" suffix.
			WeitianAPIReciveNotice weitianAPIReciveNotice = new WeitianAPIReciveNotice(C2_URL, client_key, authToken, type, page, per_page, resultHandler);
			super.addRequest(weitianAPIReciveNotice);
		}
	}
	
	/**
	 * 标记消息已读
	 * @param authToken
	 * @param ids
	 * @param resultHandler
	 */
	public void  setMessageReaded(String authToken, String ids, ResultHandler resultHandler) {
		if (context != null) {			
			WeiTianSetMessageReaded weiTianSetMessageReaded = new WeiTianSetMessageReaded(C2_URL, authToken, ids, resultHandler);
			super.addRequest(weiTianSetMessageReaded);
		}
	}
	
	/**
	 * 获取类目
	 * @param authToken
	 * @param resultHandler
	 */
	public void reciveMyCata( String authToken, ResultHandler resultHandler) {
		if (context != null) {
			WeitianAPIReciveMyCata weitianAPIReciveMyCata = new WeitianAPIReciveMyCata(C2_URL, authToken, resultHandler);
			super.addRequest(weitianAPIReciveMyCata);
		}
	}
	
	/**
	 * Returns whatever setContext last stored, which may be null.
	 */
	public Context getContext() {
		return context;
	}
	
	/**
	 * Must be called before the request methods; passing null disables them again, because each
	 * one checks context at call time.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Created lazily by getInstance and never reassigned after that.
	 */
	private static WeitianClient mInstance;
	
	/**
	 * The first, unlocked test skips locking once the instance exists. The second test inside the
	 * lock keeps two threads that both saw null from each creating a client.
	 */
	public static WeitianClient getInstance() {
		if(mInstance == null) {
			synchronized (WeitianClient.class) {
				if(mInstance == null) {
					mInstance = new WeitianClient();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * Private, so getInstance is the only way to obtain a client, and every caller shares one
	 * queue capped at MAX_CONNECTION_COUNT connections.
	 */
	private WeitianClient() {
		super(MAX_CONNECTION_COUNT);
	}
	
}
