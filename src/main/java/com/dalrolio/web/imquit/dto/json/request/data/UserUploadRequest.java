/*
 * Pairs a user request with the data to upload.
 */
package com.dalrolio.web.imquit.dto.json.request.data;

import com.dalrolio.web.imquit.dto.json.request.UserRequest;

public class UserUploadRequest {
    public UserRequest userRequest;
    public UploadDataRequest uploadDataRequest;

    /**
     * Relies on UserRequest.toString, which leaves out the access token and the twitter secret.
     * The upload part is labelled uploadRequest.
     */
    @Override
    public String toString() {
        return "UserUploadRequest{" +
                "userRequest=" + userRequest +
                ", uploadRequest=" + uploadDataRequest +
                '}';
    }
}
