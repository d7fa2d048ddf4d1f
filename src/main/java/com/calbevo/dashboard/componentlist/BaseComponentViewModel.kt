/*
 * Holds a dashboard component's state, loading flag and wear state as LiveData, and decides which
 * kind of data to load. The first assignment to dateRange registers for connection and wear
 * callbacks, copies the manager's current wear state, and then calls refresh. Every later
 * assignment with a different value also calls refresh. refresh picks loadCurrentData,
 * loadHistoricData or NoData. Subclasses implement both loaders and must finish each one with
 * setState and clearLoading, or loading stays true. Connection callbacks rerun refresh, and
 * onCleared removes the listeners.
 */
package com.calbevo.dashboard.componentlist

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.calbevo.dashboard.component_list.ComponentType
import com.calbevo.listeners.BaseListener
import com.calbevo.listeners.device.WearChangeListener
import com.calbevo.bluetooth.callbacks.StateListener
import com.calbevo.log.AppLogger
import com.calbevo.log.ComponentDateRange
import com.calbevo.managers.CalbevoManager
import com.calbevo.sdk.communication.WearState
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseComponentViewModel(
    val componentType: ComponentType,
    val historyAllowed: Boolean = true
) : ViewModel(), StateListener, WearChangeListener {


    private val state = MutableLiveData<ComponentState>(ComponentState.Unknown)
    private val loading = MutableLiveData<Boolean>(true)
    /**
     * Stays detached until the first dateRange assignment copies the manager's value.
     */
    private val wearState = MutableLiveData<WearState>(WearState.detached)

    fun getState(): LiveData<ComponentState> = state
    fun getWearState(): LiveData<WearState> = wearState
    fun getLoading(): LiveData<Boolean> = loading

    // Defaults to the whole current day.
    var dateRange: ComponentDateRange = run {
        // Both calendars start from the same instant, so start and end fall on the same day:
        // midnight with seconds zeroed, up to 23:59:59.
        val now = Date()
        val startCal = Calendar.getInstance().apply {
            time = now
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
        val endCal = Calendar.getInstance().apply {
            time = now
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
        }
        ComponentDateRange(startCal.time, endCal.time, true, false)
    }
        set(value) {
            // Compose code assigns the range on every recomposition, so an equal value returns
            // here without reloading.
            if (field == value) return
            field = value
            if (!registered) {
                // The flag is set before registering, so listeners are added at most once per view
                // model.
                registered = true
                registerListeners(this)
                wearState.value = CalbevoManager.getInstance().wearState
            }
            refresh()
        }

    protected val isHistoricRange: Boolean
        get() = dateRange.historic

    protected fun setState(newState: ComponentState) {
        state.value = newState
    }

    protected fun clearLoading() {
        loading.value = false
    }

    fun refresh() {
        viewModelScope.launch(Dispatchers.Main) {
            // Loading is raised before the branch, and each branch is responsible for lowering it.
            loading.value = true
            when {
                // Connection is checked before the range, so a current range while disconnected
                // falls through to the historic check or to NoData.
                CalbevoManager.getInstance().isConnected && canLoadCurrent() -> {
                    AppLogger.debug(
                        "refresh - loadCurrentData ${canLoadCurrent()} ${dateRange.current} ${historyAllowed}"
                    )
                    loadCurrentData()
                }

                isHistoricRange -> {
                    AppLogger.debug(
                        "refresh - loadHistoricData ${canLoadCurrent()} ${dateRange.current} ${historyAllowed}"
                    )
                    loadHistoricData()
                }

                else -> {
                    setState(ComponentState.NoData)
                    clearLoading()
                }
            }
        }
    }

    protected fun canLoadCurrent(): Boolean {
        // With historyAllowed false this is always false. refresh then only ever reaches
        // loadHistoricData or NoData.
        return dateRange.current && historyAllowed
    }


    open fun registerListeners(stateListener: BaseListener) {
        CalbevoManager.getInstance().addConnectionStatusListener(this)
        CalbevoManager.getInstance().addWearStateListener(this)
    }

    open fun unregisterListeners(stateListener: BaseListener) {
        CalbevoManager.getInstance().removeConnectionStatusListener(this)
        CalbevoManager.getInstance().removeWearStateListener(this)
    }

    /**
     * Both a ready and an error connection event reload, so the shown state follows the
     * connection.
     */
    override fun onReady() = refresh()
    override fun onError() = refresh()

    override fun onCleared() = unregisterListeners(this)

    override fun onWearState(wearState: WearState) {
        this@BaseComponentViewModel.wearState.value = wearState
    }

    protected abstract fun loadCurrentData()
    protected abstract fun loadHistoricData()

    /**
     * Declared after dateRange but only read in its setter. The initializer never calls the
     * setter, so the order is harmless.
     */
    private var registered = false
}
