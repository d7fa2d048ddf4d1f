/*
 * Manages one BLE link to an RxBleDevice. connect opens the connection and stores it, and
 * discovers services so the characteristics matching the enabled signals can be sorted into lists.
 * It then starts notification subscriptions on those lists and writes the delegate's current time.
 * dispatchNotification routes a characteristic value by UUID to the matching
 * CalbevoPeripheralDelegate callback and feeds a five-sample moving average of bytes per second.
 * sendCommand pads commands, splits them into mtuSize packets and writes them to the command
 * characteristic. Connection, notification and command-write errors all end in disconnect, which
 * tears down the shared connection, subscriptions and delegate once per connect.
 */
package com.calbevo.sdk.communication;

import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.calbevo.sdk.Logger;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Bridges RxAndroidBle connection state to an CalbevoPeripheralDelegate: discovers services, picks
 * characteristics by enabled Signal, routes notifications by UUID and chunks outgoing commands.
 */
public final class CalbevoGattCallback extends BluetoothGattCallback {
    /**
     * Declared before the short UUIDs below because static fields initialise in textual order;
     * moved after them it would still be null when they are built.
     */
    public static final UuidFactory UUID_FACTORY = new UuidFactory();

    private static final UUID cccdUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final UUID calbevoServiceUuid = UUID.fromString("44366e80-cf3a-11e1-9ab4-0002a5d5c51b");
    private static final UUID batteryUuid = UUID.fromString("47366e80-cf3a-11e1-9ab4-0002a5d5c51b");
    private static final UUID skinTemperatureUuid = UUID.fromString("45366e80-cf3a-11e1-9ab4-0002a5d5c51b");
    private static final UUID ecgUuid = UUID.fromString("46366e80-cf3a-11e1-9ab4-0002a5d5c51b");
    private static final UUID respirationUuid = UUID.fromString("48366e80-cf3a-11e1-9ab4-0002a5d5c51b");

    private static final UUID cmdUuid = UUID.fromString("51366E80-CF3A-11E1-9AB4-0002A5D5C51B");
    private static final UUID secondaryDataUuid = UUID.fromString("50366e80-cf3a-11e1-9ab4-0002a5d5c51b");
    private static final UUID soundVolumeUuid = UUID.fromString("52366E80-CF3A-11E1-9AB4-0002A5D5C51B");
    private static final UUID soundFeaturesUuid = UUID.fromString("54366E80-CF3A-11E1-9AB4-0002A5D5C51B");
    private static final UUID pressureUuid = UUID.fromString("53366E80-CF3A-11E1-9AB4-0002A5D5C51B");

    /**
     * Standard 16-bit UUIDs expanded by UuidFactory, so 180D becomes
     * 0000180D-0000-1000-8000-00805F9B34FB.
     */
    private static final UUID heartRateServiceUuid = UUID_FACTORY.uuid("180D");
    private static final UUID heartRateMeasurementUuid = UUID_FACTORY.uuid("2A37");

    private static final UUID deviceInfoServiceUuid = UUID_FACTORY.uuid("180A");
    private static final UUID manufacturerNameUuid = UUID_FACTORY.uuid("2A29");
    private static final UUID serialNumberUuid = UUID_FACTORY.uuid("2A25");
    private static final UUID firmwareRevisionUuid = UUID_FACTORY.uuid("2A26");
    private static final UUID hardwareRevisionUuid = UUID_FACTORY.uuid("2A27");

    private static final UUID motionServiceUuid = UUID.fromString("60366E80-CF3A-11E1-9AB4-0002A5D5C51B");
    private static final UUID activityUuid = UUID.fromString("61366E80-CF3A-11E1-9AB4-0002A5D5C51B");
    private static final UUID stepsUuid = UUID.fromString("62366E80-CF3A-11E1-9AB4-0002A5D5C51B");
    private static final UUID orientationUuid = UUID.fromString("63366E80-CF3A-11E1-9AB4-0002A5D5C51B");
    private static final UUID imuUuid = UUID.fromString("49366e80-cf3a-11e1-9ab4-0002a5d5c51b");

