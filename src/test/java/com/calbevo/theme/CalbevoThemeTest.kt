package com.calbevo.theme

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.graphics.Color
import com.aidmed.BuildConfig
import com.calbevo.ui.Screen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalbevoThemeTest {

    @Test
    fun calbevoIsLightInItsRedAndAidmedDarkInItsBlue() {
        var colors: Colors? = null
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { CalbevoTheme { colors = MaterialTheme.colors } }
        Screen.settle()
        val calbevo = BuildConfig.FLAVOR == "calbevo"
        assertEquals(calbevo, colors!!.isLight)
        assertEquals(if (calbevo) Color(0xFFFD6C75) else Color(0xFF606DE1), colors!!.primary)
    }
}
