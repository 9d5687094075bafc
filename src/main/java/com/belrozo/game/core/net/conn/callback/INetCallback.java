/*
 * Result listener for HttpHelper; exactly one of the two methods is called per request, on the
 * main thread.
 */
package com.belrozo.game.core.net.conn.callback;

/**
 * The answer to an HttpHelper request, on the main thread.
 */
public interface INetCallback<T> {

    void onSuccess(T response);

    /** code is the HTTP status, or -1 when no reply came; msg is never null. */
    void onFailure(int code, String msg);
}
