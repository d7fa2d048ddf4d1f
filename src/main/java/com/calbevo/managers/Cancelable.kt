/*
 * A single operation for stopping ongoing work, implemented by PeriodicTimer.
 */
package com.calbevo.managers

interface Cancelable {
  fun cancel()
}
