/*
 * Closed set of update outcomes, because the private constructor lets only the nested classes
 * extend it. AppObsolete and NotAvailable are singletons reached through INSTANCE, while Available
 * carries the version string that can be updated to. Each class overrides toString to report its
 * own simple class name.
 */
package com.calbevo.sdk.communication;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

@Keep
public abstract class UpdateAvailability {

    @Keep
    public static final class AppObsolete extends UpdateAvailability {
        @NotNull
        public static final AppObsolete INSTANCE = new AppObsolete();

        /**
         * The constructor is private, so INSTANCE is the only AppObsolete and can be compared by
         * identity.
         */
        private AppObsolete() {
            super();
        }

        @NotNull
        @Override
        public String toString() {
            // toString returns just the simple class name, here AppObsolete.
            String simpleName = AppObsolete.class.getSimpleName();
            Intrinsics.checkNotNullExpressionValue(simpleName, "javaClass.simpleName");
            return simpleName;
        }
    }

    @Keep
    public static final class NotAvailable extends UpdateAvailability {
        @NotNull
        public static final NotAvailable INSTANCE = new NotAvailable();

        private NotAvailable() {
            super();
        }

        @NotNull
        @Override
        public String toString() {
            String simpleName = NotAvailable.class.getSimpleName();
            Intrinsics.checkNotNullExpressionValue(simpleName, "javaClass.simpleName");
            return simpleName;
        }
    }

    @Keep
    public static final class Available extends UpdateAvailability {
        @NotNull
        private final String updatableVersion;

        /**
         * A null version throws at construction, so getUpdatableVersion never returns null.
         */
        public Available(@NotNull String updatableVersion) {
            super();
            Intrinsics.checkNotNullParameter(updatableVersion, "updatableVersion");
            this.updatableVersion = updatableVersion;
        }

        @NotNull
        public final String getUpdatableVersion() {
            return this.updatableVersion;
        }

        @NotNull
        @Override
        public String toString() {
            // Produces "Available(updatableVersion: ", then the version, then a closing
            // parenthesis.
            return Available.class.getSimpleName() + "(updatableVersion: " + this.updatableVersion + ')';
        }
    }

    private UpdateAvailability() {
    }

}
