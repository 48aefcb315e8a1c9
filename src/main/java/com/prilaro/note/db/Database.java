/*
 * Persistence layer over ORMLite for notes, their attachments (resources) and library items
 * (products, companies, contacts, exhibitions), plus relation rows, images, login users, notices,
 * pending uploads and received share URLs. Callers take the shared instance from getInstance and
 * must call setApplication before anything else, because every DAO getter and every transaction
 * goes through the helper it stores. DAOs are created lazily and cached in fields. Writes keep a
 * local sync state on each row: new rows get STATE_ADD, edited rows become STATE_MODIFY, and rows
 * with a remote id are flagged STATE_DELETE instead of being removed. Multi-table writes run
 * inside TransactionManager.callInTransaction, and SQL failures are caught, printed and logged,
 * then turned into an empty list, null, 0 or -1 rather than thrown.
 */
package com.prilaro.note.db;

import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.prilaro.note.HTTP.Weitian.WeitianClient;
import com.prilaro.note.HTTP.base.HttpAsyncDownloadFileOperation;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.enums.NoteListType;
import com.prilaro.note.enums.SendNoteState;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Stateful singleton: the only constructor is private, so getInstance hands every caller the same
 * object. The helper and DAO caches it holds are therefore shared across the whole app.
 */
public class Database {

	/**
	 * Shared instance, created on the first getInstance call and kept for the life of the process.
	 */
	private static Database mInstance;

	/**
	 * Set only by setApplication. Until then it is null, so every DAO getter and every method that
	 * opens a transaction depends on setApplication having run first.
	 */
	private DatabaseHelper databaseHelper;

	/**
	 * Each DAO field starts null and is filled by its getter on first use. A creation failure
	 * leaves the field null so the next call retries.
	 */
	private Dao<ProductData, Integer> productDao;
	private Dao<CompanyData, Integer> companyDao;
	private Dao<ContactData, Integer> contactDao;
	
	private Dao<NoteData, Integer> noteDao;
	private Dao<ResourceData, Integer> resourceDao;
	
	private Dao<LoginUserData, Integer> loginUserDao;

	private Dao<RelationData, Integer> relationDao;
	private Dao<ExhibitionData, Integer> exibitionDao;
	private Dao<ImageData, Integer> imageDao;
	private Dao<NoticeData, Integer> noticeDao;

	private Dao<PendingUploadNoteInfoData, Integer> pendingUploadNoteInfoDao;
	private Dao<ReceivedShareUrlData, Integer> receivedShareUrlDataDao;

	/**
	 * Takes the helper from OpenHelperManager, which keeps a usage count per helper. A second call
	 * replaces the helper but keeps any DAOs already cached from the first one.
	 */
	public void setApplication(WeitianApp application) {

		databaseHelper = OpenHelperManager.getHelper(application, DatabaseHelper.class);
	}
	
	/**
	 * Returns the cached DAO, creating it through the helper on the first call. If creation
	 * throws, it prints the error and returns null without caching, and the next call tries again.
	 * Every other DAO getter below follows this same pattern for its own table.
	 */
	public Dao<ProductData, Integer> getProductDao() {

		if (productDao == null) {
			try {
				productDao = databaseHelper.getDao(ProductData.class);
			} catch (SQLException e) {

				e.printStackTrace();

				return null;
			}
		}
		return productDao;
	}
	
	public Dao<CompanyData, Integer> getCompanyDao() {

		if (companyDao == null) {
			try {
				companyDao = databaseHelper.getDao(CompanyData.class);
			} catch (SQLException e) {

				e.printStackTrace();

				return null;
			}
		}
		return companyDao;
	}
	
	public Dao<ContactData, Integer> getContactDao() {

		if (contactDao == null) {
			try {
				contactDao = databaseHelper.getDao(ContactData.class);
			} catch (SQLException e) {

				e.printStackTrace();

				return null;
			}
		}
		return contactDao;
	}

	public Dao<NoteData, Integer> getNoteDao() {

		if (noteDao == null) {
			try {
				noteDao = databaseHelper.getDao(NoteData.class);
			} catch (SQLException e) {

				e.printStackTrace();

				return null;
			}
		}
		return noteDao;
	}
	
	public Dao<ResourceData, Integer> getResourceDao() {

		if (resourceDao == null) {
			try {
				resourceDao = databaseHelper.getDao(ResourceData.class);
			} catch (SQLException e) {

				e.printStackTrace();

				return null;
			}
		}
		return resourceDao;
	}
	
	
	public Dao<LoginUserData, Integer> getLoginUserDao() {

		if (loginUserDao == null) {
			try {
				loginUserDao = databaseHelper.getDao(LoginUserData.class);
			} catch (SQLException e) {

				e.printStackTrace();

				return null;
			}
		}
		return loginUserDao;
	}

	public Dao<RelationData, Integer> getRelationDao() {

		if (relationDao == null) {
			try {
				relationDao = databaseHelper.getDao(RelationData.class);
			} catch (SQLException e) {

				e.printStackTrace();

				return null;
			}
		}
		return relationDao;
	}

	public Dao<ExhibitionData, Integer> getExhibitionDao() {

		if (exibitionDao == null) {
			try {
				exibitionDao = databaseHelper.getDao(ExhibitionData.class);
			} catch (SQLException e) {

				e.printStackTrace();

				return null;
			}
		}
		return exibitionDao;
	}

	public Dao<ImageData, Integer> getImageDao() {

		if (imageDao == null) {
			try {
				imageDao = databaseHelper.getDao(ImageData.class);
			} catch (SQLException e) {

				e.printStackTrace();

				return null;
			}
		}
		return imageDao;
	}

	public Dao<PendingUploadNoteInfoData, Integer> getPendingUploadNoteInfoDao() {

		if (pendingUploadNoteInfoDao == null) {
			try {
				pendingUploadNoteInfoDao = databaseHelper.getDao(PendingUploadNoteInfoData.class);
			} catch (SQLException e) {

				e.printStackTrace();

				return null;
			}
		}
		return pendingUploadNoteInfoDao;
	}

	public Dao<ReceivedShareUrlData, Integer> getReceivedShareUrlDataDao() {

		if (receivedShareUrlDataDao == null) {
			try {
				receivedShareUrlDataDao = databaseHelper.getDao(ReceivedShareUrlData.class);
			} catch (SQLException e) {

				e.printStackTrace();

				return null;
			}
		}
		return receivedShareUrlDataDao;
	}

	public Dao<NoticeData, Integer> getNoticeDao() {

		if (noticeDao == null) {
			try {
				noticeDao = databaseHelper.getDao(NoticeData.class);
			} catch (SQLException e) {

				e.printStackTrace();

				return null;
			}
		}
		return noticeDao;
	}

	/**
	 * Inserts one row. A failed insert is only logged, so the caller cannot tell whether the row
	 * was stored.
	 */
	public void addReceiveShareUrl(ReceivedShareUrlData receiveShareUrl) {
		try {
			getReceivedShareUrlDataDao().create(receiveShareUrl);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <addReceiveShareUrl> : " + e.getMessage());
		}
	}

	public void deleteReceivedShareUrl(ReceivedShareUrlData receiveShareUrl) {
		try {
			getReceivedShareUrlDataDao().delete(receiveShareUrl);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <deleteReceivedShareUrl> : " + e.getMessage());
		}
	}

	/**
	 * queryForAll returns a list, and the catch branch substitutes a new empty one. Callers can
	 * therefore iterate the result without a null check.
	 */
	public List<ReceivedShareUrlData> getAllReceiveShareUrl() {

		List<ReceivedShareUrlData> receivedShareUrlList = null;
		try {
			receivedShareUrlList = getReceivedShareUrlDataDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <getAllReceiveShareUrl> : " + e.getMessage());
			receivedShareUrlList = new ArrayList<ReceivedShareUrlData>();
		}

		return receivedShareUrlList;
	}

