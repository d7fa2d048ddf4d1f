/*
 * Looks up a service by UUID among the discovered GATT services, returning the first whose UUID
 * equals the given one, or null when none does.
 */
package com.calbevo.sdk.communication;

import android.bluetooth.BluetoothGattService;

import com.polidea.rxandroidble2.RxBleDeviceServices;

import java.util.Iterator;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class GattServiceUtils {
    public static final BluetoothGattService findService(RxBleDeviceServices serviceList, UUID uuid) {
        Iterable iterable = serviceList.getBluetoothGattServices();
        Intrinsics.checkNotNullExpressionValue(iterable, "this.bluetoothGattServices");
        // Iteration follows the order of the discovered-services list and breaks at the first
        // match. Later services with the same UUID are never returned, and an empty list yields
        // null.
        Object match = null;
        Iterator iterator = iterable.iterator();
        while (true) {
            if (iterator.hasNext()) {
                BluetoothGattService el = (BluetoothGattService) iterator.next();
                Intrinsics.checkNotNullExpressionValue(el, "it");
                if (Intrinsics.areEqual(el.getUuid(), uuid)) {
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
