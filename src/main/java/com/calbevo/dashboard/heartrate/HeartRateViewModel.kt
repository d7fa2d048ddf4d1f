/*
 * Supplies the heart-rate card's average or current value plus a minimum and maximum, in two
 * modes. In current mode, device heart-rate callbacks trigger refresh(), and loadCurrentData
 * copies the three figures from the CalbevoManager singleton. In historic mode, loadHistoricData
 * chains three pulse-session requests and applies them together. A non-200 reply or a network
 * failure starts loadLocalData instead, which aggregates pulse samples from the local VitalsRecord
 * database on the IO dispatcher. Both historic paths end in applyValues, which publishes the
 * numbers, picks NoData or Historic state and clears loading.
 */
package com.calbevo.dashboard.heartrate

import com.calbevo.covid19.main.toRequestString
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.calbevo.dashboard.component_list.ComponentType
import com.calbevo.dashboard.componentlist.BaseComponentViewModel
import com.calbevo.dashboard.componentlist.ComponentState
import com.calbevo.listeners.BaseListener
import com.calbevo.listeners.device.IntSamplesListener
import com.calbevo.upload.ApiClientProvider
import com.calbevo.log.AppLogger
import com.calbevo.managers.CalbevoManager
import com.calbevo.managers.AuthManager
import com.calbevo.models.VitalsRecord

import java.sql.Timestamp

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** State for [HeartRateCard]. */
class HeartRateViewModel : BaseComponentViewModel(
    componentType = ComponentType.HeartRate
), IntSamplesListener {

    // UI state
    private val heartRate = MutableLiveData<Int>(0)
    /**
     * All three values start at 0, which the card shows as "--" until a load sets them.
     */
    private val minHeartRate = MutableLiveData<Int>(0)
    private val maxHeartRate = MutableLiveData<Int>(0)

    val heartRateData: LiveData<Int>
        get() = heartRate

    val maxHeartRateData: LiveData<Int>
        get() = maxHeartRate

    val minHeartRateData: LiveData<Int>
        get() = minHeartRate

    /**
     * The samples and the heartRate argument are not used; a callback only triggers refresh(), and
     * only when canLoadCurrent() is true.
     */
    override fun onHeartRate(samples: IntArray, heartRate: Int) {
        if (canLoadCurrent()) refresh()
    }

    override fun loadCurrentData() {
        AppLogger.log("loadCurrentData")
        heartRate.value = CalbevoManager.getInstance().heartRate
        minHeartRate.value = CalbevoManager.getInstance().minHeartRate
        maxHeartRate.value = CalbevoManager.getInstance().maxHeartRate
        setState(ComponentState.Current)
        clearLoading()
    }

    override fun loadHistoricData() {
        AppLogger.log("loadHistoricData")
        // Each request starts only after the previous callback fires (average, then min, then
        // max), so applyValues receives all three at once. Min and max are clamped to 40..220, so
        // an unparsed 0 becomes 40 while the average stays 0.
        fetchSamples("avg") { average ->
            fetchSamples("min") { min ->
                fetchSamples("max") { max ->
                    applyValues(average, min.coerceIn(40, 220), max.coerceIn(40, 220))
                }
            }
        }
    }

    override fun registerListeners(listener: BaseListener) {
        super.registerListeners(listener)
        // Device heart-rate samples reach onHeartRate only while this listener is
        // registered.
        CalbevoManager.getInstance().addHeartRateListener(this)
    }

    override fun unregisterListeners(listener: BaseListener) {
        super.unregisterListeners(listener)
        CalbevoManager.getInstance().removeHeartRateListener(this)
    }

    override fun onCleared() {
        super.unregisterListeners(this)
        CalbevoManager.getInstance().removeHeartRateListener(this)
        unregisterListeners(this)
    }

    private fun fetchSamples(parameter: String, callback: (Int) -> Unit) {
        // "$$parameter" produces a literal dollar sign before the parameter, for example "$avg";
        // results are grouped by "day".
        ApiClientProvider.api.getPulseSessions(dateRange.startDate.toRequestString(), dateRange.endDate.toRequestString(), "day", "$$parameter").enqueue(
            object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    // A non-200 status abandons this chain and falls back to the local database,
                    // even if earlier requests in the chain succeeded.
                    if (response.code() != 200) {
                        loadLocalData()
                        return
                    }
                    // A null body returns without calling callback, so the chain stops and no
                    // values are applied.
                    val responseBody = response.body() ?: return
                    var value = 0
                    try {
                        // Reads samples[0][1] as a double and truncates it, so 71.8 becomes 71.
                        value = JSONObject(responseBody.toString()).getJSONArray("samples").getJSONArray(0).getDouble(1).toInt()
                    } catch (ignored: JSONException) {
                        // unparsable response is reported as 0
                    }
                    callback(value)
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    loadLocalData()
                }
            })
    }

    private fun loadLocalData() {
        viewModelScope.launch(Dispatchers.IO) {
            // A missing database or email ends the coroutine without applying any values.
            val database = VitalsRecord.getDatabase() ?: return@launch
            var minBpm = 1000
            var maxBpm = 0
            var sum = 0.0
            var bpmCount = 0
            val keyEmail = AuthManager.getInstance().keyEmail ?: return@launch
            for (measurement in database.queryMeasurements(
                keyEmail,
                start = Timestamp(dateRange.getStartTime()),
                end = Timestamp(dateRange.getEndTime()),
                withPulse = true,
            )) {
                measurement.getPulse()?.let {
                    for (bpm in it) {
                        // A zero reading is left out of the minimum but still counts toward the
                        // sum, the count and the maximum. Example: pulses [0, 60, 80] give min 60,
                        // max 80 and average round(140 / 3) = 47.
                        if (bpm != 0) {
                            minBpm = min(minBpm, bpm)
                        }
                        maxBpm = max(maxBpm, bpm)
                        sum += bpm.toDouble()
                    }
                }
                bpmCount += measurement.getPulse()?.size ?: 0
            }
            // With no samples the average is 0, which applyValues turns into NoData.
            val avgBpm = if (bpmCount > 0) (sum / bpmCount).roundToInt() else 0
            AppLogger.log("Found $bpmCount bpms")
            // LiveData.value may only be set on the main thread, so applyValues runs on the main
            // dispatcher.
            withContext(Dispatchers.Main) {
                applyValues(avgBpm, minBpm, maxBpm)
            }
        }
    }

    private fun applyValues(
        avgBpm: Int,
        minBpm: Int,
        maxBpm: Int
    ) {
        heartRate.value = avgBpm
        minHeartRate.value = minBpm
        maxHeartRate.value = maxBpm
        // Only the average decides the state; a zero average means NoData whatever the min and max
        // are.
        if (avgBpm == 0) {
            setState(ComponentState.NoData)
        } else {
            setState(ComponentState.Historic)
        }
        clearLoading()
    }
}
