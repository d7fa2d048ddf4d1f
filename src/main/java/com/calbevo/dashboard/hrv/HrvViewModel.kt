package com.calbevo.dashboard.hrv

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.calbevo.chart.LineChartState
import com.calbevo.dashboard.component_list.ComponentType
import com.calbevo.dashboard.componentlist.BaseComponentViewModel
import com.calbevo.dashboard.componentlist.ComponentState
import com.calbevo.covid19.main.toRequestString
import com.calbevo.listeners.BaseListener
import com.calbevo.listeners.device.EcgSamplesListener
import com.calbevo.listeners.device.IntSamplesListener
import com.calbevo.upload.ApiClientProvider
import com.calbevo.managers.CalbevoManager
import com.calbevo.sdk.communication.WearState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HrvViewModel : BaseComponentViewModel(ComponentType.HrvComponenent, true), EcgSamplesListener, IntSamplesListener {

    private val hrvAverage = MutableLiveData(0)

    // Rolling HRV trace, seeded empty.
    private val hrvData = MutableLiveData(
        LineChartState(
            points = emptyList(),
            maxPoints = 400,
            packetInterval = 40L,
            lastUpdate = System.currentTimeMillis() - 40L,
            valuesPerPacket = 4
        )
    )

    internal fun reportNoHistoricData() {
        // LiveData.value may only be set on the main thread, so the call switches to Main before
        // reporting.
        viewModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                onHistoricHrv(0)
            }
        }
    }

    /**
     * Falls back to the local database: read on IO, reported on Main by loadLocal.
     */
    internal fun startLoad() {
        viewModelScope.launch(Dispatchers.IO) {
            loadLocal()
        }
    }

    internal fun onHistoricHrv(average: Int) {
        // Historic values are only shown when live data can't be used.
        if (!CalbevoManager.getInstance().isConnected || !canLoadCurrent()) {
            // A zero average means the range had no data. In that case hrvAverage keeps its
            // previous value and the state becomes NoData.
            if (average != 0) {
                hrvAverage.value = average
                setState(ComponentState.Historic)
            } else {
                setState(ComponentState.NoData)
            }
            // Loading ends only inside this branch. When live data is usable, the historic result
            // is dropped without a state change.
            clearLoading()
        }
    }

    override fun loadHistoricData() {
        val startDate: String = dateRange.startDate.toRequestString()
        val endDate: String = dateRange.endDate.toRequestString()

        // Values are requested per "day" for the chosen range. HrvFetchCallback receives the
        // result.
        ApiClientProvider.api.getHrvSessions(startDate, endDate, "day").enqueue(HrvFetchCallback(this))
    }

    override fun loadCurrentData() {
        hrvAverage.value = CalbevoManager.getInstance().averageHeartRate
        setState(ComponentState.Current)
        clearLoading()
    }

    override fun registerListeners(listener: BaseListener) {
        super.registerListeners(listener)
        CalbevoManager.getInstance().addEcgListener(this)
        CalbevoManager.getInstance().addHeartRateListener(this)
    }

    override fun unregisterListeners(listener: BaseListener) {
        super.unregisterListeners(listener)
        CalbevoManager.getInstance().removeEcgListener(this)
        CalbevoManager.getInstance().removeHeartRateListener(this)
    }

    fun getHrvData(): LiveData<LineChartState> {
        return hrvData
    }

    fun getHrvAverage(): LiveData<Int> {
        return hrvAverage
    }

    override fun onReady() {
        // Only the points are cleared, so the chart keeps its window and timing settings.
        hrvData.value = hrvData.value?.copy(points = emptyList())
        refresh()
    }

    override fun onEcgSamples(samples: FloatArray, timestamp: Long) {
        // ECG packets that arrive while the device is not placed properly are dropped.
        if (CalbevoManager.getInstance().wearState != WearState.placedProperly) return

        // Setting the LiveData needs the main thread. Indices 0, 5, 10, 15 are kept, so a
        // 20-sample packet adds 4 values.
        viewModelScope.launch(Dispatchers.Main) {
            // Keep every fifth sample of the packet.
            hrvData.value = hrvData.value?.appendPoints(
                timestamp = timestamp,
                newPoints = samples.toList().filterIndexed { index, _ -> index % 5 == 0 },
            )
        }
    }

    override fun onHeartRate(samples: IntArray, heartRate: Int) {
        // The RR values are not read here. Each batch only triggers a refresh while live data can
        // be loaded.
        if (canLoadCurrent())
            refresh()
    }
}
