package com.calbevo.activities.register;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.activity.ComponentActivity;

import butterknife.Unbinder;

import butterknife.b.b_2;
import butterknife.b.c_2;

import com.aidmed.R;

public final class RegisterFragment_ViewBinding implements Unbinder {
  private RegisterFragment target;

  /**
   * The clicked views are kept so that a() can remove their listeners after the target is gone.
   */
  private View registerButtonView;

  private View closeButtonView;

  public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
    this.target = target;

    target.etEmail = c_2.a(source.findViewById(R.id.email_input_et), R.id.email_input_et, "field 'etEmail'", EditText.class);
    target.etPassword = c_2.a(source.findViewById(R.id.password_input_et), R.id.password_input_et, "field 'etPassword'", EditText.class);
    View view;
    view = c_2.b(source, R.id.register_button, "method 'onRegister'");
    target.btnRegister = view;
    registerButtonView = view;
    // b_2 drops any further click in the same frame, on either button.
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View clicked) {
        target.onRegister();
      }
    });
    target.loginProgressBar = c_2.a(source.findViewById(R.id.login_progress_bar), R.id.login_progress_bar, "field 'loginProgressBar'", ProgressBar.class);
    view = c_2.b(source, R.id.close_button, "method 'onClose'");
    closeButtonView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View clicked) {
        // The click does nothing when z() returns null.
        ComponentActivity __parent = target.z();
        if(__parent != null) {
          __parent.onBackPressed(); 
        }
      }
    });
  }

  @Override
  public void a() {
    RegisterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second a() call throws instead of touching released views.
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
