/*
 * Supplies one fixed support address, the same for every app flavor, which WebViewPresenter loads
 * on each resume.
 */
package com.calbevo.activities.support;

import com.calbevo.activities.webview.WebViewHost;
import com.calbevo.activities.webview.WebViewPresenter;

public class SupportPresenter extends WebViewPresenter {
    protected SupportPresenter(WebViewHost host) {
        super(host);
    }

    @Override
    protected String getUrl() {
        return "https://www.vendor.example/support";
    }
}
