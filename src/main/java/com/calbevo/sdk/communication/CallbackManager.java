/*
 * Routes an Activity's result callbacks into CalbevoSDK. With request code 77, an OK result runs
 * the Bluetooth check again; with request code 78, permission results are passed on. Results with
 * any other request code are ignored, so a host Activity can forward all of its results here.
 */
package com.calbevo.sdk.communication;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Keep;

import com.calbevo.sdk.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class CallbackManager {
    private final CalbevoSDK calbevoSDK;

    @Keep
    public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 77 is the request code of the Bluetooth enable request
        if (requestCode == 77 && activity != null) {
            if (resultCode == Activity.RESULT_OK) {
                this.calbevoSDK.checkBluetooth(activity);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                System.out.println("Bluetooth request flow cancelled by user");
            } else {
                Logger.INSTANCE.log("Bluetooth request flow error: " + resultCode);
            }
        }
    }

    @Keep
    public final void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // A null activity, permissions or grantResults throws here, whereas onActivityResult
        // simply skips a null activity.
        Intrinsics.checkNotNullParameter(activity, "currentActivity");
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        // 78 is the request code of the permission request
        if (requestCode == 78) {
            this.calbevoSDK.onRequestPermissionsResult(activity, permissions, grantResults);
        }
    }

    public CallbackManager(CalbevoSDK calbevoSDK) {
        Intrinsics.checkNotNullParameter(calbevoSDK, "calbevoSDK");
        this.calbevoSDK = calbevoSDK;
    }
}
