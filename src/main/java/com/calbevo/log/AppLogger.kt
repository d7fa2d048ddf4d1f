/*
 * Sends app messages to Logcat, the Crashlytics breadcrumb log and FileLogger, and labels each one
 * with the calling class taken from the thread's stack trace. init must run first, because it sets
 * up FileLogger and routes the SDK Logger's messages the same way. debug writes only to Logcat,
 * log writes to all three outputs, and error also records the throwable in Crashlytics.
 */
package com.calbevo.log

import android.content.Context
import android.util.Log
import com.calbevo.sdk.Logger
import com.google.firebase.crashlytics.FirebaseCrashlytics

object AppLogger {
// Class name of the frame four levels up the stack, with everything up to its last dot removed
private fun getCallerTag(): String {
    val stack = Thread.currentThread().stackTrace
    val callerClassName = stack[4].className
    // For example, "com.calbevo.ui.Foo" becomes ".Foo" after replaceBeforeLast, and "Foo" once the
    // dot is removed.
    return callerClassName.replaceBeforeLast(".", "").replace(".", "")
}

/**
 * Before this runs, a call to log or error reaches FileLogger's lateinit context through sendLogs
 * and throws.
 */
fun init(context: Context) {
    FileLogger.init(context)

    // SDK messages skip Logcat, and only onError records a throwable.
    Logger.setListener(object : Logger.Listener {
        override fun onError(msg: String, throwable: Throwable) {
            FirebaseCrashlytics.getInstance().log(msg)
            FirebaseCrashlytics.getInstance().recordException(throwable)
            FileLogger.logError(msg, throwable)
        }

        override fun onLog(msg: String) {
            FirebaseCrashlytics.getInstance().log(msg)
            FileLogger.write(msg)
        }

        override fun onWarning(msg: String) {
            FirebaseCrashlytics.getInstance().log(msg)
            FileLogger.write(msg)
        }
    })
}

/**
 * The method name is read at index 3, while getCallerTag reads index 4 because its own call adds
 * one frame. For example, the output is "debug [Foo.bar] > msg".
 */
fun debug(msg: String) {
    val stackTrace = Thread.currentThread().stackTrace
    val caller = stackTrace[3]
    val methodName = caller.methodName
    val callerClassName = getCallerTag()
    val record = "debug [${callerClassName}.${methodName}] > $msg"
    Log.d("CALBEVO_TAG", record)
}

fun log(msg: String) {
    val stackTrace = Thread.currentThread().stackTrace
    val caller = stackTrace[3]
    val methodName = caller.methodName
    val callerClassName = getCallerTag()
    val record = "log [${callerClassName}.${methodName}] > $msg"
    Log.d("CALBEVO_TAG", record)
    FirebaseCrashlytics.getInstance().log(record)
    FileLogger.write(record)
}

fun error(msg: String, exception: Throwable) {
    // The tag has only the class name and no method name, and logException also passes through
    // here.
    val record = "error [${getCallerTag()}] > $msg"
    Log.e("CALBEVO_TAG", record, exception)
    FirebaseCrashlytics.getInstance().log(record)
    FirebaseCrashlytics.getInstance().recordException(exception)
    FileLogger.logError(record, exception)
}

fun logException(exception: Throwable) {
    error("AppLogger received exception", exception)
}
}
