/*
 * Backs the respiration component with one breath-rate figure held in LiveData. loadCurrentData
 * reads the live rate from CalbevoManager. loadHistoricData asks the server, and
 * RespirationCallback either hands the parsed value to onSamplesLoaded or falls back to
 * loadLocalData. loadLocalData averages the rates stored in the local database. Both history paths
 * end in onSamplesLoaded, which picks the Historic or NoData state.
 */
package com.calbevo.dashboard.respiration

import com.calbevo.covid19.main.toRequestString
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.calbevo.listeners.BaseListener
import com.calbevo.listeners.device.CountListener
import com.calbevo.listeners.device.ValueListener
import com.calbevo.dashboard.component_list.ComponentType
import com.calbevo.dashboard.componentlist.BaseComponentViewModel
import com.calbevo.dashboard.componentlist.ComponentState
import com.calbevo.log.AppLogger
import com.calbevo.managers.CalbevoManager
import com.calbevo.managers.AuthManager
import com.calbevo.models.VitalsRecord
import com.calbevo.upload.ApiClientProvider
import java.sql.Timestamp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call

class RespirationViewModel : BaseComponentViewModel(ComponentType.RespirationComponent),
    ValueListener, CountListener {

    private val breathCountLive = MutableLiveData(0)
    val breathCount: LiveData<Int>
        get() = breathCountLive


    fun loadLocalData() {
        viewModelScope.launch(Dispatchers.IO) {
            // Without a database or a stored email the coroutine ends here, and no state is set.
            val database = VitalsRecord.getDatabase() ?: return@launch
            val email = AuthManager.getInstance().keyEmail ?: return@launch
            val dbData = database.queryMeasurements(
                email,
                Timestamp(dateRange.getStartTime()),
                Timestamp(dateRange.getEndTime()),
                withPulse = true,
                withTemperature = true,
                withRespiration = true,
                withHrv = true,
            )
            val dbCount = dbData.size
            AppLogger.log("fetchLocalData, sessions: $dbCount")
            // Every sample of every session weighs the same: sessions [12, 14] and [18] give 44 /
            // 3 = 14.67, shown as 14.
            var totalRespirationRate = 0.0
            var respirationSamplesCount = 0
            for (vitals in dbData) {
                val respirationRate = vitals.getRespirationRate()
                AppLogger.log("fetchLocalData, respirations: ${respirationRate?.size}")

                totalRespirationRate += (respirationRate?.sum() ?: 0).toDouble()
                respirationSamplesCount += respirationRate?.size ?: 0
            }
            // The result is delivered on the main dispatcher.
            withContext(Dispatchers.Main) {
                val resultRate =
                    if (respirationSamplesCount == 0) 0 else totalRespirationRate / respirationSamplesCount
                onSamplesLoaded(resultRate.toInt())
            }
        }
    }

    fun onSamplesLoaded(resultRate: Int) {
        // Zero stands for no data, so an average below 1 also ends in NoData.
        if (resultRate != 0) {
            breathCountLive.postValue(resultRate)
            setState(ComponentState.Historic)
        } else {
            setState(ComponentState.NoData)
        }
        clearLoading()
    }

    override fun loadCurrentData() {
        AppLogger.log("respiration: ${CalbevoManager.getInstance().respirationRate}")
        // Assigned directly rather than posted, followed by the Current state.
        breathCountLive.value = CalbevoManager.getInstance().respirationRate

        clearLoading()
        setState(ComponentState.Current)
    }

    override fun loadHistoricData() {
        val startTimeString = dateRange.startDate.toRequestString()
        val endTimeString = dateRange.endDate.toRequestString()
        // Always uses the "day" span for the component's range.
        val call: Call<Any> = ApiClientProvider.api.getRespirationSessions(
            startTimeString,
            endTimeString,
            "day"
        )
        call.enqueue(RespirationCallback(this))
    }

    override fun registerListeners(listener: BaseListener) {
        super.registerListeners(listener)
        CalbevoManager.getInstance().addRespirationRateListener(this)
        CalbevoManager.getInstance().addRespirationListener(this)
    }

    override fun unregisterListeners(listener: BaseListener) {
        super.unregisterListeners(listener)
        CalbevoManager.getInstance().removeRespirationRateListener(this)
        CalbevoManager.getInstance().removeRespirationListener(this)
    }


    /**
     * The count is not stored here; refresh() runs only when canLoadCurrent() allows it.
     */
    override fun onRespirationRate(count: Int) {
        if (canLoadCurrent()) {
            refresh()
        }
    }

    override fun onValue(value: Float) {
    }

}
