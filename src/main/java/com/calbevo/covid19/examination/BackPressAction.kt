/*
 * Callable that forwards a back action to ExaminationActivity's onBackPressed override.
 */
package com.calbevo.covid19.examination

class BackPressAction(
    private val activity: ExaminationActivity
) : () -> Unit {
    override fun invoke() {
        activity.onBackPressed()
    }
}
