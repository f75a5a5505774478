package com.dalrolio.web.imquit.dto.json.request;

public class UserRequest {

    public String accountType;
    public String account;
    public String accessToken;

    public Long   userId;

    public String displayName;
    public String avatar;

    public String twitterScreenName;
    public String twitterSecret;


    /**
     * accessToken, twitterScreenName and twitterSecret are left out of this text. Any field
     * added here appears wherever the request is printed.
     */
    @Override
    public String toString() {
        return "UserRequest{" +
                "accountType='" + accountType + '\'' +
                ", account='" + account + '\'' +
                ", userId=" + userId +
                ", displayName='" + displayName + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
