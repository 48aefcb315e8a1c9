/*
 * Image record mapped to the images table, holding a remote URL and a local file name that
 * ResourceUtils resolves to a path and decodes. Each thumbnail getter requests one image size and
 * falls back to a default bitmap from DefaultImages when nothing is loaded. The record travels
 * between components both as Serializable and as Parcelable, and it is the foreign row that
 * companies and exhibitions point to.
 */
package com.prilaro.note.db;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.prilaro.note.ImageProcess.DefaultImages;
import com.prilaro.note.ImageProcess.ImageType;
import com.prilaro.note.ImageProcess.ResourceUtils;
import com.prilaro.note.ImageProcess.ThumbnailGetter;
import com.prilaro.note.Utilities.AppSettings;

import java.io.File;
import java.io.Serializable;

@DatabaseTable(tableName = "images")
public class ImageData implements ThumbnailGetter, Serializable, Parcelable {


    /**
     * Explicit version id for Java serialization; a mismatch between sender and reader makes
     * deserialization fail.
     */
    private static final long serialVersionUID = 8356064483073516356L;
    //columns
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_REMOTE_URL = "remote_url";
    public static final String COLUMN_NAME_LOCAL_FILE_NAME = "local_file_name";


    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = COLUMN_NAME_REMOTE_URL)
    private String remoteURL;

    @DatabaseField(columnName = COLUMN_NAME_LOCAL_FILE_NAME)
    private String localFileName;

    public ImageData() {
    }

    public ImageData(int id, String remoteURL, String localFileName) {
        this.id = id;
        this.remoteURL = remoteURL;
        this.localFileName = localFileName;
    }

    @Override
    public String toString() {
        return "ImageData [id=" + id + ", remoteURL=" + remoteURL
                + ", localFileName=" + localFileName + "]";
    }

    /**
     * Only the file name is stored; ResourceUtils derives the full path on each call from that
     * name and the image resource type.
     */
    public String getLocalPath() {
        return ResourceUtils.getInstance().getLocalResourcePath(localFileName, ResourceData.TYPE_IMAGE);
    }

    public int getId() {
        return id;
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

    public boolean imageFileExists(){
        // Checks the derived path on disk, because a row can exist in the table while its file is
        // absent.
        File imageFile = new File(getLocalPath());
        return imageFile.exists();
    }

    public Bitmap getOriginalImage() {
        // Unlike the thumbnail getters, this substitutes no default, so callers get whatever
        // ResourceUtils returns, including the null case that the thumbnail getters guard against.
        return ResourceUtils.getInstance().getLocalImage(localFileName, ImageType.ORIGINAL);
    }

    public Bitmap getThumbnail() {
        Bitmap thumbnail = ResourceUtils.getInstance().getLocalImage(localFileName, ImageType.THUMBNAIL);
        if (thumbnail == null) {
            thumbnail = DefaultImages.getInstance().getDefaultContactImage();
        }
        return thumbnail;
    }

    public Bitmap getWideThumbnail() {
        Bitmap wideThumbnail = ResourceUtils.getInstance().getLocalImage(localFileName, ImageType.WIDE_THUMBNAIL);
        if (wideThumbnail == null) {
            wideThumbnail = DefaultImages.getInstance().getDefaultNewNoteWideImage();
        }
        return wideThumbnail;
    }

    public Bitmap getGroupThumbnail() {
        Bitmap groupWthumbnail = ResourceUtils.getInstance().getLocalImage(localFileName, ImageType.GROUP_THUMBNAIL);
        if (groupWthumbnail == null) {
            groupWthumbnail = DefaultImages.getInstance().getDefaultGroupImage();
        }
        return groupWthumbnail;
    }

    public Bitmap getGroupContactThumbnail() {
        // Loads the same group-size image as getGroupThumbnail, but falls back to the contact
        // placeholder instead of the group one.
        Bitmap groupWthumbnail = ResourceUtils.getInstance().getLocalImage(localFileName, ImageType.GROUP_THUMBNAIL);
        if (groupWthumbnail == null) {
            groupWthumbnail = DefaultImages.getInstance().getDefaultContactImage();
        }
        return groupWthumbnail;
    }

    @Override
    public void generateLocalFilename(){
        // Replaces any existing name with a fresh one from AppSettings; the old file is left as it
        // is, and the row must be saved for the new name to persist.
        localFileName = AppSettings.getInstance().generateResourceFilename(ResourceData.TYPE_IMAGE);
    }

    //parcelable

    public static final Parcelable.Creator<ImageData> CREATOR = new Parcelable.Creator<ImageData>() {
        public ImageData createFromParcel(Parcel in) {
            return new ImageData(in);
        }

        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(remoteURL);
        // The field order here must match the Parcel constructor below.
        dest.writeString(localFileName);
    }

    private ImageData(Parcel in) {
        id = in.readInt();
        remoteURL = in.readString();
        localFileName = in.readString();
    }
}
