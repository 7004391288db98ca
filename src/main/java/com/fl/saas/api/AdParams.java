/*
 * Immutable ad request parameters, built only through Builder. The key is fixed in the Builder's
 * constructor, the sizes default to 0 and both flags default to false. build copies the builder's
 * current values, so changing the builder afterwards does not alter an AdParams that was already
 * built.
 */
package com.fl.saas.api;

/**
 * The request parameters of one ad: the placement key and the express view's size.
 */
public class AdParams {
    public final String key;
    public final int expressWidth;
    public final int expressHeight;
    public final boolean expressFullWidth;
    public final boolean expressAutoHeight;

    private AdParams(Builder builder) {
        key = builder.key;
        expressWidth = builder.expressWidth;
        expressHeight = builder.expressHeight;
        expressFullWidth = builder.expressFullWidth;
        expressAutoHeight = builder.expressAutoHeight;
    }

    public static class Builder {
        private final String key;
        private int expressWidth;
        private int expressHeight;
        private boolean expressFullWidth;
        private boolean expressAutoHeight;

        public Builder(String key) {
            this.key = key;
        }

        public Builder setExpressWidth(int expressWidth) {
            this.expressWidth = expressWidth;
            return this;
        }

        public Builder setExpressHeight(int expressHeight) {
            this.expressHeight = expressHeight;
            return this;
        }

        /**
         * Takes no argument: the flag can be turned on but never back off.
         */
        public Builder setExpressFullWidth() {
            expressFullWidth = true;
            return this;
        }

        /**
         * Like setExpressFullWidth, this can only turn the flag on.
         */
        public Builder setExpressAutoHeight() {
            expressAutoHeight = true;
            return this;
        }

        /**
         * Each call returns a new instance holding the values the builder has at that moment.
         */
        public AdParams build() {
            return new AdParams(this);
        }
    }
}
