/*
 * Shows a dialog holding a WebView with JavaScript turned on, which loads the address stored in
 * the helpURL string resource. Unlike the About and What's New dialogs, it sets no WebViewClient
 * here.
 */
package com.dalrolio.android.imquit.fragment.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dalrolio.android.common.container.ResultDialogFragment;
import com.dalrolio.android.imquit.R;

/**
 * This dialog fragment implements the application's help info, displaying the online help pages inside a WebView.
 */
public class HelpDialogFragment extends ResultDialogFragment<Void> {
    public HelpDialogFragment() {
        super(R.string.menuTitleHelp, R.layout.fragment_dialog_webview, R.id.btnWebViewClose, true, "HelpDialogFragment");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onViewReady(Bundle savedInstanceState, View view) {
        super.onViewReady(savedInstanceState, view);

        WebView webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getString(R.string.helpURL));
    }
}
