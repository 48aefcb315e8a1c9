/*
 * Maps one row of the notes table through ORMLite. A note has a type, text fields, and links to at
 * most one product, company, contact and exhibition. It also owns a collection of ResourceData
 * read from the database, sync fields (remote id, state, modify time) and sending and sharing
 * fields. getLibraryTitle and getLibraryDesc choose the linked object from the type or from the
 * biaoqian text and read its name or description. Send and transfer states are stored as enum
 * ordinals and turned back into enums by their getters, while resource and relation lookups read
 * from the database when called.
 */
package com.prilaro.note.db;

import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.prilaro.note.RelativeLibrary.RelativeLibraryItemListStorage;
import com.prilaro.note.enums.SendNoteState;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "notes")
public class NoteData {

    /**
     * Values held in the state column. getValidResourceList compares each ResourceData's state
     * with STATE_DELETE from here, so resources use the same numbering.
     */
    public static final int STATE_DELETE = 0;
    public static final int STATE_ADD = 1;
    public static final int STATE_MODIFY = 2;
    public static final int STATE_NORMAL = 3;   //The state for remote note, besides the state above.
	
	/**
	 * Values held in the type column. ProductData.getLibraryType returns TYPE_PRODUCT, so these
	 * numbers also tell library item kinds apart.
	 */
	public static final int TYPE_PRODUCT = 0;
	public static final int TYPE_COMPANY = 1;
	public static final int TYPE_CONTACT = 2;
	public static final int TYPE_SIGNIN = 3;
	public static final int TYPE_NONE = 4;
	
	public static final String COLUMN_NAME_ID = "id";

	public static final String COLUMN_NAME_TYPE = "type";

	public static final String COLUMN_NAME_CREATE_TIME = "create_time";

	public static final String COLUMN_NAME_TITLE = "title";

    public static final String COLUMN_NAME_BIAOQIAN = "biaoqian";

	public static final String COLUMN_NAME_STRUCTURED_MESSAGE = "structured_message";
    /**
     * Key names for entries kept inside structuredMessage. This class stores that field as plain
     * text and never reads these keys itself.
     */
    public static final String STRUCTURED_MESSAGE_KEY_PRODUCT_QUANTITY = "MOQ";
    public static final String STRUCTURED_MESSAGE_KEY_PRODUCT_INSTUCTION = "instruction";
    public static final String STRUCTURED_MESSAGE_KEY_PRODUCT_ITEM_NUMBER = "itemNum";
    public static final String STRUCTURED_MESSAGE_KEY_PRICE = "Price";
	
	public static final String COLUMN_NAME_LABEL = "label";
	
	public static final String COLUMN_NAME_FROM = "from";
	
	public static final String COLUMN_NAME_TO = "to";
	
	public static final String COLUMN_NAME_RATING = "rating";
	
	public static final String COLUMN_NAME_MEMO = "memo";
	
	public static final String COLUMN_NAME_PRODUCT_ID = "product_id";
	
	public static final String COLUMN_NAME_COMPANY_ID = "company_id";
	
	public static final String COLUMN_NAME_CONTACT_ID = "contact_id";
	
	public static final String COLUMN_NAME_EXHIBITION_ID = "exhibition_id";

    public static final String COLUMN_NAME_REMOTE_ID = "remote_id";

