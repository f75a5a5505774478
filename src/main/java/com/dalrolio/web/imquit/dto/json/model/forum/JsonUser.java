package com.dalrolio.web.imquit.dto.json.model.forum;

/**
 * Forum user. The avatar names the app asset avatar/&lt;avatar&gt;.png.
 */
public class JsonUser extends JsonAbstractModel {

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
