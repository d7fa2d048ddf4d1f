/*
 * Keeps one selected day's vitals summary as StateFlows that a UI can observe. A day is picked
 * with setDay, or a raw range with setRange. refreshData then chooses the source. For today, when
 * not paused and connected, it uses CalbevoManager's live values. Otherwise it sends a server
 * request handled by SessionFetchCallback. Device callbacks, active between registerListeners and
 * unregisterListeners, change the flows only while the range is today and the model isn't paused.
 */
package com.calbevo.dashboard.measurements

import com.calbevo.covid19.main.toRequestString
import com.calbevo.bluetooth.callbacks.StateListener
import com.calbevo.listeners.device.CountListener
import com.calbevo.listeners.device.IntSamplesListener
import com.calbevo.listeners.device.ScalarListener
import com.calbevo.listeners.device.WearChangeListener
import com.calbevo.dashboard.header.LoadState
import com.calbevo.database.VitalsDatabaseHelper
import com.calbevo.managers.CalbevoManager
import com.calbevo.models.VitalsRecord
import com.calbevo.sdk.communication.WearState
import com.calbevo.services.measurements.MeasurementCollector
import com.calbevo.upload.ApiClientProvider
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class DailySummaryViewModel : StateListener, IntSamplesListener, ScalarListener,
    CountListener, WearChangeListener {
    var fetchedHeartRate = 0
    var fetchedTemperature = 0.0f
    var fetchedRespirationRate = 0
    var fromDate: Date? = null
        private set
    private var toDate: Date? = null
    var isToday = false
        private set
    private var isPaused = false
    val repository: VitalsDatabaseHelper? = VitalsRecord.getDatabase()
    val state = MutableStateFlow(LoadState.None)
    val isConnected = MutableStateFlow(CalbevoManager.getInstance().isConnected)
    val wearState = MutableStateFlow(CalbevoManager.getInstance().wearState)
    /**
     * Each flow starts from the singletons' values at construction, and null readings from
     * MeasurementCollector start as zero.
     */
    val heartRate = MutableStateFlow(MeasurementCollector.instance.heartRate ?: 0)
    val temperature = MutableStateFlow(MeasurementCollector.instance.temperature ?: 0f)
    val respirationRate = MutableStateFlow(MeasurementCollector.instance.respirationRate ?: 0)
    /**
     * Holds the newest wear state even while paused or while another day is shown, so refreshData
     * can restore it for today.
     */
    private var lastWearState = CalbevoManager.getInstance().wearState
    val isSyncing = MutableStateFlow(false)

    fun launchLoad() {
        GlobalScope.launch {
            // The day's values come from the local database instead of the server.
            loadLocal()
        }
    }

    fun registerListeners() {
        val calbevoManager = CalbevoManager.getInstance()
        calbevoManager.addConnectionStatusListener(this)
        calbevoManager.addWearStateListener(this)
        calbevoManager.addHeartRateListener(this)
        calbevoManager.addTemperatureListener(this)
        calbevoManager.addRespirationRateListener(this)
    }

    fun setPaused(paused: Boolean) {
        isPaused = paused
    }

    fun unregisterListeners() {
        val calbevoManager = CalbevoManager.getInstance()
        calbevoManager.removeConnectionStatusListener(this)
        calbevoManager.removeWearStateListener(this)
        calbevoManager.removeHeartRateListener(this)
        calbevoManager.removeTemperatureListener(this)
        calbevoManager.removeRespirationRateListener(this)
    }

    /**
     * Unlike setDay, this leaves isToday unchanged; refreshData recomputes it before using it.
     */
    fun setRange(from: Date, to: Date) {
        fromDate = from
        toDate = to
    }

    private fun setDateRange(from: Date, to: Date) {
        fromDate = from
        toDate = to
        isToday = (System.currentTimeMillis() - (fromDate?.time ?: 0L)) / 86400000 == 0L
    }

    /**
     * Both ends keep the same milliseconds from the given date, so the range spans exactly
     * 86,399,000 ms.
     */
    fun setDay(day: Date) {
        val from = Calendar.getInstance()
        from.time = day
        from[Calendar.HOUR_OF_DAY] = 0
        from[Calendar.MINUTE] = 0
        from[Calendar.SECOND] = 0
        val to = Calendar.getInstance()
        to.time = day
        to[Calendar.HOUR_OF_DAY] = 23
        to[Calendar.MINUTE] = 59
        to[Calendar.SECOND] = 59
        setDateRange(from.time, to.time)
    }

    fun refreshData() {
        // Nothing happens until setDay or setRange has supplied both ends.
        if (fromDate == null || toDate == null) return
        isSyncing.value = CalbevoManager.getInstance().isConnected
        val from = fromDate!!
        val to = toDate!!
        // Re-applying the range checks isToday against the current clock, so a day that has since
        // ended is fetched as a past day.
        setDateRange(from, to)
        // Today while paused or disconnected falls through to the server fetch below.
        if (isToday) {
            if (!isPaused) {
                wearState.value = lastWearState
                if (isConnected.value) {
                    heartRate.value = CalbevoManager.getInstance().heartRate
                    temperature.value = CalbevoManager.getInstance().skinTemperature
                    respirationRate.value = CalbevoManager.getInstance().respirationRate
                    state.value = LoadState.DataLoaded
                    return
                }
            }
        } else {
            // A past day has no live readings, so these are cleared while the request runs.
            heartRate.value = 0
            temperature.value = 0f
            respirationRate.value = 0
            wearState.value = WearState.placedProperly
        }
        state.value = LoadState.Fetching
        val startTimeString = from.toRequestString()
        val endTimeString = to.toRequestString()
        // A range of about one day is requested as daily values, anything else per minute
        val span = if ((to.time - from.time) / 80063000 == 1L) "day" else "minute"
        val call =
            ApiClientProvider.api.getPulseSessions(startTimeString, endTimeString, span, "\$avg")
        call.enqueue(
            SessionFetchCallback(this, startTimeString, endTimeString, span)
        )
    }

    fun resetValues() {
        heartRate.value = 0
        temperature.value = 0f
        respirationRate.value = 0
    }

    /**
     * Values are zeroed and marked loaded. refreshData then reads them from the manager, or starts
     * a server fetch when paused.
     */
    override fun onReady() {
        isConnected.value = true
        if (isToday) {
            heartRate.value = 0
            temperature.value = 0f
            respirationRate.value = 0
            state.value = LoadState.DataLoaded
            refreshData()
        }
    }

    override fun onTemperature(value: Float) {
        if (isToday && !isPaused) {
            temperature.value = value
        }
    }

    /**
     * With isConnected now false, refreshData for today falls through to the server request.
     */
    override fun onError() {
        isConnected.value = false
        if (isToday) {
            refreshData()
        }
    }

    override fun onHeartRate(samples: IntArray, heartRate: Int) {
        if (isToday && !isPaused) {
            this.heartRate.value = heartRate
        }
    }

    override fun onRespirationRate(count: Int) {
        if (isToday && !isPaused) {
            respirationRate.value = count
        }
    }

    override fun onWearState(newWearState: WearState) {
        if (isToday && !isPaused) {
            wearState.value = newWearState
        }
        lastWearState = newWearState
    }
}
