/*
 * Closes whichever dialog was clicked; being an object, one shared instance serves every dialog.
 */
package com.calbevo.activities.workout

import android.content.DialogInterface

/**
 * Dismiss dialog listener.
 */
internal object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface,
        which: Int
    ) {
        // The which argument is ignored, so any button just dismisses.
        dialog.dismiss()
    }
}
