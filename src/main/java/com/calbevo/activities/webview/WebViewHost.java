/*
 * Empty marker for a presenter's view side; WebViewPresenter casts it to WebViewFragment.
 */
package com.calbevo.activities.webview;

public interface WebViewHost {
}
