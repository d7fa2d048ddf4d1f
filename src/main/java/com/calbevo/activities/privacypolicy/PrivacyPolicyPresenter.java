/*
 * Chooses the privacy policy address by app flavor: flavor 1 gets one fixed address and every
 * other flavor gets the second, which WebViewPresenter loads on each resume.
 */
package com.calbevo.activities.privacypolicy;

import com.calbevo.CalbevoApplication;
import com.calbevo.activities.webview.WebViewHost;
import com.calbevo.activities.webview.WebViewPresenter;

public class PrivacyPolicyPresenter extends WebViewPresenter {
    protected PrivacyPolicyPresenter(WebViewHost host) {
        super(host);
    }


    @Override
    protected String getUrl() {
        if (CalbevoApplication.getAppFlavor() == 1) {
            return "https://www.vendor.example/privacy_policy";
        } else {
            return "https://health-vendor.example/privacy_policy.html";
        }
    }
}
