package com.calbevo.activities.mainsettings.sync

/**
 * Adapts a no-argument action to a toggle callback; the toggled value is ignored.
 */
class OnToggleCallback(private val onToggle: () -> Unit): (Boolean) -> Unit {
    /**
     * The new value is ignored because the wrapped action flips the state itself.
     */
    override fun invoke(value: Boolean) {
        onToggle()
    }
}
