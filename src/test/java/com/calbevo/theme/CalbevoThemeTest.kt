/*
 * Composes two CalbevoTheme blocks in one Robolectric activity and checks their MaterialTheme
 * colours. One block is plain and one is wrapped in ApplyDarkTheme(true). Each block copies the
 * colours it sees into a local, and Screen.settle() must run before those locals are read.
 */
package com.calbevo.theme

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.graphics.Color
import com.aidmed.BuildConfig
import com.calbevo.dashboard.componentlist.ApplyDarkTheme
import com.calbevo.ui.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalbevoThemeTest {

    /** Light or dark as the configuration says (ApplyDarkTheme sets it for a part of a screen), in the flavour's colour. */
    @Test
    fun nightModeFollowsTheConfigurationInTheFlavoursColour() {
        // These are set from inside the composition, so they stay null until setContent has
        // composed, which is why the asserts run after settle and use !!.
        var day: Colors? = null
        var night: Colors? = null
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            CalbevoTheme { day = MaterialTheme.colors }
            ApplyDarkTheme(true) { CalbevoTheme { night = MaterialTheme.colors } }
        }
        Screen.settle()
        // Only the flavour named calbevo expects the first colour; every other flavour expects the
        // second.
        val primary = if (BuildConfig.FLAVOR == "calbevo") Color(0xFFFD6C75) else Color(0xFF606DE1)
        assertTrue(day!!.isLight)
        assertFalse(night!!.isLight)
        assertEquals(primary, day!!.primary)
        assertEquals(primary, night!!.primary)
    }
}
