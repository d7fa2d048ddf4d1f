/*
 * Package-private presenter contract; WebViewFragment calls onCancel on pause and onAction on
 * resume.
 */
package com.calbevo.activities.webview;

import com.calbevo.ui.ScreenCallbacks;

interface WebViewLifecycle extends ScreenCallbacks {
}