    private static final UUID healthThermometerServiceUuid = UUID_FACTORY.uuid("1809");
    private static final UUID temperatureMeasurementUuid = UUID_FACTORY.uuid("2A1C");

    private static final UUID currentTimeServiceUuid = UUID_FACTORY.uuid("1805");
    private static final UUID currentTimeUuid = UUID_FACTORY.uuid("2A2B");

    private final RxBleDevice rxBleDevice;
    /**
     * Set true in connect before the link is up and cleared in disconnect; it makes disconnect run
     * its teardown once and makes getAverageDataRate report 0 while false.
     */
    private boolean connected;
    /**
     * Packet size in bytes for sendCommand; setMtuSize changes it, and it must stay above zero
     * because sendCommand takes the message length modulo it.
     */
    private int mtuSize = 20;
    /**
     * Receives all callbacks; disconnect sets it to null, so values arriving after that are
     * dropped by the null checks.
     */
    private CalbevoPeripheralDelegate peripheralDelegate;
    /**
     * Subscribed in subscribeAllCharacteristics, and its subscription is the one kept in
     * notificationDisposable, so clearNotifications stops just these streams.
     */
    private LinkedList<BluetoothGattCharacteristic> motionCharacteristics = new LinkedList<>();
    /**
     * Subscribed for notifications alongside motionCharacteristics; emptied at each connect and
     * refilled by collectCharacteristics.
     */
    private final LinkedList<BluetoothGattCharacteristic> readCharacteristics = new LinkedList<>();
    /**
     * Read once through readDeviceInformation rather than subscribed.
     */
    private final LinkedList<BluetoothGattCharacteristic> deviceInfoCharacteristics = new LinkedList<>();
    private Disposable connectionDisposable;
    private RxBleConnection bleConnection;
    private Disposable notificationDisposable;
    /**
     * Holds the time and command write subscriptions; disconnect disposes it and creates a new
     * one, because a disposed CompositeDisposable immediately disposes anything added to it later.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Starts with CMD; connect only adds to it, so signals from an earlier connect stay enabled
     * for the next one.
     */
    private EnumSet<Signal> enabledSignals = EnumSet.of(Signal.CMD);
    /**
     * Set only when CMD is enabled and the service holds the characteristic; sendCommand does
     * nothing while it is null.
     */
    private BluetoothGattCharacteristic cmdCharacteristic;
    private BluetoothGattCharacteristic currentTimeCharacteristic;
    /**
     * Moving-average state for dispatchNotification: rateSamples is a ring of five
     * bytes-per-second samples, rateIndex its next slot and byteCounter the bytes received since
     * lastSampleTime.
     */
    private float averageDataRate;
    private long lastSampleTime;
    private int rateIndex;
    private long byteCounter;
    private final float[] rateSamples = new float[5];

    public CalbevoGattCallback(RxBleDevice rxBleDevice) {
        this.rxBleDevice = rxBleDevice;

    }

    public final RxBleDevice getRxBleDevice() {
        return rxBleDevice;
    }

    public final float getAverageDataRate() {
        // Reports zero after disconnect even though averageDataRate keeps its last value.
        if (!connected) return 0.0f;

        return averageDataRate;
    }

