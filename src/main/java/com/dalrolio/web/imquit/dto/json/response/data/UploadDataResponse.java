/*
 * Reports the server-side ids of created records for each kind, with each map keyed by an Integer.
 */
package com.dalrolio.web.imquit.dto.json.response.data;

import java.util.HashMap;
import java.util.Map;

/**
 * json data on upload data response
 *
 */
public class UploadDataResponse {
    /**
     * All four maps start empty rather than null, so callers can put into them directly.
     */
    public Map<Integer, Long> createdHistoryServerSideIds = new HashMap<Integer, Long>();
    public Map<Integer, Long> createdAddictionServerSideIds = new HashMap<Integer, Long>();
    public Map<Integer, Long> createdEncourageServerSideIds = new HashMap<Integer, Long>();
    public Map<Integer, Long> createdReasonServerSideIds = new HashMap<Integer, Long>();
}
