package com.fl.saas.common.saas.bean;

/**
 * A placement's config from the server.
 */
public class AdPlace {
    public boolean is_bidding;
    /** How long, in milliseconds, the SDK bid may take. */
    public int api_timeout;

    public boolean isBidding() {
        return is_bidding;
    }
}
