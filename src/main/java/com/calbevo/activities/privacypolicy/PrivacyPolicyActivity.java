/*
 * Web screen for the privacy policy, giving WebViewActivity the fragment and the presenter it
 * pairs in onCreate; the presenter registers itself with that fragment.
 */
package com.calbevo.activities.privacypolicy;

import com.calbevo.activities.webview.WebViewActivity;
import com.calbevo.activities.webview.WebViewFragment;
import com.calbevo.activities.webview.WebViewPresenter;

public class PrivacyPolicyActivity extends WebViewActivity {
    @Override
    protected WebViewFragment createFragment() {
        return new PrivacyPolicyFragment();
    }

    @Override
    protected WebViewPresenter createPresenter(WebViewFragment fragment) {
        return new PrivacyPolicyPresenter(fragment);
    }

}
