/*
 * Maps one row of the login_users table through ORMLite, tying a contact row and a company row
 * together with a change state and a modification time. The column-name constants, three of them
 * also returned by static getters, let query code name columns without repeating the strings.
 */
package com.prilaro.note.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = LoginUserData.TABLE_NAME)
public class LoginUserData {

    /**
     * These numbers are what the state column holds, so changing one would change the meaning of
     * rows already stored.
     */
    public static final int STATE_DELETE = 0;
    public static final int STATE_ADD = 1;
    public static final int STATE_MODIFY = 2;
    public static final int STATE_NORMAL = 3;

    public static final String TABLE_NAME = "login_users";

    public static final String COLUMN_NAME_ID = "id";
    public static String getColumnNameId() {
        return COLUMN_NAME_ID;
    }

    public static final String COLUMN_NAME_CONTACT = "contact_id";
    public static String getColumnNameContact() {
        return COLUMN_NAME_CONTACT;
    }

    public static final String COLUMN_NAME_COMPANY = "company_id";
    public static String getColumnNameCompany() {
        return COLUMN_NAME_COMPANY;
    }

    public static final String COLUMN_NAME_STATE = "state";
    public static final String COLUMN_NAME_MODIFY_TIME = "modify_time";


    /**
     * The database assigns this when the row is created; a new object keeps 0 until then.
     */
    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId=true)
    private int id;
    /**
     * Stored as the contact's id. foreignAutoRefresh makes ORMLite load the whole ContactData when
     * this row is read, so getContact returns a filled object rather than one holding only an id.
     * The company field below works the same way.
     */
    @DatabaseField(columnName = COLUMN_NAME_CONTACT, foreign=true, foreignAutoRefresh = true)
    private ContactData contact;
    @DatabaseField(columnName = COLUMN_NAME_COMPANY, foreign=true, foreignAutoRefresh = true)
    private CompanyData company;

    @DatabaseField(columnName = COLUMN_NAME_STATE)
    private int state;  //1 - 添加，2 - 修改， 0 - 删除, 3 - 正常
    @DatabaseField(columnName = COLUMN_NAME_MODIFY_TIME)
    private long modifyTime;

    /**
     * ORMLite needs this no-argument constructor to build objects from query results.
     */
    public LoginUserData() {
    }

    /**
     * Copies each value as given, without checks or defaults.
     */
    public LoginUserData(int id, ContactData contact, CompanyData company, int state,
                         long modifyTime) {
        this.id = id;
        this.contact = contact;
        this.company = company;
        this.state = state;
        this.modifyTime = modifyTime;
    }

    @Override
    public String toString() {
        return "LoginUserData [id=" + id + ", contact=" + contact + ", company=" + company
                + ", state=" + state + ", modifyTime=" + modifyTime + "]";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ContactData getContact() {
        return contact;
    }

    public void setContact(ContactData contact) {
        this.contact = contact;
    }

    public CompanyData getCompany() {
        return company;
    }

    public void setCompany(CompanyData company) {
        this.company = company;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }
}
