/*
 * Hosts the dashboard: a right-to-left ViewPager2 of day pages inside Compose content, plus the
 * app bar state, a pairing controller and the measurements service it starts. Selecting a page
 * turns its position into a midnight calendar and a label in appBarState, which DashboardContent
 * reads, and DashboardContent can also move the pager to a day. Bluetooth state is refreshed on
 * create, on resume and on adapter on/off broadcasts. The receiver is registered in onResume and
 * unregistered in onPause. Listeners added to CalbevoManager in onCreate are removed in onDestroy,
 * where the controller is also released.
 */
package com.calbevo.dashboard

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.compose.setContent
import androidx.viewpager2.widget.ViewPager2
import com.calbevo.activities.app_update.checkForAppUpdate
import com.calbevo.activities.workout.WorkoutActivity
import com.calbevo.activities.workout.WorkoutType
import com.calbevo.managers.CalbevoManager
import com.calbevo.managers.BluetoothStateManager
import com.calbevo.managers.WorkoutManager
import com.calbevo.services.measurements.CalbevoMeasurementsService
import com.calbevo.theme.CalbevoTheme
import com.aidmed.R
import java.util.Calendar
import kotlin.math.abs

class DashboardActivity : AppCompatActivity() {

    /**
     * Shared by the page callback, which writes selectedDate and todayLabel, and by
     * DashboardContent, which reads them. It also receives connection and battery updates from
     * CalbevoManager between onCreate and onDestroy.
     */
    private val appBarState = AppBarState()
    /**
     * Started at the end of onCreate and released in onDestroy. The update check sets its
     * appObsolete flag.
     */
    private val dashboardController = PairingController(this)

    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            val action = intent.action ?: return
            // Only adapter state changes matter, so intents with no action or another action are
            // dropped.
            if (action != BluetoothAdapter.ACTION_STATE_CHANGED) return

            // A missing extra yields -1, which falls to the empty branch along with the turning-on
            // and turning-off states, so only finished transitions refresh the state.
            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
            when (state) {
                BluetoothAdapter.STATE_ON -> {
                    BluetoothStateManager.refreshState(this@DashboardActivity)
                }
                BluetoothAdapter.STATE_OFF -> {
                    BluetoothStateManager.refreshState(this@DashboardActivity)
                }
                else -> {
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 3257 coming back with a chosen workout type opens the workout screen with it
        // instead of staying on the dashboard.
        if (requestCode == 3257
                && resultCode == Activity.RESULT_OK) {
            // The result must carry PARAM_WORKOUT_TYPE naming a WorkoutType constant: a missing
            // extra throws at !! and an unknown name makes valueOf throw.
            val workoutType = WorkoutType.valueOf(data?.getStringExtra("PARAM_WORKOUT_TYPE")!!)

            val intent = Intent(this, WorkoutActivity::class.java)
            intent.putExtra("PARAM_WORKOUT_TYPE", workoutType.name)

            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = CalbevoMeasurementsService.createIntent(this)
        startService(intent)

        Log.d("APP_TAG", "onCreate")

        BluetoothStateManager.refreshState(this)

        val pager = ViewPager2(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Right-to-left layout puts higher positions, which are older days, to the left of
            // today's page at position 0.
            layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        // Page n shows the day n days before today
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val selectedCalendar = appBarState.selectedDate
                val currentCalendar = Calendar.getInstance().apply {
                    this[Calendar.HOUR_OF_DAY] = 0
                    this[Calendar.MINUTE] = 0
                    this[Calendar.SECOND] = 0
                    this[Calendar.MILLISECOND] = 0
                }
                // Position 3, for example, moves the midnight calendar three days back.
                currentCalendar.add(Calendar.DAY_OF_YEAR, -position)
                selectedCalendar.value = currentCalendar
                val current = Calendar.getInstance().apply {
                    this[Calendar.HOUR_OF_DAY] = 0
                    this[Calendar.MINUTE] = 0
                    this[Calendar.SECOND] = 0
                    this[Calendar.MILLISECOND] = 0
                }
                // Counts whole days between today's midnight and the selected one. 0 gives the
                // today label and 1 gives yesterday. Any other count gives a day-month-year text,
                // so day 7 of month index 2 becomes 07-03- followed by the year.
                val diff = (current.timeInMillis - selectedCalendar.value.timeInMillis) / (24 * 60 * 60 * 1000)
                appBarState.todayLabel.value = when (diff) {
                    0L -> pager.context.getString(R.string.today)
                    1L -> pager.context.getString(R.string.yesterday)
                    else -> "${selectedCalendar.value[Calendar.DAY_OF_MONTH].toString().padStart(2, '0')}-${(selectedCalendar.value[Calendar.MONTH] + 1).toString().padStart(2, '0')}-${selectedCalendar.value[Calendar.YEAR]}"
                }
            }
        })

        pager.adapter = DashboardPagerAdapter(this)

        // The callback ignores the date and pages to the absolute value of the index without
        // animation, so index -2 and index 2 both open page 2. The page callback then updates the
        // app bar.
        setContent { CalbevoTheme { DashboardContent(appBarState, dashboardController, pager) {date, index -> pager.setCurrentItem(abs(index).toInt(), false) } } }
        BluetoothStateManager.refreshState(this)

        dashboardController.start()
        // A newer app on the server means this one is obsolete: the dashboard shows AppObsoleteDialog.
        checkForAppUpdate { if (!it.isEmpty()) dashboardController.appObsolete.value = true }
        // Registered here and removed in onDestroy, so the manager stops notifying appBarState
        // once the activity is gone.
        appBarState.also {
            CalbevoManager.getInstance().run {
                addConnectionStatusListener(it)
                addBatteryStatusListener(it)
            }
        }
    }

    override fun onDestroy() {
        Log.d("APP_TAG", "onDestroy")
        super.onDestroy()
        appBarState.also {
            CalbevoManager.getInstance().run {
                removeConnectionStatusListener(it)
                removeBatteryStatusListener(it)
            }
        }
        dashboardController.release()
    }

    override fun onPause() {
        Log.d("APP_TAG", "onPause")
        super.onPause()
        unregisterReceiver(this.bluetoothStateReceiver)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A toast appears only for the BluetoothStateManager request code, and only when
        // onPermissionResult returns false.
        if (requestCode == BluetoothStateManager.RC_PERMISSIONS && !BluetoothStateManager.onPermissionResult(this, permissions, grantResults)) {
            Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // While a workout is still running, the dashboard forwards straight to the workout screen.
        // workoutType must be set whenever isRunning is true, or !! throws.
        if (WorkoutManager.isRunning) {
            val workoutType = WorkoutManager.workoutType!!
            val intent = Intent(this, WorkoutActivity::class.java)
            intent.putExtra("PARAM_WORKOUT_TYPE", workoutType.name)
            startActivity(intent)
        }

        appBarState.requestRefresh()
        // Paired with the unregisterReceiver call in onPause, so each resume registers the
        // receiver once.
        BluetoothStateManager.registerStateReceiver(this, bluetoothStateReceiver)
        BluetoothStateManager.refreshState(this)
    }

}
