/*
 * Lists the screen operations the presenter calls to update the registration UI.
 */
package com.calbevo.activities.register

interface RegisterView {
    fun setFormEnabled(enabled: Boolean)
    fun showResult(resultMessage: String?)
    fun showToast(message: String)
    fun setLoading(loading: Boolean)
}
