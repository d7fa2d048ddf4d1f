/*
 * A shared no-argument action that does nothing when invoked and returns Unit.
 */
package com.calbevo.activities.mainsettings.sync

object NoOpAction: () -> Unit {
    override fun invoke() = Unit
}
