/*
 * JUnit tests drive the Database singleton through its note-editing calls, then read rows back to
 * check what was stored. The helpers build unsaved notes and contacts at state 1. addContactNote
 * and addTaggedNote save them through addLibraryItemNote, while resource writes resource rows
 * straight through the DAO. Before an edit or a delete, tests set states and remote ids by hand,
 * with 3 plus a remote id for a synced row. They then compare the states, counts and name sets
 * that come back.
 */
package com.prilaro.note.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prilaro.note.AppTestBase;
import com.prilaro.note.enums.NoteListType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * The database rules the note screens rest on, with contacts: relations kept by note edits, the
 * sync state of edited and deleted rows, the similar-contact lookup and the grouped note lists.
 */
public class DatabaseTest extends AppTestBase {

	private static Database db() {
		return Database.getInstance();
	}

	/**
	 * Title and label both take the label argument, so the grouped-list test can group by it.
	 * State 1 is the value the tests treat as never synced.
	 */
	private static NoteData note(int type, String label, String biaoqian) {
		NoteData note = NoteData.createNoteData();
		note.setType(type);
		note.setTitle(label);
		note.setLabel(label);
		note.setBiaoqian(biaoqian);
		note.setState(1);
		return note;
	}

	private static ContactData contact(String name, String email, String telephone) {
		ContactData contact = ContactData.createContact();
		contact.setName(name);
		contact.setEmail(email);
		contact.setTelephone(telephone);
		contact.setState(1);
		return contact;
	}

	/** Saves a contact note of a new contact with these related contacts; returns it read back. */
	private static NoteData addContactNote(ContactData owner, String label, ContactData... related) {
		// The last list carries the related contacts, and the first test reads them back with
		// getRelativeLibraryItemList(2). The owner and related contacts may be unsaved here.
		int id = db().addLibraryItemNote(note(2, label, ""), owner, 2, new ArrayList<ResourceData>(),
				new ArrayList<LibraryItemInterface>(), new ArrayList<LibraryItemInterface>(),
				new ArrayList<LibraryItemInterface>(Arrays.asList(related)));
		// A positive id is the only success check. Reading the note back by id makes later
		// assertions see stored values rather than this in-memory object.
		assertTrue(id > 0);
		return db().getNoteWithId(id);
	}

	/**
	 * A set is used so that the order of related items does not matter to the assertions, and
	 * duplicate names count once.
	 */
	private static Set<String> names(List<? extends LibraryItemInterface> items) {
		Set<String> names = new HashSet<String>();
		for (LibraryItemInterface item : items) {
			names.add(item.getName());
		}
		return names;
	}

	@Test
	public void noteEditsAddAndRemoveContactRelations() {
		ContactData owner = contact("Owner", "owner@example.com", "1");
		ContactData bob = contact("Bob", "bob@example.com", "2");
		ContactData carol = contact("Carol", "carol@example.com", "3");
		NoteData note = addContactNote(owner, "label-1", bob, carol);

		// the note's contact and the related contacts are stored with the note
		assertTrue(owner.getId() > 0 && bob.getId() > 0 && carol.getId() > 0);
		// The read-back note must point at the same contact row as owner.
		assertEquals(owner.getId(), note.getContact().getId());
		assertEquals(1, db().getNotesWithLibraryItem(owner).size());
		assertEquals(new HashSet<String>(Arrays.asList("Bob", "Carol")), names(note.getRelativeLibraryItemList(2)));
		// The type 0 list must stay empty, so the related contacts are filed only under type 2.
		assertEquals(0, note.getRelativeLibraryItemList(0).size());

		// an edit that drops Bob and adds the new Dave keeps Carol's relation
		ContactData dave = contact("Dave", "dave@example.com", "4");
		// The edit passes the whole wanted set of related contacts: Carol again and the unsaved
		// Dave. Bob is dropped only by leaving him out.
		db().updateLibraryItemNote(note, owner, note.getResourceList(), new ArrayList<LibraryItemInterface>(),
				new ArrayList<LibraryItemInterface>(),
				new ArrayList<LibraryItemInterface>(Arrays.asList(carol, dave)));
		assertTrue(dave.getId() > 0);
		NoteData edited = db().getNoteWithId(note.getId());
		assertEquals(new HashSet<String>(Arrays.asList("Carol", "Dave")), names(edited.getRelativeLibraryItemList(2)));

		// Bob's relation is kept, marked deleted, so sync can send the removal
		int live = 0;
		// Worked case: the relations are Bob at STATE_DELETE, and Carol and Dave at STATE_ADD. So
		// live must end at 2, and a Bob row may not be STATE_ADD.
		for (RelationData relation : db().getRelationListWithNote(edited)) {
			if (relation.getContact().getId() == bob.getId()) {
				assertEquals(RelationData.STATE_DELETE, relation.getState());
			} else {
				assertEquals(RelationData.STATE_ADD, relation.getState());
				live++;
			}
		}
		assertEquals(2, live);
		// and Bob no longer lists the note among his related notes
		assertEquals(0, db().getRelativeNoteWithLibraryItem(bob).size());
		// Carol still counts the one note, while Bob's deleted relation no longer does.
		assertEquals(1, db().getRelativeNoteWithLibraryItem(carol).size());
	}