	/**
	 * Selects notes whose send_state equals the ordinal of SendNoteState.Sent, grouped by
	 * share_key so each key appears once. Null and empty keys are dropped. For example, sent notes
	 * with keys "a", "a" and "" yield ["a"]. On failure the list is empty, or holds whatever was
	 * added before the error.
	 */
	public List<String> getNotReceiveShareKeyList() {

		List<String> shareKeyList = new ArrayList<String>(0);
		try {
			List<NoteData> noteList = getNoteDao().queryBuilder().groupBy("share_key")
					.where().eq("send_state", SendNoteState.Sent.ordinal()).query();
			// The SQL grouping removes duplicate keys, so this loop only has to filter out null
			// and empty keys.
			for (NoteData note : noteList) {
				if (note.getShareKey() != null && note.getShareKey().length() > 0) {
					shareKeyList.add(note.getShareKey());
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <getNotReceiveShareKeyList> : " + e.getMessage());
		}
		return shareKeyList;
	}

	/**
	 * Every note carrying the share key gets the recipient name and the Received send state. Notes
	 * are updated one at a time with no transaction, so if one update fails, earlier notes in the
	 * loop stay changed and later ones are skipped.
	 */
	public void markNoteIsReceiveWithShareKeyAndName(String shareKey, String name) {
		try {
			List<NoteData> noteList = getNoteDao().queryBuilder().where()
					.eq("share_key", shareKey).query();
			for (NoteData note : noteList) {
				note.setTo(name);
				note.setSendState(SendNoteState.Received);
				// Only STATE_NORMAL moves to STATE_MODIFY. A note still in STATE_ADD or any other
				// state keeps that state, so an unsaved new note is not turned into an edit.
				if (note.getState() == NoteData.STATE_NORMAL) {
					note.setState(NoteData.STATE_MODIFY);
				}
				getNoteDao().update(note);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <markNoteIsReceiveWithShareKey> : " + e.getMessage());
		}
	}

	/**
	 * Returns every image row, with no state filter. Returns an empty list if the query fails.
	 */
	public List<ImageData> getAllImageDataList() {

		List<ImageData> imageDataList = null;
		try {
			imageDataList = getImageDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <getAllImageDataList> : " + e.getMessage());
			imageDataList = new ArrayList<ImageData>();
		}

		return imageDataList;
	}

	/**
	 * Excludes only rows flagged STATE_DELETE, so rows in every other state are returned. On
	 * failure it returns an empty list and prints the error without logging it.
	 */
	public List<ResourceData> getAllAvailableResourceDataList() {

		List<ResourceData> resourceDataList = null;
		try {
			resourceDataList = getResourceDao().queryBuilder().where().ne("state", ResourceData.STATE_DELETE).query();

		} catch (SQLException e) {
			e.printStackTrace();
			resourceDataList = new ArrayList<ResourceData>();
		}

		return resourceDataList;
	}

	/**
	 * A contact counts as similar only when name, email and telephone are all equal. The first
	 * matching row is returned; with no match or on failure the result is null.
	 */
	public ContactData findSimilarContact(ContactData contact) {

		ContactData similarContact = null;
		try {
			List<ContactData> contactList = getContactDao().queryBuilder().where()
					.eq("name",contact.getName()).and()
					.eq("email", contact.getEmail()).and()
					.eq("telephone", contact.getTelephone()).query();
			if (contactList.size() > 0) {
				similarContact = contactList.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <findSimilarCompany> : " + e.getMessage());
			similarContact = null;
		}
		return similarContact;
	}

	/**
	 * Matches on name alone, so two companies with the same name but different other fields still
	 * match. Returns the first row, or null.
	 */
	public CompanyData findSimilarCompany(CompanyData company) {

		CompanyData similarCompany = null;
		try {
			List<CompanyData> companyList = getCompanyDao().queryBuilder().where()
					.eq("name",company.getName()).query();
			if (companyList.size() > 0) {
				similarCompany = companyList.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <findSimilarCompany> : " + e.getMessage());
			similarCompany = null;
		}
		return similarCompany;
	}

	/**
	 * Same name-only rule as for companies: returns the first exhibition with an equal name, or
	 * null.
	 */
	public ExhibitionData findSimilarExhibition(ExhibitionData exhibition) {

		ExhibitionData similarExhibition = null;
		try {
			List<ExhibitionData> exhibitionList = getExhibitionDao().queryBuilder().where()
					.eq("name",exhibition.getName()).query();
			if (exhibitionList.size() > 0) {
				similarExhibition = exhibitionList.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <findSimilarExhibition> : " + e.getMessage());
			similarExhibition = null;
		}
		return similarExhibition;
	}
	
	/**
	 * Finds notes through the note's own foreign key column. The library type decides both the
	 * note type and the column that must equal the item's id: product_id, company_id, contact_id
	 * or exhibition_id. Rows flagged deleted are excluded. For example, a company item with id 7
	 * returns non-deleted notes of TYPE_COMPANY whose company_id is 7.
	 */
	public List<NoteData> getNotesWithLibraryItem(LibraryItemInterface libraryItem) {

		List<NoteData> noteList = null;
		try {

			// Each branch repeats the same three conditions: not deleted, type equals the item's
			// library type, and the foreign key column equals the item id. Only the type constant
			// and the column name change.
			if (libraryItem.getLibraryType() == NoteData.TYPE_PRODUCT) {

				noteList = getNoteDao().queryBuilder().where()
						.ne("state", NoteData.STATE_DELETE).and()
						.eq("type", NoteData.TYPE_PRODUCT).and()
						.eq("product_id", libraryItem.getId()).query();

			} else if (libraryItem.getLibraryType() == NoteData.TYPE_COMPANY) {

				noteList = getNoteDao().queryBuilder().where()
						.ne("state", NoteData.STATE_DELETE).and()
						.eq("type", NoteData.TYPE_COMPANY).and()
						.eq("company_id", libraryItem.getId()).query();

			} else if (libraryItem.getLibraryType() == NoteData.TYPE_CONTACT) {

				noteList = getNoteDao().queryBuilder().where()
						.ne("state", NoteData.STATE_DELETE).and()
						.eq("type", NoteData.TYPE_CONTACT).and()
						.eq("contact_id", libraryItem.getId()).query();
				
			}else if (libraryItem.getLibraryType() == NoteData.TYPE_SIGNIN) {

				noteList = getNoteDao().queryBuilder().where()
						.ne("state", NoteData.STATE_DELETE).and()
						.eq("type", NoteData.TYPE_SIGNIN).and()
						.eq("exhibition_id", libraryItem.getId()).query();
				
			}else {
				// An unrecognised library type is not an error: it simply yields an empty list.
				noteList = new ArrayList<NoteData>();
			}

		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <getNotesWithLibraryItem> : " + e.getMessage());
			noteList = new ArrayList<NoteData>();
		}

		return noteList;
	}

	/**
	 * Finds notes through relation rows rather than the note's own foreign key. One note can have
	 * several relation rows to the same item, so the map keeps only the first occurrence of each
	 * note id, in query order. Relations whose note is null are skipped. Relations marked deleted
	 * (state 0) are skipped too.
	 */
	public List<NoteData> getRelativeNoteWithLibraryItem(LibraryItemInterface libraryItem) {

		List<NoteData> noteList = null;
		try {

			// The item supplies its own column name through getRelationLibraryIdColumnName, so
			// this single query serves every library type. Three conditions are ANDed: relation
			// type, item id in that column, and not flagged deleted.
			List<RelationData> relationList = getRelationDao().queryBuilder().
					where().eq("type", libraryItem.getLibraryType()).and().
					eq(libraryItem.getRelationLibraryIdColumnName(),libraryItem.getId()).and().
					ne("state", RelationData.STATE_DELETE).query();
			// The map is used only as a set of note ids already taken; its values are never read.
			Map<Integer, String> noteIdMap = new HashMap<Integer, String>();
			noteList = new ArrayList<NoteData>();
			for (RelationData relation : relationList) {
				NoteData note = relation.getNote();
				if (note != null) {
					Integer noteId = Integer.valueOf(note.getId());
					if (!noteIdMap.containsKey(noteId)) {
						noteList.add(note);
						noteIdMap.put(noteId, "");
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <getRelativeNoteWithLibraryItem> : " + e.getMessage());
			noteList = new ArrayList<NoteData>();
		}
		return noteList;
	}

	/**
	 * Returns every pending upload row. Returns an empty list on failure.
	 */
	public List<PendingUploadNoteInfoData> getPendingUploadNoteList() {

		List<PendingUploadNoteInfoData> pendingUploadNoteInfoDataList = null;
		try {
			pendingUploadNoteInfoDataList = getPendingUploadNoteInfoDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <getPendingUploadNoteList> : " + e.getMessage());
			pendingUploadNoteInfoDataList = new ArrayList<PendingUploadNoteInfoData>();
		}

		return pendingUploadNoteInfoDataList;
	}
	
	/**
	 * Deletes the row by the object's id. The logged count is 0 when no row had that id.
	 */
	public void removePendingUploadNoteInfo(PendingUploadNoteInfoData uploadNoteInfo) {
		try {
			int deleteCount = getPendingUploadNoteInfoDao().delete(uploadNoteInfo);
			Log.i("noteDb", "delete PendingUploadNoteInfoData count : " + deleteCount);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <removePendingUploadNoteInfo> : " + e.getMessage());
		}
	}
	
	/**
	 * create assigns the generated id to the object. The refresh that follows needs that id to
	 * reload the stored row into the same object.
	 */
	public void addPendingUploadNoteInfo(PendingUploadNoteInfoData uploadNoteInfo) {
		try {
			getPendingUploadNoteInfoDao().create(uploadNoteInfo);
			getPendingUploadNoteInfoDao().refresh(uploadNoteInfo);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <savePendingUploadNoteInfo> : " + e.getMessage());
		}
	}
	
	/**
	 * Keys are local image ids and values are remote URLs. For example, with {3: "u1", 9: "u2"}
	 * where no image 9 exists, only image 3 is updated. There is no transaction, so a failure
	 * stops the loop and leaves earlier images updated.
	 */
	public void saveRemoteImageUrl(Map<Integer, String> imageIdUrlMap){
		try {
			Set<Integer> keySet = imageIdUrlMap.keySet();
			for (Integer key : keySet) {
				String url = imageIdUrlMap.get(key);
				ImageData image = getImageDao().queryForId(key);
				if (image != null) {
					image.setRemoteURL(url);
					getImageDao().update(image);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <saveRemoteImageUrl> : " + e.getMessage());
		}
	}
	
	/**
	 * Reloads each note in place from its row. The first failure stops the loop, so the remaining
	 * notes keep their in-memory values.
	 */
	public void refreshNoteList(List<NoteData> noteList) {
		try {
			for (NoteData note : noteList) {
				getNoteDao().refresh(note);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <refreshNoteList> : " + e.getMessage());
		}
	}
	
	/**
	 * Any note with this label counts, whatever its state or transfer type, including rows flagged
	 * deleted.
	 */
	public boolean isNoteTagExists(String tag) {
		
		boolean exits = false;
		try {
			List<NoteData> noteList = getNoteDao().queryBuilder().where()
					.eq("label", tag).query();
			if (noteList.size() > 0) {
				exits = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <isNoteTagExists> : " + e.getMessage());
		}
		return exits;
	}
	
	/**
	 * Either removes the row or flags it, depending on whether the note ever received a remote id.
	 * In the flagging branch the passed object shows STATE_DELETE afterwards even if the update
	 * then fails.
	 */
	private void markNoteDelete(NoteData note){
		// 没有上传过的笔记，直接从数据库删除，不需要设置删除标记
		if (note.getRemoteId() == 0) {
			try {
				getNoteDao().delete(note);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.i("noteDbErr", "SQL fail <markNoteDelete delete note> : " + e.getMessage());
			}
		}else{
			// 曾上传过，设置为删除状态
			note.setState(NoteData.STATE_DELETE);
			try {
				getNoteDao().update(note);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.i("noteDbErr", "SQL fail <markNoteDelete mark delete state> : " + e.getMessage());
			}
		}
	}

	/**
	 * Applies the same remove-or-flag rule as markNoteDelete to each resource. Each failure is
	 * logged and the loop continues, so one bad row does not stop the others.
	 */
	private void markResourceListDelete(List<ResourceData> resourceList) {

		for (ResourceData resource : resourceList) {
			// 没有上传过的附件，直接从数据库删除，不需要设置删除标记
			if (resource.getRemoteId() == 0) {
				try {
					getResourceDao().delete(resource);
				} catch (SQLException e) {
					e.printStackTrace();
					Log.i("noteDbErr", "SQL fail <markResourceListDelete delete resource> : " + e.getMessage());
				}
			} else {
				// 曾上传过，设置为删除状态
				resource.setState(ResourceData.STATE_DELETE);
				try {
					getResourceDao().update(resource);
				} catch (SQLException e) {
					e.printStackTrace();
					Log.i("noteDbErr", "SQL fail <markResourceListDelete mark delete state> : " + e.getMessage());
				}
			}
		}
	}
	
	
	/**
	 * Relations are always flagged and never removed, whatever their remote state. Each update
	 * failure is logged and the loop continues.
	 */
	private void markRelationListDelete(List<RelationData> relationList){
		for (RelationData relation : relationList) {
			// 将NoteData和LibraryData的关联信息标记为删除
			relation.setState(RelationData.STATE_DELETE);
			try {
				getRelationDao().update(relation);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.i("noteDbErr", "SQL fail <markRelationDelete mark delete state> : " + e.getMessage());
			}
		}
	}
	
	
	/**
	 * Stores a received batch in one transaction, in a fixed order: products, companies and
	 * contacts (each after its image), then notes with their resources, then relations. Every row
	 * is stored as newly added. Any failure rolls back the whole batch and surfaces here as
	 * SQLException.
	 */
	public void saveReceiveNoteList(final List<NoteData> noteList, final List<ProductData> productList, final List<CompanyData> companyList, final List<ContactData> contactList, final List<RelationData> relationList) {

		ConnectionSource connectionSource = databaseHelper.getConnectionSource();
		try {
			TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// An item's image is inserted before the item itself. That way the image has
					// its generated id when the item row stores it as a foreign key.
					for (ProductData product : productList) {
						Log.i("noteDb", "saving product : " + product.getName());
						ImageData image = product.getImage();
						if (image != null) {
							getImageDao().create(image);
						}
						product.setState(ProductData.STATE_ADD);
						getProductDao().create(product);
					}

					for (CompanyData company : companyList) {
						Log.i("noteDb", "saving comapny : " + company.getName());
						ImageData image = company.getImage();
						if (image != null) {
							getImageDao().create(image);
						}
						company.setState(1);
						getCompanyDao().create(company);
					}

					for (ContactData contact : contactList) {
						Log.i("noteDb", "saving contact : " + contact.getName());
						ImageData image = contact.getImage();
						if (image != null) {
							getImageDao().create(image);
						}
						contact.setState(ContactData.STATE_ADD);
						getContactDao().create(contact);
					}

					// Each note is created before its resources, so the note already has its
					// generated id when resources pointing to it are written.
					for (NoteData note : noteList) {
						Log.i("noteDb", "saving note : " + note.getTitle());
						note.setState(NoteData.STATE_ADD);
						getNoteDao().create(note);
						List<ResourceData> resourceList = note.getTempResourceData();
						// getTempResourceData must return a non-null list here, because its size
						// is read before the loop.
						Log.i("noteDb", "note resourece list count : " + resourceList.size());

						// The download is requested right after each resource row is created,
						// before the transaction commits. Its listener only logs the outcome and
						// does not change the database.
						for (final ResourceData resource : resourceList) {
							resource.setState(ResourceData.STATE_ADD);
							getResourceDao().create(resource);
							// 开始下载资源附件

							WeitianClient.getInstance().downloadFile(resource.getRemoteURL(), resource.getLocalPath(), new HttpAsyncDownloadFileOperation.DownloadEventListener() {

								@Override
								public void downloadFinish() {
									Log.i("noteDb", "download resource finish : " + resource.getLocalPath());
								}

								@Override
								public void downloadFail() {
									Log.i("noteDb", "download resource fail : " + resource.getLocalPath());
								}
							});
						}
					}

					// Relations are written last, once the notes and library items they point to
					// have rows and ids.
					for (RelationData relation : relationList) {
						Log.i("noteDb", "saving relation : " + relation.getType());
						relation.setState(RelationData.STATE_ADD);
						getRelationDao().create(relation);
					}
					return null;
				}
			});	
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <saveReceiveNoteList> : " + e.getMessage());
		}
	}

	/**
	 * For each original note, creates a separate sent copy together with copies of its resources
	 * and relations, all in one transaction; the originals are not modified. The tag serves as
	 * both label and share key. That is the key getNotReceiveShareKeyList collects and
	 * markNoteIsReceiveWithShareKeyAndName later matches.
	 */
	public void createSentNoteList(final List<NoteData> noteList, final String noteTag, final String toUserName) {

		ConnectionSource connectionSource = databaseHelper.getConnectionSource();
		try {
			TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					for (NoteData note : noteList) {
						// The copy is a new object, so create inserts a new row and gives the copy
						// its own id. The resources and relations created below point to that new
						// id.
						NoteData sentNote = note.duplicateNoteData();
						sentNote.setLabel(noteTag);
						sentNote.setFrom("");
						sentNote.setTo(toUserName);
						sentNote.setTransferType(NoteData.TranferType.Sent);
						sentNote.setState(NoteData.STATE_ADD);
						sentNote.setSendState(SendNoteState.Sent);
						sentNote.setShareKey(noteTag);
						getNoteDao().create(sentNote);

						// Resources come from the original note's getResourceList with no state
						// filter here. Each copy is reattached to the sent note and marked as
						// added.
						List<ResourceData> sentResourceList = note.getResourceList();
						for (ResourceData resource : sentResourceList) {
							ResourceData sentResource = resource.duplicateResourceData();
							sentResource.setNote(sentNote);
							sentResource.setState(ResourceData.STATE_ADD);
							getResourceDao().create(sentResource);
						}

						// The relations are read from the original note, so the copy gets every
						// relation row it has, except ones with state 0.
						List<RelationData> relationList = getRelationListWithNote(note);
						for (RelationData relation : relationList) {
							if (relation.getState() == RelationData.STATE_DELETE) {
								continue;
							}
							RelationData sentRelation = relation.duplicateRelationData();
							sentRelation.setNote(sentNote);
							sentRelation.setState(RelationData.STATE_ADD);
							getRelationDao().create(sentRelation);
						}
					}
					return null;
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <createSentNoteList> : " + e.getMessage());
		}
	}
	
	
	/**
	 * Saves an edited note in one transaction. First it checks that libraryItem's class matches
	 * the note's type; on a mismatch or unknown type it logs and returns without writing anything.
	 * TYPE_NONE needs no item. The item is then marked modified, resources and relations are
	 * diffed against the note's current ones, and finally the note is updated.
	 */
	public void updateLibraryItemNote(final NoteData note, final Object libraryItem, ArrayList<ResourceData> resourceList, ArrayList<LibraryItemInterface> relativeProductList, ArrayList<LibraryItemInterface> relativeCompanyList, ArrayList<LibraryItemInterface> relativeContactList) {

		ProductData product;
		CompanyData company;
		ContactData contact;
		ExhibitionData exhibition;
		
		product = null;
		company = null;
		contact = null;
		exhibition = null;

		// Times are stored in whole seconds: for example, 12345 ms becomes 12 s after integer
		// division.
		final long modifyTime = System.currentTimeMillis()/1000;

		// The note's stored type, not the argument's class, decides which library table is
		// touched. A note of TYPE_PRODUCT with a CompanyData item is therefore rejected.
		final int libraryType = note.getType();
		if (libraryType == NoteData.TYPE_PRODUCT) {
			if (libraryItem instanceof ProductData) {
				product = (ProductData) libraryItem;
			} else {
				Log.i("noteDb", "updateLibraryItemNote class cast error1");
				return;
			}
		} else if (libraryType == NoteData.TYPE_COMPANY) {
			if (libraryItem instanceof CompanyData) {
				company = (CompanyData) libraryItem;
			} else {
				Log.i("noteDb", "updateLibraryItemNote class cast error2");
				return;
			}
		} else if (libraryType == NoteData.TYPE_CONTACT) {
			if (libraryItem instanceof ContactData) {
				contact = (ContactData) libraryItem;
			} else {
				Log.i("noteDb", "updateLibraryItemNote class cast error3");
				return;
			}
		} else if(libraryType == NoteData.TYPE_SIGNIN){
			if (libraryItem instanceof ExhibitionData) {
				exhibition = (ExhibitionData) libraryItem;
			} else {
				Log.i("noteDb", "updateLibraryItemNote class cast error4");
				return;
			}
		}else if(libraryType == NoteData.TYPE_NONE){
			// 无关联库项目的笔记
		}else{
			Log.i("noteDb", "updateLibraryItemNote class cast error");
			return;
		}
		
		// The anonymous Callable can only capture final or effectively final locals. These copies
		// give it read access to values assigned in the branches above.
		final NoteData noteFinal = note;
		final ProductData productFinal = product;
		final CompanyData companyFinal = company;
		final ContactData contactFinal = contact;
		final ExhibitionData exhibitionFinal = exhibition;
		final ArrayList<ResourceData> resourceListFinal = resourceList;
		final List<LibraryItemInterface> relativeProductListFinal = relativeProductList;
		final List<LibraryItemInterface> relativeCompanyListFinal = relativeCompanyList;
		final List<LibraryItemInterface> relativeContactListFinal = relativeContactList;
		

		ConnectionSource connectionSource = databaseHelper.getConnectionSource();
		try {
			TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
				@Override
				public Void call() throws Exception {
			
					// An item still in its add state keeps it; any other state becomes modified.
					// Companies and exhibitions use the literal 1 and 2 in this check, where
					// products and contacts use their named constants.
					if (libraryType == NoteData.TYPE_PRODUCT) {

						if (productFinal.getState() != ProductData.STATE_ADD) {
							productFinal.setState(ProductData.STATE_MODIFY);
						}
						getProductDao().update(productFinal);

					} else if (libraryType == NoteData.TYPE_COMPANY) {

						if (companyFinal.getState() != 1) {
							companyFinal.setState(2);
						}
						getCompanyDao().update(companyFinal);

					} else if (libraryType == NoteData.TYPE_CONTACT) {

						if (contactFinal.getState() != ContactData.STATE_ADD) {
							contactFinal.setState(ContactData.STATE_MODIFY);
						}
						getContactDao().update(contactFinal);
						
					} else if(libraryType == NoteData.TYPE_SIGNIN){

						if (exhibitionFinal.getState() != 1) {
							exhibitionFinal.setState(2);
						}
						getExhibitionDao().update(exhibitionFinal);
					}


					// The old list is read from the note before any change. findChangeResources
					// compares it with the new list by isSameAttachment.
					ArrayList<ResourceData> oldResourceList = noteFinal.getResourceList();

					ArrayList<ResourceData> deleteResourceList = new ArrayList<ResourceData>();
					ArrayList<ResourceData> createResourceList = new ArrayList<ResourceData>();
					// Example: old [A, B] and new [B, C] give delete [A] and create [C]. A is
					// removed outright if it was never uploaded and flagged otherwise. C is
					// stamped with the modify time, attached to the note and inserted as added.
					findChangeResources(oldResourceList, resourceListFinal, deleteResourceList, createResourceList);
					markResourceListDelete(deleteResourceList);
					for (ResourceData r : createResourceList) {
						r.setCreateTime(modifyTime);
						r.setNote(noteFinal);
						r.setState(ResourceData.STATE_ADD);
						getResourceDao().create(r);
					}
			
					// Relations are diffed only for products, companies and contacts. Exhibition
					// links are not touched by this method.
					updateLibraryRelationList(noteFinal, NoteData.TYPE_PRODUCT, relativeProductListFinal);
					updateLibraryRelationList(noteFinal, NoteData.TYPE_COMPANY, relativeCompanyListFinal);
					updateLibraryRelationList(noteFinal, NoteData.TYPE_CONTACT, relativeContactListFinal);
					// Same rule as for the item: a note still in STATE_ADD stays new, and any
					// other state becomes STATE_MODIFY.
					if(noteFinal.getState() != NoteData.STATE_ADD){
						noteFinal.setState(NoteData.STATE_MODIFY);
					}
					noteFinal.setModifyTime(modifyTime);
					getNoteDao().update(noteFinal);
					return null;
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <updateLibraryItemNote> : " + e.getMessage());
		}

	}
	
	/**
	 * Works like updateLibraryItemNote with three differences. TYPE_NONE is rejected. The item is
	 * always set to modified, even if it is still in its add state. Resources are not diffed but
	 * applied as given. The note's state and modify time are written as passed in.
	 */
	public void updateRemoteLibraryItemNote(final NoteData note, final Object libraryItem, ArrayList<ResourceData> resourceList, ArrayList<LibraryItemInterface> relativeProductList, ArrayList<LibraryItemInterface> relativeCompanyList, ArrayList<LibraryItemInterface> relativeContactList) {

		
		ProductData product;
		CompanyData company;
		ContactData contact;
		ExhibitionData exhibition;
		
		product = null;
		company = null;
		contact = null;
		exhibition = null;

		// Every known type, including TYPE_NONE, must be one of the four handled here; otherwise
		// the method logs and returns before any write.
		final int libraryType = note.getType();
		if (libraryType == NoteData.TYPE_PRODUCT) {
			if (libraryItem instanceof ProductData) {
				product = (ProductData) libraryItem;
			} else {
				Log.i("noteSync", "updateRemoteLibraryItemNote class cast error1");
				return;
			}
		} else if (libraryType == NoteData.TYPE_COMPANY) {
			if (libraryItem instanceof CompanyData) {
				company = (CompanyData) libraryItem;
			} else {
				Log.i("noteSync", "updateRemoteLibraryItemNote class cast error2");
				return;
			}
		} else if (libraryType == NoteData.TYPE_CONTACT) {
			if (libraryItem instanceof ContactData) {
				contact = (ContactData) libraryItem;
			} else {
				Log.i("noteSync", "updateRemoteLibraryItemNote class cast error3");
				return;
			}
		} else if(libraryType == NoteData.TYPE_SIGNIN){
			if (libraryItem instanceof ExhibitionData) {
				exhibition = (ExhibitionData) libraryItem;
			} else {
				Log.i("noteSync", "updateRemoteLibraryItemNote class cast error4");
				return;
			}
		}else{
			Log.i("noteSync", "updateLibraryItemNote class cast error");
			return;
		}
		
		
		final NoteData noteFinal = note;
		final ProductData productFinal = product;
		final CompanyData companyFinal = company;
		final ContactData contactFinal = contact;
		final ExhibitionData exhibitionFinal = exhibition;
		final ArrayList<ResourceData> resourceListFinal = resourceList;
		final List<LibraryItemInterface> relativeProductListFinal = relativeProductList;
		final List<LibraryItemInterface> relativeCompanyListFinal = relativeCompanyList;
		final List<LibraryItemInterface> relativeContactListFinal = relativeContactList;
				
		ConnectionSource connectionSource = databaseHelper.getConnectionSource();
		try {
			TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					
	
					// Each branch sets the modified state unconditionally, so an item still in its
					// add state is switched to modified here as well.
					if (libraryType == NoteData.TYPE_PRODUCT) {

						productFinal.setState(ProductData.STATE_MODIFY);
						getProductDao().update(productFinal);

					} else if (libraryType == NoteData.TYPE_COMPANY) {

						companyFinal.setState(2);
						getCompanyDao().update(companyFinal);

					} else if (libraryType == NoteData.TYPE_CONTACT) {

						contactFinal.setState(ContactData.STATE_MODIFY);
						getContactDao().update(contactFinal);
					} else if(libraryType == NoteData.TYPE_SIGNIN){

						exhibitionFinal.setState(2);
						getExhibitionDao().update(exhibitionFinal);
					}

					// Each entry is either removed or inserted according to its own state.
					// Example: r1 flagged STATE_DELETE and r2 in another state lead to r1's row
					// being deleted and r2 being created and attached to the note.
					for (ResourceData r : resourceListFinal) {
						if (r.getState() == ResourceData.STATE_DELETE) {
							getResourceDao().delete(r);
						} else {
							r.setNote(noteFinal);
							getResourceDao().create(r);
						}
					}
					

					updateLibraryRelationList(noteFinal, NoteData.TYPE_PRODUCT, relativeProductListFinal);
					updateLibraryRelationList(noteFinal, NoteData.TYPE_COMPANY, relativeCompanyListFinal);
					updateLibraryRelationList(noteFinal, NoteData.TYPE_CONTACT, relativeContactListFinal);
					
					getNoteDao().update(noteFinal);
					return null;
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteSync", "SQL fail <updateRemoteLibraryItemNote> : " + e.getMessage());
		}

	}

	
	/**
	 * Brings one type of relation in line with a new list of items, matching items by id. Example:
	 * old related ids {1, 2} and new {2, 3} add a relation for 3 and flag the relation for 1. A
	 * null new list makes findChangeRelationLibraryList return early, so nothing changes.
	 */
	private void updateLibraryRelationList(NoteData note, int libraryType, List<LibraryItemInterface> newRelativeLibraryList) {

		List<LibraryItemInterface> oldRelativeLibraryList = note.getRelativeLibraryItemList(libraryType);
		List<LibraryItemInterface> deleteRelativeLibraryList = new ArrayList<LibraryItemInterface>();
		List<LibraryItemInterface> createRelativeLibraryList = new ArrayList<LibraryItemInterface>();
		// The old list comes from the note's getRelativeLibraryItemList for this type. The two
		// output lists start empty and are filled in place.
		findChangeRelationLibraryList(oldRelativeLibraryList, newRelativeLibraryList, deleteRelativeLibraryList,createRelativeLibraryList);

		// Additions run before removals. Both are keyed by the note's id, so the note must already
		// have a row.
		addRelation(note, createRelativeLibraryList);
		removeRelation(note, deleteRelativeLibraryList);
	}

	
	/**
	 * Creates a note with its item, resources and relations, and returns the new note id. It
	 * returns 0 on a type mismatch, an unknown type or an SQL failure. Fields are filled before
	 * the transaction, and inside it rows are inserted in dependency order.
	 */
	public int addLibraryItemNote(final NoteData note, final Object libraryItem, final int type, final ArrayList<ResourceData> resourceList, final ArrayList<LibraryItemInterface> relativeProductList, final ArrayList<LibraryItemInterface> relativeCompanyList,
			final ArrayList<LibraryItemInterface> relativeContactList) {

		ProductData product;
		CompanyData company;
		ContactData contact;
		ExhibitionData exhibition;
		
		product = null;
		company = null;
		contact = null;
		exhibition = null;

		if (type == NoteData.TYPE_PRODUCT) {
			if (libraryItem instanceof ProductData) {
				product = (ProductData) libraryItem;
			} else {
				Log.i("noteDb", "addLibraryItemNote class cast error1");
				return 0;
			}
		} else if (type == NoteData.TYPE_COMPANY) {
			if (libraryItem instanceof CompanyData) {
				company = (CompanyData) libraryItem;
			} else {
				Log.i("noteDb", "addLibraryItemNote class cast error2");
				return 0;
			}
		} else if (type == NoteData.TYPE_CONTACT) {
			if (libraryItem instanceof ContactData) {
				contact = (ContactData) libraryItem;
			} else {
				Log.i("noteDb", "addLibraryItemNote class cast error3");
				return 0;
			}
		} else if(type == NoteData.TYPE_SIGNIN){
			if (libraryItem instanceof ExhibitionData) {
				exhibition = (ExhibitionData) libraryItem;
			} else {
				Log.i("noteDb", "addLibraryItemNote class cast error4");
				return 0;
			}
		}else if(type == NoteData.TYPE_NONE){
			// 无关联库项目的笔记
		}else{
			Log.i("noteDb", "addLibraryItemNote class cast error");
			return 0;
		}

		
		// A single timestamp in seconds is shared by the note's missing times, every resource and
		// the library item, so all of them carry the same creation time.
		final long createTime = System.currentTimeMillis()/1000;
		
		// 补全时间
		if (note.getCreateTime() == 0) {
			note.setCreateTime(createTime);
		}
		if (note.getModifyTime() == 0) {
			note.setModifyTime(createTime);
		}


		// The note's type is overwritten with the argument, so the argument decides which foreign
		// key the note carries.
		note.setType(type);
		for (ResourceData r : resourceList) {
			r.setCreateTime(createTime);
			r.setNote(note);
		}

		if (type == NoteData.TYPE_PRODUCT) {
			note.setProduct(product);

			// The item's create time is overwritten even when the item already has a row. Such an
			// item is not saved again below, so only the in-memory object changes.
			product.setCreateTime(createTime);

		} else if (type == NoteData.TYPE_COMPANY) {
			note.setCompany(company);

			company.setCreateTime(createTime);

		} else if (type == NoteData.TYPE_CONTACT) {
			note.setContact(contact);

			contact.setCreateTime(createTime);
			
		}else if(type == NoteData.TYPE_SIGNIN){
			note.setExhibition(exhibition);

			exhibition.setCreateTime(createTime);
			
		}

		final ProductData productFinal = product;
		final CompanyData companyFinal = company;
		final ContactData contactFinal = contact;
		final ExhibitionData exhibitionFinal = exhibition;
		final List<LibraryItemInterface> relativeProductListFinal = relativeProductList;
		final List<LibraryItemInterface> relativeCompanyListFinal = relativeCompanyList;
		final List<LibraryItemInterface> relativeContactListFinal = relativeContactList;
		
		ConnectionSource connectionSource = databaseHelper.getConnectionSource();
		try {
			TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
				@Override
				public Void call() throws Exception {

					if (type == NoteData.TYPE_PRODUCT) {

						// Id 0 means the item has no row yet. Only then is it inserted, its image
						// first so the foreign key can be stored. Existing items are linked
						// without being written.
						if (productFinal.getId() == 0) {
							ImageData image = productFinal.getImage();
							if (image != null) {
								getImageDao().create(image);
							}
							getProductDao().create(productFinal);
						}

					} else if (type == NoteData.TYPE_COMPANY) {

						if (companyFinal.getId() == 0) {
							ImageData image = companyFinal.getImage();
							if (image != null) {
								getImageDao().create(image);
							}
							getCompanyDao().create(companyFinal);
						}

					} else if (type == NoteData.TYPE_CONTACT) {

						if (contactFinal.getId() == 0) {
							ImageData image = contactFinal.getImage();
							if (image != null) {
								getImageDao().create(image);
							}
							getContactDao().create(contactFinal);
						}
						
					}else if (type == NoteData.TYPE_SIGNIN) {

						if (exhibitionFinal.getId() == 0) {
							ImageData image = exhibitionFinal.getImage();
							if (image != null) {
								getImageDao().create(image);
							}
							getExhibitionDao().create(exhibitionFinal);
						}
						
					}

					// The note is inserted before its resources, so it has a generated id when
					// each resource row stores its note reference.
					getNoteDao().create(note);
					for (ResourceData r : resourceList) {
						getResourceDao().create(r);
					}


					updateLibraryRelationList(note, NoteData.TYPE_PRODUCT, relativeProductListFinal);
					updateLibraryRelationList(note, NoteData.TYPE_COMPANY, relativeCompanyListFinal);
					updateLibraryRelationList(note, NoteData.TYPE_CONTACT, relativeContactListFinal);

					return null;
				}
			});

			// After a successful commit the note object holds the id that create assigned.
			return note.getId();

		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <addLibraryItemNote> : " + e.getMessage());
		}
		return 0;

	}
	


	/**
	 * Fills the two output lists in place: old items missing from the new list are to be deleted,
	 * and new items missing from the old list are to be created. Matches use isSameAttachment. If
	 * any argument is null, both outputs stay unchanged. Both lists are scanned in full against
	 * each other.
	 */
	private void findChangeResources(ArrayList<ResourceData> oldResourceList, ArrayList<ResourceData> newResourceList, ArrayList<ResourceData> deleteResourceList, ArrayList<ResourceData> createResourceList) {

		if ((oldResourceList == null) || (newResourceList == null) || (deleteResourceList == null) || (createResourceList == null)) {
			return;
		}

		for (ResourceData r : oldResourceList) {
			if (!resourceInResourceList(r, newResourceList)) {
				deleteResourceList.add(r);
			}
		}

		for (ResourceData r : newResourceList) {
			if (!resourceInResourceList(r, oldResourceList)) {
				createResourceList.add(r);
			}
		}
	}
	

	/**
	 * Returns true as soon as some list element reports isSameAttachment for the resource. The
	 * list element, not the argument, is the receiver of that call.
	 */
	private boolean resourceInResourceList(ResourceData resource, ArrayList<ResourceData> resourceList) {

		boolean inList = false;

		if (resource == null || resourceList == null) {
			return false;
		}

		Iterator<ResourceData> iterator = resourceList.iterator();
		while (iterator.hasNext()) {
			ResourceData r = iterator.next();
			if (r.isSameAttachment(resource)) {
				inList = true;
				break;
			}
		}
		return inList;
	}


	/**
	 * Counts every note not flagged deleted, received and sent alike. The count is read as a long
	 * and narrowed to int.
	 */
	public int getAllNoteCount() {

		int count = 0;
		try {

			long countOf = getNoteDao().countOf(getNoteDao().queryBuilder().
					setCountOf(true).
					where().ne("state", NoteData.STATE_DELETE).
					prepare());
			// intValue keeps the low 32 bits, so a count beyond the int range would not be
			// preserved.
			count = Long.valueOf(countOf).intValue();
		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <getNoteCount> : " + e.getMessage());
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Routes each list type to its counting method. Any other list type yields 0.
	 */
	public int getNoteCountWithNoteListType(NoteListType noteListType) {
		int count = 0;

		if (noteListType == NoteListType.All) {
			count = getAllNoteCount();
		} else if (noteListType == NoteListType.Received) {
			count = getReceiveNoteCount();
		} else if (noteListType == NoteListType.Sent) {
			count = getSentNoteCount();
		} else if (noteListType == NoteListType.Product) {
			count = getNoteCount(NoteData.TYPE_PRODUCT);
		} else if (noteListType == NoteListType.Company) {
			count = getNoteCount(NoteData.TYPE_COMPANY);
		} else if (noteListType == NoteListType.Contact) {
			count = getNoteCount(NoteData.TYPE_CONTACT);
		} else if(noteListType == NoteListType.Exhibition){
			count = getNoteCount(NoteData.TYPE_SIGNIN);
		}
		return count;
	}

	/**
	 * Compares transfer_type with the enum's ordinal, so the column holds ordinal values. This
	 * count and the sent count below exclude deleted-flagged rows.
	 */
	public int getReceiveNoteCount() {
		int count = 0;
		try {
			long countOf = getNoteDao().countOf(getNoteDao().queryBuilder().
					setCountOf(true).
					where().eq("transfer_type", NoteData.TranferType.Receive.ordinal()).and().
					ne("state", NoteData.STATE_DELETE).
					prepare());
			count = Long.valueOf(countOf).intValue();
		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <getReceiveNoteCount> : " + e.getMessage());
			e.printStackTrace();
		}
		return count;
	}

	public int getSentNoteCount() {
		int count = 0;
		try {
			long countOf = getNoteDao().countOf(getNoteDao().queryBuilder().
					setCountOf(true).
					where().eq("transfer_type", NoteData.TranferType.Sent.ordinal()).and().
					ne("state", NoteData.STATE_DELETE).
					prepare());
			count = Long.valueOf(countOf).intValue();
		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <getSentNoteCount> : " + e.getMessage());
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * For product, company and contact this counts notes that are not sent and not deleted, and
	 * whose type matches or whose biaoqian column holds the matching word. For example, asking for
	 * TYPE_COMPANY also counts a note of another type whose biaoqian is "company". TYPE_SIGNIN
	 * needs an exact type match.
	 */
	public int getNoteCount(int type) {
		int count = 0;
		try {
			String biaoqian = null;
			if(type == NoteData.TYPE_PRODUCT){			
				biaoqian = "product";
			}else if (type == NoteData.TYPE_COMPANY) {
				biaoqian = "company";
			}else if (type == NoteData.TYPE_CONTACT) {
				biaoqian = "contact";
			}
			
			long countOf = 0;
			// For a type other than the three mapped ones, biaoqian stays null; apart from
			// TYPE_SIGNIN, such a type still goes through this branch.
			if (type != NoteData.TYPE_SIGNIN) {
				// Calling where.and(a, b) and where.or(a, b) with explicit clauses fixes the
				// grouping of the conditions, instead of relying on left-to-right chaining.
				Where<NoteData, Integer> where = getNoteDao().queryBuilder().setCountOf(true).where();
				
				// (未发送 且 未删除) 且 (类型匹配 或 标签匹配)
				where.and(where.and(where.ne("transfer_type", NoteData.TranferType.Sent.ordinal()),
						where.ne("state", NoteData.STATE_DELETE)),
						where.or(where.eq("type", type),where.eq("biaoqian", biaoqian))
						);
				
				
				countOf = getNoteDao().countOf(where.prepare());
			}else{
				countOf = getNoteDao().countOf(getNoteDao().queryBuilder().
						setCountOf(true).
						where().eq("type", type).and().
						ne("transfer_type", NoteData.TranferType.Sent.ordinal()).and().
						ne("state", NoteData.STATE_DELETE).
						prepare());
			}
			
			
			count = Long.valueOf(countOf).intValue();
		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <getNoteCount> : " + e.getMessage());
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * All notes of one type, newest creation first, with no state or transfer filter, so
	 * deleted-flagged and sent notes are included.
	 */
	public List<NoteData> getNoteList(int noteType) {

		List<NoteData> noteList = null;

		try {
			noteList = getNoteDao().queryBuilder().orderBy("create_time", false).where().eq("type", noteType).query();
		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <getNoteList> : " + e.getMessage());
			e.printStackTrace();
			noteList = new ArrayList<NoteData>();
		}

		return noteList;
	}

	/**
	 * Builds one group per distinct label. A grouped query supplies the labels, ordered by
	 * modify_time descending, and each label's full group is then fetched through
	 * getNoteListWithTag. Example: labels "a", "a", "b" give two groups. Only the label of each
	 * grouped row is used, not the row itself.
	 */
	public List<List<NoteData>> getGroupedNoteList(NoteListType noteListType) {

		List<List<NoteData>> groupedNoteList = null;
		try {

			if (noteListType == NoteListType.Product ||
					noteListType == NoteListType.Company ||
					noteListType == NoteListType.Contact) {

				int noteType = getNoteTypeFromNoteListType(noteListType);
				String biaoqian = null;
				if (noteListType == NoteListType.Product) {
					biaoqian = "product";
				} else if (noteListType == NoteListType.Company) {
					biaoqian = "company";
				} else {
					biaoqian = "contact";
				}

				// 返回按照updateTime排序并以Tag作为分组的NoteList列表
				// ORMLite joins and()/or() left to right, so the OR comes first:
				// (type or biaoqian) and not deleted and not sent, as in getNoteCount.
				List<NoteData> tagNoteList = getNoteDao().queryBuilder().orderBy("modify_time", false).
						groupBy("label").where().
						eq("type", noteType).
						or().eq("biaoqian", biaoqian).and().
						ne("state", NoteData.STATE_DELETE).and().
						ne("transfer_type", NoteData.TranferType.Sent.ordinal()).query();
				// getNoteListWithTag does not filter on transfer_type for these list types. A
				// group can therefore contain sent notes with the same label, even though the
				// labels came from non-sent notes.
				groupedNoteList = new ArrayList<List<NoteData>>();
				for (NoteData n : tagNoteList) {

					List<NoteData> noteGroup = getNoteListWithTag(noteListType, n.getLabel());
					groupedNoteList.add(noteGroup);
				}

			} else if(noteListType == NoteListType.Exhibition){
				int noteType = getNoteTypeFromNoteListType(noteListType);
				// 返回按照updateTime排序并以Tag作为分组的NoteList列表
				List<NoteData> tagNoteList = getNoteDao().queryBuilder().orderBy("modify_time", false).
						groupBy("label").where().
						ne("state", NoteData.STATE_DELETE).and()
						.ne("transfer_type", NoteData.TranferType.Sent.ordinal()).and().
						eq("type", noteType).query();
				groupedNoteList = new ArrayList<List<NoteData>>();
				for (NoteData n : tagNoteList) {
					List<NoteData> noteGroup = getNoteListWithTag(noteListType, n.getLabel());
					groupedNoteList.add(noteGroup);
				}
			} else if (noteListType == NoteListType.All) {

				// For All, Received and Sent, getNoteListWithTag takes its last branch, which
				// filters only on state and label. A Received or Sent group therefore also holds
				// notes of the other transfer type that share the label.
				List<NoteData> tagNoteList = getNoteDao().queryBuilder().orderBy("modify_time", false).
						groupBy("label").where().
						ne("state", NoteData.STATE_DELETE).query();
				groupedNoteList = new ArrayList<List<NoteData>>();
				for (NoteData n : tagNoteList) {
					List<NoteData> noteGroup = getNoteListWithTag(noteListType, n.getLabel());
					groupedNoteList.add(noteGroup);
				}
			} else if (noteListType == NoteListType.Received) {

				List<NoteData> tagNoteList = getNoteDao().queryBuilder().orderBy("modify_time", false).
						groupBy("label").where().
						eq("transfer_type", NoteData.TranferType.Receive.ordinal()).and().
						ne("state", NoteData.STATE_DELETE).query();
				groupedNoteList = new ArrayList<List<NoteData>>();
				for (NoteData n : tagNoteList) {
					List<NoteData> noteGroup = getNoteListWithTag(noteListType, n.getLabel());
					groupedNoteList.add(noteGroup);
				}
			} else if (noteListType == NoteListType.Sent) {

				List<NoteData> tagNoteList = getNoteDao().queryBuilder().orderBy("modify_time", false).
						groupBy("label").where().
						eq("transfer_type", NoteData.TranferType.Sent.ordinal()).and().
						ne("state", NoteData.STATE_DELETE).query();
				groupedNoteList = new ArrayList<List<NoteData>>();
				for (NoteData n : tagNoteList) {
					List<NoteData> noteGroup = getNoteListWithTag(noteListType, n.getLabel());
					groupedNoteList.add(noteGroup);
				}
			} else {
				groupedNoteList = new ArrayList<List<NoteData>>();
			}

		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <getGroupedNoteList> : " + e.getMessage());
			e.printStackTrace();
			groupedNoteList = new ArrayList<List<NoteData>>();
		}

		return groupedNoteList;
	}

	// 获取与标签相关的
	public List<NoteData> getNoteListWithTag(NoteListType noteListType, String tag) {

		// Product, company and contact lists use the nested and/or form: not deleted and same
		// label, combined with either a type match or the biaoqian word. Exhibitions need an exact
		// type, and every other list type matches on label and state alone. Results come newest
		// modified first; the list is empty on failure.
		List<NoteData> noteList = null;

		try {

			if (noteListType == NoteListType.Product ||
					noteListType == NoteListType.Company ||
					noteListType == NoteListType.Contact) {

				String biaoqian = null;
				if (noteListType == NoteListType.Product) {
					biaoqian = "product";
				} else if (noteListType == NoteListType.Company) {
					biaoqian = "company";
				} else {
					biaoqian = "contact";
				}
				int noteType = getNoteTypeFromNoteListType(noteListType);
				
				Where<NoteData, Integer> where = getNoteDao().queryBuilder().orderBy("modify_time", false).where();
				
				// (未删除 且 标签相同) 且 (类型匹配 或 标签匹配)
				where.and(where.and(where.ne("state", NoteData.STATE_DELETE),
						where.eq("label", tag)),
						where.or(where.eq("type", noteType),where.eq("biaoqian", biaoqian))
						);
				noteList = where.query();
				
			} else if(noteListType == NoteListType.Exhibition){
				int noteType = getNoteTypeFromNoteListType(noteListType);

				noteList = getNoteDao().queryBuilder().orderBy("modify_time", false).where().
						ne("state", NoteData.STATE_DELETE).and().
						eq("label", tag).and().
						eq("type", noteType).query();
			} else {
				noteList = getNoteDao().queryBuilder().orderBy("modify_time", false).where().
						ne("state", NoteData.STATE_DELETE).and().
						eq("label", tag).query();
			}

		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <getNoteListWithTag> : " + e.getMessage());
			e.printStackTrace();
			noteList = new ArrayList<NoteData>();
		}

		return noteList;
	}

	/**
	 * Maps the four library list types to note types. All, Received, Sent and any other value fall
	 * back to TYPE_PRODUCT.
	 */
	private int getNoteTypeFromNoteListType(NoteListType noteListType) {

		int noteType = NoteData.TYPE_PRODUCT;
		if (noteListType == NoteListType.Product) {
			noteType = NoteData.TYPE_PRODUCT;
		} else if (noteListType == NoteListType.Company) {
			noteType = NoteData.TYPE_COMPANY;
		} else if (noteListType == NoteListType.Contact) {
			noteType = NoteData.TYPE_CONTACT;
		} else if(noteListType == NoteListType.Exhibition){
			noteType = NoteData.TYPE_SIGNIN;
		}
		return noteType;
	}

	/**
	 * Looks up by primary key through a query. It returns rows in any state, and null when none
	 * matches or the query fails.
	 */
	public NoteData getNoteWithId(int noteId) {

		NoteData note = null;
		try {
			List<NoteData> list = getNoteDao().queryBuilder().where().eq("id", noteId).query();
			if (list.size() > 0) {
				note = list.get(0);
			}
		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <getNoteWithId> : " + e.getMessage());
			e.printStackTrace();
		}

		return note;
	}

	/**
	 * Counts by loading every row of the table and taking the list size. All states are included.
	 * Unknown types and failures give 0.
	 */
	public int getLibraryCount(int libraryType) {

		try {
			if (libraryType == NoteData.TYPE_PRODUCT) {
				return getProductDao().queryForAll().size();
			} else if (libraryType == NoteData.TYPE_COMPANY) {
				return getCompanyDao().queryForAll().size();
			} else if (libraryType == NoteData.TYPE_CONTACT) {
				return getContactDao().queryForAll().size();
			} else if(libraryType == NoteData.TYPE_SIGNIN){
				return getExhibitionDao().queryForAll().size();
			}else{
				return 0;
			}
		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <getLibraryCount> : " + e.getMessage());
			e.printStackTrace();
		}

		return 0;
	}


	/**
	 * queryForId returns null when no row has that id. An unknown type also returns null.
	 */
	public LibraryItemInterface getLibraryItemWithTypeAndId(int libraryType, int libraryId) {

		try {
			if (libraryType == NoteData.TYPE_PRODUCT) {
				return getProductDao().queryForId(libraryId);
			} else if (libraryType == NoteData.TYPE_COMPANY) {
				return getCompanyDao().queryForId(libraryId);
			} else if (libraryType == NoteData.TYPE_CONTACT) {
				return getContactDao().queryForId(libraryId);
			} else if(libraryType == NoteData.TYPE_SIGNIN){
				return getExhibitionDao().queryForId(libraryId);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <getLibraryItemWithTypeAndId> : " + e.getMessage());
		}
		return null;
	}
	
	/**
	 * Items of one library type, newest created first. An unknown type or a failed query leaves
	 * the list empty.
	 */
	public List<LibraryItemInterface> getLibraryItemList(int libraryType) {
		List<LibraryItemInterface> libraryItemList = new ArrayList<LibraryItemInterface>();
		try {
			if (libraryType == NoteData.TYPE_PRODUCT) {
				List<ProductData> productList = getProductDao().queryBuilder().orderBy("create_time", false).query();
				libraryItemList.addAll(productList);
			} else if (libraryType == NoteData.TYPE_COMPANY) {
				List<CompanyData> companyList = getCompanyDao().queryBuilder().orderBy("create_time", false).query();
				libraryItemList.addAll(companyList);
			} else if (libraryType == NoteData.TYPE_CONTACT) {
				List<ContactData> contactList = getContactDao().queryBuilder().orderBy("create_time", false).query();
				libraryItemList.addAll(contactList);
			} else if(libraryType == NoteData.TYPE_SIGNIN){
				List<ExhibitionData> exhibitionList = getExhibitionDao().queryBuilder().orderBy("create_time", false).query();
				libraryItemList.addAll(exhibitionList);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <getLibraryItemList> : " + e.getMessage());
		}
		return libraryItemList;
	}
	

	/**
	 * Removes or flags the note's resources, then the note itself, inside one transaction. The
	 * mark methods catch their own SQLExceptions, so a failed row is only logged and does not roll
	 * back the others. Relation rows of the note are left as they are.
	 */
	public void deleteNote(NoteData note) {

		int type = note.getType();
		if (type == NoteData.TYPE_PRODUCT) {
			note.getProduct();

		} else if (type == NoteData.TYPE_COMPANY) {
			note.getCompany();

		} else if (type == NoteData.TYPE_CONTACT) {
			note.getContact();
			
		} else if(type == NoteData.TYPE_SIGNIN){
			note.getExhibition();
		}

		final NoteData noteFinal = note;


		ConnectionSource connectionSource = databaseHelper.getConnectionSource();
		try {
			// Resources are handled before the note. markNoteDelete may remove the note row, and
			// the resource list is read from the note first.
			TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
				@Override
				public Void call() throws Exception {

					// 依次删除
					ArrayList<ResourceData> resourceList = noteFinal.getResourceList();
					markResourceListDelete(resourceList);
					markNoteDelete(noteFinal);
					return null;
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <deleteNote> : " + e.getMessage());
		}

	}

	// 从数据库删除一个Note和它的Resource
	public void deleteLocalNote(NoteData note) {

		// Removes the note and its resources outright, whatever their remote ids, in one
		// transaction. The resource list is read before the note row is deleted, and both deletes
		// go by id. Relation rows are not touched.
		ConnectionSource connectionSource = databaseHelper.getConnectionSource();
		try {
			TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
				@Override
				public Void call() throws Exception {

					// 依次删除
					ArrayList<ResourceData> resourceList = note.getResourceList();
					getNoteDao().delete(note);
					getResourceDao().delete(resourceList);

					return null;
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <deleteLocalNote> : " + e.getMessage());
		}
	}

	/**
	 * Returns the first note with this remote id, or null. With remoteId 0 it can match any note
	 * that was never uploaded.
	 */
	public NoteData getNoteDataByRemoteId(int remoteId) {
		List<NoteData> noteDatas = new ArrayList<NoteData>();

		NoteData noteData = null;
		try {

			noteDatas = getNoteDao().queryBuilder().where().eq("remote_id", remoteId).query();
			if (noteDatas.size() > 0) {

				noteData = noteDatas.get(0);
			}

		} catch (SQLException e) {
			Log.i("noteSync", "SQL fail <getNoteDataByRemoteId> : " + e.getMessage());
			e.printStackTrace();
		}

		return noteData;
	}

	/**
	 * Returns the number of rows updated, which is 0 on failure or when no row has the object's
	 * id.
	 */
	public int updateNote(NoteData noteData) {
		int reslult = 0;

		try {
			reslult = getNoteDao().update(noteData);
		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <updateNote> : " + e.getMessage());
			e.printStackTrace();
		}

		return reslult;
	}

	/**
	 * Notes in exactly this sync state. An empty list is returned if the query fails.
	 */
	public List<NoteData> getNoteDatasByState(int state) {
		List<NoteData> noteDatas = new ArrayList<NoteData>();

		try {

			noteDatas = getNoteDao().queryBuilder().where().eq("state", state).query();

		} catch (SQLException e) {
			Log.i("noteSync", "SQL fail <getCompanyDatasByState> : " + e.getMessage());
			e.printStackTrace();
		}

		return noteDatas;
	}

	/**
	 * Returns the row count from create, or 0 on failure.
	 */
	public int addLoginUser(LoginUserData loginUser) {

		int result = 0;
		Dao<LoginUserData, Integer> loginUserDao = getLoginUserDao();
		try {
			result = loginUserDao.create(loginUser);
		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <addLoginUser> : " + e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Unlike most list readers here, this returns null rather than an empty list when the query
	 * fails.
	 */
	public List<LoginUserData> getLoginUserList() {

		Dao<LoginUserData, Integer> loginUserDao = getLoginUserDao();
		List<LoginUserData> list = null;
		try {
			list = loginUserDao.queryBuilder().query();
		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <getLoginUserList> : " + e.getMessage());
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Deletes by id through a DeleteBuilder, so only the id of the passed object matters.
	 */
	public void removeLoginUser(LoginUserData loginUser) {
		
		
		Dao<LoginUserData, Integer> loginUserDao = getLoginUserDao();
		DeleteBuilder<LoginUserData, Integer> deleteBuilder = loginUserDao.deleteBuilder();
		try {
			deleteBuilder.where().eq("id", loginUser.getId());
			deleteBuilder.delete();
		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <removeLoginUser> : " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when no user has this id or the lookup fails.
	 */
	public LoginUserData getLoginUser(int id){
		Dao<LoginUserData, Integer> loginUserDao = getLoginUserDao();
		LoginUserData loginUserData = null;
		try {
			loginUserData =  loginUserDao.queryForId(id);
		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <getLoginUserList> : " + e.getMessage());
			e.printStackTrace();
		}
		return loginUserData;
	}
	
	public int updateLoginUser(LoginUserData loginUser){
		int result = 0;
		Dao<LoginUserData, Integer> loginUserDao = getLoginUserDao();
		try {
			result = loginUserDao.update(loginUser);
		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <getLoginUserList> : " + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	

	/**
	 * First product with this remote id, or null. Remote id 0 can match any product that was never
	 * uploaded.
	 */
	public ProductData getProductDataByRemoteId(int remoteId) {
		List<ProductData> productDatas = new ArrayList<ProductData>();

		ProductData productData = null;
		try {

			productDatas = getProductDao().queryBuilder().where().eq("remote_id", remoteId).query();
			if (productDatas.size() > 0) {

				productData = productDatas.get(0);
			}

		} catch (SQLException e) {
			Log.i("noteSync", "SQL fail <getProductDataByRemoteId> : " + e.getMessage());
			e.printStackTrace();
		}

		return productData;
	}

	/**
	 * The image row is written before the product and outside any transaction. If the product
	 * update then fails, the image change stays.
	 */
	public int updateProduct(ProductData productData) {
		int reslult = 0;

		try {
			getImageDao().update(productData.getImage());
			reslult = getProductDao().update(productData);
		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <updateProduct> : " + e.getMessage());
			e.printStackTrace();
		}

		return reslult;
	}

	public List<ProductData> getProductDatasByState(int state) {
		List<ProductData> productDatas = new ArrayList<ProductData>();

		try {

			productDatas = getProductDao().queryBuilder().where().eq("state", state).query();

		} catch (SQLException e) {
			Log.i("noteSync", "SQL fail <getProductDatasByState> : " + e.getMessage());
			e.printStackTrace();
		}

		return productDatas;
	}
	
	/**
	 * The image is inserted first so the contact row can store its generated id. Returns the
	 * insert count, or 0 on failure.
	 */
	public int addContact(ContactData contactData) {

		int reslult = 0;
		Dao<ContactData, Integer> contactDao = getContactDao();
		try {
			getImageDao().create(contactData.getImage());
			reslult = contactDao.create(contactData);
		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <addLoginUser> : " + e.getMessage());
			e.printStackTrace();
		}

		return reslult;
	}
	
	/**
	 * Writes the image row, then the contact, without a transaction. Returns the contact's update
	 * count.
	 */
	public int updateContact(ContactData contactData) {

		int reslult = 0;
		Dao<ContactData, Integer> contactDao = getContactDao();
		try {
			getImageDao().update(contactData.getImage());
			reslult = contactDao.update(contactData);
		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <addLoginUser> : " + e.getMessage());
			e.printStackTrace();
		}

		return reslult;
	}

	public List<ContactData> getContactDatasByState(int state) {
		List<ContactData> contactDatas = new ArrayList<ContactData>();

		try {

			contactDatas = getContactDao().queryBuilder().where().eq("state", state).query();

		} catch (SQLException e) {
			Log.i("noteSync", "SQL fail <getProductDatasByState> : " + e.getMessage());
			e.printStackTrace();
		}

		return contactDatas;
	}
	
	public ContactData getContactDataByRemoteId(int remoteId) {
				
		List<ContactData> contactDatas = new ArrayList<ContactData>();

		ContactData contactData = null;
		try {

			contactDatas = getContactDao().queryBuilder().where().eq("remote_id", remoteId).query();
			if (contactDatas.size() > 0) {

				contactData = contactDatas.get(0);
			}

		} catch (SQLException e) {

			Log.i("noteSync", "SQL fail <addLoginUser> : " + e.getMessage());
			e.printStackTrace();
		}

		return contactData;
	}

	/**
	 * Unlike addContact, the image is optional here: it is only inserted when present.
	 */
	public int addCompany(CompanyData companyData) {

		int reslult = 0;
		Dao<CompanyData, Integer> companyDao = getCompanyDao();
		try {
			if(companyData.getImage()!=null){
				getImageDao().create(companyData.getImage());
			}
			reslult = companyDao.create(companyData);
		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <addCompany> : " + e.getMessage());
			e.printStackTrace();
		}

		return reslult;
	}

	public int updateCompany(CompanyData companyData) {
		int reslult = 0;

		try {
			getImageDao().update(companyData.getImage());
			reslult = getCompanyDao().update(companyData);
		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <updateCompany> : " + e.getMessage());
			e.printStackTrace();
		}

		return reslult;
	}

	public List<CompanyData> getCompanyDatasByState(int state) {
		List<CompanyData> companyDatas = new ArrayList<CompanyData>();

		try {

			companyDatas = getCompanyDao().queryBuilder().where().eq("state", state).query();

		} catch (SQLException e) {
			Log.i("noteSync", "SQL fail <getCompanyDatasByState> : " + e.getMessage());
			e.printStackTrace();
		}

		return companyDatas;
	}

	public CompanyData getCompanyDataByRemoteId(int remoteId) {
		List<CompanyData> companyDatas = new ArrayList<CompanyData>();

		CompanyData companyData = null;
		try {

			companyDatas = getCompanyDao().queryBuilder().where().eq("remote_id", remoteId).query();
			if (companyDatas.size() > 0) {

				companyData = companyDatas.get(0);
			}

		} catch (SQLException e) {
			Log.i("noteSync", "SQL fail <getCompanyDataByRemoteId> : " + e.getMessage());
			e.printStackTrace();
		}

		return companyData;
	}

	/**
	 * Same order as addCompany: the optional image first, then the exhibition. Returns 0 on
	 * failure.
	 */
	public int addExhibition(ExhibitionData exhibitionData) {
		int reslult = 0;

		try {
			if (exhibitionData.getImage() != null) {
				getImageDao().create(exhibitionData.getImage());
			}
			reslult = getExhibitionDao().create(exhibitionData);
		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <addExhibition> : " + e.getMessage());
			e.printStackTrace();
		}

		return reslult;
	}

	/**
	 * Writes the image row, then the exhibition row, outside any transaction.
	 */
	public int updateExhibition(ExhibitionData exhibitionData) {
		int reslult = 0;

		try {
			getImageDao().update(exhibitionData.getImage());
			reslult = getExhibitionDao().update(exhibitionData);
		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <updateExhibition> : " + e.getMessage());
			e.printStackTrace();
		}

		return reslult;
	}

	public List<ExhibitionData> getExhibitionDatasByState(int state) {
		List<ExhibitionData> exhibitionDatas = new ArrayList<ExhibitionData>();

		try {

			exhibitionDatas = getExhibitionDao().queryBuilder().where().eq("state", state).query();

		} catch (SQLException e) {
			Log.i("noteSync", "SQL fail <getExhibitionDatasByState> : " + e.getMessage());
			e.printStackTrace();
		}

		return exhibitionDatas;
	}

	public ExhibitionData getExhibitionDataByRemoteId(int remoteId) {
		List<ExhibitionData> exhibitions = new ArrayList<ExhibitionData>();
		ExhibitionData exhibitionData = null;

		try {

			exhibitions = getExhibitionDao().queryBuilder().where().eq("remote_id", remoteId).query();
			if (exhibitions.size() > 0) {

				exhibitionData = exhibitions.get(0);
			}

		} catch (SQLException e) {
			Log.i("noteSync", "SQL fail <getExhibitionDataByRemoteId> : " + e.getMessage());
			e.printStackTrace();
		}

		return exhibitionData;
	}

	public int addImage(ImageData imageData) {
		int reslult = 0;

		Dao<ImageData, Integer> imageDao = getImageDao();
		try {
			reslult = imageDao.create(imageData);
		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <addLoginUser> : " + e.getMessage());
			e.printStackTrace();
		}

		return reslult;
	}

	public int updateResource(ResourceData resourceData) {
		int reslult = 0;
		try {
			reslult = getResourceDao().update(resourceData);

		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <updateResource> : " + e.getMessage());
			e.printStackTrace();
		}
		return reslult;
	}

	/**
	 * Resources of one note in one sync state, matched by note_id and state together.
	 */
	public List<ResourceData> getNoteResourceDatasByState(NoteData noteData, int state) {
		List<ResourceData> resourceDatas = new ArrayList<ResourceData>();

		try {

			resourceDatas = getResourceDao().queryBuilder().where().eq("state", state).and().eq("note_id", noteData.getId()).query();

		} catch (SQLException e) {
			Log.i("noteSync", "SQL fail <getResourceDatasByState> : " + e.getMessage());
			e.printStackTrace();
		}

		return resourceDatas;
	}

	/**
	 * All resources pointing to the note, in any state.
	 */
	public List<ResourceData> getNoteResourceDatas(NoteData noteData) {
		List<ResourceData> resourceDatas = new ArrayList<ResourceData>();

		try {

			resourceDatas = getResourceDao().queryBuilder().where().eq("note_id", noteData.getId()).query();

		} catch (SQLException e) {
			Log.i("noteSync", "SQL fail <getResourceDatasByState> : " + e.getMessage());
			e.printStackTrace();
		}

		return resourceDatas;
	}

	/**
	 * Removes the row by id, regardless of remote id, unlike markResourceListDelete.
	 */
	public int deleteResource(ResourceData resourceData) {
		int reslult = 0;

		try {
			reslult = getResourceDao().delete(resourceData);

		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <deleteResource> : " + e.getMessage());
			e.printStackTrace();
		}
		return reslult;
	}

	/**
	 * First resource with this remote id, or null when none matches.
	 */
	public ResourceData getResourceByRemoteId(int remoteId) {
		ResourceData resourceData = null;
		List<ResourceData> resourceDatas = new ArrayList<ResourceData>();

		try {

			resourceDatas = getResourceDao().queryBuilder().where().eq("remote_id", remoteId).query();
			if (resourceDatas.size() > 0) {

				resourceData = resourceDatas.get(0);
			}

		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <getResourceByRemoteId> : " + e.getMessage());
			e.printStackTrace();
		}
		return resourceData;
	}

	/**
	 * Wraps one item in a list and delegates, so the result holds at most one relation.
	 */
	public List<RelationData> addRelation(NoteData note, LibraryItemInterface library) {

		List<LibraryItemInterface> libraryList = new ArrayList<LibraryItemInterface>();
		libraryList.add(library);
		return addRelation(note, libraryList);
	}

	/**
	 * Runs in two phases. First, outside any transaction, it builds a relation object per item,
	 * inserting any item that has no row yet (id 0) after its image. Then it inserts all relations
	 * as added in one transaction. Items that are not products, contacts or companies are skipped.
	 * An SQLException in the first phase stops the loop but keeps the relations built so far; a
	 * failure in the second phase returns an empty list.
	 */
	public List<RelationData> addRelation(NoteData note, List<LibraryItemInterface> libraryList) {

		final Dao<RelationData, Integer> relationDao = getRelationDao();
		

		ArrayList<RelationData> list = new ArrayList<RelationData>();
		try {
			
			// The instanceof checks run in the order product, contact, company, and the first
			// match decides the relation type stored on the row.
			for (LibraryItemInterface libraryObject : libraryList) {
				RelationData relation = new RelationData();
				relation.setNote(note);
				int type = NoteData.TYPE_PRODUCT;
				
				// 先将创建和关联分开
				if (libraryObject instanceof ProductData) {
					ProductData product = (ProductData)libraryObject;
					if (product.getId() == 0) {
						ImageData image = product.getImage();
						if (image != null) {
							getImageDao().create(image);
						}
						getProductDao().create(product);
					}
					relation.setProduct(product);
					type = NoteData.TYPE_PRODUCT;
				}else if (libraryObject instanceof ContactData) {
					ContactData contact = (ContactData)libraryObject;
					if (contact.getId() == 0) {
						ImageData image = contact.getImage();
						if (image != null) {
							getImageDao().create(image);
						}
						getContactDao().create(contact);
					}
					relation.setContact(contact);
					type = NoteData.TYPE_CONTACT;
				}else if (libraryObject instanceof CompanyData) {
					CompanyData company = (CompanyData)libraryObject;
					if (company.getId() == 0) {
						ImageData image = company.getImage();
						if (image != null) {
							getImageDao().create(image);
						}
						getCompanyDao().create(company);
					}
					relation.setCompany(company);
					type = NoteData.TYPE_COMPANY;
				}else{
					continue;
				}
				
				relation.setType(type);
				list.add(relation);
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		

		// The list is copied into a final local because the Callable below must capture an
		// effectively final variable.
		final ArrayList<RelationData> relationList = list;
		try {
			ConnectionSource connectionSource = databaseHelper.getConnectionSource();
			TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
				@Override
				public Void call() throws Exception {
									
					for (RelationData relation : relationList) {		
						relation.setState(RelationData.STATE_ADD);
						relationDao.create(relation);						
					}		
					return null;
				}
			});
			
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <addRelation> : " + e.getMessage());
			list = new ArrayList<RelationData>();
		}
		

		return list;
	}

	/**
	 * Removes the given relation rows by id, with no state flag.
	 */
	public void removeRelationList(List<RelationData> relationList) {

		try {
			getRelationDao().delete(relationList);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <removeRelationList> : " + e.getMessage());
		}
	}

	/**
	 * For each item, finds this note's relation rows whose item-specific column equals the item's
	 * id, and flags them deleted. The relation type is not part of the match.
	 */
	public void removeRelation(NoteData note, List<LibraryItemInterface> libraryList) {
		
		getRelationDao();
		try {
			for (LibraryItemInterface library : libraryList) {
				
				List<RelationData> relationDataToDelete = getRelationDao().queryBuilder().where().eq("note_id", note.getId()).and()
						.eq(library.getRelationLibraryIdColumnName(), library.getId()).query();

				markRelationListDelete(relationDataToDelete);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <removeRelation> : " + e.getMessage());
		}
	}
	
	/**
	 * Same lookup as removeRelation, but the matching rows are removed from the table instead of
	 * being flagged.
	 */
	public void deleteRelation(NoteData note, List<LibraryItemInterface> libraryList) {
		
		Dao<RelationData, Integer> relationDao = getRelationDao();
		try {
			for (LibraryItemInterface library : libraryList) {
				
				List<RelationData> relationDataToDelete = getRelationDao().queryBuilder().where().eq("note_id", note.getId()).and()
						.eq(library.getRelationLibraryIdColumnName(), library.getId()).query();

				relationDao.delete(relationDataToDelete);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <removeRelation> : " + e.getMessage());
		}
	}

	

	/**
	 * Returns a builder already holding the note_id and type conditions. Callers add ordering
	 * before running it, and SQL errors are passed on to them.
	 */
	private QueryBuilder<RelationData, Integer> relationListQuery(NoteData note, int libraryType) throws SQLException {
		QueryBuilder<RelationData, Integer> queryBuilder = getRelationDao().queryBuilder();
		queryBuilder.where().eq("note_id", note.getId()).and().eq("type", libraryType);
		return queryBuilder;
	}

	/**
	 * Skips relations flagged deleted and relations whose type gives no item. For example, a
	 * relation whose type is not product, contact or company yields null and is left out.
	 */
	private ArrayList<LibraryItemInterface> libraryItemListFromRelationList(List<RelationData> relationDataList) {
		ArrayList<LibraryItemInterface> libraryList = new ArrayList<LibraryItemInterface>();
		for (RelationData relation : relationDataList) {
			if (relation.getState() != RelationData.STATE_DELETE) {
				LibraryItemInterface libraryItem = getLibraryItemWithRelation(relation,relation.getType());
				if (libraryItem != null) {
					libraryList.add(libraryItem);
				}
			}
		}
		return libraryList;
	}

	/**
	 * Newest relation first, by descending id. Returns null, not an empty list, when the query
	 * fails.
	 */
	public ArrayList<LibraryItemInterface> getRelationObjectList(NoteData note, int libraryType) {
		ArrayList<LibraryItemInterface> list = null;

		try {
			QueryBuilder<RelationData, Integer> queryBuilder = relationListQuery(note, libraryType);

			List<RelationData> relationList = queryBuilder.orderBy("id", false).query();
			list = libraryItemListFromRelationList(relationList);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <getRelationObjectList> : " + e.getMessage());
		}

		return list;
	}

	/**
	 * Collects ids in list order; duplicates are kept.
	 */
	private List<Integer> libraryIdListFromLibraryList(List<LibraryItemInterface> libraryList){
		ArrayList<Integer> libraryIdList = new ArrayList<Integer>();
		for (LibraryItemInterface library : libraryList) {
			libraryIdList.add(Integer.valueOf(library.getId()));
		}
		return libraryIdList;	
	}
	
	/**
	 * Returns every item of the type whose id is not among the selected items, newest first. Only
	 * contact, product and company are handled; other types give an empty list.
	 */
	public List<LibraryItemInterface> getNotInRelationObjectList(int libraryType,List<LibraryItemInterface> selectedLibraryList) {
		List<LibraryItemInterface> notInLibraryList = null;
		try {
			notInLibraryList = new ArrayList<LibraryItemInterface>();
			List<Integer> selectedLibraryIdList = libraryIdListFromLibraryList(selectedLibraryList);
			if (libraryType == NoteData.TYPE_CONTACT) {
				List<ContactData> notInContactList = getContactDao().queryBuilder().orderBy("create_time", false).where().notIn("id", selectedLibraryIdList).query();
				notInLibraryList.addAll(notInContactList);
			} else if (libraryType == NoteData.TYPE_PRODUCT) {
				List<ProductData> notInProductList = getProductDao().queryBuilder().orderBy("create_time", false).where().notIn("id", selectedLibraryIdList).query();
				notInLibraryList.addAll(notInProductList);
			} else if (libraryType == NoteData.TYPE_COMPANY) {
				List<CompanyData> notInCompanyList = getCompanyDao().queryBuilder().orderBy("create_time", false).where().notIn("id", selectedLibraryIdList).query();
				notInLibraryList.addAll(notInCompanyList);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <getNotInRelationObjectList> : " + e.getMessage());
			notInLibraryList = new ArrayList<LibraryItemInterface>();
		}
		return notInLibraryList;
	}
	
	/**
	 * Picks the relation's foreign item by library type; any other type returns null.
	 */
	private LibraryItemInterface getLibraryItemWithRelation(RelationData relation,int libraryType) {
		LibraryItemInterface libraryObject = null;

		if (libraryType == NoteData.TYPE_PRODUCT) {
			libraryObject = relation.getProduct();
		} else if (libraryType == NoteData.TYPE_CONTACT) {
			libraryObject = relation.getContact();
		} else if (libraryType == NoteData.TYPE_COMPANY) {
			libraryObject = relation.getCompany();
		}

		return libraryObject;
	}

	/**
	 * Same diff as findChangeResources, but items match on getId alone. Example: old ids [1, 2]
	 * and new [2, 3] give delete [1] and create [3]. A null argument leaves both outputs empty.
	 */
	private void findChangeRelationLibraryList(List<LibraryItemInterface> oldLibraryList, List<LibraryItemInterface> newLibraryList, List<LibraryItemInterface> deleteLibraryList, List<LibraryItemInterface> createLibraryList) {

		if ((oldLibraryList == null) || (newLibraryList == null) || (deleteLibraryList == null) || (createLibraryList == null)) {
			return;
		}

		for (LibraryItemInterface r : oldLibraryList) {
			if (!libraryInLibraryList(r, newLibraryList)) {
				deleteLibraryList.add(r);
			}
		}

		for (LibraryItemInterface r : newLibraryList) {
			if (!libraryInLibraryList(r, oldLibraryList)) {
				createLibraryList.add(r);
			}
		}
	}

	/**
	 * Equality is by id only, so two items of different types with equal ids would count as the
	 * same item.
	 */
	private boolean libraryInLibraryList(LibraryItemInterface library, List<LibraryItemInterface> libraryList) {

		boolean inList = false;

		if (library == null || libraryList == null) {
			return false;
		}

		Iterator<LibraryItemInterface> iterator = libraryList.iterator();
		while (iterator.hasNext()) {
			LibraryItemInterface r = iterator.next();
			if (r.getId() == library.getId()) {
				inList = true;
				break;
			}
		}
		return inList;
	}

	// 获取一个note相关的relation
	public List<RelationData> getRelationListWithNote(NoteData note) {

		// Relations of the note in any state, oldest first by ascending id. An empty list is
		// returned on failure.
		List<RelationData> relationList = null;

		try {
			relationList = getRelationDao().queryBuilder().orderBy("id", true).where().eq("note_id", note.getId()).query();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("noteDbErr", "SQL fail <getRelationListWithNote> : " + e.getMessage());
			relationList = new ArrayList<RelationData>();
		}

		return relationList;
	}

	/**
	 * Returns the insert count, or 0 on failure.
	 */
	public int addNotice(NoticeData noticeData) {

		int reslult = 0;
		Dao<NoticeData, Integer> noticeDao = getNoticeDao();
		try {

			reslult = noticeDao.create(noticeData);
		} catch (SQLException e) {
			Log.i("noteNoticeErr", "SQL fail <addNotice> : " + e.getMessage());
			e.printStackTrace();
		}

		return reslult;
	}

	public int updateNotice(NoticeData notice) {
		int reslult = 0;

		try {
			reslult = getNoticeDao().update(notice);

		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <updateResource> : " + e.getMessage());
			e.printStackTrace();
		}
		return reslult;
	}

	/**
	 * Filters on the state column, while getNoticeByStaus below filters on the separate status
	 * column.
	 */
	public List<NoticeData> getNoticeByState(int state) {
		List<NoticeData> noticeDatas = new ArrayList<NoticeData>();

		try {

			noticeDatas = getNoticeDao().queryBuilder().where().eq("state", state).query();

		} catch (SQLException e) {
			Log.i("noteSync", "SQL fail <getResourceDatasByState> : " + e.getMessage());
			e.printStackTrace();
		}

		return noticeDatas;
	}

	public List<NoticeData> getNoticeByStaus(int status) {
		List<NoticeData> noticeDatas = new ArrayList<NoticeData>();

		try {

			noticeDatas = getNoticeDao().queryBuilder().where().eq("status", status).query();

		} catch (SQLException e) {
			Log.i("noteSync", "SQL fail <getResourceDatasByState> : " + e.getMessage());
			e.printStackTrace();
		}

		return noticeDatas;
	}

	/**
	 * No where clause, so every notice row gets the status. Returns the changed-row count, or -1
	 * on failure.
	 */
	public int setAllNoticeStatus(int status) {
		int reslult = -1;

		try {
			UpdateBuilder<NoticeData, Integer> updateBuilder = getNoticeDao().updateBuilder();
			updateBuilder.updateColumnValue("status", status);
			reslult = updateBuilder.update();
		} catch (SQLException e) {
			Log.i("noteNotice", "SQL fail <updateResource> : " + e.getMessage());
			e.printStackTrace();
		}
		return reslult;
	}

	/**
	 * Restricts the same update to one id. Returns 0 when no notice has that id and -1 on failure.
	 */
	public int setNoticeStatus(int status, int id) {
		int reslult = -1;

		try {
			UpdateBuilder<NoticeData, Integer> updateBuilder = getNoticeDao().updateBuilder();
			updateBuilder.updateColumnValue("status", status);
			updateBuilder.where().eq("id", id);

			reslult = updateBuilder.update();
		} catch (SQLException e) {
			Log.i("noteNotice", "SQL fail <updateResource> : " + e.getMessage());
			e.printStackTrace();
		}
		return reslult;
	}

	/**
	 * Looks up by id, so the list holds one notice or none.
	 */
	public List<NoticeData> getNotice(NoticeData notice) {
		List<NoticeData> noticeDatas = new ArrayList<NoticeData>();

		try {

			noticeDatas = getNoticeDao().queryBuilder().where().eq("id", notice.getId()).query();

		} catch (SQLException e) {
			Log.i("noteSync", "SQL fail <getResourceDatasByState> : " + e.getMessage());
			e.printStackTrace();
		}

		return noticeDatas;
	}

	public int deleteNotice(NoticeData notice) {
		int reslult = 0;

		try {
			reslult = getNoticeDao().delete(notice);

		} catch (SQLException e) {
			Log.i("noteDbErr", "SQL fail <deleteResource> : " + e.getMessage());
			e.printStackTrace();
		}
		return reslult;
	}

	/**
	 * Empties the notice table only and returns the number of rows removed, or -1 on failure.
	 */
	public int deleteAll() {
		int reslult = -1;

		try {
			DeleteBuilder<NoticeData, Integer> deleteBuilder = getNoticeDao().deleteBuilder();
			reslult = deleteBuilder.delete();

		} catch (SQLException e) {
			Log.i("noteNotice", "SQL fail <deleteResource> : " + e.getMessage());
			e.printStackTrace();
		}
		return reslult;
	}

	/**
	 * Reloads the note in place and returns the same object. On failure the object keeps its
	 * in-memory values and the error is only printed.
	 */
	public NoteData refreshNote(NoteData note) {

		try {
			getNoteDao().refresh(note);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return note;
	}
	
	
	/**
	 * Empties the company, contact, exhibition, image, login user, note, product, relation and
	 * resource tables one after another, with no transaction. A failure stops the sequence and
	 * leaves earlier tables already empty. Pending upload, received share URL and notice rows are
	 * not touched.
	 */
	public void clearDatabase() {
		try {
			getCompanyDao().delete(getCompanyDao().deleteBuilder().prepare());
			getContactDao().delete(getContactDao().deleteBuilder().prepare());
			getExhibitionDao().delete(getExhibitionDao().deleteBuilder().prepare());
			getImageDao().delete(getImageDao().deleteBuilder().prepare());
			getLoginUserDao().delete(getLoginUserDao().deleteBuilder().prepare());
			getNoteDao().delete(getNoteDao().deleteBuilder().prepare());
			getProductDao().delete(getProductDao().deleteBuilder().prepare());
			getRelationDao().delete(getRelationDao().deleteBuilder().prepare());
			getResourceDao().delete(getResourceDao().deleteBuilder().prepare());
			getNoteDao().delete(getNoteDao().deleteBuilder().prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private Database() {
	}

	/**
	 * Double-checked creation under the class lock. The returned object has no helper until
	 * setApplication has been called on it.
	 */
	public static Database getInstance() {
		if (mInstance == null) {
			synchronized (Database.class) {
				if (mInstance == null) {
					mInstance = new Database();
				}
			}
		}
		return mInstance;
	}
}
