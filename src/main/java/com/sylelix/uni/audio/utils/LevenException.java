package com.sylelix.uni.audio.utils;

/**
 * A call refused with a reason. The message is sent to JS in the failed result.
 */
public class LevenException extends Exception {

    public LevenException(String message) {
        super(message);
    }

    public ErrorEnum getCode() {
        return ErrorEnum.FAILED;
    }
}
