package com.calbevo.sdk.communication;

import kotlin.jvm.internal.Intrinsics;

/**
 * Returns the notification observable unchanged, so the stream can be flattened.
 */
final class IdentityMapper<T, R> implements e.a.v.e_2 {
    public static final IdentityMapper INSTANCE = new IdentityMapper();

    IdentityMapper() {
    }

    @Override
    public Object d(Object o) {
        e.a.i_2 notificationObservable = (e.a.i_2) o;
        Intrinsics.checkNotNullParameter(notificationObservable, "notificationObservable");
        return notificationObservable;
    }
}
