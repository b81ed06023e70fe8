// Stand-in for the maker's crash library (a game brings the real one): the fields of a report and
// the domain it goes to.
package com.ibingniao.nativecrashcatching.entity;

import java.util.HashMap;

public class CrashInitData {
    private static final CrashInitData instance = new CrashInitData();
    public final HashMap<String, Object> fields = new HashMap<>();
    public String doMain = "";

    public static CrashInitData getInstance() {
        return instance;
    }

    private CrashInitData set(String key, String value) {
        fields.put(key, value);
        return this;
    }

    public CrashInitData setAppId(String appId) {
        return set("app_id", appId);
    }

    public CrashInitData setBis(String bis) {
        return set("bis", bis);
    }

    public CrashInitData setCh(String ch) {
        return set("ch", ch);
    }

    public CrashInitData setSdkv(String sdkv) {
        return set("sdkv", sdkv);
    }

    public CrashInitData setEvent(String event) {
        return set("event", event);
    }

    public CrashInitData setMsg(String msg) {
        return set("msg", msg);
    }

    public CrashInitData setUid(String uid) {
        return set("uid", uid);
    }

    public CrashInitData setCls(String cls) {
        return set("cls", cls);
    }

    public CrashInitData setDoMain(String doMain) {
        this.doMain = doMain;
        return this;
    }
}
