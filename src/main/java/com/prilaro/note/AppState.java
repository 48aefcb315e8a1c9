/*
 * Holds the login and sync state in public fields and mirrors them to a SharedPreferences file
 * that the caller passes in. persistLoad fills the fields from the file, persistSave writes them
 * all back, and the two clear methods remove stored keys. The string constants are the preference
 * keys, so other code that reads the same file directly uses them to stay in step.
 */
package com.prilaro.note;

import android.content.SharedPreferences;

public class AppState {

    /**
     * Preference keys. These are instance fields rather than static ones, so other code reads them
     * through an AppState object.
     */
    public final String CURRENT_USER_ID = "current_user_id";
    public final String CURRENT_USER_EMAIL = "current_user_email";
    public final String CURRENT_USER_AUTH_TOKEN = "current_user_auth_token";
    public final String SYNC_VERSION = "sync_version";
    public final String SYNC_TIME = "sync_time";
    public final String SYNC_RESULT = "sync_result";
    public final String FIRST_RUN = "firstRun";

    public int currentUserId;
    public String currentUserEmail;
    public String currentUserAuthToken;
    public int syncVersion;
    public long syncTime;
    public int syncResult;
    public boolean firstRun;

    /**
     * Values for syncResult. A missing stored value loads as 0, which equals the failure constant.
     */
    public static int STATE_SYNC_RESULT_FAILE = 0;
    public static int STATE_SYNC_RESULT_SUCCESS = 1;

    public AppState() {

    }

    /**
     * Missing keys fall back to 0, an empty string, or true for firstRun, so a fresh install reads
     * as user id 0, sync version 0, sync time 0 and first run.
     */
    public void persistLoad(SharedPreferences prefers) {

        currentUserId = prefers.getInt(CURRENT_USER_ID, 0);
        currentUserEmail = prefers.getString(CURRENT_USER_EMAIL, "");
        currentUserAuthToken = prefers.getString(CURRENT_USER_AUTH_TOKEN, "");

        syncVersion = prefers.getInt(SYNC_VERSION, 0);
        syncTime = prefers.getLong(SYNC_TIME, 0);
        syncResult = prefers.getInt(SYNC_RESULT, 0);

        firstRun = prefers.getBoolean(FIRST_RUN, true);
    }

    public void persistSave(SharedPreferences prefers) {

        SharedPreferences.Editor editor = prefers.edit();
        editor.putInt(CURRENT_USER_ID, currentUserId);
        editor.putString(CURRENT_USER_EMAIL, currentUserEmail);
        editor.putString(CURRENT_USER_AUTH_TOKEN, currentUserAuthToken);

        editor.putInt(SYNC_VERSION, syncVersion);
        editor.putLong(SYNC_TIME, syncTime);
        editor.putInt(SYNC_RESULT, syncResult);

        editor.putBoolean(FIRST_RUN, firstRun);

        // commit() writes synchronously and blocks until the file is saved.
        editor.commit();
    }

    /**
     * Removes all seven keys from storage only; the fields in memory keep their values until
     * persistLoad runs again and restores the defaults.
     */
    public void clear(SharedPreferences prefers){
        SharedPreferences.Editor editor = prefers.edit();
        editor.remove(CURRENT_USER_ID);
        editor.remove(CURRENT_USER_EMAIL);
        editor.remove(CURRENT_USER_AUTH_TOKEN);
        editor.remove(SYNC_VERSION);
        editor.remove(SYNC_TIME);
        editor.remove(SYNC_RESULT);
        editor.remove(FIRST_RUN);
        editor.commit();
    }

    /**
     * Drops only the user id, email and token, so sync version, time, result and the first-run
     * flag survive.
     */
    public void clearLoginData(SharedPreferences prefers){
        SharedPreferences.Editor editor = prefers.edit();
        editor.remove(CURRENT_USER_ID);
        editor.remove(CURRENT_USER_EMAIL);
        editor.remove(CURRENT_USER_AUTH_TOKEN);
        editor.commit();
    }

}
