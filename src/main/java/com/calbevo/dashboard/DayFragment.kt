/*
 * Shows one day of the dashboard. The ARG_DAY_OFFSET argument picks the day, which goes to the
 * component and daily summary view models, to the event map controller and, as a
 * midnight-to-23:59:59 range, to the Compose Dashboard. Map views are built by the controller's
 * factory lambda. The fragment forwards each lifecycle event to every map held in
 * mapsHolder.trainings, locking the current list while it iterates. Listener registration in
 * onViewCreated is undone in onDestroy, where the map callback is cleared before the maps are
 * destroyed.
 */
package com.calbevo.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.Scaffold
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.calbevo.CalbevoApplication
import com.calbevo.dashboard.component_list.ComponentListViewModel
import com.calbevo.dashboard.ui.Dashboard
import com.calbevo.dashboard.eventmap.EventMapController
import com.calbevo.dashboard.measurements.DailySummaryViewModel
import com.calbevo.log.AppLogger
import com.calbevo.log.ComponentDateRange
import com.calbevo.theme.CalbevoTheme
import com.google.android.gms.maps.MapView
import java.util.Calendar

class DayFragment : Fragment() {

    /**
     * An offset of 0 marks today's page, and this flag is passed on to ComponentDateRange.
     */
    private val isToday by lazy {
        requireArguments().getInt("ARG_DAY_OFFSET") == 0
    }

    /**
     * Evaluated on first use, after the arguments are set. The offset is added to today with hour,
     * minute and second reset to zero, so -1 gives yesterday.
     */
    private val selectedDay by lazy {
        val dayOffset = requireArguments().getInt("ARG_DAY_OFFSET")
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset)
        calendar.time
    }

    private val componentViewModel by viewModels<ComponentListViewModel>()
    /**
     * Constructed directly rather than through a ViewModel provider, so each fragment instance
     * owns a fresh one.
     */
    private val dailySummaryViewModel: DailySummaryViewModel = DailySummaryViewModel()

    // Each map view is created, started and resumed before it is handed over
    private val mapsHolder: EventMapController = EventMapController { event, locationList ->
        MapView(requireContext()).apply {
            onCreate(null)
            onStart()
            onResume()
            getMapAsync(EventMapCallback(this@DayFragment, event, locationList))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Each forwarding block locks the list object currently in trainings.value and skips
        // trainings whose map is null.
        synchronized(mapsHolder.trainings.value) {
            mapsHolder.trainings.value.forEach { it.map?.onSaveInstanceState(outState) }
        }
    }

    override fun onStart() {
        super.onStart()
        synchronized(mapsHolder.trainings.value) {
            mapsHolder.trainings.value.forEach { it.map?.onStart() }
        }
    }

    override fun onStop() {
        super.onStop()
        synchronized(mapsHolder.trainings.value) {
            mapsHolder.trainings.value.forEach { it.map?.onStop() }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The day is set before refreshData so the first refresh loads the selected day. The
        // listeners registered here are removed in onDestroy.
        componentViewModel.loadDashboardComponents()
        dailySummaryViewModel.registerListeners()
        mapsHolder.also {
            dailySummaryViewModel.setDay(selectedDay)
            mapsHolder.setDayRange(selectedDay)
            dailySummaryViewModel.refreshData()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        AppLogger.log("onCreateView - isToday: $isToday")
        return ComposeView(requireContext()).apply {
            setContent {
                CalbevoTheme {
                    Scaffold {
                        val selectedCalendar = Calendar.getInstance().apply {
                            time = selectedDay
                            this[Calendar.HOUR_OF_DAY] = 0
                            this[Calendar.MINUTE] = 0
                            this[Calendar.SECOND] = 0
                        }
                        val calendarTo = Calendar.getInstance().apply {
                            time = selectedDay
                            this[Calendar.HOUR_OF_DAY] = 23
                            this[Calendar.MINUTE] = 59
                            this[Calendar.SECOND] = 59
                        }
                        // The range runs from 00:00:00 to 23:59:59 of the selected day and carries
                        // isToday.
                        Dashboard(selectedDay, ComponentDateRange(selectedCalendar.time, calendarTo.time, true, isToday), componentViewModel, dailySummaryViewModel, mapsHolder)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dailySummaryViewModel.unregisterListeners()

        // The controller drops its map callback first; then each remaining map is destroyed.
        mapsHolder.also {
            it.clearCallback()
            synchronized(it.trainings.value) {
                it.trainings.value.forEach { train -> train.map?.onDestroy() }
            }
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        synchronized(mapsHolder.trainings.value) {
            mapsHolder.trainings.value.forEach { it.map?.onLowMemory() }
        }
    }

    override fun onPause() {
        super.onPause()
        synchronized(mapsHolder.trainings.value) {
            mapsHolder.trainings.value.forEach { it.map?.onPause() }
        }
    }

    override fun onResume() {
        super.onResume()

        componentViewModel.also {
            // Saved components are restored on every resume, not only on creation.
            it.restoreSavedComponents()
        }

        mapsHolder.also {
            // The clock format is reread on each resume, so a setting changed while away takes
            // effect. Trainings reload before their maps are resumed.
            it.setUse24HourFormat((requireActivity().application as CalbevoApplication).is24HourClock)
            it.reloadTrainings()

            synchronized(it.trainings.value) {
                it.trainings.value.forEach { train -> train.map?.onResume() }
            }
        }
    }

}
