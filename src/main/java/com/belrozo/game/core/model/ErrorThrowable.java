package com.belrozo.game.core.model;

/**
 * An error with a code, for Rx error paths.
 */
public class ErrorThrowable extends Throwable {
    public final int code;

    public ErrorThrowable(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
