/*
 * Loads calories for the chosen date range from the API and publishes the count and a
 * ComponentState. historyAllowed is false, so refresh in the base class sends historic ranges to
 * loadHistoricData and shows NoData for all others. It also listens to SynchronizationManager, and
 * each finished session sync reloads the range.
 */
package com.calbevo.dashboard.components.calories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.calbevo.dashboard.component_list.ComponentType
import com.calbevo.dashboard.componentlist.BaseComponentViewModel
import com.calbevo.dashboard.componentlist.ComponentState
import com.calbevo.listeners.BaseListener
import com.calbevo.managers.SynchronizationState
import com.calbevo.managers.SynchronizationManager
import com.calbevo.network.responses.CaloriesResponse
import com.calbevo.upload.ApiClientProvider
import com.calbevo.covid19.main.toRequestString
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CaloriesComponentViewModel :
    BaseComponentViewModel(ComponentType.Calories, historyAllowed = false),
    SynchronizationManager.SynchronizationListener {

    private val calories = MutableLiveData<Int>(0)

    fun getCalories(): LiveData<Int> = calories

    override fun registerListeners(stateListener: BaseListener) {
        super.registerListeners(stateListener)
        // The sync listener is added with the base listeners, so it is registered only once, on
        // the first range assignment.
        SynchronizationManager.getInstance().addListener(this)
    }

    override fun unregisterListeners(stateListener: BaseListener) {
        super.unregisterListeners(stateListener)
        SynchronizationManager.getInstance().removeListener(this)
    }

    /**
     * Left empty. canLoadCurrent is always false here, so refresh never calls it.
     */
    override fun loadCurrentData() {
    }

    override fun loadHistoricData() {
        val start = dateRange.startDate.toRequestString()
        val end = dateRange.endDate.toRequestString()

        // The call is asynchronous. Retrofit on Android delivers these callbacks on the main
        // thread, where setting LiveData.value is allowed.
        ApiClientProvider.api.getCaloriesSessions(start, end)
            .enqueue(object : Callback<CaloriesResponse> {
                override fun onResponse(
                    call: Call<CaloriesResponse>,
                    response: Response<CaloriesResponse>
                ) {
                    if (response.isSuccessful) {
                        // A null body also ends in the NoData branch. Both let blocks then yield
                        // null, which the elvis operator catches.
                        response.body()?.let { body ->
                            body.caloriesBurnRate?.toDouble()?.let {
                                // Truncates toward zero: a rate of 1234.9 is stored as 1234.
                                calories.value = it.toInt()
                                setState(ComponentState.Historic)
                                clearLoading()
                            }
                        } ?: run {
                            // A reply without a burn rate holds no data for the range.
                            setState(ComponentState.NoData)
                            clearLoading()
                        }
                    } else {
                        // Any non-2xx reply counts as a connection error, the same as a transport
                        // failure in onFailure.
                        setState(ComponentState.ConnectionError)
                        clearLoading()
                    }
                }

                override fun onFailure(call: Call<CaloriesResponse>, t: Throwable) {
                    setState(ComponentState.ConnectionError)
                    clearLoading()
                }
            })
    }

    override fun onSyncStateChanged(state: SynchronizationState, syncFailed: Boolean, syncing: Boolean) {
    }

    /**
     * A finished sync reruns refresh to reload the range.
     */
    override fun onSessionSynchronized() {
        refresh()
    }
}
