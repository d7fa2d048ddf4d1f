package app.di.internal;

import app.inject.Provider;

/**
 * A {@link Factory} that forwards {@link #get()} to a delegate which is set once after
 * construction.
 */
public final class DelegateFactory<T> implements Factory<T> {

    /**
     * Null until setDelegate, so this factory can be handed out before the provider it forwards to
     * exists.
     */
    private Provider<T> delegate;

    /** Sets {@code this}'s delegate to {@code delegate}; may only be called once. */
    public void setDelegate(Provider<T> delegate) {
        // Passing null leaves it unset, so a later call still succeeds.
        if (this.delegate != null) {
            throw new IllegalStateException();
        }
        this.delegate = delegate;
    }

    @Override
    public T get() {
        if (delegate == null) {
            throw new IllegalStateException();
        }
        return delegate.get();
    }
}
