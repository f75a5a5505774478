/*
 * Builds the guest upload request from the account user identifier kept in preferences.
 * hasUserIdentifier reports whether one is stored.
 */
package com.dalrolio.android.imquit.addiction;

import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.web.imquit.dto.json.request.data.GuestUploadRequest;

public class GuestUploads {

    public static boolean hasUserIdentifier(Context context) {
        // Prefs falls back to an empty string, so a missing identifier and an empty one both give
        // false.
        return !TextUtils.isEmpty(Prefs.getAccountUserIdentifier(context));
    }

    public static GuestUploadRequest createGuestUploadRequest(Context context) {
        GuestUploadRequest request = new GuestUploadRequest();
        request.userIdentifier = Prefs.getAccountUserIdentifier(context);
        return request;
    }

}
