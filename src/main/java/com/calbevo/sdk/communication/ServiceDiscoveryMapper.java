/*
 * Continues the connection chain after service discovery. It logs the thread the result arrived on
 * and has the owner collect characteristics from the discovered services. It then hands back the
 * owner's device-information read on the owner's current connection.
 */
package com.calbevo.sdk.communication;

import com.calbevo.sdk.Logger;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDeviceServices;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

final class ServiceDiscoveryMapper<T, R> implements Function<RxBleDeviceServices, SingleSource<Boolean>> {
    final CalbevoGattCallback owner;

    ServiceDiscoveryMapper(CalbevoGattCallback outer) {
        owner = outer;
    }

    @Override
    public SingleSource<Boolean> apply(RxBleDeviceServices deviceServices) {
        Intrinsics.checkNotNullParameter(deviceServices, "deviceServices");
        final String str = "discoverServices success thread: ";
        Logger logger = Logger.INSTANCE;
        StringBuilder message = new StringBuilder(str);
        Thread thread = Thread.currentThread();
        Intrinsics.checkNotNullExpressionValue(thread, "Thread.currentThread()");
        message.append(thread.getName());
        logger.log(message.toString());
        // Collection runs before the connection is fetched, so it happens even when no connection
        // is present.
        owner.collectCharacteristics(deviceServices);
        RxBleConnection connection = CalbevoGattCallback.getBleConnection(owner);
        return connection != null ? CalbevoGattCallback.readDeviceInformation(owner, connection) : null;
    }
}
