/*
 * Shows an About dialog with a version label, a WebView that renders a bundled HTML page, and a
 * feedback button. onViewReady fills the label from the app's version name, sets up the WebView,
 * and wires the feedback button to RatingDialog.sendFeedbackEmail. The WebView's client keeps link
 * navigation inside the dialog, except for one special file URL that closes the dialog and opens
 * an outside page instead.
 */
package com.dalrolio.android.imquit.fragment.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalrolio.android.common.AppInfo;
import com.dalrolio.android.common.container.ResultDialogFragment;
import com.dalrolio.android.common.net.EmailIntents;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.addiction.RatingDialog;

/**
 * This dialog fragment implements the application's "About" window, which includes the HTML contents of the about.html file.
 */
public class AboutDialogFragment extends ResultDialogFragment<Void> {
    public AboutDialogFragment() {
        super(R.string.diagTitleAbout, R.layout.fragment_dialog_about, R.id.btnAboutClose, true, "AboutDialogFragment");
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onViewReady(Bundle savedInstanceState, View view) {
        super.onViewReady(savedInstanceState, view);

        ((TextView) view.findViewById(R.id.txtAboutVersion)).setText("v " + AppInfo.getVersionName(getActivity()));

        setupWebView(view);

        view.findViewById(R.id.btnAboutFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingDialog.sendFeedbackEmail(getActivity(), false);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(View view) {
        WebView webView = (WebView) view.findViewById(R.id.webViewAbout);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only this one exact string takes the special branch; any other URL, including
                // other file URLs, is reloaded into the same view.
                if ("file:///userCommunity".equals(url)) {
                    // The dialog is dismissed before the outside page is opened.
                    getDialog().dismiss();
                    EmailIntents.openUrl(getActivity(), "https://community.example/groups/1");
                }
                else {
                    view.loadUrl(url);
                }
                // Returning true tells the WebView that the code has handled the navigation
                // itself, so ordinary links open again in this same view.
                return true;
            }
        });
        // The client is installed before the page loads, so links on the page go through
        // shouldOverrideUrlLoading.
        webView.loadUrl("file:///android_asset/html/about/about.html");
    }
}
