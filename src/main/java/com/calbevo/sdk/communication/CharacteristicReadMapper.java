package com.calbevo.sdk.communication;

import android.bluetooth.BluetoothGattCharacteristic;

import com.calbevo.sdk.Logger;

import app.ble.di.I;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/**
 * Turns each characteristic into a single read on the connection held here. The result goes to
 * DeviceInfoReadConsumer, which routes it by UUID.
 */
final class CharacteristicReadMapper<T, R> implements e.a.v.e_2 {
    final CalbevoGattCallback owner;
    final I connection;

    CharacteristicReadMapper(CalbevoGattCallback calbevoGattCallback, I bleConnection) {
        owner = calbevoGattCallback;
        connection = bleConnection;
    }

    @Override
    public Object d(Object o) {
        BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) o;
        Intrinsics.checkNotNullParameter(characteristic, "characteristic");
        CalbevoGattCallback outer = owner;
        I bleConnection = connection;
        // Throws NullPointerException before any read is started if the owner is null.
        Objects.requireNonNull(outer);
        Logger.INSTANCE.debug("readCharacteristic");
        e.a.p readSingle = bleConnection.d(characteristic)
                .f(new DeviceInfoReadConsumer<>(outer, characteristic));
        Intrinsics.checkNotNullExpressionValue(readSingle, "rxBleConnection.readChar\u2026      }\n                }");
        return readSingle;
    }
}
