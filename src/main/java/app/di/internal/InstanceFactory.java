package app.di.internal;

import app.di.Lazy;

import java.util.Objects;

/** A {@link Factory} implementation that returns instances. */
public final class InstanceFactory<T> implements Factory<T>, Lazy<T> {
    /**
     * The same object is returned from every get, so as a Lazy it is already resolved.
     */
    private final T instance;

    private InstanceFactory(T instance) {
        this.instance = instance;
    }

    /**
     * Creates a new factory for the given {@code instance}.
     *
     * @param instance non-null instance that is returned by the factory on every invocation of {@link
     *     #get()}
     */
    public static <T> Factory<T> of(T instance) {
        // Null is rejected here, so get never returns null.
        Objects.requireNonNull(instance, "instance cannot be null");
        return new InstanceFactory<>(instance);
    }

    @Override
    public T get() {
        return instance;
    }
}
