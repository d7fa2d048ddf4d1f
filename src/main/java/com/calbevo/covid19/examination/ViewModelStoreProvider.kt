/*
 * Supplies the activity's ViewModelStore on demand; ExaminationActivity hands it to ViewModelLazy
 * for CodeLoginViewModel.
 */
package com.calbevo.covid19.examination

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
