package prj.iyinghun.platform.sdk.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.buy.BuyActivity;
import prj.iyinghun.platform.sdk.buy.BuyManager;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * A page of the platform (the web cashier, the game spirit, the SVIP page) at PARAM_URL. The
 * cashier's order comes in BASIC_PARAMS, and its pay results are answered as BuyActivity answers
 * them.
 */
public class WebViewActivity extends Activity implements ICallback {

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JavaInterface(this), "JavaInterface");
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("PARAM_URL"));
    }

    public HashMap<String, Object> getBuyParams() {
        try {
            return HttpParam.jsonToMap(new JSONObject(getIntent().getStringExtra("BASIC_PARAMS")));
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * A network failure (36) leaves the page open to try again; every other result closes it.
     */
    @Override
    public void onFinished(int code, JSONObject data) {
        boolean known = code == 32 || code == 33 || code == 34 || code == 37;
        BuyManager.getInstance().getCallback().onFinished(known ? code : 33, data);
        if (code != 36) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BuyManager.getInstance().release(this);
    }

    /**
     * Leaving the cashier cancels the payment (34).
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (getIntent().hasExtra("BASIC_PARAMS")) {
            BuyManager.getInstance().getCallback().onFinished(34, BuyActivity.buildMsgJson("支付取消"));
        }
    }
}
