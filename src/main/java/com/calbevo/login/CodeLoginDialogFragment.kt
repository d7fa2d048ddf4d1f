/*
 * Shows a full-screen, title-less Compose dialog for code-based login, backed by the
 * activity-scoped CodeLoginViewModel. If the fragment arguments carry a non-negative "param_code",
 * that code is put into the view model and checked right away. The dialog closes itself once
 * loginState becomes NoDocument. Back steps from identifier entry back to code entry, and
 * otherwise finishes the host activity.
 */
package com.calbevo.login

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.login.CodeLoginDialog
import com.calbevo.covid19.main.IdDocument
import com.calbevo.log.AppLogger
import com.calbevo.theme.CalbevoTheme
import kotlinx.coroutines.flow.collect

/**
 * Dialog to log a User based on a login code and an identifier.
 */
class CodeLoginDialogFragment : DialogFragment() {

    /**
     * Scoped to the host activity, so the same instance and its loginState are shared with the
     * activity and stay alive after the dialog is dismissed.
     */
    private val viewModel: CodeLoginViewModel by activityViewModels()

    /**
     * Falls back to -1 when there are no arguments or no such key, which turns off the automatic
     * check in onViewCreated.
     */
    private val paramCode: Int by lazy { arguments?.getInt("param_code", -1) ?: -1 }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppLogger.log("onViewCreated, code: $paramCode")
        // Zero counts as a valid code. Because the code travels as an Int, leading zeros are lost:
        // "0123" is sent as "123".
        if (paramCode >= 0) {
            viewModel.code.value = paramCode.toString()
            viewModel.checkLoginCode(requireContext())
        }
        // Collection pauses while the fragment is not resumed. A StateFlow first emits its current
        // value, so an already logged-in user (NoDocument) sees the dialog dismissed right after
        // it resumes.
        lifecycleScope.launchWhenResumed {
            viewModel.loginState.collect {
                if (it == IdDocument.NoDocument) {
                    dismiss()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requestFeature only works before the window's content is set, so it has to run here
        // rather than in onViewCreated. The transparent background lets the Compose content draw
        // its own surface.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return ComposeView(requireContext()).apply {
            setContent {
                CalbevoTheme {
                    CodeLoginDialog(viewModel)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireActivity(), theme) {
            /**
             * A TypedDocument state means the code was accepted and the identifier step is
             * showing. Back then returns to code entry instead of leaving the activity.
             */
            override fun onBackPressed() {
                if (viewModel.loginState.value is IdDocument.TypedDocument) {
                    viewModel.reset()
                } else {
                    requireActivity().finish()
                }
            }
        }
    }
}
