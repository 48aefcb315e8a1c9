/*
 * Uploads shared notes to the server and records each one as a pending upload in the database
 * before it starts. uploadNote stores the request and starts its operation with the caller's
 * listener. loadSendFailToQueue rebuilds one operation per stored pending record and runs them one
 * at a time through startUploadQueue. The chain advances from inside each operation's finish or
 * fail callback, so a failed upload is logged and skipped and the rest still run.
 */
package com.prilaro.note.ShareNotes;

import android.content.Context;
import android.util.Log;

import com.prilaro.note.db.Database;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.PendingUploadNoteInfoData;

import java.util.ArrayList;
import java.util.List;

public class UploadNoteQueue {
    private Context context;
    /**
     * Holds only the operations rebuilt by loadSendFailToQueue; startUploadQueue works on copies,
     * so this list is not shortened while the run proceeds.
     */
    private List<UploadNoteOperation> uploadList;

    public UploadNoteQueue(Context context) {
        this.context = context;
        uploadList = new ArrayList<UploadNoteOperation>();
    }

    public void loadSendFailToQueue() {
        List<PendingUploadNoteInfoData> uploadNoteInfoListFromDB = Database.getInstance().getPendingUploadNoteList();
        // Clearing first means a second call replaces the queue instead of appending the same
        // pending records again.
        uploadList.clear();
        for (PendingUploadNoteInfoData uploadNoteInfo : uploadNoteInfoListFromDB) {
            UploadNoteOperation uploadOperation = new UploadNoteOperation(context, uploadNoteInfo.getShareKey(),
                    uploadNoteInfo);
            uploadList.add(uploadOperation);
        }

        Log.i("uploadlog", "load send fail count : " + uploadList.size());

        startUploadQueue(uploadList);
    }

    public void startUploadQueue(List<UploadNoteOperation> uploadOperationList) {
        if (uploadOperationList.size() == 0) {
            Log.i("uploadlog","upload note all finish");
        } else {
            final UploadNoteOperation thisOperation = uploadOperationList.get(0);
            // Each step copies the list and drops its head, so both callbacks carry the remaining
            // tail. With three queued operations the chain runs on lists of size 3, 2 and 1, then
            // logs completion at 0.
            final List<UploadNoteOperation> nextUploadOperationList = new ArrayList<UploadNoteOperation>(uploadOperationList);
            nextUploadOperationList.remove(0);
            thisOperation.setUploadNoteEventListener(new UploadNoteOperation.UploadNoteOperationEventListener() {
                @Override
                public void uploadFinish() {
                    Log.i("uploadlog", "upload note finish");
                    startUploadQueue(nextUploadOperationList);
                }

                @Override
                public void uploadFail() {
                    Log.i("uploadlog","upload note fail");
                    startUploadQueue(nextUploadOperationList);
                }
            });
            thisOperation.begin();
        }
    }

    public void uploadNote(List<NoteData> noteList, String authToken, String shareKey, String shareLink, UploadNoteOperation.UploadNoteOperationEventListener uploadOperationEventListener) {
        // upload operation
        UploadNoteOperation uploadOperation = createNewUploadOperation(noteList, authToken, shareKey, shareLink);
        uploadOperation.setUploadNoteEventListener(uploadOperationEventListener);
        uploadOperation.begin();
    }

    private UploadNoteOperation createNewUploadOperation(List<NoteData> noteList, String authToken, String shareKey, String shareLink) {
        PendingUploadNoteInfoData uploadNoteInfo = new PendingUploadNoteInfoData(noteList, authToken, shareKey, shareLink);
        // The record is written before the operation begins; loadSendFailToQueue later rebuilds
        // operations from the records stored here.
        Database.getInstance().addPendingUploadNoteInfo(uploadNoteInfo);

        return new UploadNoteOperation(context, shareKey, uploadNoteInfo);
    }

}
