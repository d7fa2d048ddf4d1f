/*
 * Enumerates examination conditions: connection, battery, device and Bluetooth problems, or OK.
 */
package com.calbevo.covid19.examination

enum class ExaminationInfo {
    ServerConnectionFailed,
    ServerConnectionFailedInProgress,
    AidmedLowBattery,
    PhoneLowBatter,
    DevicesNotReady,
    BluetoothDisabled,
    OK;
}
