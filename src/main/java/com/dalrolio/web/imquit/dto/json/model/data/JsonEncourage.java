/*
 * Carries one encouragement text for JSON transfer, along with the client's local id and the
 * server's id and version.
 */
package com.dalrolio.web.imquit.dto.json.model.data;

public class JsonEncourage {
    
    public Integer client_side_id;

    public String  encourageText;

    public Long    server_side_id;

    public Integer server_side_version;

    /**
     * Leaves all four fields null.
     */
    public JsonEncourage(){}

    public JsonEncourage(Integer client_side_id, String encourageText, Long server_side_id, Integer server_side_version) {
        this.client_side_id = client_side_id;

        this.encourageText = encourageText;

        this.server_side_id = server_side_id;
        this.server_side_version = server_side_version;
    }
}
