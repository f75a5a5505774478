/*
 * Carries one forum's image, title and short description next to the id inherited from the base
 * model, each with a plain getter and setter.
 */
package com.dalrolio.web.imquit.dto.json.model.forum;

/**
 * Forum as listed in the forum menu. The image is base64-encoded image bytes.
 */
public class JsonForum extends JsonAbstractModel {

    /**
     * Kept as the encoded text; nothing here decodes it to bytes.
     */
    private String image;
    private String title;
    private String shortDescription;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }
}
