/*
 * SQLite open helper for the app's ORMLite schema. On a fresh install onCreate builds every table
 * at the current version, and on an existing install onUpgrade applies each step newer than the
 * stored version. The steps are cumulative, so a database at version 4 runs steps 5 through 11 in
 * order. Raising DATABASE_VERSION without adding a matching step, or adding a step without raising
 * it, leaves installed schemas out of line with the entity classes.
 */
package com.prilaro.note.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "weitian.sqlite";
    /**
     * Android stores this number in the database file and compares it with this value to decide
     * whether to call onUpgrade.
     */
    private static final int DATABASE_VERSION = 11;


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, ProductData.class);
            TableUtils.createTable(connectionSource, NoteData.class);
            TableUtils.createTable(connectionSource, ResourceData.class);
            TableUtils.createTable(connectionSource, CompanyData.class);
            TableUtils.createTable(connectionSource, ContactData.class);
            TableUtils.createTable(connectionSource, LoginUserData.class);
            TableUtils.createTable(connectionSource, RelationData.class);
            TableUtils.createTable(connectionSource, ExhibitionData.class);
            TableUtils.createTable(connectionSource, ImageData.class);
            TableUtils.createTable(connectionSource, PendingUploadNoteInfoData.class);
            TableUtils.createTable(connectionSource, ReceivedShareUrlData.class);
            TableUtils.createTable(connectionSource, NoticeData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        try {
            // Each check is independent rather than part of an else-if chain, so one run can apply
            // several steps; for oldVersion 8, the blocks for 9, 10 and 11 all run.
            if (oldVersion < 2) {
                Dao<ResourceData, Integer> resourceDao = getDao(ResourceData.class);
                // A raw ALTER TABLE adds one column with a default, so existing rows get ''
                // without any data being copied.
                resourceDao.executeRaw("ALTER TABLE `resources` ADD COLUMN extra TEXT DEFAULT '';");
            }
            if (oldVersion < 3) {
                // Tables added in later versions are created here as well as in onCreate, so fresh
                // and upgraded databases end up with the same set.
                TableUtils.createTable(connectionSource, PendingUploadNoteInfoData.class);
            }
            if (oldVersion < 4) {
                TableUtils.createTable(connectionSource, ReceivedShareUrlData.class);
            }
            if(oldVersion < 5){
                Dao<ReceivedShareUrlData, Integer> shareUrlDao = getDao(ReceivedShareUrlData.class);
                shareUrlDao.executeRaw("ALTER TABLE `received_share_urls` ADD COLUMN prompt_type INTEGER DEFAULT 0;");
            }
            if(oldVersion < 6){
                Dao<NoteData, Integer> noteDao = getDao(NoteData.class);
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN send_state INTEGER DEFAULT 0;");
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN share_key TEXT DEFAULT '';");
            }
            if(oldVersion < 7){
                Dao<NoteData, Integer> noteDao = getDao(NoteData.class);
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN transfer_type INTEGER DEFAULT 0;");
            }
            if (oldVersion < 8) {
                TableUtils.createTable(connectionSource, NoticeData.class);
            }
            if(oldVersion < 9){
                Dao<CompanyData, Integer> comDao = getDao(CompanyData.class);
                comDao.executeRaw("ALTER TABLE `companies` ADD COLUMN desc TEXT DEFAULT '';");
            }
            if(oldVersion < 10){
                Dao<NoteData, Integer> noteDao = getDao(NoteData.class);
                noteDao.executeRaw("ALTER TABLE `notes` ADD COLUMN biaoqian TEXT DEFAULT '';");
            }

            if(oldVersion < 11){
                Dao<NoteData, Integer> noteDao = getDao(NoteData.class);
                noteDao.executeRaw("ALTER TABLE `contacts` ADD COLUMN desc TEXT DEFAULT '';");
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

}
