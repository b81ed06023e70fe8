package prj.iyinghun.platform.sdk.buy.product;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * One way of paying: pay creates the order, and release, called whenever the cashier screen is
 * shown again, collects the result.
 */
public abstract class BaseBuyHandler {
    ICallback callback;

    public void pay(Activity activity, HashMap<String, Object> params, ICallback callback) {
        requestOrder(activity, params, callback);
    }

    public void requestOrder(Activity activity, HashMap<String, Object> params, ICallback callback) {
        this.callback = callback;
    }

    public void release() {
        checkBuyCallback();
    }

    public abstract void checkBuyCallback();

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
