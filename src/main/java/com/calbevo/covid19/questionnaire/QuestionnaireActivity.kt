/*
 * Hosts the questionnaire screen. It reads user events passed as JSON in the launching intent,
 * builds the view model with finish() as its completion callback, and shows QuestionnaireView
 * inside the app theme.
 */
package com.calbevo.covid19.questionnaire

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.compose.setContent
import com.calbevo.models.UserEvents
import com.calbevo.theme.CalbevoTheme
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class QuestionnaireActivity : AppCompatActivity() {

    /**
     * Skipping super means the back button never closes the screen directly. It only raises the
     * exit-dialog flag.
     */
    override fun onBackPressed() {
        viewModel.exitDialogState.value = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val gson = Gson()

        val eventsType = object : TypeToken<UserEvents>() {}.type

        val userEvents = gson.fromJson<UserEvents>(
            intent?.getStringExtra("PARAM_COVID_19_USER_EVENTS"),
            eventsType
        )

        // Must be assigned before setContent, and before any back press, because both read this
        // lateinit field.
        viewModel = QuestionnaireViewModel(userEvents, onFormSent = { finish() })

        setContent {
            CalbevoTheme {
                QuestionnaireView(viewModel)
            }
        }
    }

    private lateinit var viewModel: QuestionnaireViewModel
}
