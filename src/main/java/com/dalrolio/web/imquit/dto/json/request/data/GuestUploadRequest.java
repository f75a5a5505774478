/*
 * Pairs a guest's identifier string with the data to upload.
 */
package com.dalrolio.web.imquit.dto.json.request.data;

public class GuestUploadRequest {
    public String userIdentifier;
    public UploadDataRequest uploadDataRequest;

    /**
     * Labels the upload part uploadRequest, not uploadDataRequest, and prints it through
     * UploadDataRequest.toString.
     */
    @Override
    public String toString() {
        return "GuestUploadRequest{" +
                "userIdentifier=" + userIdentifier +
                ", uploadRequest=" + uploadDataRequest +
                '}';
    }
}
