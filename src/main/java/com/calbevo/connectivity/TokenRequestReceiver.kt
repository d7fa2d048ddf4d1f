/*
 * Answers a token-request broadcast by sending AuthManager's current key token in an explicit
 * broadcast to one receiver class in the companion package. A null context, a signature mismatch
 * or any other action ends onReceive without a reply.
 */
package com.calbevo.connectivity

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.calbevo.managers.AuthManager

private const val TOKEN_REQUEST = "com.calbevo.api.TOKEN_REQUEST"
private const val TOKEN = "com.calbevo.api.TOKEN"
private const val TOKEN_KEY = "token"
private const val FITNESS_APP_PACKAGE = "com.calbevo.aidlabfitness"
private const val RECEIVER_CLASS_NAME = "com.calbevo.aidlabfitness.CalbevoTokenReceiver"

class TokenRequestReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // The token goes only to the companion app signed with this app's key.
        if (context?.packageManager?.checkSignatures(context.packageName, FITNESS_APP_PACKAGE) != PackageManager.SIGNATURE_MATCH) return
        if (intent?.action == TOKEN_REQUEST) {
            val response = Intent()
            response.action = TOKEN
            response.putExtra(TOKEN_KEY, AuthManager.getInstance().keyToken)
            // Naming the component limits delivery to that one receiver, instead of any app that
            // listens for the TOKEN action.
            response.component = ComponentName(
                FITNESS_APP_PACKAGE,
                RECEIVER_CLASS_NAME
            )
            context?.sendBroadcast(response)
        }
    }
}
