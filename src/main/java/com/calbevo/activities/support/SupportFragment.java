/*
 * Titles the shared web page toolbar and loading dialog with the support string.
 */
package com.calbevo.activities.support;

import com.calbevo.activities.webview.WebViewFragment;
import com.aidmed.R;

public class SupportFragment extends WebViewFragment {
    @Override
    protected String getTitle() {
        return getString(R.string.support);
    }
}
