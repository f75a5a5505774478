package com.dalrolio.android.common.net;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the browser, store and e-mail intents on the given activity.
 */
public class EmailIntents {

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openRatePage(Activity activity) {
        openUrl(activity, "market://details?id=" + activity.getPackageName());
    }

    // A plain-text message handed to any app that can send it, such as mail or chat
    public static void composeEmail(Activity activity, String subject, String body, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public static void sendEmail(Activity activity, String to, String subject, String body, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
