package com.calbevo.sdk.communication;

import android.bluetooth.BluetoothGattService;

import app.ble.di.K;

import java.util.Iterator;
import java.util.UUID;

import kotlin.s.c.p;

/**
 * Finds a service by UUID in a discovered service list.
 */
public final class GattServiceUtils {
    public static final BluetoothGattService findService(K serviceList, UUID uuid) {
        Iterable iterable = serviceList.a();
        p.d(iterable, "this.bluetoothGattServices");
        Object match = null;
        Iterator iterator = iterable.iterator();
        // Returns the first match, so later duplicates are never seen. Returns null for an empty
        // list or when nothing matches.
        while (true) {
            if (iterator.hasNext()) {
                BluetoothGattService el = (BluetoothGattService) iterator.next();
                p.d(el, "it");
                if (p.a(el.getUuid(), uuid)) {
                    match = el;
                    break;
                }
            } else {
                break;
            }
        }
        return (BluetoothGattService) match;
    }
}
