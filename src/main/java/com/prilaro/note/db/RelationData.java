/*
 * Maps one row of the relations table, which links a note to a product, a company or a contact,
 * with a type code and a STATE_* sync state. The four links are ORMLite foreign columns that store
 * only the referenced id. foreignAutoRefresh makes ORMLite load each referenced object whenever a
 * relation is read. duplicateRelationData copies a relation's links so they can be attached to
 * another note.
 */
package com.prilaro.note.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "relations")
public class RelationData {
	// Column name
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_TYPE = "type";
	public static final String COLUMN_NAME_NOTE_ID = "note_id";
	public static final String COLUMN_NAME_PRODUCT_ID = "product_id";
	public static final String COLUMN_NAME_COMPANY_ID = "company_id";
	public static final String COLUMN_NAME_CONTACT_ID = "contact_id";
	public static final String COLUMN_NAME_STATE = "state";
	
	// States
	public static final int STATE_DELETE = 0;
	public static final int STATE_ADD = 1;
	public static final int STATE_MODIFY = 2;
	public static final int STATE_NORMAL = 3;
	
	@DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
	private int id;
	
	@DatabaseField(columnName = COLUMN_NAME_TYPE)
	private int type;
	
	/**
	 * Only the note's id is stored in note_id, and auto-refresh runs an extra query for the note
	 * each time this row is loaded.
	 */
	@DatabaseField(columnName = COLUMN_NAME_NOTE_ID, foreign = true, foreignAutoRefresh = true)
	private NoteData note;
	
	@DatabaseField(columnName = COLUMN_NAME_PRODUCT_ID, foreign = true, foreignAutoRefresh = true)
	private ProductData product;
	
	@DatabaseField(columnName = COLUMN_NAME_COMPANY_ID, foreign = true, foreignAutoRefresh = true)
	private CompanyData company;
	
	@DatabaseField(columnName = COLUMN_NAME_CONTACT_ID, foreign = true, foreignAutoRefresh = true)
	private ContactData contact;
	
	@DatabaseField(columnName = COLUMN_NAME_STATE)
	private int state;
	
	/**
	 * ORMLite builds instances through this no-argument constructor when reading rows.
	 */
	public RelationData() {
		
	}
	
	/**
	 * The copy shares the same product, company and contact objects rather than cloning them. Its
	 * id stays 0, so ORMLite assigns a new generated id on create. Its note is null and its state
	 * is 0, which equals STATE_DELETE, so the caller must set both before saving.
	 */
	public RelationData duplicateRelationData() {
		RelationData newRelation = new RelationData();
		
		newRelation.setType(this.getType());
		newRelation.setProduct(this.getProduct());
		newRelation.setCompany(this.getCompany());
		newRelation.setContact(this.getContact());
		
		return newRelation;
	}
	
	/**
	 * Sets every column, including id, for a relation whose database id is already known.
	 */
	public RelationData(int id, int type, NoteData note, ProductData product, 
			            CompanyData company, ContactData contact, int state) {
		this.id = id;
		this.type = type;
		this.note = note;
		this.product = product;
		this.company = company;
		this.contact = contact;
		this.state = state;
	}
	
	@Override
	public String toString() {
		// Prints the linked objects through their own toString, so loaded foreign objects show
		// their full contents.
		return "RelationData [id=" + id + ", type=" + type + ", note=" + note
				+ ", product=" + product + ", company=" + company + ", contact="
				+ contact + ", state=" + state + "]";
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public NoteData getNote() {
		return note;
	}

	public void setNote(NoteData note) {
		this.note = note;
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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
