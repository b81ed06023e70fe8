// Stand-in for the maker's crash library (a game brings the real one): the answer of a call, 1 on
// success.
package com.ibingniao.nativecrashcatching.capi;

public interface CCallback {
    void onFinished(int code, String msg);
}
