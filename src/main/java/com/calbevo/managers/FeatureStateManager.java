package com.calbevo.managers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lazy process-wide singleton. The enabled flag does not gate notifications, because notifyUpdate
 * and notifyReset run regardless of it.
 */
public class FeatureStateManager {
    private static FeatureStateManager instance;
    List<FeatureStateListener> listeners = new CopyOnWriteArrayList<>();

    private boolean enabled;

    public static FeatureStateManager getInstance() {
        if (instance == null) {
            instance = new FeatureStateManager();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void notifyUpdate(int value, int type) {
        // The list is copied on write, so the Bluetooth thread can notify while the main thread adds
        // or removes a listener, and a listener may remove itself inside a callback.
        for (FeatureStateListener listener : listeners) {
            listener.onUpdate(value, type);
        }
    }

    public void notifyReset() {
        for (FeatureStateListener listener : listeners) {
            listener.onReset();
        }
    }

    public void addListener(FeatureStateListener listener) {
        // Duplicates are ignored, so each listener is called once per notification.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void removeListener(FeatureStateListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public interface FeatureStateListener {
        void onUpdate(int value, int type);

        void onReset();
    }
}
