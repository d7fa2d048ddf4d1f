/*
 * Feeds the skin temperature dashboard card from three sources. These are the live value held by
 * CalbevoManager, day-bucketed sessions requested from the API, and an average of temperatures
 * stored locally for the date range. Historic and local results both end in updateTemperature,
 * which publishes the value through LiveData, switches the card between Historic and NoData, and
 * clears loading. Registering listeners subscribes to manager temperature events, and each event
 * refreshes the card only when canLoadCurrent allows it.
 */
package com.calbevo.dashboard.temperature

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.calbevo.dashboard.component_list.ComponentType
import com.calbevo.dashboard.componentlist.BaseComponentViewModel
import com.calbevo.dashboard.componentlist.ComponentState
import com.calbevo.listeners.BaseListener
import com.calbevo.listeners.device.ScalarListener
import com.calbevo.log.AppLogger
import com.calbevo.managers.CalbevoManager
import com.calbevo.models.VitalsRecord
import com.calbevo.managers.AuthManager
import com.calbevo.upload.ApiClientProvider
import com.calbevo.covid19.main.toRequestString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.sql.Timestamp

class TemperatureViewModel : BaseComponentViewModel(ComponentType.SkinTemperature), ScalarListener {
    /**
     * Starts at 0, which updateTemperature treats as no data.
     */
    private val temperatureData = MutableLiveData(0f)

    fun loadLocalData() {
        viewModelScope.launch(Dispatchers.IO) {
            // If there is no database or no signed-in email, the job ends without calling
            // updateTemperature.
            val database = VitalsRecord.getDatabase() ?: return@launch
            val email = AuthManager.getInstance().getKeyEmail() ?: return@launch

            val records = database.queryMeasurements(
                username = email,
                start = Timestamp(dateRange.getStartTime()),
                end = Timestamp(dateRange.getEndTime()),
                withTemperature = true,
            )

            AppLogger.log("fetchLocalData, sessions: ${records.count()}")

            // Averages over every sample of every session, not per session: samples [36, 37] and
            // [38] give 111 / 3 = 37.
            var sum = 0.0
            var count = 0
            for (session in records) {
                val temperatures = session.getTemperatures() ?: listOf()
                sum += temperatures.map { it.`object` }.sum()
                count += temperatures.count()
            }

            AppLogger.log("temperature count: $count")
            // LiveData value must be set on the main thread, so updateTemperature runs on Main.
            withContext(Dispatchers.Main) {
                // With no samples in the range, count is 0, so 0 is passed and the card shows
                // NoData instead of dividing by zero.
                updateTemperature(if (count == 0) 0f else (sum / count).toFloat())
            }
        }
    }

    override fun loadCurrentData() {
        // Unlike updateTemperature, this sets the state to Current even when the live value is 0.
        temperatureData.value = CalbevoManager.getInstance().skinTemperature
        AppLogger.log("temperature: ${CalbevoManager.getInstance().skinTemperature}")
        setState(ComponentState.Current)
        clearLoading()
    }

    override fun loadHistoricData() {
        val start = dateRange.startDate.toRequestString()
        val end = dateRange.endDate.toRequestString()
        val call = ApiClientProvider.api.getTemperatureSessions(start, end, "day")
        // TemperatureCallback answers by calling updateTemperature or loadLocalData on this view
        // model.
        call.enqueue(TemperatureCallback(this))
    }

    override fun registerListeners(listener: BaseListener) {
        super.registerListeners(listener)
        CalbevoManager.getInstance().addTemperatureListener(this)
    }

    override fun unregisterListeners(listener: BaseListener) {
        super.unregisterListeners(listener)
        CalbevoManager.getInstance().removeTemperatureListener(this)
    }

    override fun onTemperature(value: Float) {
        // The pushed value itself is ignored; the event only triggers a refresh.
        if (canLoadCurrent()) refresh()
    }

    fun getTemperatureData(): LiveData<Float> {
        return temperatureData
    }

    fun updateTemperature(value: Float) {
        if (value != 0f) {
            temperatureData.value = value
            setState(ComponentState.Historic)
        } else {
            setState(ComponentState.NoData)
        }
        clearLoading()
    }

}