	@Test
	public void editsKeepUnsyncedRowsNewAndMarkSyncedRowsModified() {
		ContactData newContact = contact("New", "new@example.com", "1");
		NoteData newNote = addContactNote(newContact, "new");
		ContactData syncedContact = contact("Synced", "synced@example.com", "2");
		NoteData syncedNote = addContactNote(syncedContact, "synced");
		// State 3 with a remote id marks the note as already synced. updateNote and updateContact
		// write these values directly so that the edit below starts from them.
		syncedNote.setState(3);
		syncedNote.setRemote_id(70);
		db().updateNote(syncedNote);
		syncedContact.setState(3);
		db().updateContact(syncedContact);
		// The note is read back so the loop edits the stored copy.
		syncedNote = db().getNoteWithId(syncedNote.getId());

		// Both notes get the same title edit with their own contact and resources and empty
		// relation lists; only their earlier states differ.
		for (NoteData note : new NoteData[] {newNote, syncedNote}) {
			note.setTitle("edited");
			db().updateLibraryItemNote(note, note.getContact(), note.getResourceList(),
					new ArrayList<LibraryItemInterface>(), new ArrayList<LibraryItemInterface>(),
					new ArrayList<LibraryItemInterface>());
		}

		// Expected: the unsynced note and contact stay at 1, while the synced pair moves from 3 to
		// 2 and keeps the new title.
		assertEquals(1, db().getNoteWithId(newNote.getId()).getState());
		assertEquals(1, ((ContactData) db().getLibraryItemWithTypeAndId(2, newContact.getId())).getState());
		NoteData synced = db().getNoteWithId(syncedNote.getId());
		assertEquals("edited", synced.getTitle());
		assertEquals(2, synced.getState());
		assertEquals(2, ((ContactData) db().getLibraryItemWithTypeAndId(2, syncedContact.getId())).getState());
	}

	@Test
	public void deleteRemovesUnsyncedNotesAndMarksSyncedOnes() throws Exception {
		ContactData contact = contact("Ann", "ann@example.com", "1");
		NoteData local = addContactNote(contact, "local");
		NoteData synced = addContactNote(contact, "synced");
		// Only the synced note gets a remote id (80) and state 3. The local one keeps the values
		// note() gave it.
		synced.setRemote_id(80);
		synced.setState(3);
		db().updateNote(synced);
		// resource() saves remote id 81 at state 3 and remote id 0 at state 1, so one resource
		// counts as uploaded and one as not.
		ResourceData uploaded = resource(synced, "uploaded.jpg", 81);
		ResourceData notUploaded = resource(synced, "new.jpg", 0);
		assertEquals(2, db().getAllNoteCount());

		// Each delete is handed a freshly read note, not the in-memory object changed above.
		db().deleteNote(db().getNoteWithId(local.getId()));
		db().deleteNote(db().getNoteWithId(synced.getId()));

		// The local note's row must be gone, while the synced one stays as a tombstone found by
		// remote id 80 with state 0.
		assertNull(db().getNoteWithId(local.getId()));
		NoteData tombstone = db().getNoteDataByRemoteId(80);
		assertNotNull(tombstone);
		assertEquals(0, tombstone.getState());
		// its resources follow the same rule
		assertEquals(0, db().getResourceByRemoteId(81).getState());
		// Resources follow the same split: the row with remote id 0 is gone, and the uploaded one
		// is still linked to the tombstone.
		assertNull(db().getResourceDao().queryForId(notUploaded.getId()));
		assertEquals(uploaded.getId(), db().getNoteResourceDatas(tombstone).get(0).getId());
		// a tombstone is no longer a note of the lists or of its contact
		assertEquals(0, db().getAllNoteCount());
		assertEquals(0, db().getNotesWithLibraryItem(contact).size());
		assertEquals(0, db().getNoteCountWithNoteListType(NoteListType.Contact));
	}

