/*
 * ORMLite-mapped company record stored in the companies table and exposed to the rest of the app
 * as a library item through LibraryItemInterface. Its picture is a foreign ImageData row that
 * ORMLite loads along with the company. The state field holds one of the STATE_ constants, and
 * getName substitutes a localized placeholder when no name is stored.
 */
package com.prilaro.note.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.prilaro.note.R;
import com.prilaro.note.WeitianApp;

@DatabaseTable(tableName = "companies")
public class CompanyData implements LibraryItemInterface {

    //status
    public final static int STATE_DELETE = 0;
    public final static int STATE_ADD = 1;
    public final static int STATE_MODIFY = 2;
    public final static int STATE_NORMAL = 3;


    //columns
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_BUSINESS_SCOPE = "business_scope";
    public static final String COLUMN_NAME_CREATE_TIME = "create_time";
    public static final String COLUMN_NAME_IMAGE_ID = "image_id";
    public static final String COLUMN_NAME_REMOTE_ID = "remote_id";
    public static final String COLUMN_NAME_STATE = "state";
    public static final String COLUMN_NAME_DESC = "desc";

    /**
     * generatedId lets the database assign the id on insert, so a new object holds 0 until it is
     * created.
     */
    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = COLUMN_NAME_NAME)
    private String name;

    @DatabaseField(columnName = COLUMN_NAME_BUSINESS_SCOPE)
    private String businessScope;

    @DatabaseField(columnName = COLUMN_NAME_CREATE_TIME)
    private long createTime;

    /**
     * Only the image row's id is stored in image_id; foreignAutoRefresh makes ORMLite fetch the
     * full ImageData whenever a company is read.
     */
    @DatabaseField(columnName = COLUMN_NAME_IMAGE_ID, foreign = true, foreignAutoRefresh = true)
    private ImageData image;

    @DatabaseField(columnName = COLUMN_NAME_REMOTE_ID)
    private int remoteId;

    @DatabaseField(columnName = COLUMN_NAME_STATE)
    private int state;
    /**
     * This column is added by a schema upgrade, so rows from older databases hold an empty string
     * here.
     */
    @DatabaseField(columnName = COLUMN_NAME_DESC)
    private String desc;

    public CompanyData() {
    }

    /**
     * Starts name and business scope as empty strings rather than null; getName still maps the
     * empty name to the placeholder.
     */
    public static CompanyData createCompanyData(){
        CompanyData company = new CompanyData();
        company.setName("");
        company.setBusinessScope("");
        return company;
    }

    public CompanyData(int id, String name, String businessScope,
                       long createTime, ImageData image, int remoteId, int state, String desc) {
        this.id = id;
        this.name = name;
        this.businessScope = businessScope;
        this.createTime = createTime;
        this.image = image;
        this.remoteId = remoteId;
        this.state = state;
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "CompanyData [id=" + id + ", name=" + name
                + ", businessScope=" + businessScope + ", createTime=" + createTime
                + ", image=" + image + ", remote_id=" + remoteId + ", state="
                + state + ", desc=" + desc + "]";
    }

    public int getId() {
        return id;
    }

    @Override
    public int getLibraryType() {
        // Uses NoteData's type constants so a company can be told apart from other kinds of
        // library item.
        return NoteData.TYPE_COMPANY;
    }

    @Override
    public String getRelationLibraryIdColumnName() {
        return "company_id";
    }

    public String getName() {
        // Null and empty are treated alike: both return the unnamed-company string from app
        // resources, so callers never get an empty name, for example after createCompanyData.
        if(name == null || name.length() == 0){
            return WeitianApp.getInstance().getString(R.string.unnamed_company);
        }else{
            return name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBusinessScope() {
        return businessScope;
    }

    public void setBusinessScope(String businessScope) {
        this.businessScope = businessScope;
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

}
