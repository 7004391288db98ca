package com.sylelix.uni.audio.utils;

/**
 * Codes of a failed result. A success result carries code 0.
 */
public enum ErrorEnum {
    /** A call refused with a reason: a LevenException. */
    FAILED(1),
    /** An unexpected failure: any other exception. */
    DEFAULT_ERROR(-1);

    private final int code;

    ErrorEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
