/*
 * Base fragment for ButterKnife binding: subclasses call bindViews with their inflated view, and
 * onDestroyView unbinds it. Without a prior bindViews call, unbinding does nothing.
 */
package com.calbevo.ui

import android.view.View
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import butterknife.Unbinder

@Suppress("MemberVisibilityCanBePrivate")
open class ButterKnifeFragment : Fragment() {
    private var unbinder: Unbinder? = null

    override fun onDestroyView() {
        super.onDestroyView()
        unbinder?.unbind()
    }

    protected fun bindViews(view: View) {
        unbinder = ButterKnife.bind(this, view)
    }
}
