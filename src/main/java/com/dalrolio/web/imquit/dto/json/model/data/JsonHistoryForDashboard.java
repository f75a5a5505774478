/*
 * Flattened history entry for the dashboard. The reason arrives as text rather than an id, and
 * there is no client id or version.
 */
package com.dalrolio.web.imquit.dto.json.model.data;

public class JsonHistoryForDashboard {

    public String  actionDate;
    public Integer amount;

    public String reason;

    public Long server_side_id;

    public JsonHistoryForDashboard(){}

    public JsonHistoryForDashboard(String actionDate, 
            Integer amount, String reason, Long server_side_id) {
        this.actionDate = actionDate;
        this.amount = amount;
        this.reason = reason;
        this.server_side_id = server_side_id;
    }
}
