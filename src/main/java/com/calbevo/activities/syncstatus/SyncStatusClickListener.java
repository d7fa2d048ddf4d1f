/*
 * One listener class serves two row actions, chosen by type. Both actions first call greyOut on
 * the holder, then fetch the adapter's presenter and pass it the item; when no presenter is
 * returned, the click stops after greyOut. The fields are typed Object and are only cast when a
 * click arrives, so mismatched constructor arguments fail with a ClassCastException at click time,
 * not at construction.
 */
package com.calbevo.activities.syncstatus;

import android.view.View;

/**
 * Click handler for a sync status row: type 0 deletes the day, type 1 resends it.
 */
public final class SyncStatusClickListener implements View.OnClickListener {
    public final int type;
    public final Object holder;
    public final Object adapter;
    public final Object item;

    @Override
    public final void onClick(View view) {
        int i = this.type;
        if (i != 0) {
            if (i == 1) {
                ((SyncStatusListAdapter.ViewHolder) this.holder).greyOut();
                SyncStatusPresenter presenter = SyncStatusListAdapter.getPresenter((SyncStatusListAdapter) this.adapter);
                if (presenter != null) {
                    presenter.resendDay((SyncStatusStore.SyncStatusItem) this.item);
                    return;
                }
                return;
            }
            throw null;
        }
        ((SyncStatusListAdapter.ViewHolder) this.holder).greyOut();
        SyncStatusPresenter presenter2 = SyncStatusListAdapter.getPresenter((SyncStatusListAdapter) this.adapter);
        if (presenter2 != null) {
            presenter2.deleteDay((SyncStatusStore.SyncStatusItem) this.item);
        }
    }

    public SyncStatusClickListener(int type, Object holder, Object adapter, Object item) {
        this.type = type;
        this.holder = holder;
        this.adapter = adapter;
        this.item = item;
    }
}
