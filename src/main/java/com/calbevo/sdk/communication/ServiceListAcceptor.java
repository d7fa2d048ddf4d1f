/*
 * Maps any list, whatever its size or contents, to Boolean.TRUE, turning gathered results into a
 * plain success signal; only a null list throws.
 */
package com.calbevo.sdk.communication;

import java.util.List;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

final class ServiceListAcceptor<T, R> implements Function<List<?>, Boolean> {
    public static final ServiceListAcceptor INSTANCE = new ServiceListAcceptor();

    ServiceListAcceptor() {
    }

    @Override
    public Boolean apply(List<?> results) {
        Intrinsics.checkNotNullParameter(results, "it");
        return Boolean.TRUE;
    }
}
