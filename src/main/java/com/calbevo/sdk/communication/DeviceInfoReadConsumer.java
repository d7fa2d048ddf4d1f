/*
 * Handles the bytes from a successful characteristic read. It compares the characteristic's UUID
 * with four UUIDs from CalbevoGattCallback (manufacturer name, serial number, firmware revision,
 * hardware revision) and passes the bytes to the matching callback of the owner's peripheral
 * delegate. Null bytes, an unmatched UUID or a missing delegate lead to no call at all.
 */
package com.calbevo.sdk.communication;

import android.bluetooth.BluetoothGattCharacteristic;

import com.calbevo.sdk.Logger;

import java.util.UUID;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class DeviceInfoReadConsumer<T> implements Consumer<byte[]> {
    final CalbevoGattCallback owner;
    final BluetoothGattCharacteristic characteristic;

    DeviceInfoReadConsumer(CalbevoGattCallback outer, BluetoothGattCharacteristic gattCharacteristic) {
        owner = outer;
        characteristic = gattCharacteristic;
    }

    @Override
    public void accept(byte[] bytes) {
        Logger.INSTANCE.debug("readCharacteristic onSuccess");
        UUID uuid = characteristic.getUuid();
        // The checks run in order and stop at the first match, so each read reaches at most one
        // delegate callback.
        if (bytes != null) {
            if (Intrinsics.areEqual(uuid, CalbevoGattCallback.getManufacturerNameUuid())) {
                // The delegate is fetched from the owner when the bytes arrive, not when the read
                // was built, so whichever delegate is set at that moment receives them.
                CalbevoPeripheralDelegate delegate = CalbevoGattCallback.getPeripheralDelegate(owner);
                if (delegate != null) {
                    delegate.onManufactureNamePacket(bytes);
                }
            } else if (Intrinsics.areEqual(uuid, CalbevoGattCallback.getSerialNumberUuid())) {
                CalbevoPeripheralDelegate delegate = CalbevoGattCallback.getPeripheralDelegate(owner);
                if (delegate != null) {
                    delegate.onSerialNumberPacket(bytes);
                }
            } else if (Intrinsics.areEqual(uuid, CalbevoGattCallback.getFirmwareRevisionUuid())) {
                CalbevoPeripheralDelegate delegate = CalbevoGattCallback.getPeripheralDelegate(owner);
                if (delegate != null) {
                    delegate.onFirmwareRevisionPacket(bytes);
                }
            } else if (Intrinsics.areEqual(uuid, CalbevoGattCallback.getHardwareRevisionUuid())) {
                CalbevoPeripheralDelegate delegate = CalbevoGattCallback.getPeripheralDelegate(owner);
                if (delegate != null) {
                    delegate.onHardwareRevisionPacket(bytes);
                }
            }
        }
    }
}
