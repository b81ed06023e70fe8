package prj.iyinghun.platform.sdk.network;

/**
 * Options of one request: its time-out in seconds and how often it is tried again when no reply
 * comes.
 */
public class OkHttpInfo {
    int time = 10;
    int retryNum = 0;

    public OkHttpInfo setTime(int time) {
        this.time = time;
        return this;
    }

    public OkHttpInfo setRetryNum(int retryNum) {
        this.retryNum = retryNum;
        return this;
    }
}
