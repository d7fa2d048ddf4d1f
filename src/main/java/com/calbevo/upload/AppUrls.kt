/*
 * Picks server links once, on first use of the object: appFlavor 1 selects one set and any other
 * value selects the other, where the firmware link stays on the first flavor's host instead of
 * following baseUrl. The calbevo.server.url property then replaces only baseUrl and firmwareUrl.
 * It must end in a slash, because api/firmwares is appended directly.
 */
package com.calbevo.upload

import com.calbevo.CalbevoApplication

object AppUrls {
    var baseUrl: String
        private set
    var firmwareUrl: String
        private set
    val storeUrl: String

    init {
        if (CalbevoApplication.appFlavor == 1) {
            baseUrl = "https://my.vendor.example/"
            firmwareUrl = baseUrl + "api/firmwares"
            storeUrl = "https://play.google.com/store/apps/details?id=com.example.app"
        } else {
            baseUrl = "https://app.medvendor.example/"
            firmwareUrl = "https://my.vendor.example/api/firmwares"
            storeUrl = "https://play.google.com/store/apps/details?id=com.example.medapp"
        }
        // The system property calbevo.server.url points the app at another server, such as the
        // stand-in in stubs/server.
        System.getProperty("calbevo.server.url")?.let { server ->
            baseUrl = server
            firmwareUrl = server + "api/firmwares"
        }
    }
}
