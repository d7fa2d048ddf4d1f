/*
 * Hosts the label screen inside the app theme and connects its back button to the activity's own
 * back handling.
 */
package com.calbevo.covid19.label

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.remember
import androidx.activity.compose.setContent
import com.calbevo.theme.CalbevoTheme

class LabelActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            CalbevoTheme {
                // Remembered with the activity as key, so recomposition reuses the same callback
                // instead of creating a new lambda each time.
                val onBack = remember(this@LabelActivity) { { onBackPressed() } }
                LabelView(onBackPressed = onBack)
            }
        }
    }
}
