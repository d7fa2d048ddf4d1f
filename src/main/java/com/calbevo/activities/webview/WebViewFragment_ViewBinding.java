/*
 * ButterKnife binding that fills the toolbar, web view and offline notice fields of a
 * WebViewFragment from its inflated layout and clears them on unbind. The target reference marks a
 * live binding, and unbind nulls it before touching the fields.
 */
package com.calbevo.activities.webview;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.aidmed.R;

/**
 * Not final, unlike the other bindings. Each view is looked up through Utils.findRequiredView with its id, and unbind()
 * may run only once.
 */
public class WebViewFragment_ViewBinding implements Unbinder {
  private WebViewFragment target;

  public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
    this.target = target;

    // findRequiredView throws, naming the field, if the id is absent, and castView throws if the
    // view has another type, so a mismatched layout fails while binding.
    target.toolbarWebView = Utils.castView(Utils.findRequiredView(source, R.id.toolbarWebView, "field 'toolbarWebView'"), R.id.toolbarWebView, "field 'toolbarWebView'", Toolbar.class);
    target.webView = Utils.castView(Utils.findRequiredView(source, R.id.webView, "field 'webView'"), R.id.webView, "field 'webView'", WebView.class);
    target.infoNoInternet = Utils.findRequiredView(source, R.id.infoNoInternet, "field 'infoNoInternet'");
  }

  @Override
  public void unbind() {
    WebViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarWebView = null;
    target.webView = null;
    target.infoNoInternet = null;
  }
}
