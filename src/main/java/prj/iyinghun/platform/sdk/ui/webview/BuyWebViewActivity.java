package prj.iyinghun.platform.sdk.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import prj.iyinghun.platform.sdk.buy.common.BuyCallback;

/**
 * Shows the pay page of PARAM_URL. A page that fails to load closes the screen; the result is then
 * taken from the order status.
 */
public class BuyWebViewActivity extends Activity implements BuyCallback {

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        SdkWebViewClient client = new SdkWebViewClient();
        client.setCallback(this);
        webView.setWebViewClient(client);
        webView.addJavascriptInterface(new BuyJSInterface(this), "BuyJSInterface");
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("PARAM_URL"));
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onResult(int code, String msg, String orderId) {
        finish();
    }

    @Override
    public void onClose() {
    }
}
