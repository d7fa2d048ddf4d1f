/*
 * Checks the two web-page screens under Robolectric. The privacy policy screen loads the page for
 * the current app flavor, titles its action bar, sets the web view's text zoom and keeps a
 * progress dialog up until the web client reports the page finished. The support screen is started
 * after the active network is set to none, and it shows the no-internet notice while still loading
 * its page.
 */
package com.calbevo.activities.webview

import android.app.ProgressDialog
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import com.aidmed.R
import com.calbevo.CalbevoApplication
import com.calbevo.activities.privacypolicy.PrivacyPolicyActivity
import com.calbevo.activities.support.SupportActivity
import com.calbevo.ui.Screen
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    @Test
    fun policyLoadsBehindALoadingDialogAndSupportWarnsWithoutInternet() {
        val policy = Screen.start<PrivacyPolicyActivity>()
        val webView = policy.findViewById<WebView>(R.id.webView)!!
        val url = if (CalbevoApplication.appFlavor == 1) "https://www.vendor.example/privacy_policy"
            else "https://health-vendor.example/privacy_policy.html"
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertEquals(policy.getString(R.string.privacy_policy), policy.supportActionBar?.title)
        assertEquals(if (CalbevoApplication.appFlavor == 2) 200 else 100, webView.settings.textZoom)
        assertEquals(View.GONE, policy.findViewById<View>(R.id.infoNoInternet)!!.visibility)
        val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(dialog.isShowing)
        // Calls the client's page-finished callback by hand, because the shadow web view loads
        // nothing; this callback is what dismisses the dialog.
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        assertFalse(dialog.isShowing)

        // A null active network makes screens started after this point read the device as offline,
        // so the support screen starts offline.
        shadowOf(policy.getSystemService(ConnectivityManager::class.java)!!).setActiveNetworkInfo(null)
        val support = Screen.start<SupportActivity>()
        assertEquals(View.VISIBLE, support.findViewById<View>(R.id.infoNoInternet)!!.visibility)
        assertEquals("https://www.vendor.example/support", shadowOf(support.findViewById<WebView>(R.id.webView)!!).lastLoadedUrl)
    }
}
