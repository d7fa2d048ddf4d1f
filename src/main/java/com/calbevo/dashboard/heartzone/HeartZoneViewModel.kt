/*
 * Loads heart rate zones for the selected date range and exposes them, along with the average
 * heart rate, as LiveData. loadHistoricData sends the request, and HeartZoneCallback routes the
 * answer to onZonesLoaded or reportConnectionError. Both of those set the component state first
 * and then clear loading. While listeners are registered, the model also listens to the
 * synchronization manager, so the zones are reloaded once a session has synced.
 */
package com.calbevo.dashboard.heartzone

import com.calbevo.covid19.main.toRequestString
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.calbevo.dashboard.component_list.ComponentType
import com.calbevo.dashboard.componentlist.BaseComponentViewModel
import com.calbevo.dashboard.componentlist.ComponentState
import com.calbevo.listeners.BaseListener
import com.calbevo.managers.SynchronizationState
import com.calbevo.managers.SynchronizationManager
import com.calbevo.network.responses.HeartRateZonesResponse
import com.calbevo.upload.ApiClientProvider

class HeartZoneViewModel : BaseComponentViewModel(ComponentType.HeartZone, false),
    SynchronizationManager.SynchronizationListener {

    private val _sessions = MutableLiveData<List<HeartRateZonesResponse.Zone>>(emptyList())
    val sessions: LiveData<List<HeartRateZonesResponse.Zone>> = _sessions

    private val _averageHr = MutableLiveData(0.0)
    val averageHr: LiveData<Double> = _averageHr

    fun reportConnectionError() {
        setState(ComponentState.ConnectionError)
        clearLoading()
    }

    /**
     * Shows the zones of the answer; an answer without time in any zone is no data.
     */
    fun onZonesLoaded(response: HeartRateZonesResponse?) {
        val zones = response?.zones ?: emptyList()
        _sessions.value = zones
        _averageHr.value = response?.averageHr ?: 0.0
        // An empty or missing list counts as NoData, as does a list where every zone has zero
        // seconds. For example, seconds 0,0,0 give NoData, while 0,120 give Historic.
        setState(if (zones.any { it.seconds > 0 }) ComponentState.Historic else ComponentState.NoData)
        clearLoading()
    }

    override fun loadHistoricData() {
        val from = dateRange.startDate
        val until = dateRange.endDate

        // Both dates are sent in the string form that toRequestString produces, and the answer is
        // handled asynchronously by HeartZoneCallback.
        ApiClientProvider.api.getHrZones(from.toRequestString(), until.toRequestString())
            .enqueue(HeartZoneCallback(this))
    }

    override fun loadCurrentData() { }

    override fun registerListeners(listener: BaseListener) {
        super.registerListeners(listener)

        // Each registration is paired with the removal in unregisterListeners, so sync events stop
        // reaching this model once its listeners are unregistered.
        SynchronizationManager.getInstance().addListener(this)
    }

    override fun unregisterListeners(listener: BaseListener) {
        super.unregisterListeners(listener)

        SynchronizationManager.getInstance().removeListener(this)
    }

    override fun onSyncStateChanged(state: SynchronizationState, syncFailed: Boolean, syncing: Boolean) { }

    /**
     * A finished sync triggers a fresh reload.
     */
    override fun onSessionSynchronized() {
        refresh()
    }
}
