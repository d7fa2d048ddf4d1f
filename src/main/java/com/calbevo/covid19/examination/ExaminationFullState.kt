package com.calbevo.covid19.examination

import com.calbevo.chart.LineChartState
import com.calbevo.models.ExaminationType
import com.calbevo.sdk.communication.ActivityType

/**
 * Val-only snapshot of everything the examination screen renders. Each show*Dialog flag is
 * independent, so nothing here stops several dialogs being flagged at once.
 */
data class ExaminationFullState(
    val examinationType: ExaminationType,
    val examinationState: ExaminationState,
    val examinationInfo: ExaminationInfo,
    val btEnabled: Boolean,

    val calbevoState: SensorPlacement,

    val ecgPoints: LineChartState,
    val heartRate: Int,

    val temperature: Float,
    val calbevoRespirationRate: Int,

    val activity: ActivityType,
    val batteryLevel: BatteryLevel,

    val pulsoxState: DeviceWearState,
    val pulsoxConnecting: Boolean,
    val spo2: Int,

    val nasalCannulaState: DeviceWearState,
    val nasalRespirationPoints: LineChartState,

    val examinationSecondsPassed: Int,

    val showPulsoxLostDialog: Boolean,
    val showNasalCannulaLostDialog: Boolean,
    val showSynchronizationErrorDialog: Boolean,
    val showNightExaminationInfoDialog: Boolean,
    val showEndExaminationWarningDialog: Boolean,
    val showBluetoothDialog: Boolean
) {
    /** The band's placement, as the cards name it. */
    val placement: SensorPlacement get() = calbevoState

    /** The nasal cannula's state, as the cards name it. */
    val cannulaState: DeviceWearState get() = nasalCannulaState

    /** The band's respiration rate, as the cards name it. */
    val respirationRate: Int get() = calbevoRespirationRate

    /** The band's ECG waveform, as the cards name it. */
    val waveform: LineChartState get() = ecgPoints
}
