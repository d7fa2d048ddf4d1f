/*
 * Holds the fragment so that cancelling its loading dialog closes the hosting screen;
 * requireActivity throws IllegalStateException if the fragment is no longer attached.
 */
package com.calbevo.activities.webview;

import android.content.DialogInterface;

class WebViewCancelListener implements DialogInterface.OnCancelListener {
    final WebViewFragment fragment;

    WebViewCancelListener(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the loading dialog calls finish() on requireActivity().
        fragment.requireActivity().finish();
    }
}
