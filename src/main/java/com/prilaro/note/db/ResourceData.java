/*
 * Maps one row of the resources table, an audio, image or video attachment of a note, whose file
 * lives on local storage. The file path comes from localFileName and type through ResourceUtils,
 * so both must be set before any file operation. The class also implements Parcelable for passing
 * between Android components, and ThumbnailGetter, whose image getters load bitmaps of the local
 * file through ResourceUtils. The extra column holds a JSON object; its Duration entry supplies
 * the audio length shown by getAudioLengthString. The sync state uses the STATE_* codes, and
 * remoteURL and remoteId identify the server-side copy.
 */
package com.prilaro.note.db;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.prilaro.note.ImageProcess.ImageType;
import com.prilaro.note.ImageProcess.ResourceUtils;
import com.prilaro.note.ImageProcess.ThumbnailGetter;
import com.prilaro.note.Utilities.AppSettings;
import com.prilaro.note.Utilities.FileUtil;

import java.io.File;
import java.util.Map;

@DatabaseTable(tableName = "resources")
public class ResourceData implements Parcelable, ThumbnailGetter {
	// Column names
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_CREATE_TIME = "create_time";
	public static final String COLUMN_NAME_TYPE = "type";
	public static final String COLUMN_NAME_REMOTE_URL = "remote_url";
	public static final String COLUMN_NAME_LOCAL_FILE_NAME = "local_file_name";
	public static final String COLUMN_NAME_NOTE_ID = "note_id";
	public static final String COLUMN_NAME_REMOTE_ID = "remote_id";
	public static final String COLUMN_NAME_STATE = "state";
	public static final String COLUMN_NAME_EXTRA = "extra";
	
	public static final int TYPE_AUDIO = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_VIDEO = 2;
	
	public static final int STATE_DELETE = 0;
	public static final int STATE_ADD = 1;
	public static final int STATE_MODIFY = 2;
	public static final int STATE_NORMAL = 3;
	
	/**
	 * Key in the extra JSON object whose value is read as a whole number of seconds.
	 */
	public static final String EXTRA_JSON_TIME_KEY = "Duration";
	
	/**
	 * The file name is generated while type is still 0 (TYPE_AUDIO). Remote URL and extra start as
	 * empty strings rather than null.
	 */
	public static ResourceData createResource() {
		ResourceData resource = new ResourceData();
		
		resource.generateLocalFilename();
		resource.setRemoteURL("");
		resource.setExtra("");
		return resource;
	}
	
	/**
	 * The copy gets a fresh file name and creation time, the same type and extra, and no remote
	 * link: an empty URL and remoteId 0. Its id, note and state are left unset for the caller.
	 */
	public ResourceData duplicateResourceData() {
		ResourceData newResource = new ResourceData();
		
		newResource.generateLocalFilename();
		newResource.setCreateTime(System.currentTimeMillis());
		newResource.setType(this.getType());
		newResource.setRemoteURL("");
		newResource.setRemoteId(0);
		newResource.setExtra(getExtra());
		
		// This must run after setType, because getLocalPath resolves the path from both the file
		// name and the type.
		FileUtil.copyFile(this.getLocalPath(), newResource.getLocalPath());
		
		return newResource;
	}
	
	@DatabaseField(columnName = COLUMN_NAME_ID, generatedId=true)
	private int id;
	
	@DatabaseField(columnName = COLUMN_NAME_CREATE_TIME)
	private long createTime;
	
	@DatabaseField(columnName = COLUMN_NAME_TYPE)
	private int type;
	
	@DatabaseField(columnName = COLUMN_NAME_REMOTE_URL)
	private String remoteURL;
	
	@DatabaseField(columnName = COLUMN_NAME_LOCAL_FILE_NAME)
	private String localFileName;
	
	/**
	 * Only the note's id is stored, and auto-refresh loads the note whenever this row is read.
	 */
	@DatabaseField(columnName = COLUMN_NAME_NOTE_ID, foreign = true, foreignAutoRefresh = true)
	private NoteData note;
	
	@DatabaseField(columnName = COLUMN_NAME_REMOTE_ID )
	private int remoteId;
	
	@DatabaseField(columnName = COLUMN_NAME_STATE)
	private int state;
	
	@DatabaseField(columnName = COLUMN_NAME_EXTRA)
	private String extra;

	public ResourceData() {
		
	}
	
	public ResourceData(int id, long createTime, int type, String remoteURL,
			String localFileName, NoteData note, int remoteId, int state,
			String extra) {
		this.id = id;
		this.createTime = createTime;
		this.type = type;
		this.remoteURL = remoteURL;
		this.localFileName = localFileName;
		this.note = note;
		this.remoteId = remoteId;
		this.state = state;
		this.extra = extra;
	}

	public String getLocalPath() {
		return ResourceUtils.getInstance().getLocalResourcePath(localFileName, type);
	}
	
	/**
	 * Returns false without touching the disk when the file name is null or empty, or the resolved
	 * path is empty. Otherwise it reports whether the file exists.
	 */
	public boolean resourceExist() {
		boolean exist = false;
		if(getLocalFileName()==null || getLocalFileName().length()==0 ||
				getLocalPath().length()==0)
			exist = false;
		else{
			File f = new File(getLocalPath());
			exist = f.exists();
		}
		return exist;
	}
	
