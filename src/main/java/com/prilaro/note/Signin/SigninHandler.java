/*
 * Signs the user in to an exhibition through WeitianClient, records the exhibition as a sign-in
 * note, then opens SigninCompanyListActivity with its companies. The URL path parses the JSON
 * response on an AsyncTask that also downloads the exhibition images. The ExhibitionModule path
 * signs in by the module's ID and keeps the module as it is. Both paths call
 * saveExhibitionDataToNote and then showCompanyList on the main thread, in that order, because
 * showCompanyList passes on the exhibitionData the first call sets. A failed request leads to no
 * further action.
 */
package com.prilaro.note.Signin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.prilaro.note.HTTP.Weitian.WeitianClient;
import com.prilaro.note.HTTP.base.HttpDownloader;
import com.prilaro.note.Utilities.BitmapUtils;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.ExhibitionData;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.module.CompanyModule;
import com.prilaro.note.module.ExhibitionModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SigninHandler {

    /**
     * Used as the Context for the intent and to start the company list once the asynchronous
     * sign-in completes.
     */
    private Activity fromActivity;
    /**
     * Either passed to the constructor or set from the parsed response in onPostExecute; null when
     * parsing failed.
     */
    private ExhibitionModule exhibitionModule;
    /**
     * Set by saveExhibitionDataToNote to either the newly built exhibition or the matching stored
     * one, then passed to the company list.
     */
    private ExhibitionData exhibitionData;

    public SigninHandler(Activity fromActivity, String siginURL) {
        this.fromActivity = fromActivity;
        // The request starts inside the constructor, so creating the object triggers sign-in; the
        // response JSON goes to the parsing task.
        siginWithURL(siginURL, new SigninCallback() {
            @Override
            public void signinFinish(JSONObject jsonObject) {
                new SigninQRCodeTask().execute(jsonObject);
            }

            @Override
            public void signinFail() {

            }
        });
    }

    public SigninHandler(Activity fromActivity, ExhibitionModule exhibitionModule) {
        this.fromActivity = fromActivity;
        this.exhibitionModule = exhibitionModule;
        // The response body is not used on this path; the caller's module already holds the
        // companies.
        signinWithExhibitionID(exhibitionModule.getExhibition_id(), new SigninCallback() {
            @Override
            public void signinFinish(JSONObject jsonObject) {
                // Posted to the main looper because a database write and startActivity follow,
                // whichever thread WeitianClient calls back on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        saveExhibitionDataToNote();
                        showCompanyList();
                    }
                });

            }

            @Override
            public void signinFail() {

            }
        });
    }

    /**
     * Both sign-in helpers only adapt WeitianClient's result handler to SigninCallback, allowing a
     * null callback; the failure response text is dropped.
     */
    private void signinWithExhibitionID(int exhibitionID, final SigninCallback callback) {
        WeitianClient.getInstance().signinExhibition(exhibitionID, new WeitianClient.ResultHandler() {
            @Override
            public void requestFinish(JSONObject jsonObject) {
                if(callback != null) {
                    callback.signinFinish(jsonObject);
                }

            }

            @Override
            public void requestFail(String response) {
                if(callback != null) {
                    callback.signinFail();
                }
            }
        });
    }

    private void siginWithURL(String signinURL, final SigninCallback callback) {
        WeitianClient.getInstance().signinExhibition(signinURL, new WeitianClient.ResultHandler() {
            @Override
            public void requestFinish(JSONObject jsonObject) {
                if(callback != null) {
                    callback.signinFinish(jsonObject);
                }
            }

            @Override
            public void requestFail(String response) {
                if(callback != null) {
                    callback.signinFail();
                }
            }
        });
    }

    /**
     * Parses the response and downloads images off the main thread, then applies the result in
     * onPostExecute on the main thread.
     */
    private class SigninQRCodeTask extends AsyncTask<JSONObject, Void, ExhibitionModule> {

        @Override
        protected ExhibitionModule doInBackground(JSONObject... jsonObjects) {

            // Only the first argument is read.
            JSONObject jsonObject = jsonObjects[0];
            ExhibitionModule exhibitionModule = null;
            try {
                JSONObject jsonExhibition = jsonObject;
                String exhibition_imgs = jsonExhibition.get("exhibition_imgs").toString();
                JSONObject exhibitionImgs = null;
                if(exhibition_imgs != "null") {
                    exhibitionImgs = jsonExhibition.getJSONObject("exhibition_imgs");
                }

                // getJSONArray throws when companies is missing, which ends parsing with a null
                // result, so no company list is shown.
                JSONArray jsonCompanies = jsonExhibition.getJSONArray("companies");
                List<CompanyModule> companyModules = new ArrayList<>();
                for (int j=0; j<jsonCompanies.length(); j++) {
                    JSONObject jsonCompany = jsonCompanies.getJSONObject(j);
                    String company_imgs = jsonCompany.get("company_imgs").toString();
                    JSONObject companyImgs = null;
                    if(company_imgs != "null") {
                        companyImgs = jsonCompany.getJSONObject("company_imgs");
                    }

                    CompanyModule companyModule;
                    // Each company keeps three image URLs keyed by size strings; without an image
                    // object all three are null, and the company list then gives that company no
                    // image.
                    if(companyImgs != null) {
                        companyModule = new CompanyModule(jsonCompany.optString("company_name",""),
                                jsonCompany.optString("company_business_scope",""),
                                companyImgs.optString("640*1136",""),
                                companyImgs.optString("640*286",""),
                                companyImgs.optString("216*168",""));
                    } else {
                        companyModule = new CompanyModule(jsonCompany.optString("company_name",""),
                                jsonCompany.optString("company_business_scope",""),
                                null,
                                null,
                                null);
                    }

                    companyModules.add(companyModule);
                }

                if(exhibitionImgs != null) {
                    // The exhibition images are downloaded synchronously here, one per size, so
                    // the task waits on three fetches; a missing longitude or latitude makes
                    // getDouble throw.
                    exhibitionModule = new ExhibitionModule(jsonExhibition.optInt("exhibition_id", 0),
                            jsonExhibition.optString("exhibition_name",""),
                            jsonExhibition.getDouble("exhibition_longitude"),
                            jsonExhibition.getDouble("exhibition_latitude"),
                            HttpDownloader.getInstance().downloadBitMap(exhibitionImgs.optString("640*1136","")),
                            HttpDownloader.getInstance().downloadBitMap(exhibitionImgs.optString("640*286","")),
                            HttpDownloader.getInstance().downloadBitMap(exhibitionImgs.optString("216*168","")),
                            companyModules);
                } else {
                    exhibitionModule = new ExhibitionModule(jsonExhibition.optInt("exhibition_id", 0),
                            jsonExhibition.optString("exhibition_name",""),
                            jsonExhibition.getDouble("exhibition_longitude"),
                            jsonExhibition.getDouble("exhibition_latitude"),
                            null,
                            null,
                            null,
                            companyModules);
                }

            } catch (JSONException e) {
                // Any JSONException leaves exhibitionModule null, which saveExhibitionDataToNote
                // and showCompanyList both treat as nothing to do.
                e.printStackTrace();
            }

            return exhibitionModule;
        }

        @Override
        protected void onPostExecute(ExhibitionModule exhibitionModule) {
            // Overwrites the field, so a failed parse sets it to null.
            SigninHandler.this.exhibitionModule = exhibitionModule;
            saveExhibitionDataToNote();
            showCompanyList();
        }
    }

    /**
     * Only the name and the 640*286 bitmap carry over; the bitmap is written to a new local file
     * before it is attached as an ImageData.
     */
    private ExhibitionData convertExhibitionModuleToExhibitionData (ExhibitionModule exhibitionModule) {

        ExhibitionData exhibition = new ExhibitionData();
        exhibition.setName(exhibitionModule.getExhibition_name());

        Bitmap bitmap = exhibitionModule.getExhibition_imgs_640_286();
        if(bitmap != null) {
            ImageData image = new ImageData();
            image.generateLocalFilename();
            BitmapUtils.writeBitmapToFile(bitmap, image.getLocalPath());
            exhibition.setImage(image);
        }

        return exhibition;
    }

    private void saveExhibitionDataToNote() {
        if (exhibitionModule != null) {
            exhibitionData = convertExhibitionModuleToExhibitionData(exhibitionModule);
            if(exhibitionData == null) {
                return;
            }

            // Three cases: with no similar exhibition, the new one gets state 1 and a note; a
            // similar one without notes gets a new note and keeps its state; a similar one with
            // notes gets nothing new. In the last two cases exhibitionData becomes the stored
            // exhibition.
            ExhibitionData similarExhibition = Database.getInstance().findSimilarExhibition(exhibitionData);
            boolean similarExhibitionExists = false;
            boolean similarExhibitionNotesExists = false;
            if(similarExhibition != null) {
                exhibitionData = similarExhibition;
                similarExhibitionExists = true;

                List<NoteData> similarExhibitionNote = Database.getInstance().getNotesWithLibraryItem(similarExhibition);
                if(similarExhibitionNote.size() > 0) {
                    similarExhibitionNotesExists = true;
                }
            }

            if(!similarExhibitionNotesExists) {
                if(!similarExhibitionExists) {
                    // State 1 is set only on a newly built exhibition, never on a stored one.
                    exhibitionData.setState(1);
                }

                NoteData note = new NoteData();
                note.setTitle(exhibitionData.getName());
                note.setType(NoteData.TYPE_SIGNIN);
                note.setState(NoteData.STATE_ADD);
                String noteTag = UUID.randomUUID().toString();
                note.setLabel(noteTag);
                note.setFrom("");
                note.setTo("");
                note.setMemo("");
                note.setTransferType(NoteData.TranferType.Normal);

                // The same empty Price and MOQ JSON template that company notes use.
                HashMap<String,String> map = new HashMap<>();
                map.put("Price", "");
                map.put("MOQ", "");
                String noteStructuredMessage = new Gson().toJson(map);
                note.setStructuredMessage(noteStructuredMessage);

                Database.getInstance().addLibraryItemNote(
                        note,
                        exhibitionData,
                        NoteData.TYPE_SIGNIN,
                        new ArrayList<>(),
                        new ArrayList<>(),
                        new ArrayList<>(),
                        new ArrayList<>());
            }
        }
    }

    /**
     * The company list is copied into an ArrayList because Bundle.putParcelableArrayList takes
     * that type.
     */
    private void showCompanyList() {
        // parsing the sign-in response may have failed
        if (exhibitionModule == null) {
            return;
        }
        List<CompanyModule> companyList = exhibitionModule.getCompanyModules();
        Intent intent = new Intent(fromActivity, SigninCompanyListActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<CompanyModule> companyModuleArrayList = new ArrayList<>(companyList);
        bundle.putParcelableArrayList(SigninCompanyListActivity.COMPANY_LIST_BUNDLE_KEY, companyModuleArrayList);
        bundle.putParcelable(SigninCompanyListActivity.EXHIBITION_BUNDLE_KEY, exhibitionData);
        intent.putExtras(bundle);
        fromActivity.startActivity(intent);
    }

    /**
     * Reports success with the response JSON, or failure with no detail.
     */
    private interface SigninCallback {
        public void signinFinish(JSONObject jsonObject);
        public void signinFail();

    }

}
