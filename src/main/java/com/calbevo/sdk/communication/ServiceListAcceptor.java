package com.calbevo.sdk.communication;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Maps any list, including an empty one, to true; the list contents are never inspected.
 */
final class ServiceListAcceptor<T, R> implements e.a.v.e_2 {
    public static final ServiceListAcceptor INSTANCE = new ServiceListAcceptor();

    ServiceListAcceptor() {
    }

    @Override
    public Object d(Object o) {
        Intrinsics.checkNotNullParameter((List) o, "it");
        return Boolean.TRUE;
    }
}
