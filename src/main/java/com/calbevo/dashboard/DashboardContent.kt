/*
 * Lays out the dashboard: an AppBar driven by AppBarState sits above a Box holding the existing
 * ViewPager2 and the bottom status bar, with the pairing and app-obsolete dialogs added when their
 * flags are set. The title and selected date come from AppBarState and the two dialog flags from
 * PairingController, so a change in any of those flows recomposes the screen. Tapping the title
 * opens a DatePickerDialog on the selected date, and the picked day is turned into a day offset
 * from today before onDateSelected is called.
 */
package com.calbevo.dashboard

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.viewpager2.widget.ViewPager2
import com.calbevo.activities.profile.ProfileActivity
import com.calbevo.activities.workout.select.SelectWorkoutActivity
import com.calbevo.dashboard.componentlist.ui.PairingDialog
import com.calbevo.dashboard.ui.AppBar
import com.calbevo.obsolete.AppObsoleteDialog
import com.calbevo.view.syncstatus.BottomStatusView
import java.util.Calendar
import java.util.Date

/**
 * The dashboard screen: the app bar over the pager of days, with the pairing dialog and the
 * app-obsolete dialog on top when they are open. onDateSelected gets the picked day and its page
 * index, the whole days from today (0 today, -1 yesterday).
 */
@Composable
fun DashboardContent(
    appBarState: AppBarState,
    pairingController: PairingController,
    pager: ViewPager2,
    onDateSelected: (Date, Long) -> Unit
) {
    val context = LocalContext.current
    val title by appBarState.todayLabel.collectAsState()
    val selectedDate by appBarState.selectedDate.collectAsState()
    val isPairingDialogVisible by pairingController.pairingDialogVisible.collectAsState()
    val isAppObsolete by pairingController.appObsolete.collectAsState()

    Column(Modifier.fillMaxSize()) {
        // The add action casts the context to Activity to call startActivityForResult, so it
        // throws ClassCastException when this content is hosted under a context that is not an
        // Activity.
        AppBar(
            appBarState = appBarState,
            title = title,
            onProfileClick = { context.startActivity(ProfileActivity.createIntent(context)) },
            // SelectWorkoutActivity answers request 3257, which DashboardActivity turns into the
            // workout screen.
            onAddClick = {
                (context as Activity).startActivityForResult(Intent(context, SelectWorkoutActivity::class.java), 3257)
            },
            onTitleClick = {
                DatePickerDialog(
                    context,
                    { _, year, month, day ->
                        val picked = Calendar.getInstance().apply {
                            set(year, month, day, 0, 0, 0)
                            set(Calendar.MILLISECOND, 0)
                        }
                        // Both calendars are set to midnight with milliseconds cleared. Picking
                        // today therefore gives a difference of exactly 0, and picking yesterday
                        // gives -86400000, which divides to -1.0.
                        val today = Calendar.getInstance().apply {
                            set(Calendar.HOUR_OF_DAY, 0)
                            set(Calendar.MINUTE, 0)
                            set(Calendar.SECOND, 0)
                            set(Calendar.MILLISECOND, 0)
                        }
                        // Rounded, so a daylight-saving hour does not shift the day.
                        val index = Math.round((picked.timeInMillis - today.timeInMillis) / 86400000.0)
                        // Because maxDate is the current time, the index is at most 0. Across a
                        // clock change the gap may be 23 hours: -82800000 / 86400000 is about
                        // -0.96, which rounds to -1.
                        onDateSelected(picked.time, index)
                    },
                    selectedDate[Calendar.YEAR],
                    selectedDate[Calendar.MONTH],
                    selectedDate[Calendar.DAY_OF_MONTH]
                ).apply {
                    // Days after today cannot be picked.
                    datePicker.maxDate = System.currentTimeMillis()
                }.show()
            },
            onPairingClick = { pairingController.startPairing(context) }
        )
        // The sync status bar lies over the bottom of the day pages.
        Box(Modifier.fillMaxSize()) {
            // The factory returns the caller's pager instead of creating one, so that ViewPager2
            // must not already have a parent when this composes.
            AndroidView(factory = { pager }, modifier = Modifier.fillMaxSize())
            BottomStatusView()
        }
    }

    if (isPairingDialogVisible) {
        // The dismiss callback only writes false to pairingDialogVisible, which drops this branch
        // on the next recomposition.
        PairingDialog(pairingController) { pairingController.pairingDialogVisible.value = false }
    }

    if (isAppObsolete) {
        AppObsoleteDialog(pairingController::dismissAppObsoleteDialog)
    }
}
