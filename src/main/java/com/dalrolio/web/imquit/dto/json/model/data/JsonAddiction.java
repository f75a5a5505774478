/*
 * Carries one addiction record as public fields for JSON transfer. It pairs the client's local id
 * with the server's id and version, so the same record can be matched on both sides.
 */
package com.dalrolio.web.imquit.dto.json.model.data;

public class JsonAddiction {
    
    public Integer client_side_id;


    public String category;
    public String name;
    public Integer time_unit;
    public Boolean recordAmount;
    public Float   cost;


    public Long    server_side_id;

    public Integer server_side_version;

    /**
     * Leaves every field null; JSON mappers commonly need a no-argument constructor to build the
     * object before filling its fields.
     */
    public JsonAddiction(){}

    /**
     * Copies every argument as given, nulls included, with no checks.
     */
    public JsonAddiction(Integer client_side_id, String category, String name, 
            Integer time_unit, Boolean recordAmount, Float cost,
            Long server_side_id, Integer server_side_version) {
        this.client_side_id = client_side_id;
        this.category = category;
        this.name = name;
        this.time_unit = time_unit;
        this.recordAmount = recordAmount;
        this.cost = cost;
        this.server_side_id = server_side_id;
        this.server_side_version = server_side_version;

    }
}
