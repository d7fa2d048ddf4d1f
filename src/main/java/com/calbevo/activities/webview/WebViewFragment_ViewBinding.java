package com.calbevo.activities.webview;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import butterknife.b.c_2;

import com.aidmed.R;

/**
 * Not final, unlike the other bindings. Each view is looked up through c_2.b with its id, and a()
 * may run only once.
 */
public class WebViewFragment_ViewBinding implements Unbinder {
  private WebViewFragment target;

  public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
    this.target = target;

    target.toolbarWebView = c_2.a(c_2.b(source, R.id.toolbarWebView, "field 'toolbarWebView'"), R.id.toolbarWebView, "field 'toolbarWebView'", Toolbar.class);
    target.webView = c_2.a(c_2.b(source, R.id.webView, "field 'webView'"), R.id.webView, "field 'webView'", WebView.class);
    target.infoNoInternet = c_2.b(source, R.id.infoNoInternet, "field 'infoNoInternet'");
  }

  @Override
  public void a() {
    WebViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarWebView = null;
    target.webView = null;
    target.infoNoInternet = null;
  }
}
