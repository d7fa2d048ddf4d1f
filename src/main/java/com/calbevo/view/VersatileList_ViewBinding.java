/*
 * On construction, fills the target's four view fields from the source view. Every lookup is
 * required, so a missing id or a wrong view type fails at binding time. unbind nulls the same four
 * fields and drops the target reference, which makes the binding single-use: a second call throws.
 */
package com.calbevo.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aidmed.R;

/**
 * Binds the views of the fragment_versatile_list layout into a VersatileList.
 */
public class VersatileList_ViewBinding implements Unbinder {
  private VersatileList target;

  public VersatileList_ViewBinding(VersatileList target, View source) {
    this.target = target;

    target.vitalsListLinearLayout = Utils.findRequiredView(source, R.id.vitalsListLinearLayout, "field 'vitalsListLinearLayout'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // noDataTextView is bound to the recentLabelTextView id, so the field name and the layout id
    // name differ.
    target.noDataTextView = Utils.findRequiredViewAsType(source, R.id.recentLabelTextView, "field 'noDataTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    VersatileList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vitalsListLinearLayout = null;
    target.recyclerView = null;
    target.progressBar = null;
    target.noDataTextView = null;
  }
}
