/*
 * Broadcast receiver that, on each broadcast, asks ActivityUtils whether a network is available
 * and passes that boolean to every registered ConnectivityListener. The one shared instance is
 * created lazily by getInstance, which is also the only place the listener list is created, so the
 * receiver must be obtained through getInstance.
 */
package com.calbevo.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityReceiver extends BroadcastReceiver {

    private static ConnectivityReceiver instance = null;
    private List<ConnectivityListener> listeners;

    private ConnectivityReceiver() {
    }

    public static ConnectivityReceiver getInstance() {
        if (instance == null) {
            instance = new ConnectivityReceiver();
            instance.listeners = new ArrayList<>();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = com.calbevo.ui.ActivityUtils.isNetworkAvailable(context);
        for (ConnectivityListener listener : listeners) {
            listener.onConnectivityChanged(isConnected);
        }
    }

    /**
     * There is no duplicate check: a listener added twice is notified twice per broadcast, and
     * each removeListener call drops one copy.
     */
    public void addListener(ConnectivityListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectivityListener listener) {
        listeners.remove(listener);
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }
}
