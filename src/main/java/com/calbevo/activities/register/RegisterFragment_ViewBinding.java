package com.calbevo.activities.register;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aidmed.R;

public final class RegisterFragment_ViewBinding implements Unbinder {
  private RegisterFragment target;

  /**
   * The clicked views are kept so that unbind() can remove their listeners after the target is gone.
   */
  private View registerButtonView;

  private View closeButtonView;

  public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
    this.target = target;

    target.etEmail = Utils.castView(source.findViewById(R.id.etEmail), R.id.etEmail, "field 'etEmail'", EditText.class);
    target.etPassword = Utils.castView(source.findViewById(R.id.etPassword), R.id.etPassword, "field 'etPassword'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnRegister, "method 'onRegister'");
    target.btnRegister = view;
    registerButtonView = view;
    // DebouncingOnClickListener drops any further click in the same frame, on either button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRegister();
      }
    });
    target.loginProgressBar = Utils.castView(source.findViewById(R.id.loginProgressBar), R.id.loginProgressBar, "field 'loginProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onClose'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The click does nothing when getActivity() returns null.
        FragmentActivity __parent = target.getActivity();
        if(__parent != null) {
          __parent.onBackPressed(); 
        }
      }
    });
  }

  @Override
  public void unbind() {
    RegisterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second unbind() call throws instead of touching released views.
    this.target = null;

    target.etEmail = null;
    target.etPassword = null;
    target.btnRegister = null;
    target.loginProgressBar = null;

    // The listeners capture target, so they are removed before the references are dropped, or the
    // views would keep it reachable.
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
