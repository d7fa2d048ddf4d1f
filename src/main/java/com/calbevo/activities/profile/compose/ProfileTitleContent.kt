package com.calbevo.activities.profile.compose

import android.content.Context
import androidx.compose.material.o2
import androidx.compose.runtime.Composer
import com.calbevo.theme.AppTypography
import com.calbevo.theme.ThemeTokens
import com.aidmed.R

/**
 * Shows the localized profile title in the app typography. It is recoloured with the top bar text
 * colour read through the composer.
 */
internal class ProfileTitleContent(private val context: Context) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        o2.b(
            context.getString(R.string.profile),
            null,
            0L,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            null,
            false,
            0,
            null,
            AppTypography.typography.f().copy(color = ThemeTokens.getTopBarTextColor(composer)),
            composer,
            0,
            0,
            32766
        )
    }

}
