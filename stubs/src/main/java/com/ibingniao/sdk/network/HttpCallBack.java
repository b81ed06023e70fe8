// Stand-in for the maker's network library (a game brings the real one): the answer of a request.
package com.ibingniao.sdk.network;

public abstract class HttpCallBack<T> {

    /** A reply: its data, the server's code and message. */
    public abstract void onSuccess(T body, int code, String message);

    /** No usable reply: the HTTP code (or -1) and the error. */
    public void onError(T body, int code, String message) {
        System.out.println("[BnHttpHelper] error " + code + " : " + message);
    }
}
