package com.calbevo.activities.mainsettings;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.aidmed.R;

/**
 * Binds the toolbar field of a MainSettingsFragment, and unbind() clears it again.
 */
public final class MainSettingsFragment_ViewBinding implements Unbinder {
  private MainSettingsFragment target;

  public MainSettingsFragment_ViewBinding(MainSettingsFragment target, View source) {
    this.target = target;

    target.toolbarSettings = Utils.castView(source.findViewById(R.id.toolbarSettings), R.id.toolbarSettings, "field 'toolbarSettings'", Toolbar.class);
  }

  @Override
  public void unbind() {
    MainSettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped first, so a second unbind() call hits the check above and throws.
    this.target = null;

    target.toolbarSettings = null;
  }
}