	@Test
	public void similarContactNeedsNameEmailAndTelephone() {
		ContactData stored = contact("Ann Lee", "ann@example.com", "555-1");
		// The contact row is created by saving a note for it.
		addContactNote(stored, "ann");

		// An exact match on name, e-mail and telephone finds the stored row. Each later lookup
		// changes one of those three fields and must find nothing.
		ContactData found = db().findSimilarContact(contact("Ann Lee", "ann@example.com", "555-1"));
		assertNotNull(found);
		assertEquals(stored.getId(), found.getId());
		assertNull(db().findSimilarContact(contact("Ann Lee", "ann@example.com", "555-2")));
		assertNull(db().findSimilarContact(contact("Ann Lee", "other@example.com", "555-1")));
		assertNull(db().findSimilarContact(contact("Ann", "ann@example.com", "555-1")));
	}

	@Test
	public void groupedContactListTakesContactNotesAndNotesTaggedContact() {
		// Setup for the Contact list: one contact note labelled typed, two type-4 notes labelled
		// tagged with biaoqian contact, and one labelled product with biaoqian product.
		addContactNote(contact("Ann", "ann@example.com", "1"), "typed");
		addTaggedNote("tagged", "contact", 0);
		addTaggedNote("tagged", "contact", 0);
		addTaggedNote("product", "product", 0);
		// a synced note tagged contact, then deleted: kept as a tombstone only
		NoteData deleted = db().getNoteWithId(addTaggedNote("deleted", "contact", 90));
		db().deleteNote(deleted);
		// the copy made when a tagged note is sent lives in the sent list only
		NoteData sent = db().getNoteWithId(addTaggedNote("to-send", "contact", 0));
		// The share key and name are passed as given; only the sent copy's list membership is
		// checked below.
		db().createSentNoteList(Arrays.asList(sent), "share-key-1", "Bob");

		List<List<NoteData>> groups = db().getGroupedNoteList(NoteListType.Contact);

		Set<String> labels = new HashSet<String>();
		int notes = 0;
		for (List<NoteData> group : groups) {
			assertTrue("empty group", group.size() > 0);
			for (NoteData note : group) {
				// Every note in a group must share the first note's label, so the two tagged notes
				// fall into one group.
				assertEquals(group.get(0).getLabel(), note.getLabel());
				notes++;
			}
			labels.add(group.get(0).getLabel());
		}
		// Expected groups are typed, tagged and to-send; the tombstone and the product-tagged note
		// stay out.
		assertEquals(new HashSet<String>(Arrays.asList("typed", "tagged", "to-send")), labels);
		// The notes across all groups must match the list's own count.
		assertEquals(db().getNoteCountWithNoteListType(NoteListType.Contact), notes);
		assertEquals(1, db().getGroupedNoteList(NoteListType.Product).size());
		// The Product list holds the one product-tagged note, and the Sent list holds one group
		// for the copy made by createSentNoteList.
		assertEquals(1, db().getGroupedNoteList(NoteListType.Sent).size());
	}

	private static ResourceData resource(NoteData note, String fileName, int remoteId) throws Exception {
		ResourceData resource = new ResourceData();
		resource.setLocalFileName(fileName);
		resource.setNote(note);
		resource.setRemoteId(remoteId);
		// State follows remote id: 0 gives 1 (not uploaded), and any other value gives 3
		// (uploaded).
		resource.setState(remoteId == 0 ? 1 : 3);
		// The row is written through the DAO directly, bypassing the note-edit calls.
		db().getResourceDao().create(resource);
		return resource;
	}

	/** Saves a note with no library item (type 4) tagged biaoqian; returns its id. */
	private static int addTaggedNote(String label, String biaoqian, int remoteId) {
		NoteData note = note(4, label, biaoqian);
		// A remote id of 0 leaves the note never synced, and a non-zero one makes a later
		// deleteNote keep it as a tombstone.
		note.setRemote_id(remoteId);
		return db().addLibraryItemNote(note, null, 4, new ArrayList<ResourceData>(),
				new ArrayList<LibraryItemInterface>(), new ArrayList<LibraryItemInterface>(),
				new ArrayList<LibraryItemInterface>());
	}
}
