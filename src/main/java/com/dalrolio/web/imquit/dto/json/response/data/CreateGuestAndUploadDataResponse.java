package com.dalrolio.web.imquit.dto.json.response.data;

/**
 * json data on create guest and upload data response
 *
 */
public class CreateGuestAndUploadDataResponse {
    /**
     * Both the userIdentifier and the upload result are returned in one response.
     */
    public String userIdentifier;
    public UploadDataResponse uploadDataResponse;
}