    /**
     * Stops only the motionCharacteristics notification subscription; the connection itself stays
     * open.
     */
    public final void clearNotifications() {
        Disposable disposable = notificationDisposable;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public static UUID getCmdUuid() {
        return cmdUuid;
    }

    /**
     * Static accessors such as this one let other classes reach the private members of a given
     * callback instance.
     */
    public static void accessSubscribeAllCharacteristics(CalbevoGattCallback callback) {
        callback.subscribeAllCharacteristics();
    }

    public static RxBleConnection getBleConnection(CalbevoGattCallback callback) {
        return callback.bleConnection;
    }

    public static UUID getFirmwareRevisionUuid() {
        return firmwareRevisionUuid;
    }

    public static CalbevoPeripheralDelegate getPeripheralDelegate(CalbevoGattCallback callback) {
        return callback.peripheralDelegate;
    }

    public static UUID getHardwareRevisionUuid() {
        return hardwareRevisionUuid;
    }

    /**
     * The stored connection is what every later write and notification setup uses.
     */
    public static void setBleConnection(CalbevoGattCallback callback, RxBleConnection connection) {
        callback.bleConnection = connection;
    }

    public static UUID getHeartRateServiceUuid() {
        return heartRateServiceUuid;
    }

    public static UUID getManufacturerNameUuid() {
        return manufacturerNameUuid;
    }

    public static UUID getSerialNumberUuid() {
        return serialNumberUuid;
    }

    /**
     * Does nothing unless the current time characteristic was found, a delegate is set and a
     * connection exists.
     */
    public static void writeCurrentTime(CalbevoGattCallback callback) {
        if (callback.currentTimeCharacteristic != null && callback.peripheralDelegate != null) {
            int currentTime = callback.peripheralDelegate.getCurrentTime();
            final byte[] timeBytes = new byte[4];

            for (int i = 0; i < 4; i++) {
                timeBytes[i] = (byte) ((i + 1) * 0);
            }

            // Little-endian encoding of the delegate's time: 0x12345678 becomes the bytes 78 56 34
            // 12.
            timeBytes[0] = (byte) (currentTime & 0xFF);
            timeBytes[1] = (byte) ((currentTime >>> 8) & 0xFF);
            timeBytes[2] = (byte) ((currentTime >>> 16) & 0xFF);
            timeBytes[3] = (byte) ((currentTime >>> 24) & 0xFF);

            final RxBleConnection connection = callback.bleConnection;
            if (connection != null) {
                Single<byte[]> write = connection.writeCharacteristic(callback.currentTimeCharacteristic, timeBytes)
                        .doOnError(EmptyErrorConsumer.INSTANCE);
                // The subscription goes into disposables so disconnect cancels a pending write;
                // errors go to TimeSetErrorLogger and, unlike the other failures here, do not call
                // disconnect.
                Disposable disposable = write.subscribe(NoOpBytesConsumer.INSTANCE, TimeSetErrorLogger.INSTANCE);
                callback.disposables.add(disposable);
            }
        }
    }

    /**
     * Throws if a connection subscription already exists; disconnect clears it so connect can be
     * called again.
     */
    public final void connect(EnumSet<Signal> signals, boolean autoConnect, CalbevoPeripheralDelegate peripheralDelegate) {
        this.peripheralDelegate = peripheralDelegate;

        // Emptied so characteristics from a previous connection are not subscribed again once
        // collectCharacteristics refills the lists.
        readCharacteristics.clear();
        deviceInfoCharacteristics.clear();
        motionCharacteristics.clear();

        // EnumSet ignores duplicates, so repeating a signal has no effect.
        for (Signal signal : signals) {
            enabledSignals.add(signal);
        }

        if (connectionDisposable != null) throw new RuntimeException("Already connected");

        // Set before the connection emits so that a failure during establishment still gets
        // through disconnect's guard.
        connected = true;
        // Each emitted connection is stored in bleConnection before initConnection runs, so code
        // reached from service discovery and later writes can use it.
        connectionDisposable = rxBleDevice.establishConnection(false)
                .flatMapSingle(new Function<RxBleConnection, SingleSource<Boolean>>() {
                    @Override
                    public SingleSource<Boolean> apply(RxBleConnection rxBleConnection) {
                        bleConnection = rxBleConnection;
                        return initConnection(rxBleConnection);
                    }
                })
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean it) {
                        // Runs after initConnection's Single emits, and subscribes both
                        // characteristic lists.
                        subscribeAllCharacteristics();
                        // Posting moves the time write to the main thread and lets it run after
                        // this callback has returned.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public final void run() {
                                writeCurrentTime(CalbevoGattCallback.this);
                            }
                        });
                    }
                })
                .subscribe(BooleanIgnoreConsumer.INSTANCE, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A plain disconnection is only logged; any other error is also reported
                        // to the delegate. Both paths end in disconnect, which tells the delegate
                        // the peripheral is gone.
                        if (!(throwable instanceof BleDisconnectedException)) {
                            Logger.INSTANCE.error("Calbevo connection error", throwable);

                            CalbevoPeripheralDelegate delegate = CalbevoGattCallback.this.peripheralDelegate;
                            if (delegate != null) {
                                delegate.didReceiveError("SDK error " + throwable.getMessage());
                            }
                        } else {
                            Logger.INSTANCE.log("establish connection - BleDisconnectedException");
                        }
                        disconnect();
                    }
                });
    }

    /**
     * The connected flag turns repeated calls from the several error handlers into no-ops, so
     * didDisconnectPeripheral fires once per connect.
     */
    public final void disconnect() {
        if (!connected) return;

        connected = false;

        CalbevoPeripheralDelegate delegate = peripheralDelegate;
        if (delegate != null) {
            // The delegate is told before it is cleared; after this method nothing here can reach
            // it until the next connect.
            delegate.didDisconnectPeripheral();
        }
        peripheralDelegate = null;

        // Disposing the connection subscription closes the BLE link; bleConnection is nulled so
        // new notification setups find no connection.
        Disposable disposable = connectionDisposable;
        if (disposable != null) {
            disposable.dispose();
        }
        connectionDisposable = null;
        bleConnection = null;

        Disposable notificationDisposable = this.notificationDisposable;
        if (notificationDisposable != null) {
            notificationDisposable.dispose();
        }

        disposables.dispose();
        disposables = new CompositeDisposable();
    }

    /**
     * Each branch forwards the raw value to one delegate callback. Unknown UUIDs and a null
     * delegate only skip the forwarding, and their bytes still count toward the data rate.
     */
    public final void dispatchNotification(BluetoothGattCharacteristic characteristic, byte[] value) {
        UUID uuid = characteristic.getUuid();

        CalbevoPeripheralDelegate delegate;
        if (Intrinsics.areEqual(uuid, batteryUuid)) {
            delegate = peripheralDelegate;
            if (delegate != null) {
                delegate.didReceiveBatteryStatus(value);
            }
        } else if (Intrinsics.areEqual(uuid, skinTemperatureUuid)) {
            delegate = peripheralDelegate;
            if (delegate != null) {
                delegate.didReceiveSkinTemperature(value);
            }
        } else if (Intrinsics.areEqual(uuid, ecgUuid)) {
            delegate = peripheralDelegate;
            if (delegate != null) {
                delegate.didReceiveECG(value);
            }
        } else if (Intrinsics.areEqual(uuid, respirationUuid)) {
            delegate = peripheralDelegate;
            if (delegate != null) {
                delegate.didReceiveRespiration(value);
            }
        } else if (Intrinsics.areEqual(uuid, imuUuid)) {
            delegate = peripheralDelegate;
            if (delegate != null) {
                delegate.didReceiveIMUValues(value);
            }
        } else if (Intrinsics.areEqual(uuid, orientationUuid)) {
            delegate = peripheralDelegate;
            if (delegate != null) {
                delegate.didReceiveOrientation(value);
            }
        } else if (Intrinsics.areEqual(uuid, heartRateMeasurementUuid)) {
            delegate = peripheralDelegate;
            if (delegate != null) {
                delegate.didReceiveHeartRateData(value);
            }
        } else if (Intrinsics.areEqual(uuid, stepsUuid)) {
            delegate = peripheralDelegate;
            if (delegate != null) {
                delegate.didReceiveSteps(value);
            }
        } else if (Intrinsics.areEqual(uuid, activityUuid)) {
            delegate = peripheralDelegate;
            if (delegate != null) {
                delegate.didReceiveActivity(value);
            }
        } else if (Intrinsics.areEqual(uuid, temperatureMeasurementUuid)) {
            delegate = peripheralDelegate;
            if (delegate != null) {
                delegate.didReceiveHealthThermometer(value);
            }
        } else if (Intrinsics.areEqual(uuid, cmdUuid)) {
            delegate = peripheralDelegate;
            if (delegate != null) {
                delegate.didReceiveCMD(value);
            }
        } else if (Intrinsics.areEqual(uuid, soundVolumeUuid)) {
            delegate = peripheralDelegate;
            if (delegate != null) {
                delegate.didReceiveSoundVolume(value);
            }
        } else if (Intrinsics.areEqual(uuid, soundFeaturesUuid)) {
            delegate = peripheralDelegate;
            if (delegate != null) {
                delegate.didReceiveSoundFeatures(value);
            }
        } else if (Intrinsics.areEqual(uuid, pressureUuid)) {
            delegate = peripheralDelegate;
            if (delegate != null) {
                delegate.didReceivePressure(value);
            }
        }

        // Moving average of the received bytes per second over the last five samples
        byteCounter += value.length;
        // Locked on this instance so concurrent notifications do not interleave their updates of
        // the sample ring and the average.
        synchronized(CalbevoGattCallback.this) {
            long now = System.currentTimeMillis();
            float dt = (now - lastSampleTime) / 1000.0F;

            // A sample is taken only after more than half a second; for example, 1200 bytes over
            // 0.6 s stores 2000 B/s. lastSampleTime starts at 0, so the first sample divides by
            // the seconds since the epoch and comes out near zero.
            if (dt > 0.5F) {
                rateSamples[rateIndex] = byteCounter / dt;
                byteCounter = 0;
                rateIndex = (rateIndex + 1) % rateSamples.length;

                float total = 0.0F;

                for (int i = 0; i <= 4; ++i) {
                    total += rateSamples[i];
                }

                // Averages all five slots, unfilled ones included: one 2000 B/s sample with four
                // zero slots gives an average of 400.
                averageDataRate = total / (float) rateSamples.length;
                lastSampleTime = now;
            }
        }
    }

    /**
     * Returns silently until collectCharacteristics has found the command characteristic with CMD
     * enabled.
     */
    public final void sendCommand(byte[] message) {
        if (cmdCharacteristic == null) return;

        byte[] bytes = message;

        // Pad the message with zeros and split it into packets of mtuSize bytes
        int rest = mtuSize - (bytes.length % mtuSize);
        // With mtuSize 20, a 25-byte message gets rest 15, grows to 40 bytes and becomes two
        // 20-byte packets; a 5-byte message grows to 20 bytes and is sent as one packet.
        byte[] padding = new byte[rest];

        for (int i = 0; i < rest; i++) {
            padding[i] = (byte) 0;
        }

        bytes = ArraysKt.plus(bytes, padding);

        List<byte[]> packets;
        // A message that fits in one packet skips boxing into a Byte list.
        if (bytes.length <= mtuSize) {
            packets = Collections.singletonList(bytes);
        } else {
            List<Byte> byteList = new ArrayList<>(bytes.length);
            for (byte value : bytes) {
                byteList.add(value);
            }

            // chunked splits the list into consecutive sublists of mtuSize elements; the padding
            // makes every chunk full length.
            List<List<Byte>> chunks = CollectionsKt.chunked(byteList, mtuSize);
            packets = new ArrayList<>(chunks.size());
            for (List<Byte> chunk : chunks) {
                byte[] packet = new byte[chunk.size()];
                int index = 0;
                for (Byte value : chunk) {
                    packet[index] = value;
                    index++;
                }
                packets.add(packet);
            }
        }

        // Packets are written to the command UUID through the current connection, and any write
        // error disconnects. The subscription is kept in disposables, so disconnect cancels
        // packets not yet sent.
        Disposable disposable = Observable
                .fromIterable(packets)
                .flatMapSingle(new Function<byte[], SingleSource<byte[]>>() {
                    @Override
                    public SingleSource<byte[]> apply(byte[] data) {
                        RxBleConnection connection = bleConnection;
                        return connection != null ? connection.writeCharacteristic(cmdUuid, data) : null;
                    }
                })
                .subscribe(CommandSentConsumer.INSTANCE, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.INSTANCE.warning("send cmd, failed, disconnect, " + throwable.getMessage());
                        disconnect();
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Discovers the device's services and passes them to ServiceDiscoveryMapper together with this
     * callback; the resulting Single is what connect waits on before subscribing.
     */
    private Single<Boolean> initConnection(RxBleConnection rxBleConnection) {
        Logger.INSTANCE.log("initConnection");

        return rxBleConnection.discoverServices()
                .flatMap(new ServiceDiscoveryMapper<>(this));
    }

    /**
     * Sets up notifications for each characteristic and merges all value streams into one
     * subscription. Any error, a disconnection included, ends in disconnect.
     */
    private Disposable subscribeToCharacteristics(List<? extends BluetoothGattCharacteristic> characteristics) {
        return Observable.<BluetoothGattCharacteristic>fromIterable(characteristics)
                .flatMap(new Function<BluetoothGattCharacteristic, ObservableSource<byte[]>>() {
                    @Override
                    public ObservableSource<byte[]> apply(BluetoothGattCharacteristic characteristic) {
                        final RxBleConnection connection = bleConnection;
                        if (connection != null) {
                            // setupNotification emits an inner Observable once notifications are
                            // enabled. ConnectedNotificationConsumer sees that inner stream, the
                            // flatMap through IdentityMapper turns it into byte[] values, and
                            // NotificationValueConsumer sees each value; both consumers get this
                            // callback and the characteristic.
                            Observable<Observable<byte[]>> notificationSetup = connection.setupNotification(characteristic);
                            if (notificationSetup != null) {
                                return notificationSetup
                                        .doOnNext(new ConnectedNotificationConsumer<>(CalbevoGattCallback.this, characteristic))
                                        .flatMap(IdentityMapper.INSTANCE)
                                        .doOnNext(new NotificationValueConsumer<>(CalbevoGattCallback.this, characteristic));
                            }
                        }
                        // Without a connection, the characteristic contributes nothing instead of
                        // failing the merged stream.
                        return Observable.empty();
                    }
                })
                .subscribe(NotificationDataConsumer.INSTANCE, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (!(throwable instanceof BleDisconnectedException)) {
                            Logger.INSTANCE.warning("notification error " + throwable);
                        } else {
                            Logger.INSTANCE.warning("subscribe to characteristics failed, disconnect");
                        }
                        disconnect();
                    }
                });
    }

    /**
     * Both lists are subscribed, but only the second handle is kept, and that is the one
     * clearNotifications and disconnect dispose.
     */
    private void subscribeAllCharacteristics() {
        subscribeToCharacteristics(readCharacteristics);
        notificationDisposable = subscribeToCharacteristics(motionCharacteristics);
    }

    /**
     * Affects only later sendCommand calls; the value must be positive.
     */
    public final void setMtuSize(int value) {
        mtuSize = value;
    }

    /**
     * Sorts discovered characteristics into lists: deviceInfo to read once, and
     * readCharacteristics and motionCharacteristics to subscribe to. Enabled signals must be set
     * beforehand. Only a missing Calbevo service disconnects; the other services are optional and
     * only logged.
     */
    public final void collectCharacteristics(RxBleDeviceServices services) {
        // Device information characteristics are collected whatever signals are enabled.
        BluetoothGattService deviceInfoService = GattServiceUtils.findService(services, deviceInfoServiceUuid);
        if (deviceInfoService != null) {
            List<BluetoothGattCharacteristic> characteristics = deviceInfoService.getCharacteristics();
            Iterator iterator = characteristics.iterator();

            while(iterator.hasNext()) {
                BluetoothGattCharacteristic it = (BluetoothGattCharacteristic)iterator.next();
                UUID uuid = it.getUuid();
                if (Intrinsics.areEqual(uuid, manufacturerNameUuid) ||
                        Intrinsics.areEqual(uuid, serialNumberUuid) ||
                        Intrinsics.areEqual(uuid, firmwareRevisionUuid) ||
                        Intrinsics.areEqual(uuid, hardwareRevisionUuid)) {
                    deviceInfoCharacteristics.add(it);
                }
            }
        } else {
            Logger.INSTANCE.warning("Device information service not found on device");
        }

        // Heart rate and thermometer measurements go to readCharacteristics and motion ones to
        // motionCharacteristics. Both lists are subscribed the same way, but only the motion
        // subscription can be stopped through clearNotifications.
        BluetoothGattService heartRateService = GattServiceUtils.findService(services, heartRateServiceUuid);
        if (heartRateService != null) {
            List<BluetoothGattCharacteristic> characteristics = heartRateService.getCharacteristics();
            Iterator iterator = characteristics.iterator();

            while(iterator.hasNext()) {
                BluetoothGattCharacteristic it = (BluetoothGattCharacteristic)iterator.next();
                if (Intrinsics.areEqual(it.getUuid(), heartRateMeasurementUuid)
                        && enabledSignals.contains(Signal.heartRate)) {
                    readCharacteristics.add(it);
                }
            }
        } else {
            Logger.INSTANCE.warning("Heart Rate service not found on device");
        }

        BluetoothGattService motionService = GattServiceUtils.findService(services, motionServiceUuid);
        if (motionService != null) {
            List<BluetoothGattCharacteristic> characteristics = motionService.getCharacteristics();
            Iterator iterator = characteristics.iterator();

            while(iterator.hasNext()) {
                BluetoothGattCharacteristic it = (BluetoothGattCharacteristic)iterator.next();
                // && binds tighter than ||, so each motion UUID is taken only when its own signal
                // is enabled.
                if (Intrinsics.areEqual(it.getUuid(), activityUuid)
                        && enabledSignals.contains(Signal.activity)
                        || Intrinsics.areEqual(it.getUuid(), orientationUuid)
                        && enabledSignals.contains(Signal.orientation)
                        || Intrinsics.areEqual(it.getUuid(), stepsUuid)
                        && enabledSignals.contains(Signal.steps)
                        || Intrinsics.areEqual(it.getUuid(), imuUuid)
                        && enabledSignals.contains(Signal.motion)) {
                    motionCharacteristics.add(it);
                }
            }
        } else {
            Logger.INSTANCE.warning("Motion service not found on device");
        }

        BluetoothGattService healthService = GattServiceUtils.findService(services, healthThermometerServiceUuid);
        if (healthService != null) {
            List<BluetoothGattCharacteristic> characteristics = healthService.getCharacteristics();
            Iterator iterator = characteristics.iterator();

            while(iterator.hasNext()) {
                BluetoothGattCharacteristic it = (BluetoothGattCharacteristic)iterator.next();
                if (Intrinsics.areEqual(it.getUuid(), temperatureMeasurementUuid)
                        && enabledSignals.contains(Signal.healthThermometer)) {
                    readCharacteristics.add(it);
                }
            }
        } else {
            Logger.INSTANCE.warning("Health Thermometer service not found on device");
        }

        // Each characteristic lands in the first branch that matches it, so it is added to at most
        // one list.
        BluetoothGattService calbevoService = GattServiceUtils.findService(services, calbevoServiceUuid);
        if (calbevoService != null) {
            List<BluetoothGattCharacteristic> characteristics = calbevoService.getCharacteristics();
            Iterator iterator = characteristics.iterator();

            while(iterator.hasNext()) {
                BluetoothGattCharacteristic it = (BluetoothGattCharacteristic)iterator.next();
                if (Intrinsics.areEqual(it.getUuid(), batteryUuid)
                        && enabledSignals.contains(Signal.battery)) {
                    readCharacteristics.add(it);
                } else if (Intrinsics.areEqual(it.getUuid(), skinTemperatureUuid)
                        && enabledSignals.contains(Signal.temperature)
                        || Intrinsics.areEqual(it.getUuid(), ecgUuid)
                        && enabledSignals.contains(Signal.ecg)
                        || Intrinsics.areEqual(it.getUuid(), respirationUuid)
                        && enabledSignals.contains(Signal.respiration)) {
                    motionCharacteristics.add(it);
                } else if (Intrinsics.areEqual(it.getUuid(), cmdUuid)
                        && enabledSignals.contains(Signal.CMD)) {
                    // Kept for sendCommand writes and also subscribed, so replies are routed to
                    // didReceiveCMD.
                    cmdCharacteristic = it;
                    readCharacteristics.add(it);
                } else if (Intrinsics.areEqual(it.getUuid(), soundVolumeUuid)
                        && enabledSignals.contains(Signal.soundVolume)) {
                    motionCharacteristics.add(it);
                } else if (Intrinsics.areEqual(it.getUuid(), secondaryDataUuid)) {
                    // The secondary data characteristic is subscribed whenever present, without
                    // needing a signal.
                    readCharacteristics.add(it);
                } else if (Intrinsics.areEqual(it.getUuid(), pressureUuid)
                        && enabledSignals.contains(Signal.pressure)
                        || Intrinsics.areEqual(it.getUuid(), soundFeaturesUuid)) {
                    // By operator precedence, pressure needs its signal but sound features are
                    // taken whenever present.
                    motionCharacteristics.add(it);
                }
            }
        } else {
            Logger.INSTANCE.warning("Calbevo service not found on device, disconnect");
            // Only this missing service disconnects; the method still goes on to check the current
            // time service.
            disconnect();
        }

        BluetoothGattService currentTimeService = GattServiceUtils.findService(services, currentTimeServiceUuid);
        if (currentTimeService != null) {
            List<BluetoothGattCharacteristic> characteristics = currentTimeService.getCharacteristics();
            Iterator iterator = characteristics.iterator();

            while(iterator.hasNext()) {
                BluetoothGattCharacteristic it = (BluetoothGattCharacteristic)iterator.next();
                if (Intrinsics.areEqual(it.getUuid(), currentTimeUuid)) {
                    // Stored for writeCurrentTime and also subscribed, without needing a signal.
                    currentTimeCharacteristic = it;
                    readCharacteristics.add(it);
                }
            }
        } else {
            Logger.INSTANCE.warning("Current Time service not found on device");
        }
    }

    /**
     * Reads each collected device information characteristic through CharacteristicReadMapper,
     * gathers the results into one list and maps that list to a Boolean with ServiceListAcceptor;
     * with no such characteristics, the list is empty.
     */
    public static Single<Boolean> readDeviceInformation(CalbevoGattCallback callback, RxBleConnection rxBleConnection) {
        return Observable.fromIterable(callback.deviceInfoCharacteristics)
                .flatMapSingle(new CharacteristicReadMapper<>(callback, rxBleConnection))
                .toList()
                .map(ServiceListAcceptor.INSTANCE);
    }

    /** Builds a full Bluetooth UUID from a 16-bit short UUID. */
    public static final class UuidFactory {
        private UuidFactory() {
        }

        /**
         * Expands a 16-bit short form into the Bluetooth base UUID, so 2A37 gives
         * 00002A37-0000-1000-8000-00805F9B34FB.
         */
        public UUID uuid(String fourBytes) {
            return UUID.fromString("0000" + fourBytes + "-0000-1000-8000-00805F9B34FB");
        }
    }
}
