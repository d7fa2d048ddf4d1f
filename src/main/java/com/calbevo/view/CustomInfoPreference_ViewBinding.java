/*
 * On construction, looks up infoTextSettings in the source view and writes it into the target; the
 * lookup fails if the id is missing or is not a TextView. unbind clears the field and forgets the
 * target, so a second unbind throws.
 */
package com.calbevo.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aidmed.R;

/**
 * Binds the info text of a CustomInfoPreference row, and unbind() clears it again.
 */
public class CustomInfoPreference_ViewBinding implements Unbinder {
  private CustomInfoPreference target;

  public CustomInfoPreference_ViewBinding(CustomInfoPreference target, View source) {
    this.target = target;

    target.infoTextSettings = Utils.findRequiredViewAsType(source, R.id.infoTextSettings, "field 'infoTextSettings'", TextView.class);
  }

  @Override
  public void unbind() {
    CustomInfoPreference target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.infoTextSettings = null;
  }
}
