/*
 * Holds the main screen's observable state and updates it from two sources: the history request
 * started by loadEvents, and the band callbacks of StateListener and ContactListener. Composables
 * collect the flows and eventsLoading, so each write here redraws the part of the screen that
 * shows it. The type dialog's flag is written directly by the screen through getDialogVisible.
 */
package com.calbevo.covid19.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.calbevo.bluetooth.callbacks.StateListener
import com.calbevo.listeners.device.ContactListener
import com.calbevo.log.AppLogger
import com.calbevo.managers.CalbevoManager
import com.calbevo.models.EventItem
import com.calbevo.models.EventsResponse
import com.calbevo.models.ExaminationType
import com.calbevo.upload.ApiClientProvider
import kotlinx.coroutines.flow.MutableStateFlow
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * State of the aidmed main screen: the examination history from the server, the band's connection
 * and battery for the top bar, and the examination type dialog.
 */
class EventsViewModel : StateListener, ContactListener {

    /** True while the band is not connected; the top-bar pairing icon is then dimmed. */
    val bandDisconnected = MutableStateFlow(!CalbevoManager.getInstance().isConnected)

    /** The band's battery level in percent, null until it is known. */
    val bandBattery = MutableStateFlow(CalbevoManager.getInstance().batteryLevel)

    /** The examinations held by the server, as loaded last. */
    val events = MutableStateFlow<List<EventItem>>(emptyList())

    /** True while the history is being loaded. */
    val eventsLoading: MutableState<Boolean> = mutableStateOf(false)

    /** The type picked in the type dialog, read when the examination starts. */
    var selectedType: ExaminationType? = null

    private val dialogVisible = MutableStateFlow(false)

    /**
     * The mutable flow itself is returned, so the main screen opens the dialog and the dialog
     * closes itself by writing to it.
     */
    fun getDialogVisible(): MutableStateFlow<Boolean> = dialogVisible

    /**
     * Reloads the covid-19 trial examinations. A failed request keeps the list shown so far.
     */
    fun loadEvents() {
        eventsLoading.value = true
        ApiClientProvider.api.getCovid19TrialEvents().enqueue(object : Callback<EventsResponse> {
            override fun onResponse(call: Call<EventsResponse>, response: Response<EventsResponse>) {
                val body = response.body()
                // Retrofit gives a null body for an unsuccessful status, so such a response is
                // only logged and the old list stays. A successful response with no events list
                // clears the list.
                if (body != null) {
                    events.value = body.events ?: emptyList()
                } else {
                    AppLogger.log("loadEvents failed: ${response.code()}")
                }
                // Cleared on this path as well as in onFailure, so the list or the empty message
                // replaces the spinner whatever the outcome.
                eventsLoading.value = false
            }

            override fun onFailure(call: Call<EventsResponse>, t: Throwable) {
                AppLogger.error("loadEvents failed", t)
                eventsLoading.value = false
            }
        })
    }

    override fun onReady() {
        bandDisconnected.value = false
        // The level is read again from the manager rather than kept, which replaces the null that
        // onError leaves.
        bandBattery.value = CalbevoManager.getInstance().batteryLevel
    }

    override fun onError() {
        bandDisconnected.value = true
        // A null level hides the percentage in BandStatusIcon, which also dims the logo while
        // bandDisconnected is true.
        bandBattery.value = null
    }

    override fun onBatteryLevel(batteryLevel: Int, isContact: Boolean) {
        bandBattery.value = batteryLevel
    }
}
