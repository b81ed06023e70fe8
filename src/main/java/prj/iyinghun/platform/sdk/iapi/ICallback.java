package prj.iyinghun.platform.sdk.iapi;

import org.json.JSONObject;

/**
 * A result: a code and its data.
 */
public interface ICallback {
    void onFinished(int code, JSONObject data);
}
