package com.calbevo.activities.profile.compose

import android.app.Activity
import android.content.Context
import androidx.compose.material.u0
import androidx.compose.runtime.Composer

internal class CloseButtonContent(private val context: Context) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        u0.a(
            { (context as? Activity)?.finish() },
            null,
            false,
            null,
            CloseIconContent,
            composer, 24576, 14
        )
    }
}
