/*
 * Shows a What's New dialog: a WebView with JavaScript turned on that loads a bundled HTML page.
 * Its client handles every navigation itself. One special file URL dismisses the dialog and opens
 * an outside page, and any other URL is loaded into the same view, the same handling the About
 * dialog uses.
 */
package com.dalrolio.android.imquit.fragment.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrolio.android.common.container.ResultDialogFragment;
import com.dalrolio.android.common.net.EmailIntents;
import com.dalrolio.android.imquit.R;

/**
 * This dialog fragment implements the application's "What's New" display functionality.
 */
public class WhatsNewDialogFragment extends ResultDialogFragment<Void> {
    public WhatsNewDialogFragment() {
        super(R.string.diagTitleWhatsNew, R.layout.fragment_dialog_webview, R.id.btnWebViewClose, true, "WhatsNewDialogFragment");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onViewReady(Bundle savedInstanceState, View view) {
        super.onViewReady(savedInstanceState, view);

        WebView webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if ("file:///userCommunity".equals(url)) {
                    // The dialog is closed before the outside page is opened.
                    getDialog().dismiss();
                    EmailIntents.openUrl(getActivity(), "https://community.example/groups/1");
                }
                else {
                    view.loadUrl(url);
                }
                // Returning true means the WebView does not process the link on its own; the two
                // branches above are the whole handling.
                return true;
            }
        });
        webView.loadUrl("file:///android_asset/html/whatsnew/whatsnew.html");
    }
}
