/*
 * Uploads the local resource files of a set of notes one at a time and builds a map from each
 * resource's local id to its remote URL. begin walks the flattened resource list recursively.
 * Resources for which resourceExist() is false are skipped, and ones that already have a remote
 * URL are recorded without uploading. The rest are sent through the client, and the next step
 * starts only inside its success callback. The listener gets the full map once the list is used
 * up, or uploadFail on the first failed request, after which no further resources are processed.
 */
package com.prilaro.note.ShareNotes;

import com.prilaro.note.HTTP.Weitian.WeitianClient;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ResourceData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UploadNoteResourceQueue {

    public interface UploadEventListener {
        public void uploadFinish(Map<Integer, String> resultMap);
        public void uploadFail();
    }

    private UploadEventListener uploadEventListener;

    public UploadEventListener getUploadEventListener() {
        return uploadEventListener;
    }

    public void setUploadEventListener(UploadEventListener uploadEventListener) {
        this.uploadEventListener = uploadEventListener;
    }

    private String authToken;
    private List<ResourceData> uploadResourceList;
    /**
     * Filled as uploads succeed or existing remote URLs are found, keyed by local id. It is not
     * reset, so calling begin twice on one instance adds to the same map.
     */
    private Map<Integer, String> resourceUrlMap = new HashMap<Integer, String>();

    public UploadNoteResourceQueue(List<NoteData> uploadNoteList, String authToken) {
        uploadResourceList = getUploadResourceDataList(uploadNoteList);
        this.authToken = authToken;
    }

    public void begin() {
        uploadResourceList(uploadResourceList);
    }

    private void uploadResourceList(final List<ResourceData> resourceList) {
        if (resourceList.size() == 0) {
            if (uploadEventListener != null) {
                uploadEventListener.uploadFinish(resourceUrlMap);
            }
        } else {
            // The list is copied and its head removed at each step, so the constructor's list
            // stays untouched. Skipped and already-uploaded resources recurse synchronously,
            // deepening the call stack by one per resource.
            final List<ResourceData> nextUploadList = new ArrayList<ResourceData>(resourceList);
            nextUploadList.remove(0);
            final ResourceData thisUploadResource = resourceList.get(0);
            if (!thisUploadResource.resourceExist()) {
                uploadResourceList(nextUploadList);
            } else {
                if (thisUploadResource.getRemoteURL() == null || thisUploadResource.getRemoteURL().length() <= 0) {
                    String resourcePath = thisUploadResource.getLocalPath();
                    final Integer resourceLocalId = thisUploadResource.getId();
                    WeitianClient.getInstance().uploadFile(authToken,resourcePath, new WeitianClient.ResultHandler() {
                        @Override
                        public void requestFinish(JSONObject jsonObject) {
                            String remoteUrl = jsonObject.optString("file_url");
                            resourceUrlMap.put(resourceLocalId, remoteUrl);
                            uploadResourceList(nextUploadList);
                        }

                        @Override
                        public void requestFail(String str) {
                            if (uploadEventListener != null) {
                                uploadEventListener.uploadFail();
                            }
                        }
                    });
                } else {
                    resourceUrlMap.put(thisUploadResource.getId(), thisUploadResource.getRemoteURL());
                    uploadResourceList(nextUploadList);
                }
            }
        }
    }

    private List<ResourceData> getUploadResourceDataList(List<NoteData> uploadNoteList) {
        List<ResourceData> resourceList = new ArrayList<ResourceData>();
        for (NoteData note : uploadNoteList) {
            // Resources run in note order, and within a note in getValidResourceList order.
            resourceList.addAll(note.getValidResourceList());
        }

        return resourceList;
    }
}