	public static final String COLUMN_NAME_STATE = "state";
	public static final String COLUMN_NAME_MODIFY_TIME = "modify_time";
	public static final String COLUMN_NAME_SEND_COUNT = "send_count";
    public static final String COLUMN_NAME_SEND_STATE = "send_state";
    public static final String COLUMN_NAME_SHARE_KEY = "share_key";
    public static final String COLUMN_NAME_TRANSFER_TYPE = "transfer_type";

    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId=true)
	private int id;
	@DatabaseField(columnName = COLUMN_NAME_TYPE)
	private int type;
	@DatabaseField(columnName = COLUMN_NAME_CREATE_TIME)
	private long createTime;
	@DatabaseField(columnName = COLUMN_NAME_TITLE)
	private String title;

    // product - MOQ (Minimum Order Quantity)
	@DatabaseField(columnName = COLUMN_NAME_STRUCTURED_MESSAGE)
	private String structuredMessage;

    @DatabaseField(columnName = COLUMN_NAME_BIAOQIAN)
    private String biaoqian;

	/**
	 * A null value is replaced by "" and kept in the field, so later reads and updates see ""
	 * instead of null.
	 */
	public String getBiaoqian() {
		if(biaoqian == null) {
			biaoqian = "";
		}
		return biaoqian;
	}

	public void setBiaoqian(String biaoqian) {
		this.biaoqian = biaoqian;
	}

	@DatabaseField(columnName = COLUMN_NAME_LABEL)
	private String label;
	@DatabaseField(columnName = COLUMN_NAME_FROM)
	private String from;
	@DatabaseField(columnName = COLUMN_NAME_TO)
	private String to;
	@DatabaseField(columnName = COLUMN_NAME_RATING)
	private int rating;
	@DatabaseField(columnName = COLUMN_NAME_MEMO)
	private String memo;
	/**
	 * Stored as the product's id. foreignAutoRefresh loads the ProductData when the note is read;
	 * the company, contact and exhibition links below work the same way.
	 */
	@DatabaseField(columnName = COLUMN_NAME_PRODUCT_ID, foreign=true, foreignAutoRefresh = true)
	private ProductData product;
	@DatabaseField(columnName = COLUMN_NAME_COMPANY_ID, foreign=true, foreignAutoRefresh = true)
	private CompanyData company;
	@DatabaseField(columnName = COLUMN_NAME_CONTACT_ID, foreign=true, foreignAutoRefresh = true)
	private ContactData contact;
	@DatabaseField(columnName = COLUMN_NAME_EXHIBITION_ID, foreign=true, foreignAutoRefresh = true)
	private ExhibitionData exhibition;
	/**
	 * ORMLite fills this when the note is read from the database. A note built with new has null
	 * here, which is why the resource list methods check for null.
	 */
	@ForeignCollectionField
	private ForeignCollection<ResourceData> resources;

	/**
	 * Has no column and is never saved with the note. Either accessor creates it empty on first
	 * use.
	 */
	private List<ResourceData> tempResourceList;
	
	@DatabaseField(columnName = COLUMN_NAME_REMOTE_ID)
	private int remoteId;

	@DatabaseField(columnName = COLUMN_NAME_STATE)
	private int state;  //1 - 添加，2 - 修改， 0 - 删除, 3 - 正常
	@DatabaseField(columnName = COLUMN_NAME_MODIFY_TIME)
	private long modifyTime;

	/**
	 * Tracks how many times the note has been sent.
	 */
	@DatabaseField(columnName = COLUMN_NAME_SEND_COUNT)
	private long sendCount;

	@DatabaseField(columnName = COLUMN_NAME_SEND_STATE)
	private int sendState;

	@DatabaseField(columnName = COLUMN_NAME_SHARE_KEY)
	private String shareKey;

    /**
     * Holds a TranferType ordinal, read back through getTransferType.
     */
    @DatabaseField(columnName = COLUMN_NAME_TRANSFER_TYPE)
    private int transferType;

    /**
     * Stored by ordinal, so Normal is 0, Sent is 1 and Receive is 2. Reordering the constants
     * would change the meaning of rows already stored.
     */
    public static enum TranferType {
        Normal,
        Sent,
        Receive
    }

    public NoteData() {
    }

    /**
     * A null resource still causes the list to be created, but nothing is added.
     */
    public void addTempResourceData(ResourceData resource) {
        if (tempResourceList == null) {
            tempResourceList = new ArrayList<ResourceData>();
        }

        if (resource != null) {
            tempResourceList.add(resource);
        }
    }

    /**
     * Returns the list itself, not a copy, so changes made by the caller change this note's list.
     */
    public List<ResourceData> getTempResourceData() {
        if (tempResourceList == null) {
            tempResourceList = new ArrayList<ResourceData>();
        }

        return tempResourceList;
    }

	/**
	 * Builds an unsaved note with every text field set to "" instead of null. Numeric fields such
	 * as type, state and createTime keep their default 0 until the caller sets them.
	 */
	public static NoteData createNoteData() {
		NoteData note = new NoteData();
		note.setTitle("");
		note.setStructuredMessage("");
		note.setLabel("");
		note.setFrom("");
		note.setTo("");
		note.setMemo("");
        note.setBiaoqian("");
		return note;
	}

	/**
	 * Copies content and links into a new unsaved note. id, remoteId, state, sendCount, sendState
	 * and shareKey keep their defaults, and resources are not copied. The product, company,
	 * contact and exhibition objects are shared by reference, so both notes point to the same
	 * rows.
	 */
	public NoteData duplicateNoteData() {
		NoteData newNote = new NoteData();
		newNote.setType(this.getType());
		// Times here are whole seconds; for example 5,999 ms becomes 5. createTime and modifyTime
		// receive the same value.
		long createTime = System.currentTimeMillis()/1000;
		newNote.setCreateTime(createTime);
		newNote.setTitle(this.getTitle());
		newNote.setStructuredMessage(this.getStructuredMessage());
		newNote.setLabel(this.getLabel());
		newNote.setFrom(this.getFrom());
		newNote.setTo(this.getTo());
		newNote.setRating(this.getRating());
		newNote.setMemo(this.getMemo());
		newNote.setProduct(this.getProduct());
		newNote.setCompany(this.getCompany());
		newNote.setContact(this.getContact());
		newNote.setExhibition(this.getExhibition());
		newNote.setModifyTime(createTime);
        newNote.setTransferType(TranferType.Normal);
		newNote.setBiaoqian(getBiaoqian());
		return newNote;
	}
	
	/**
	 * Sets every stored field as given, without defaults or checks. remote_id goes to remoteId and
	 * note_biaoqian to biaoqian.
	 */
	public NoteData(int id, int type, long createTime, String title,
                    String structuredMessage, String label, String from, String to, int rating,
                    String memo, ProductData product, CompanyData company,
                    ContactData contact, ExhibitionData exhibition, int remote_id, int state,
                    long modifyTime, long sendCount, int sendState, String shareKey, int transferType,
                    String note_biaoqian) {
		super();
		this.id = id;
		this.type = type;
		this.createTime = createTime;
		this.title = title;
		this.structuredMessage = structuredMessage;
		this.label = label;
		this.from = from;
		this.to = to;
		this.rating = rating;
		this.memo = memo;
		this.product = product;
		this.company = company;
		this.contact = contact;
		this.exhibition = exhibition;
		this.remoteId = remote_id;
		this.state = state;
		this.modifyTime = modifyTime;
		this.sendCount = sendCount;
		this.sendState = sendState;
		this.shareKey = shareKey;
        this.transferType = transferType;
		this.biaoqian = note_biaoqian;
	}

    /**
     * Returns all resource rows, including deleted ones. When the collection is absent the result
     * is an empty list, not null.
     */
    public ArrayList<ResourceData> getResourceList() {
        ArrayList<ResourceData> resourceList = new ArrayList<ResourceData>();
        if (getResources() != null) {
            // The wrapped iterable holds a database cursor. Closing it in finally releases the
            // cursor even when iteration throws; a failure to close is only printed, and the
            // collected list is still returned.
            CloseableWrappedIterable<ResourceData> wrapperIterable = getResources().getWrappedIterable();
            try {
                for (ResourceData r : wrapperIterable) {
                    resourceList.add(r);
                }
            } finally {
                try {
                    wrapperIterable.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        return resourceList;
    }

    /**
     * Works like getResourceList but skips resources whose state equals STATE_DELETE (0); added,
     * modified and normal ones are kept.
     */
    public ArrayList<ResourceData> getValidResourceList() {
        ArrayList<ResourceData> resourceList = new ArrayList<ResourceData>();
        if (getResources() != null) {
            CloseableWrappedIterable<ResourceData> wrapperIterable = getResources().getWrappedIterable();
            try {
                for (ResourceData r : wrapperIterable) {
                    if (r.getState() != STATE_DELETE) {
                        resourceList.add(r);
                    }
                }
            } finally {
                try {
                    wrapperIterable.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        return resourceList;
    }

	/**
	 * Asks the Database singleton for the library items related to this note, filtered by a kind
	 * such as TYPE_PRODUCT.
	 */
	public List<LibraryItemInterface> getRelativeLibraryItemList(int libraryType) {
        return Database.getInstance().getRelationObjectList(this, libraryType);
	}

	/**
	 * Wraps the related items in a new storage object tagged with the requested type. Each call
	 * queries again; nothing is cached.
	 */
	public RelativeLibraryItemListStorage getRelativeLibraryStorage(int libraryType) {
        List<LibraryItemInterface> relativeLibraryList= getRelativeLibraryItemList(libraryType);

        final RelativeLibraryItemListStorage relativeLibraryStorage = new RelativeLibraryItemListStorage();
        relativeLibraryStorage.libraryType = libraryType;
        relativeLibraryStorage.libraryItemList.addAll(relativeLibraryList);
        return relativeLibraryStorage;
	}

	/**
	 * The first matching branch wins, in the order product, company, contact, sign-in. For
	 * example, a TYPE_COMPANY note whose biaoqian is "product" gives the product's name. A missing
	 * link, a null name, or TYPE_NONE with no matching biaoqian gives "". Sign-in is chosen only
	 * by type.
	 */
	public String getLibraryTitle() {
		String name = "";
		if (type == TYPE_PRODUCT || (biaoqian != null && biaoqian.equals("product"))) {
			ProductData product = getProduct();
			name = product == null? "":(product.getName() == null? "":product.getName());
		} else if (type == TYPE_COMPANY || (biaoqian != null && biaoqian.equals("company"))) {
            CompanyData company = getCompany();
            name = company == null? "":(company.getName() == null? "":company.getName());
		} else if (type == TYPE_CONTACT || (biaoqian != null && biaoqian.equals("contact"))) {
			ContactData contact = getContact();
			name = contact == null? "":(contact.getName() == null? "":contact.getName());
		} else if (type == TYPE_SIGNIN) {
			ExhibitionData exhibition = getExhibition();
			name = exhibition == null? "":exhibition.getName();
		}
		return name;
	}

    /**
     * Uses the same branch order as getLibraryTitle but returns the description. Sign-in notes are
     * the exception and return the exhibition's name.
     */
    public String getLibraryDesc() {
        String name = "";
        if (type == TYPE_PRODUCT || (biaoqian != null && biaoqian.equals("product"))) {
            ProductData product = getProduct();
            name = product == null? "":(product.getDescription() == null? "":product.getDescription());
        } else if (type == TYPE_COMPANY || (biaoqian != null && biaoqian.equals("company"))) {
            CompanyData company = getCompany();
            name = company == null? "":(company.getDesc() == null? "":company.getDesc());
        } else if (type == TYPE_CONTACT || (biaoqian != null && biaoqian.equals("contact"))) {
            ContactData contact = getContact();
            name = contact == null? "":(contact.getDesc() == null? "":contact.getDesc());
        } else if (type == TYPE_SIGNIN) {
            ExhibitionData exhibition = getExhibition();
            name = exhibition == null? "":exhibition.getName();
        }
        return name;
    }

	@Override
	public String toString() {
		// The output leaves out biaoqian, sendState, shareKey and transferType.
		return "NoteData [id=" + id + ", type=" + type + ", createTime="
				+ createTime + ", title=" + title + ", structuredMessage="
				+ structuredMessage + ", label=" + label + ", from=" + from
				+ ", to=" + to + ", rating=" + rating + ", memo=" + memo
				+ ", product=" + product + ", company=" + company
				+ ", contact=" + contact + ", exhibition=" + exhibition
				+ ", resources=" + resources + ", remote_id=" + remoteId + ", state="
				+ state + ", modifyTime=" + modifyTime + ", sendCount=" + sendCount + "]";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long create_time) {
		this.createTime = create_time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStructuredMessage() {
		return structuredMessage;
	}

	public void setStructuredMessage(String content) {
		this.structuredMessage = content;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String tag) {
		this.label = tag;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public ProductData getProduct() {
		return product;
	}

	public void setProduct(ProductData product) {
		this.product = product;
	}

	public CompanyData getCompany() {
		return company;
	}

	public void setCompany(CompanyData company) {
		this.company = company;
	}

	public ContactData getContact() {
		return contact;
	}

	public void setContact(ContactData contact) {
		this.contact = contact;
	}

	public ExhibitionData getExhibition() {
		return exhibition;
	}

	public void setExhibition(ExhibitionData exhibition) {
		this.exhibition = exhibition;
	}

	public ForeignCollection<ResourceData> getResources() {
		return resources;
	}

    public int getRemoteId() {
        return remoteId;
    }

    /**
     * Sets remoteId, the value returned by getRemoteId.
     */
    public void setRemote_id(int remote_id) {
        this.remoteId = remote_id;
    }

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Returns STATE_MODIFY as soon as any relation row for this note has a state other than
	 * STATE_NORMAL. Otherwise, including when there are no relations, it returns STATE_NORMAL, so
	 * it never returns STATE_ADD or STATE_DELETE. The note's own state is not consulted, and each
	 * call queries the database.
	 */
	public int getRelationState() {
		List<RelationData> relationList = Database.getInstance().getRelationListWithNote(this);
		int state = STATE_NORMAL;
		for (RelationData relation : relationList) {
			if (relation.getState() != STATE_NORMAL) {
				state = STATE_MODIFY;
				break;
			}
		}
		return state;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}
	
	public long getSendCount() {
		return sendCount;
	}

	public void setSendCount(long sendCount) {
		this.sendCount = sendCount;
	}

	public void setResources(ForeignCollection<ResourceData> resources) {
		this.resources = resources;
	}
	
    /**
     * Turns the stored ordinal back into a SendNoteState. Any value that matches neither Sent's
     * nor Received's ordinal reads as Normal.
     */
    public SendNoteState getSendState() {
        if (sendState == SendNoteState.Sent.ordinal()) {
        	return SendNoteState.Sent;
        } else if (sendState == SendNoteState.Received.ordinal()) {
        	return SendNoteState.Received;
        }
        return SendNoteState.Normal;
	}

	/**
	 * Stores the constant's ordinal, so the order of SendNoteState's constants is part of the
	 * stored data. A null argument throws.
	 */
	public void setSendState(SendNoteState state) {
		this.sendState = state.ordinal();
	}

	public String getShareKey() {
		return shareKey;
	}

	public void setShareKey(String shareKey) {
		this.shareKey = shareKey;
	}

    /**
     * 0 and any value outside 0 to 2 both read as Normal.
     */
    public TranferType getTransferType() {
        if (transferType == TranferType.Normal.ordinal()) {
            return TranferType.Normal;
        } else if (transferType == TranferType.Sent.ordinal()) {
            return TranferType.Sent;
        } else if (transferType == TranferType.Receive.ordinal()) {
            return TranferType.Receive;
        }
        return TranferType.Normal;
    }

    /**
     * Stores the ordinal; a null argument throws.
     */
    public void setTransferType(TranferType transferType) {
        this.transferType = transferType.ordinal();
    }
}
