/*
 * Runs a callback repeatedly on a java.util.Timer background thread, first at once and then every
 * sec seconds, until cancel stops both the task and the timer.
 */
package com.calbevo.managers

import java.util.Timer
import java.util.TimerTask

class PeriodicTimer : Cancelable {

  private var timer: Timer? = null
  private var tickTask: TimerTask? = null
  private var completion: (() -> Unit)? = null

  private inner class TickTask : TimerTask() {
    override fun run() {
      completion?.invoke()
    }
  }

  fun start(sec: Int, completion: () -> Unit) {
    this.completion = completion

    timer = Timer()
    tickTask = TickTask()

    // A delay of 0 fires at once; for example, sec = 5 gives a period of 5000 ms.
    timer?.scheduleAtFixedRate(tickTask, 0, (sec * 1000).toLong())
  }

  override fun cancel() {
    tickTask?.cancel()
    timer?.cancel()
  }
}
