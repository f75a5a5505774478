/*
 * Carries a sync result for each record kind: the changed records as JSON models, and the
 * server-side ids of removed records as longs.
 */
package com.dalrolio.web.imquit.dto.json.response.data;

import com.dalrolio.web.imquit.dto.json.model.data.JsonAddiction;
import com.dalrolio.web.imquit.dto.json.model.data.JsonEncourage;
import com.dalrolio.web.imquit.dto.json.model.data.JsonHistory;
import com.dalrolio.web.imquit.dto.json.model.data.JsonReason;

import java.util.List;

/**
 * json data on sync data response
 *
 */
public class SyncDataResponse {
    /**
     * Like every list here, this one is null until assigned, since no field has an initializer.
     */
    public List<JsonHistory> changedHistories;
    public List<JsonAddiction> changedAddictions;
    public List<JsonEncourage> changedEncourages;
    public List<JsonReason> changedReasons;
    public List<Long> removedHistoryServerSideIds;
    public List<Long> removedAddictionServerSideIds;
    public List<Long> removedEncourageServerSideIds;
    public List<Long> removedReasonServerSideIds;
}
