/*
 * Names five dashboard states covering missing permissions, disabled Bluetooth or location, and
 * enabled Bluetooth.
 */
package com.calbevo.dashboard

enum class DashboardState {

    PermissionsRequired,
    BackgroundPermissionsRequired,
    BluetoothDisabled,
    LocationDisabled,
    BluetoothEnabled

}
