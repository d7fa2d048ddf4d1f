/*
 * Mirrors DeviceMode's mock flags into state flows that observers can collect. Each flow is seeded
 * from DeviceMode when the object is built. Each toggle flips the DeviceMode flag and then
 * publishes the value read back from it. ecgFlow is only seeded and has no getter or toggle.
 */
package app.mock

import kotlinx.coroutines.flow.MutableStateFlow

class MockSettingsFlows {
    private val ecgFlow = MutableStateFlow(DeviceMode.isEcgMocked())
    private val pressureFlow = MutableStateFlow(DeviceMode.isPressureMocked())
    private val aidmedFlow = MutableStateFlow(DeviceMode.isAidmedMocked())
    private val pulsoxFlow = MutableStateFlow(DeviceMode.isPulsoxMocked())

    fun getAidmedFlow(): MutableStateFlow<Boolean> = aidmedFlow

    fun getPulsoxFlow(): MutableStateFlow<Boolean> = pulsoxFlow

    fun getPressureFlow(): MutableStateFlow<Boolean> = pressureFlow

    fun toggleAidmed() {
        // Publishing the read-back value, not the negation, keeps the flow equal to whatever
        // DeviceMode holds after the set.
        DeviceMode.setAidmedMocked(!DeviceMode.isAidmedMocked())
        aidmedFlow.value = DeviceMode.isAidmedMocked()
    }

    fun togglePulsox() {
        DeviceMode.setPulsoxMocked(!DeviceMode.isPulsoxMocked())
        pulsoxFlow.value = DeviceMode.isPulsoxMocked()
    }

    fun togglePressure() {
        DeviceMode.setPressureMocked(!DeviceMode.isPressureMocked())
        pressureFlow.value = DeviceMode.isPressureMocked()
    }
}