	/**
	 * Two attachments match only by local file name, and a null name on either side gives false,
	 * even when both are null. A null argument throws NullPointerException.
	 */
	public boolean isSameAttachment(ResourceData anotherAttachment) {
		String anotherAttachmentFileName = anotherAttachment.getLocalFileName();
		
		if(localFileName==null || anotherAttachmentFileName==null)
			return false;
		else if(localFileName.equals(anotherAttachmentFileName))
			return true;
		else
			return false;
	}
	
	/**
	 * The result of delete is ignored, so a missing file or a failed delete passes silently.
	 */
	public void deleteLocalFile() {
		if(localFileName==null) {
			return;
		}
		
		File f = new File(getLocalPath());
		f.delete();
	}
	
	/**
	 * Gson parses JSON numbers in an untyped Map as Double, so the Double branch is the usual path
	 * and truncates fractions, for example 75.9 becomes 75. A null value or any other type yields
	 * 0.
	 */
	private int getTimeValueFromNumberObejct(Object numberObject) {
		int timeValue = 0;
		if(numberObject instanceof Double) {
			Double doubleNumberObject = (Double)numberObject;
			timeValue = doubleNumberObject.intValue();
		} else if(numberObject instanceof Long) {
			Long longNumberObject = (Long)numberObject;
			timeValue = longNumberObject.intValue();
		} else if(numberObject instanceof Integer) {
			Integer integerNumberObject = (Integer)numberObject;
			timeValue = integerNumberObject;
		}
		return timeValue;
	}
	
	/**
	 * For example 75 becomes "1:15", and -5 is clamped to 0, giving "0:00".
	 */
	private String timeStringFromInt(int time) {
		if(time < 0)
			time = 0;
		int minute = time / 60;
		int second = time - minute*60;
		return String.format("%d:%02d", minute, second);
	}
	
	/**
	 * A null extra, an empty string, or a missing Duration key gives "0:00". Malformed JSON makes
	 * Gson throw JsonSyntaxException.
	 */
	public String getAudioLengthString() {
		Gson gson = new Gson();
		int time = 0;
		if(getExtra() != null) {
			// an empty extra string parses to null
			Map<?, ?> extraMap = gson.fromJson(getExtra(), Map.class);
			if(extraMap != null) {
				Object timeValue = extraMap.get(EXTRA_JSON_TIME_KEY);
				time = getTimeValueFromNumberObejct(timeValue);
			}
		}
		
		return timeStringFromInt(time);
	}

	@Override
	public String toString() {
		// The extra column is not included in this output.
		return "ResourceData [id=" + id + ", createTime=" + createTime
				+ ", type=" + type + ", remoteURL=" + remoteURL
				+ ", localFileName=" + localFileName + ", note=" + note
				+ ", remote_id=" + remoteId + ", state=" + state + "]";
	}

	public int getId() {
		return id;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getRemoteURL() {
		return remoteURL;
	}

	public void setRemoteURL(String remoteURL) {
		this.remoteURL = remoteURL;
	}

	public String getLocalFileName() {
		return localFileName;
	}

	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}

	public NoteData getNote() {
		return note;
	}

	public void setNote(NoteData note) {
		this.note = note;
	}
	
	@Override
	public Bitmap getOriginalImage() {
		return ResourceUtils.getInstance().getLocalImage(localFileName, ImageType.ORIGINAL);
	}

	@Override
	public Bitmap getThumbnail() {
		return ResourceUtils.getInstance().getLocalImage(localFileName, ImageType.THUMBNAIL);
	}

	@Override
	public Bitmap getWideThumbnail() {
		return ResourceUtils.getInstance().getLocalImage(localFileName, ImageType.WIDE_THUMBNAIL);
	}
	
	/**
	 * This always returns null: a resource has no group-contact thumbnail.
	 */
	@Override
	public Bitmap getGroupContactThumbnail() {
		return null;
	}
	
	@Override
	public Bitmap getGroupThumbnail() {
		return ResourceUtils.getInstance().getLocalImage(localFileName, ImageType.GROUP_THUMBNAIL);
	}
	
	/**
	 * The generated name depends on the current type, so the type should be set before this is
	 * called.
	 */
	@Override
	public void generateLocalFilename() {
		localFileName = AppSettings.getInstance().generateResourceFilename(type);
	}

	public int getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(int remoteId) {
		this.remoteId = remoteId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeLong(createTime);
		dest.writeInt(type);
		dest.writeString(remoteURL);
		dest.writeString(localFileName);
		dest.writeInt(remoteId);
		dest.writeInt(state);
		dest.writeString(extra);
	}
	
	/**
	 * Fields are read in exactly the order writeToParcel wrote them.
	 */
	private ResourceData(Parcel in) {
		id = in.readInt();
		createTime = in.readLong();
		type = in.readInt();
		remoteURL = in.readString();
		localFileName = in.readString();
		remoteId = in.readInt();
		state = in.readInt();
		extra = in.readString();
	}
	
	public static final Parcelable.Creator<ResourceData> CREATOR = new Parcelable.Creator<ResourceData>() {

		@Override
		public ResourceData createFromParcel(Parcel source) {
			return new ResourceData(source);
		}

		@Override
		public ResourceData[] newArray(int size) {
			return new ResourceData[size];
		}
		
	};
}
