package app.di.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A builder of {@link java.util.Set Sets} from non-null contributions.
 */
public final class SetBuilder<T> {
    private final List<T> items;

    private SetBuilder(int size) {
        // expectedSize is only the initial capacity. More adds still fit, and a negative value
        // throws IllegalArgumentException.
        this.items = new ArrayList<>(size);
    }

    /** Creates a builder sized for the expected number of elements. */
    public static <T> SetBuilder<T> withExpectedSize(int expectedSize) {
        return new SetBuilder<>(expectedSize);
    }

    /** Adds a new element to the built {@link Set}. */
    public SetBuilder<T> add(T t) {
        Objects.requireNonNull(t, "Set contributions cannot be null");
        items.add(t);
        return this;
    }

    /** Returns an unmodifiable {@link Set} containing the added elements. */
    public Set<T> build() {
        // Duplicates collapse, so adding one element twice builds a one-element set. The builder
        // stays usable after build.
        switch (items.size()) {
            case 0:
                return Collections.emptySet();
            case 1:
                return Collections.singleton(items.get(0));
            default:
                // For two or more elements, iteration follows HashSet order, not insertion order.
                return Collections.unmodifiableSet(new HashSet<>(items));
        }
    }
}
