/*
 * Base presenter whose constructor registers itself with its host, which must be a
 * WebViewFragment, and whose onAction loads the subclass URL.
 */
package com.calbevo.activities.webview;

public abstract class WebViewPresenter implements WebViewLifecycle {
    
    private final WebViewHost host;

    protected WebViewPresenter(WebViewHost host) {
        this.host = host;

        ((WebViewFragment) host).setPresenter(this);
    }

    @Override
    public void onAction() {
        ((WebViewFragment) host).openUrl(getUrl());
    }

    @Override
    public void onCancel() {

    }

    protected abstract String getUrl();
}
