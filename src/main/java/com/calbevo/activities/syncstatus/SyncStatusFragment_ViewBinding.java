package com.calbevo.activities.syncstatus;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.calbevo.view.VersatileList;
import com.aidmed.R;

/**
 * Binds the list and toolbar of a SyncStatusFragment. unbind() nulls both and may run only once.
 */
public final class SyncStatusFragment_ViewBinding implements Unbinder {
  private SyncStatusFragment target;

  public SyncStatusFragment_ViewBinding(SyncStatusFragment target, View source) {
    this.target = target;

    target.syncStatusList = Utils.castView(source.findViewById(R.id.overallList), R.id.overallList, "field 'syncStatusList'", VersatileList.class);
    target.toolbarSyncStatusView = Utils.castView(source.findViewById(R.id.toolbarSyncStatusView), R.id.toolbarSyncStatusView, "field 'toolbarSyncStatusView'", Toolbar.class);
  }

  @Override
  public void unbind() {
    SyncStatusFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated unbind() throws instead of running again.
    this.target = null;

    target.syncStatusList = null;
    target.toolbarSyncStatusView = null;
  }
}
