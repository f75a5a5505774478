package com.dalrolio.web.imquit.dto.json.model.forum;

/**
 * Base of the forum models: the id every forum record carries.
 */
public class JsonAbstractModel {

    private Long id;

    public JsonAbstractModel() {
    }

    public JsonAbstractModel(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
