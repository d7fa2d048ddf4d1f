/*
 * Declares the registration action on top of the shared screen lifecycle callbacks.
 */
package com.calbevo.activities.register

import com.calbevo.ui.ScreenCallbacks

interface RegisterPresenter : ScreenCallbacks {
    fun register(email: String, password: String)
}
