/*
 * Collects one upload of changes, grouped by record kind. New and edited records travel as full
 * JSON objects, while deletions carry server ids only. createEmptyRequest fills all twelve lists
 * so none is null, and hasAnyRecordToUpload reports whether any list has at least one entry.
 */
package com.dalrolio.web.imquit.dto.json.request.data;

import com.dalrolio.web.imquit.dto.json.model.data.JsonAddiction;
import com.dalrolio.web.imquit.dto.json.model.data.JsonEncourage;
import com.dalrolio.web.imquit.dto.json.model.data.JsonHistory;
import com.dalrolio.web.imquit.dto.json.model.data.JsonReason;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class UploadDataRequest {

    /**
     * A list stays null when the no-argument constructor is used and nothing assigns it;
     * hasAnyRecordToUpload treats null the same as empty.
     */
    public List<JsonAddiction> createdAddictions;
    public List<JsonEncourage>  createdEncourages;
    public List<JsonReason>    createdReasons;
    public List<JsonHistory>   createdHistories;

    public List<JsonAddiction> editedAddictions;
    public List<JsonEncourage>  editedEncourages;
    public List<JsonReason>    editedReasons;
    public List<JsonHistory>   editedHistories;

    /**
     * Deletions carry only server ids, unlike the full objects in the created and edited lists.
     */
    public List<Long> deletedHistoryServerSideIds;
    public List<Long> deletedAddictionServerSideIds;
    public List<Long> deletedEncourageServerSideIds;
    public List<Long> deletedReasonServerSideIds;

    /**
     * Uses Collections.emptyList, which is immutable. Adding to any list of the returned request
     * throws UnsupportedOperationException, so a caller that wants to fill it must assign new
     * lists first.
     */
    public static UploadDataRequest createEmptyRequest() {
        UploadDataRequest emptyRequest = new UploadDataRequest();

        emptyRequest.createdAddictions = Collections.emptyList();
        emptyRequest.createdEncourages = Collections.emptyList();
        emptyRequest.createdReasons = Collections.emptyList();
        emptyRequest.createdHistories = Collections.emptyList();

        emptyRequest.deletedAddictionServerSideIds = Collections.emptyList();
        emptyRequest.deletedEncourageServerSideIds = Collections.emptyList();
        emptyRequest.deletedReasonServerSideIds = Collections.emptyList();
        emptyRequest.deletedHistoryServerSideIds = Collections.emptyList();

        emptyRequest.editedAddictions = Collections.emptyList();
        emptyRequest.editedEncourages = Collections.emptyList();
        emptyRequest.editedReasons = Collections.emptyList();
        emptyRequest.editedHistories = Collections.emptyList();

        return emptyRequest;
    }


    /**
     * The raw Collection type lets one helper take both the record lists and the Long id lists.
     */
    private boolean isNotNullNorEmpty(Collection collection){
        return collection != null && collection.isEmpty() == false;
    }

    /**
     * Checks created lists first, then edited, then deleted, and stops at the first non-empty one.
     * For example, a request whose only entry is one deleted reason id gets false from the first
     * eleven checks and true from the last.
     */
    public boolean hasAnyRecordToUpload() {

        return isNotNullNorEmpty(createdAddictions) ||
                isNotNullNorEmpty(createdEncourages) ||
                isNotNullNorEmpty(createdReasons) ||
                isNotNullNorEmpty(createdHistories)
                ||
               isNotNullNorEmpty(editedAddictions) ||
               isNotNullNorEmpty(editedEncourages) ||
               isNotNullNorEmpty(editedHistories) ||
               isNotNullNorEmpty(editedReasons)
               ||
               isNotNullNorEmpty(deletedAddictionServerSideIds) ||
               isNotNullNorEmpty(deletedEncourageServerSideIds) ||
               isNotNullNorEmpty(deletedHistoryServerSideIds) ||
               isNotNullNorEmpty(deletedReasonServerSideIds);
    }


    /**
     * Prints the full contents of every list, so the output grows with the number of records and
     * includes each record's own toString.
     */
    @Override
    public String toString() {
        return "UploadDataRequest{" +
                "createdHistories=" + createdHistories +
                ", createdAddictions=" + createdAddictions +
                ", createdEncourages=" + createdEncourages +
                ", createdReasons=" + createdReasons +
                ", editedHistories=" + editedHistories +
                ", editedAddictions=" + editedAddictions +
                ", editedEncourages=" + editedEncourages +
                ", editedReasons=" + editedReasons +
                ", deletedHistoryServerSideIds=" + deletedHistoryServerSideIds +
                ", deletedAddictionServerSideIds=" + deletedAddictionServerSideIds +
                ", deletedEncourageServerSideIds=" + deletedEncourageServerSideIds +
                ", deletedReasonServerSideIds=" + deletedReasonServerSideIds +
                '}';
    }
}
