/*
 * ORMLite-mapped exhibition record in the exhibitions table; it is also a library item and can be
 * passed between Android components as a Parcelable. Database reads go through the annotated
 * fields, with the image loaded as a foreign ImageData row. Parcel transfer goes through
 * writeToParcel and the private Parcel constructor, which must read fields in exactly the order
 * they were written.
 */
package com.prilaro.note.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "exhibitions")
public class ExhibitionData implements LibraryItemInterface, Parcelable {
    //status
    public final static int STATE_DELETE = 0;
    public final static int STATE_ADD = 1;
    public final static int STATE_MODIFY = 2;
    public final static int STATE_NORMAL = 3;

    //columns
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_CREATE_TIME = "create_time";
    public static final String COLUMN_NAME_IMAGE_ID = "image_id";
    public static final String COLUMN_NAME_REMOTE_ID = "remote_id";
    public static final String COLUMN_NAME_STATE = "state";

    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = COLUMN_NAME_NAME)
    private String name;

    @DatabaseField(columnName = COLUMN_NAME_CREATE_TIME)
    private long createTime;

    /**
     * foreignAutoRefresh loads the whole ImageData row when an exhibition is read, not just its
     * id.
     */
    @DatabaseField(columnName = COLUMN_NAME_IMAGE_ID, foreign = true, foreignAutoRefresh = true)
    private ImageData image;

    @DatabaseField(columnName = COLUMN_NAME_REMOTE_ID)
    private int remoteId;

    @DatabaseField(columnName = COLUMN_NAME_STATE)
    private int state;

    public ExhibitionData() {
    }

    public ExhibitionData(int id,
                         String name, long createTime, ImageData image, int remoteId, int state) {
        this.id = id;
        this.name = name;
        this.createTime = createTime;
        this.image = image;
        this.remoteId = remoteId;
        this.state = state;
    }

    @Override
    public String toString() {
        return "ExhibitionData [id=" + id + ", name=" + name
                + ", createTime=" + createTime
                + ", image=" + image + ", remote_id=" + remoteId + ", state="
                + state + "]";
    }

    public int getId() {
        return id;
    }

    @Override
    public int getLibraryType() {
        // Reports itself as the sign-in type from NoteData's constants, which is how an exhibition
        // is classified among library items.
        return NoteData.TYPE_SIGNIN;
    }

    @Override
    public String getRelationLibraryIdColumnName() {
        return "exhibition_id";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public ImageData getImage() {
        return image;
    }

    public void setImage(ImageData image) {
        this.image = image;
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

    //parcelable

    public static final Parcelable.Creator<ExhibitionData> CREATOR = new Parcelable.Creator<ExhibitionData>() {
        public ExhibitionData createFromParcel(Parcel in) {
            return new ExhibitionData(in);
        }

        public ExhibitionData[] newArray(int size) {
            return new ExhibitionData[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeLong(createTime);
        // Written as its own Parcelable, so the image travels with its id, URL and file name; a
        // null image is written as null and read back as null.
        dest.writeParcelable(image, 0);
        dest.writeInt(remoteId);
        dest.writeInt(state);
    }

    private ExhibitionData(Parcel in) {
        // Reads mirror writeToParcel: int, String, long, Parcelable, int, int. Reordering either
        // side shifts every following value; for example, createTime would then be read from the
        // image's bytes.
        id = in.readInt();
        name = in.readString();
        createTime = in.readLong();
        image = in.readParcelable(ImageData.class.getClassLoader());
        remoteId = in.readInt();
        state = in.readInt();
    }
}
