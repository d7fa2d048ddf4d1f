/*
 * Web screen for support, giving WebViewActivity the support fragment and a presenter that
 * registers itself with that fragment.
 */
package com.calbevo.activities.support;

import com.calbevo.activities.webview.WebViewActivity;
import com.calbevo.activities.webview.WebViewFragment;
import com.calbevo.activities.webview.WebViewPresenter;

public class SupportActivity extends WebViewActivity {
    @Override
    protected WebViewFragment createFragment() {
        return new SupportFragment();
    }

    @Override
    protected WebViewPresenter createPresenter(WebViewFragment fragment) {
        return new SupportPresenter(fragment);
    }
}
