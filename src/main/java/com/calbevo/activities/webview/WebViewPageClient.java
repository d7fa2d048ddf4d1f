/*
 * Closes the fragment's loading dialog once a page finishes; the isShowing check stops later
 * finish callbacks from dismissing a dialog that is already closed.
 */
package com.calbevo.activities.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewPageClient extends WebViewClient {
    final WebViewFragment fragment;

    WebViewPageClient(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
    }
}
