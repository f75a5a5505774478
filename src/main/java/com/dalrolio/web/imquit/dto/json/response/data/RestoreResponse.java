/*
 * Carries four kinds of stored records, histories, addictions, encourages and reasons, as lists of
 * their JSON models; each field stays null until it is assigned.
 */
package com.dalrolio.web.imquit.dto.json.response.data;

import com.dalrolio.web.imquit.dto.json.model.data.JsonAddiction;
import com.dalrolio.web.imquit.dto.json.model.data.JsonEncourage;
import com.dalrolio.web.imquit.dto.json.model.data.JsonHistory;
import com.dalrolio.web.imquit.dto.json.model.data.JsonReason;

import java.util.List;

/**
 * json data on restore response
 *
 */
public class RestoreResponse {
    public List<JsonHistory> histories;
    public List<JsonAddiction> addictions;
    public List<JsonEncourage> encourages;
    public List<JsonReason> reasons;
}
