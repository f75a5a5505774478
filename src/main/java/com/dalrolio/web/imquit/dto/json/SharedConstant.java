/*
 * Shared constants: two response header names and a minimum number of history records.
 */
package com.dalrolio.web.imquit.dto.json;

public interface SharedConstant {

    String RESPONSE_HEADER_IS_OLD_ID = "X-isOldIdentifier";
    String RESPONSE_HEADER_NEW_ID = "X-newIdentifier";

    int MIN_HISTORY_SIZE_FOR_PREDICATION = 15;
}
