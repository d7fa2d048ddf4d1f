package com.calbevo.sdk.communication;

import java.util.List;

import kotlin.s.c.p;

/**
 * Maps any list, including an empty one, to true; the list contents are never inspected.
 */
final class ServiceListAcceptor<T, R> implements e.a.v.e_2 {
    public static final ServiceListAcceptor INSTANCE = new ServiceListAcceptor();

    ServiceListAcceptor() {
    }

    @Override
    public Object d(Object o) {
        p.e((List) o, "it");
        return Boolean.TRUE;
    }
}
