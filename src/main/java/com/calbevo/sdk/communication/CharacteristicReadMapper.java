/*
 * Turns each GATT characteristic into a one-shot read on the held RxBleConnection. It logs the
 * request and attaches a DeviceInfoReadConsumer, which routes the read bytes to the owner's
 * peripheral delegate by characteristic UUID. The returned Single still emits the raw bytes. The
 * delegate side effect runs only when the read succeeds.
 */
package com.calbevo.sdk.communication;

import android.bluetooth.BluetoothGattCharacteristic;

import com.calbevo.sdk.Logger;

import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

final class CharacteristicReadMapper<T, R> implements Function<BluetoothGattCharacteristic, SingleSource<byte[]>> {
    final CalbevoGattCallback owner;
    final RxBleConnection connection;

    CharacteristicReadMapper(CalbevoGattCallback calbevoGattCallback, RxBleConnection bleConnection) {
        owner = calbevoGattCallback;
        connection = bleConnection;
    }

    @Override
    public SingleSource<byte[]> apply(BluetoothGattCharacteristic characteristic) {
        Intrinsics.checkNotNullParameter(characteristic, "characteristic");
        CalbevoGattCallback outer = owner;
        Objects.requireNonNull(outer);
        Logger.INSTANCE.debug("readCharacteristic");
        // doOnSuccess passes the bytes through unchanged, so downstream subscribers receive them
        // after the delegate has been notified.
        Single<byte[]> readSingle = connection.readCharacteristic(characteristic)
                .doOnSuccess(new DeviceInfoReadConsumer<>(outer, characteristic));
        Intrinsics.checkNotNullExpressionValue(readSingle, "rxBleConnection.readChar\u2026      }\n                }");
        return readSingle;
    }
}
