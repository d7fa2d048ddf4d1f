/*
 * Supplies the activity's default ViewModel factory on demand; ExaminationActivity passes it to
 * ViewModelLazy for CodeLoginViewModel.
 */
package com.calbevo.covid19.examination

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultFactoryProvider(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
