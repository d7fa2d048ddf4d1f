/*
 * A single click handler for the background location dialog: it closes the dialog and asks
 * BluetoothStateManager to request the background location permission for the given
 * WorkoutActivity.
 */
package com.calbevo.activities.workout

import android.content.DialogInterface
import com.calbevo.managers.BluetoothStateManager

/**
 * Dismisses the dialog and requests the background location permission.
 *
 * @property activity The activity.
 */
internal class BackgroundLocationDialogListener(private val activity: WorkoutActivity) :
    DialogInterface.OnClickListener {
    /**
     * Both steps run for every button, because which is never checked.
     */
    override fun onClick(
        dialog: DialogInterface,
        which: Int
    ) {
        dialog.dismiss()
        BluetoothStateManager.requestBackgroundLocationPermission(activity)
    }
}
