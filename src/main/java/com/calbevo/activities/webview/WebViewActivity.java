/*
 * Base screen that hosts one WebViewFragment in the content frame and pairs it with a presenter
 * supplied by the subclass. On recreation the fragment already held by the fragment manager is
 * reused instead of a new one, and it is added only when not yet attached.
 */
package com.calbevo.activities.webview;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calbevo.ui.ActivityUtils;
import com.aidmed.R;

public abstract class WebViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_root);

        WebViewFragment fragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        if(fragment == null) {
            fragment = createFragment();
        }

        if(!fragment.isAdded()) {
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }

        // The return value is dropped; the presenter stays reachable because its constructor
        // stores it on the fragment.
        createPresenter(fragment);
    }

    protected abstract WebViewFragment createFragment();

    protected abstract WebViewPresenter createPresenter(WebViewFragment fragment);

}
