/*
 * Flattening function that returns each notification Observable unchanged, so a flatMap over an
 * Observable of Observables emits the notification byte arrays themselves.
 */
package com.calbevo.sdk.communication;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

final class IdentityMapper<T, R> implements Function<Observable<byte[]>, ObservableSource<byte[]>> {
    public static final IdentityMapper INSTANCE = new IdentityMapper();

    IdentityMapper() {
    }

    @Override
    public ObservableSource<byte[]> apply(Observable<byte[]> notificationObservable) {
        // A null argument throws here instead of passing through.
        Intrinsics.checkNotNullParameter(notificationObservable, "notificationObservable");
        return notificationObservable;
    }
}
