package com.dalrolio.web.imquit.dto.json.response.data;

/**
 * state check on upload data between client and server side,
 * thus client can check what method should call after upload
 *
 */
public enum UploadResponseState {
    /**
     * normal state, all upload success.
     */
    OK,
    /**
     * client should call restore action to sync data from server side.
     */
    RESTORE_FROM_SERVER,
    /**
     * client should call upload action to sync data to server side.
     */
    UPLOAD_TO_SERVER,
    /**
     * that mean user account is new.
     */
    NEW_ACCOUNT,
}
