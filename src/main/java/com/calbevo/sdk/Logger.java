/*
 * Static logging facade that prefixes each message with the calling class's simple name and
 * method, and writes it to Android Log under one fixed tag. log, warning and error also forward
 * the bare message, without the prefix, to an optional Listener, while debug goes only to Log. The
 * enabled flag is fixed to true, so every call writes to Log.
 */
package com.calbevo.sdk;

import android.util.Log;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Keep
public final class Logger {

    public static final String TAG = "CALBEVO_SDK_TAG";

    @Nullable
    private static Listener listener;
    @NotNull
    public static final Logger INSTANCE = new Logger();

    private static boolean getEnabled() {
        return true;
    }

    /**
     * Index 4 of the current stack is read as the caller. That only holds while this helper is
     * called directly from one of the public logging methods, and an extra call level in between
     * makes it report the wrong frame.
     */
    private static String getCallerMethodName() {
        StackTraceElement callingClass = Thread.currentThread().getStackTrace()[4];
        Intrinsics.checkNotNullExpressionValue(callingClass, "Thread.currentThread().stackTrace[4]");
        return callingClass.getMethodName();
    }

    private static String getCallerClassName() {
        StackTraceElement callingClass = Thread.currentThread().getStackTrace()[4];
        Intrinsics.checkNotNullExpressionValue(callingClass, "Thread.currentThread().stackTrace[4]");
        String className = callingClass.getClassName();
        Intrinsics.checkNotNullExpressionValue(className, "Thread.currentThread().stackTrace[4].className");
        // Keeps the text after the last dot, then drops that dot: com.calbevo.sdk.Foo becomes .Foo
        // and then Foo. A name without any dot is returned unchanged.
        return StringsKt.replace(StringsKt.replaceBeforeLast(className, ".", "", className), ".", "", false);
    }

    public static void debug(@NotNull String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        String log = "debug [" + getCallerClassName() + '.' + getCallerMethodName() + "] > " + msg;
        if (INSTANCE.getEnabled()) {
            Log.d(TAG, log);
        }
    }

    public static void log(@NotNull String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        String log = "log [" + getCallerClassName() + '.' + getCallerMethodName() + "] > " + msg;
        if (INSTANCE.getEnabled()) {
            Log.d(TAG, log);
        }
        // The field is read once into a local, so the null check and the call use the same
        // listener even if setListener runs in between.
        Listener currentListener = listener;
        if (currentListener != null) {
            currentListener.onLog(msg);
        }
    }

    public static void warning(@NotNull String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        String log = "warning [" + getCallerClassName() + '.' + getCallerMethodName() + "] > " + msg;
        if (INSTANCE.getEnabled()) {
            Log.w(TAG, log);
        }
        Listener currentListener = listener;
        if (currentListener != null) {
            currentListener.onWarning(msg);
        }
    }

    public static void error(@NotNull String msg, @NotNull Throwable throwable) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        Intrinsics.checkNotNullParameter(throwable, "throwable");
        String log = "error [" + getCallerClassName() + '.' + getCallerMethodName() + "] > " + msg;
        if (INSTANCE.getEnabled()) {
            Log.e(TAG, log, throwable);
        }
        Listener currentListener = listener;
        if (currentListener != null) {
            currentListener.onError(msg, throwable);
        }
    }

    @Nullable
    public static Listener getListener() {
        return listener;
    }

    public static void setListener(@Nullable Listener newListener) {
        listener = newListener;
    }

    private Logger() {
    }

    @Keep
    public interface Listener {
        void onError(@NotNull String msg, @NotNull Throwable throwable);

        void onLog(@NotNull String msg);

        void onWarning(@NotNull String msg);
    }
}
