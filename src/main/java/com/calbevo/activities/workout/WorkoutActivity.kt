/*
 * Hosts the workout screen. It reads the workout type and an optional past training from the
 * intent, sets up the two view models and a MapView, and sets the Compose content built by
 * WorkoutContent. The activity owns the MapView, forwards every lifecycle call to it and saves its
 * state under MAP_VIEW_STATE. Permission results update viewModel.locationDenied, and on Android
 * 10 and later a granted foreground location leads to a dialog asking for background location. The
 * view model ends the screen by emitting true on finished, which the activity collects.
 */
package com.calbevo.activities.workout

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.calbevo.CalbevoApplication
import com.calbevo.dashboard.component_list.ComponentListState
import com.calbevo.dashboard.component_list.ComponentListViewModel
import com.calbevo.managers.BluetoothStateManager
import com.calbevo.models.EventItem
import com.calbevo.theme.CalbevoTheme
import com.aidmed.R
import com.google.android.gms.maps.MapView
import com.google.gson.Gson
import kotlinx.coroutines.launch

/**
 * The workout screen: a live workout of PARAM_WORKOUT_TYPE (a WorkoutType name), or, with
 * PARAM_TRAINING (an EventItem as Gson JSON), the summary of a past training.
 */
class WorkoutActivity : AppCompatActivity() {

    /**
     * Created through viewModels, so both survive configuration changes while the map and the list
     * state are rebuilt in each onCreate.
     */
    val viewModel: WorkoutViewModel by viewModels()
    val componentListViewModel: ComponentListViewModel by viewModels()
    /**
     * Both lateinit fields are set in onCreate before setContent, because WorkoutContent reads
     * them.
     */
    lateinit var componentListState: ComponentListState
    lateinit var mapView: MapView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The type extra is required: a missing extra throws at !!, and a name that is not a
        // WorkoutType makes valueOf throw IllegalArgumentException.
        val workoutType = WorkoutType.valueOf(intent.getStringExtra(PARAM_WORKOUT_TYPE)!!)
        // newIntent sets only the type, so for an intent built by it training is null.
        val training = intent.getStringExtra(PARAM_TRAINING)?.let { Gson().fromJson(it, EventItem::class.java) }

        mapView = MapView(this)
        // Restores map state saved in onSaveInstanceState; on a fresh start the bundle is null.
        mapView.onCreate(savedInstanceState?.getBundle(MAP_VIEW_STATE))

        componentListViewModel.loadWorkoutComponents(workoutType)
        componentListState = ComponentListState(this, ComponentListState.ComponentListMode.Workout)
        // Set before init, so the view model can ask for location permissions through this
        // activity; onDestroy sets it back to null so the view model no longer refers to the
        // activity.
        viewModel.onLocationRequest = { BluetoothStateManager.requestLocationPermissions(this) }
        viewModel.init(workoutType, training)

        // The cast requires the application class to be CalbevoApplication; FLAG_KEEP_SCREEN_ON
        // holds only while this window is shown.
        if ((application as CalbevoApplication).keepScreenOn()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // locationDenied is set true before the request, so the screen reflects the missing
        // permission until onRequestPermissionsResult updates it.
        if (!hasLocationPermission()) {
            viewModel.locationDenied.value = true
            BluetoothStateManager.requestLocationPermissions(this)
        }

        // Back does not finish the activity directly; the view model decides, and it ends the
        // screen through finished.
        onBackPressedDispatcher.addCallback(this) { viewModel.onBackPressed() }
        // Collected in lifecycleScope, so the collection stops when the activity is destroyed.
        lifecycleScope.launch {
            viewModel.finished.collect { if (it) finish() }
        }

        setContent {
            CalbevoTheme {
                Scaffold(content = WorkoutContent(this))
            }
        }
    }

    private fun hasLocationPermission() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are ignored here.
        if (requestCode != BluetoothStateManager.RC_PERMISSIONS) return
        // Any result that lists the background location permission returns here, so only
        // foreground results update locationDenied or can open the dialog.
        if (permissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) return

        // The permission is checked again rather than read from grantResults, so the current grant
        // decides.
        viewModel.locationDenied.value = !hasLocationPermission()
        // With the location granted, ask for it in the background too, so a workout keeps its
        // track while the screen is off.
        if (hasLocationPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            // The positive button runs BackgroundLocationDialogListener, and the negative one is
            // handled by DismissDialogListener.
            AlertDialog.Builder(this)
                .setMessage(R.string.workout_background_location_question)
                .setPositiveButton(R.string.workout_allow_location, BackgroundLocationDialogListener(this))
                .setNegativeButton(R.string.cancel, DismissDialogListener)
                .show()
        }
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    /**
     * Pause and stop reach the map before the activity's own super call, the reverse of the order
     * in start and resume.
     */
    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapView.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // Cleared before the map is destroyed, so the retained view model keeps no lambda that
        // captures this activity.
        viewModel.onLocationRequest = null
        mapView.onDestroy()
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    /**
     * The map writes into its own bundle, nested under MAP_VIEW_STATE, which onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val mapState = Bundle()
        mapView.onSaveInstanceState(mapState)
        outState.putBundle(MAP_VIEW_STATE, mapState)
    }

    companion object {
        const val PARAM_WORKOUT_TYPE = "PARAM_WORKOUT_TYPE"
        const val PARAM_TRAINING = "PARAM_TRAINING"
        private const val MAP_VIEW_STATE = "MAP_VIEW_STATE"

        /**
         * Builds an intent for a live workout; it sets no PARAM_TRAINING.
         */
        fun newIntent(context: Context, workoutType: WorkoutType): Intent =
            Intent(context, WorkoutActivity::class.java).putExtra(PARAM_WORKOUT_TYPE, workoutType.name)
    }
}

/** The Scaffold body of the workout screen: the one WorkoutView, in its live or summary state. */
fun WorkoutContent(activity: WorkoutActivity): @Composable (PaddingValues) -> Unit = {
    WorkoutView(
        activity.componentListState,
        activity.componentListViewModel,
        activity.viewModel,
        activity.mapView,
        onExit = { activity.finish() }
    )
}
