/*
 * Pairs a nullable Integer id with a label, both fixed at construction with no checks.
 */
package com.dalrolio.android.imquit.model;

public class IdLabel {

    private Integer id;
    private String label;

    public IdLabel(Integer id, String label) {
        this.id = id;
        this.label = label;
    }

    public Integer getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
