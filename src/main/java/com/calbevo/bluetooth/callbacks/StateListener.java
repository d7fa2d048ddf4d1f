/*
 * Callback pair reporting readiness or an error, with no error details.
 */
package com.calbevo.bluetooth.callbacks;

import com.calbevo.listeners.BaseListener;

public interface StateListener extends BaseListener {
    void onReady();

    void onError();
}
