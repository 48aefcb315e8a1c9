/*
 * Maps one row of the products table through ORMLite and exposes it as a LibraryItemInterface, so
 * notes can link to it as their product. A product has a name, description and item number, an
 * optional ImageData loaded along with the row, a remote id, and a sync state using the same
 * numbers as NoteData. getName returns a localized placeholder in place of an empty name, so
 * display code gets text even for unnamed products.
 */
package com.prilaro.note.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.prilaro.note.R;
import com.prilaro.note.WeitianApp;

@DatabaseTable(tableName = "products")
public class ProductData implements LibraryItemInterface {
	
	/**
	 * These match NoteData's state constants, so both tables give the state column the same
	 * meaning.
	 */
	public static final int STATE_DELETE = 0;
	public static final int STATE_ADD = 1;
	public static final int STATE_MODIFY = 2;
	public static final int STATE_NORMAL = 3;   //The state for remote product, besides the state above.

	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_CREATE_TIME = "create_time";
	public static final String COLUMN_NAME_DESCRIPTION = "description";
	public static final String COLUMN_NAME_ITEM_NUMBER = "item_number";
	public static final String COLUMN_NAME_IMAGE_ID = "image_id";
    public static final String COLUMN_NAME_REMOTE_ID = "remote_id";
	public static final String COLUMN_NAME_STATE = "state";

	
	@DatabaseField(columnName = COLUMN_NAME_ID, generatedId=true)
	private int id;
	@DatabaseField(columnName = COLUMN_NAME_NAME)
	private String name;
	@DatabaseField(columnName = COLUMN_NAME_CREATE_TIME)
	private long createTime;
	@DatabaseField(columnName = COLUMN_NAME_DESCRIPTION)
	private String description;
	@DatabaseField(columnName = COLUMN_NAME_ITEM_NUMBER)
	private String itemNumber;
	/**
	 * Stored as the image row's id. foreignAutoRefresh loads the ImageData whenever the product is
	 * read.
	 */
	@DatabaseField(columnName = COLUMN_NAME_IMAGE_ID, foreign=true, foreignAutoRefresh = true)
	private ImageData image;
	@DatabaseField(columnName = COLUMN_NAME_REMOTE_ID)
	private int remoteId;
	@DatabaseField(columnName = COLUMN_NAME_STATE)
	private int state;  //1 - 添加，2 - 修改， 0 - 删除, 3 - 新增, 服务端的
	
	/**
	 * Sets text fields to "" rather than null. createTime, image, remoteId and state keep their
	 * defaults until the caller sets them.
	 */
	public static ProductData createProductData() {
		ProductData product = new ProductData();
		product.setName("");
		product.setDescription("");
		product.setItemNumber("");
		return product;
	}

	public ProductData() {
		super();
	}

	public ProductData(int id, String name, long createTime,
			String description, String itemNumber, ImageData image, int remote_id, int state) {
		super();
		this.id = id;
		this.name = name;
		this.createTime = createTime;
		this.description = description;
		this.itemNumber = itemNumber;
		this.image = image;
		this.remoteId = remote_id;
		this.state = state;
	}

	@Override
	public String toString() {
		return "ProductData [id=" + id + ", name=" + name + ", createTime="
				+ createTime + ", description=" + description
				+ ", itemNumber=" + itemNumber + ", image=" + image
				+ ", remote_id=" + remoteId + ", state=" + state + "]";
	}

    @Override
    public int getId() {
        return id;
    }

    /**
     * Returns NoteData.TYPE_PRODUCT (0), which ties this library item kind to the note type of the
     * same number.
     */
    @Override
    public int getLibraryType() {
        return NoteData.TYPE_PRODUCT;
    }

    /**
     * Same text as NoteData.COLUMN_NAME_PRODUCT_ID, the column in which a note stores its product
     * link.
     */
    @Override
    public String getRelationLibraryIdColumnName() {
        return "product_id";
    }

    /**
     * Returns the stored name, or the unnamed_product string from the app resources when the name
     * is null or empty. The field itself is left unchanged, so a product saved with "" still reads
     * back the placeholder here.
     */
    @Override
	public String getName() {
		String p_name = name;
		if (p_name == null || p_name.length() == 0) {
			p_name = WeitianApp.getInstance().getString(R.string.unnamed_product);
		}
		return p_name;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}

	@Override
	public ImageData getImage() {
		return image;
	}

	public void setImage(ImageData image) {
		this.image = image;
	}

	/**
	 * The id this product has on the remote side, separate from the local generated id.
	 */
	@Override
    public int getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(int remote_id) {
        this.remoteId = remote_id;
    }

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
