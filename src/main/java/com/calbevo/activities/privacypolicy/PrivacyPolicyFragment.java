/*
 * Titles the shared web page toolbar and loading dialog with the privacy policy string.
 */
package com.calbevo.activities.privacypolicy;

import com.calbevo.activities.webview.WebViewFragment;
import com.aidmed.R;

public class PrivacyPolicyFragment extends WebViewFragment {
    @Override
    protected String getTitle() {
        return getString(R.string.privacy_policy);
    }
}
