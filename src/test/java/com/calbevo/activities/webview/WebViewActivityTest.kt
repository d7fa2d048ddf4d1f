package com.calbevo.activities.webview

import android.app.ProgressDialog
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import com.aidmed.R
import com.calbevo.AppStart
import com.calbevo.CalbevoApplication
import com.calbevo.activities.privacypolicy.PrivacyPolicyActivity
import com.calbevo.activities.support.SupportActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    @org.junit.After fun probeAfter() { println("AFTER " + this.javaClass.simpleName); com.calbevo.ui.Screen.probe() }

    private fun open(type: Class<out WebViewActivity>) = Robolectric.buildActivity(type).setup().get().also { AppStart.settle() }

    @Test
    fun policyLoadsBehindALoadingDialogAndSupportWarnsWithoutInternet() {
        val policy = open(PrivacyPolicyActivity::class.java)
        val webView = policy.findViewById<WebView>(R.id.webView)!!
        val url = if (CalbevoApplication.appFlavor == 1) "https://www.vendor.example/privacy_policy"
            else "https://health-vendor.example/privacy_policy.html"
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertEquals(policy.getString(R.string.privacy_policy), policy.supportActionBar?.title)
        assertEquals(if (CalbevoApplication.appFlavor == 2) 200 else 100, webView.settings.textZoom)
        assertEquals(View.GONE, policy.findViewById<View>(R.id.infoNoInternet)!!.visibility)
        val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(dialog.isShowing)
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        assertFalse(dialog.isShowing)

        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!).setActiveNetworkInfo(null)
        val support = open(SupportActivity::class.java)
        assertEquals(View.VISIBLE, support.findViewById<View>(R.id.infoNoInternet)!!.visibility)
        assertEquals("https://www.vendor.example/support", shadowOf(support.findViewById<WebView>(R.id.webView)!!).lastLoadedUrl)
        assertEquals(support.getString(R.string.support), support.supportActionBar?.title)
    }
}
