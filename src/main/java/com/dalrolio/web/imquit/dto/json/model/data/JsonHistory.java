/*
 * Carries one history entry: a date string, an amount, and integer references to a reason and an
 * addiction. It also holds the client id and the server id and version used to match records.
 */
package com.dalrolio.web.imquit.dto.json.model.data;

public class JsonHistory {
    
    public Integer client_side_id;

    /**
     * Kept as plain text; nothing here checks or parses its format.
     */
    public String  actionDate;
    public Integer amount;

    /**
     * Refers to a reason and an addiction by integer id rather than embedding those objects.
     */
    public Integer reason_id;

    public Integer addiction_id;


    public Long    server_side_id;

    public Integer server_side_version;

    public JsonHistory(){}

    public JsonHistory(Integer client_side_id, String actionDate,
            Integer amount, Integer reason_id,  Integer addiction_id,
            Long server_side_id, Integer server_side_version) {
        this.client_side_id = client_side_id;
        this.actionDate = actionDate;
        this.amount = amount;
        this.reason_id = reason_id;
        this.addiction_id = addiction_id;

        this.server_side_id = server_side_id;
        this.server_side_version = server_side_version;
    }
}
