/*
 * Checks that a calories card view model that gets a successful but empty server reply shows
 * NoData, stops loading, and stays registered with the SynchronizationManager singleton. Clearing
 * the ViewModelStore must then unregister it. The model comes from a ViewModelProvider so that
 * store.clear() runs its cleared callback, as it would on a screen.
 */
package com.calbevo.dashboard.components.calories

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.calbevo.AppStart
import com.calbevo.dashboard.componentlist.ComponentState
import com.calbevo.log.ComponentDateRange
import com.calbevo.managers.SynchronizationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CaloriesComponentViewModelTest {

    /**
     * The manager exposes no getter for its listeners, so reflection reads the private listeners
     * field of the singleton to check membership.
     */
    private fun synchronizationListeners() = SynchronizationManager::class.java.getDeclaredField("listeners")
        .apply { isAccessible = true }.get(SynchronizationManager.getInstance()) as List<*>

    @Test
    fun aReplyWithoutABurnRateShowsNoDataAndAClearedCardStopsListening() {
        AppStart.stub
        val store = ViewModelStore()
        val model = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[CaloriesComponentViewModel::class.java]
        // The stub answers 200 with an empty JSON object, which has no burn rate in it. Setting
        // dateRange inside the block starts the request, and settle lets it finish before the
        // block ends.
        AppStart.answering(200, "{}") {
            model.dateRange = ComponentDateRange(Date(0), Date(86_399_000), true, false)
            AppStart.settle()
        }
        assertEquals(ComponentState.NoData, model.getState().value)
        assertFalse(model.getLoading().value!!)
        assertTrue(model in synchronizationListeners())

        // Clearing the store runs the model's cleared callback, and that must remove it from the
        // manager's listeners.
        store.clear()
        assertFalse(model in synchronizationListeners())
    }
}
