package com.calbevo.activities.login

import android.text.TextUtils
import android.util.Patterns

/**
 * The same check the registration form makes: not empty and shaped like an e-mail address.
 */
fun isValidEmail(email: String): Boolean =
    !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
