/*
 * Collects the relations built from one scanned code, plus an optional company note and the parsed
 * JSON type. Callers add relations and stamp shared metadata on every note with updateNoteInfo.
 * They then save relations one at a time or all together in list order.
 */
package com.prilaro.note.ShareNotes;

import com.prilaro.note.db.NoteData;

import java.util.ArrayList;
import java.util.List;

public class WeitianURLQRCodeResult {

    private NoteData defauleCompanyNote; // 在只接受到公司时使用

    private WeitianURLQRCodeJSONParser.WeitianJsonType jsonType;

    private List<WeitianURLQRCodeRelation> relationList;

    public WeitianURLQRCodeResult(){
        relationList = new ArrayList<>();
    }

    public void addRelation(WeitianURLQRCodeRelation relation){
        relationList.add(relation);
    }

	// 更新信息
    public void updateNoteInfo(long createTime, String noteLabel, String fromUser, String toUser,int state){
        // The default company note is stamped here, but the save methods of this class never save
        // it.
        if (defauleCompanyNote != null){
            updateNoteInfo(defauleCompanyNote, createTime, noteLabel, fromUser, toUser,state);
        }

        for (WeitianURLQRCodeRelation relation : relationList) {
            NoteData productNote = relation.getProductNote();
            if (productNote != null) {
                updateNoteInfo(productNote, createTime, noteLabel, fromUser, toUser,state);
            }
            NoteData companyNote = relation.getCompanyNote();
            if (companyNote != null) {
                updateNoteInfo(companyNote, createTime, noteLabel, fromUser, toUser,state);
            }
            List<NoteData> contactNoteList = relation.getContactNoteList();
            if (contactNoteList != null) {
                for (NoteData contactNote : contactNoteList) {
                    updateNoteInfo(contactNote, createTime, noteLabel, fromUser, toUser,state);
                }
            }
        }
    }

    /**
     * Both create and modify time take createTime, and every note is marked as received whatever
     * the other arguments are.
     */
    private void updateNoteInfo(NoteData note, long createTime, String noteLabel, String fromUser, String toUser,int state){
        note.setCreateTime(createTime);
        note.setModifyTime(createTime);
        note.setLabel(noteLabel);
        note.setFrom(fromUser);
        note.setTo(toUser);
        note.setState(state);
        note.setTransferType(NoteData.TranferType.Receive);
    }

    public List<NoteData> getProductNoteList(){
        // Keeps relation order and skips relations without a product note, so the result can be
        // shorter than relationList.
        List<NoteData> noteList = new ArrayList<>(relationList.size());
        for (WeitianURLQRCodeRelation relation : relationList) {
            NoteData productNote = relation.getProductNote();
            if (productNote != null) {
                noteList.add(productNote);
            }
        }
        return noteList;
    }

    public List<NoteData> getContactNoteList(){
        // 返回第一个关系的联系人列表
        return relationList.size() > 0 ? relationList.get(0).getContactNoteList() : new ArrayList<>();
    }

    public WeitianURLQRCodeRelation getProductRelationAtIndex(int index){
        // A negative or out-of-range index, or a null list, gives null instead of throwing.
        return (relationList != null && index >= 0 && index < relationList.size()) ? relationList.get(index) : null;
    }

    public void saveProductRelationToDBAtIndex(int index){
        // An invalid index is ignored without any error.
        if (relationList != null && relationList.size() > index && index >= 0) {
            WeitianURLQRCodeRelation relation = relationList.get(index);
            relation.saveToDB();
        }
    }

    public void saveAllProductRelationToDBAtIndex(){
        // Saves in list order, each relation's notes and links completely before the next relation
        // starts.
        for (int index = 0; index < relationList.size(); ++index) {
            saveProductRelationToDBAtIndex(index);
        }
    }

    public NoteData getDefauleCompanyNote() {
        return defauleCompanyNote;
    }

    public void setDefauleCompanyNote(NoteData defauleCompanyNote) {
        this.defauleCompanyNote = defauleCompanyNote;
    }

    public List<WeitianURLQRCodeRelation> getRelationList() {
        return relationList;
    }

    public void setRelationList(List<WeitianURLQRCodeRelation> relationList) {
        this.relationList = relationList;
    }

    public WeitianURLQRCodeJSONParser.WeitianJsonType getJsonType() {
        return jsonType;
    }

    public void setJsonType(WeitianURLQRCodeJSONParser.WeitianJsonType jsonType) {
        this.jsonType = jsonType;
    }
}
