/*
 * Carries one reason text for JSON transfer, together with the client's local id and the server's
 * id and version.
 */
package com.dalrolio.web.imquit.dto.json.model.data;

public class JsonReason {
    
    public Integer client_side_id;
    
    public String reason;

    public Long    server_side_id;
    public Integer server_side_version;

    /**
     * Leaves all four fields null.
     */
    public JsonReason(){}

    public JsonReason(Integer client_side_id, String reason, Long server_side_id, Integer server_side_version) {
        this.client_side_id = client_side_id;
        this.reason = reason;
        this.server_side_id = server_side_id;
        this.server_side_version = server_side_version;
    }
}
