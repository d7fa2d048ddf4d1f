/*
 * Holds the questionnaire answers and two dialog flags as state flows. It can write the answers
 * into the events' description as JSON, then posts the events through the shared API client. A
 * successful reply runs onFormSent; any failure raises the error flag, which dismissError clears.
 */
package com.calbevo.covid19.questionnaire

import com.calbevo.models.MessageRequest
import com.calbevo.models.UserEvents
import com.calbevo.upload.ApiClientProvider
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuestionnaireViewModel(private val covid19UserEvents: UserEvents, private val onFormSent: () -> Unit) {
    val coughState = MutableStateFlow(Intensity.None)
    val wellBeingState = MutableStateFlow(WellBeing.Good)
    val dyspnoeaState = MutableStateFlow(Intensity.None)

    val exitDialogState = MutableStateFlow(false)
    val sendErrorState = MutableStateFlow(false)

    // The same states under the names the questionnaire view reads them by.
    val cough: MutableStateFlow<Intensity> get() = coughState
    val wellBeing: MutableStateFlow<WellBeing> get() = wellBeingState
    val breathlessness: MutableStateFlow<Intensity> get() = dyspnoeaState
    val dialogState: MutableStateFlow<Boolean> get() = exitDialogState
    val errorState: MutableStateFlow<Boolean> get() = sendErrorState

    /**
     * With send false, the events are posted with their description unchanged. With true, the
     * description is first replaced by
     * {"questionnaire":{"cough":…,"wellbeing":…,"breathlessness":…}}.
     */
    fun sendForm(send: Boolean) {
        if (send) {
            covid19UserEvents.description = JSONObject().apply {
                val questionnaire = JSONObject().apply {
                    put("cough", coughState.value.getValue())
                    put(
                        "wellbeing",
                        when (wellBeingState.value) {
                            WellBeing.Good -> 1
                            WellBeing.Ok -> 3
                            WellBeing.AverageOrBad -> 5
                        }
                    )
                    put("breathlessness", dyspnoeaState.value.getValue())
                }
                put("questionnaire", questionnaire)
            }.toString()
        }
        // The request runs asynchronously and sendForm returns at once. The outcome arrives only
        // through this callback.
        ApiClientProvider.api.postUserEvent(covid19UserEvents).enqueue(object : Callback<MessageRequest> {
            override fun onResponse(
                call: Call<MessageRequest>,
                response: Response<MessageRequest>
            ) {
                // Only an exact "OK" message counts as success. A null body, such as from an
                // unsuccessful HTTP status, or any other message is a failure.
                val responseState =
                    response.body()?.message?.equals("OK") == true
                onSendResult(responseState)
            }

            // Network and conversion errors are handled the same way as a rejected reply.
            override fun onFailure(call: Call<MessageRequest>, t: Throwable) {
                onSendResult(false)
            }
        })
    }

    private fun onSendResult(success: Boolean) {
        if (success) {
            onFormSent()
        } else {
            sendErrorState.value = true
        }
    }

    fun dismissError() {
        sendErrorState.value = false
    }

    /**
     * Runs onFormSent directly, without posting anything.
     */
    fun notifyFormSent() {
        onFormSent()
    }
}
