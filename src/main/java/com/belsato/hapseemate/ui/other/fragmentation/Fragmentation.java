/*
 * Builder collects the options, and install() builds the instance and stores it in the static
 * field, replacing any earlier one; the debug flag is only stored.
 */
package com.belsato.hapseemate.ui.other.fragmentation;

/**
 * Set-up of the fragment stack (BaseAC/BaseFM), installed once by the Application.
 */
public class Fragmentation {
    private static volatile Fragmentation INSTANCE;
    private final boolean debug;

    private Fragmentation(Builder builder) {
        debug = builder.debug;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean debug;

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Synchronized on the class, so concurrent installs write INSTANCE one at a time.
         */
        public Fragmentation install() {
            synchronized (Fragmentation.class) {
                INSTANCE = new Fragmentation(this);
                return INSTANCE;
            }
        }
    }
}
