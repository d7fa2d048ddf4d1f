/*
 * Has no layout of its own: onCreate picks one activity, starts it and finishes, so going back
 * from the next screen does not return here. The flavour check comes first, so the login state is
 * read only in flavour 1.
 */
package com.calbevo.activities.splash

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.calbevo.CalbevoApplication
import com.calbevo.activities.login.LoginActivity
import com.calbevo.covid19.main.Covid19MainActivity
import com.calbevo.dashboard.DashboardActivity
import com.calbevo.managers.AuthManager

/**
 * The launcher: the aidmed build opens the examination history, the calbevo build the login
 * (which sends a first-run user to the walkthrough) or, when signed in, the dashboard.
 */
class SplashActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val next = when {
            CalbevoApplication.appFlavor != 1 -> Covid19MainActivity::class.java
            AuthManager.getInstance().isLoggedIn -> DashboardActivity::class.java
            else -> LoginActivity::class.java
        }
        startActivity(Intent(this, next))
        finish()
    }
}
