/*
 * Process-wide payment entry point. startPay stores the callback, gives the order to JavaInterface
 * and opens BuyActivity or WebViewActivity, chosen by ChannelManager.isBuyActivity. Those screens
 * then call invokePay, which gets a handler from BuyProductFactory and keeps it for release.
 * getCallback lets the screens report final results.
 */
package prj.iyinghun.platform.sdk.buy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.buy.product.BaseBuyHandler;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.statistics.CrashReporter;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;
import prj.iyinghun.platform.sdk.ui.webview.WebViewActivity;

public final class BuyManager {

	/**
	 * Rewritten from the Base64 constant on each startPay. It stays empty before the first call.
	 */
	public static String payScheme = "";
	private static String encodedValue = "d2VpeGluOi8vd2FwL3BheT8=";
	private static BuyManager instance = new BuyManager();
	private BaseBuyHandler payProduct;
	/**
	 * Each startPay replaces it, and getCallback returns null before the first one.
	 */
	private ICallback callback;
	private boolean pending = false;
	private BuyManager() {
	}

	public static BuyManager getInstance() {
		return instance;
	}

	public final void startPay(Activity activity, HashMap<String, Object> params, ICallback callback){
		this.callback = callback;
		payScheme = new String(Base64.decode(encodedValue, Base64.DEFAULT));
		Log.i("buy params: " + params);
		JavaInterface.setPayParams(HttpParam.map2JsonString(params));
		// Values are appended with toString: amount 600 and product_name "Gems" give
		// BUY_URL?total_fee=600&product=Gems.
		String buyUrl = COMMON_URL.URL.BUY_URL+"?total_fee="+params.get("amount")+"&product="+params.get("product_name");
		// Chooses the native chooser in BuyActivity or the web page in WebViewActivity. invokePay
		// checks the same switch to decide where its params come from.
		if(ChannelManager.getInstance().isBuyActivity()){
			Intent intent = new Intent(activity, BuyActivity.class);
			intent.putExtra("order_info", HttpParam.map2JsonString(params));
			activity.startActivity(intent);
		}else{
			Intent intent = new Intent(activity, WebViewActivity.class);
			Log.i("buy url: " + buyUrl);
			Log.i("启动 WebViewActivity..................................................");
			intent.putExtra("PARAM_URL", buyUrl);
			intent.putExtra("BASIC_PARAMS", HttpParam.map2JsonString(params));
			activity.startActivity(intent);
		}
	}

	private static void setPayParams(HashMap<String, Object> params){
		Log.i("buy params: " + params);
		JavaInterface.setPayParams(HttpParam.map2JsonString(params));
	}
	
	
	public final ICallback getCallback(){
		return this.callback;
	}

	/**
	 * When isBuyActivity is false, activity must be a WebViewActivity; its own buy params are used
	 * and data is ignored.
	 */
	public final void invokePay(Activity activity, BuyProductFactory.BuyType buyType, JSONObject data, ICallback callback) {
		Log.i(this.getClass().getSimpleName() + ", invokePay(context, buyType, prams), buyType: " + buyType + ", params: " + data);
		BuyProductFactory.init();
		// Kept in a field so release can reach it when the payment screen resumes.
		payProduct = BuyProductFactory.create(buyType);
		if (payProduct != null) {
			if(ChannelManager.getInstance().isBuyActivity()){
				Log.d(data.toString());
				payProduct.pay(activity, HttpParam.jsonToMap(data), callback);
			}else{
				payProduct.pay(activity, ((WebViewActivity) activity).getBuyParams(), callback);
			}
		} else {
			// No handler means the passed callback is never called; only the toast and the error
			// report follow.
			Toast.makeText(activity, "不支持的支付类型", Toast.LENGTH_SHORT).show();
			Log.e("invalid buy type");
			CrashReporter.getInstance().sendErrorInfo("支付-不支持的支付类型", "不支持的支付类型", true);
		}
	}
	
	private void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Does nothing until invokePay has created a handler. The handler is kept, so repeated calls
	 * release the same one again.
	 */
	public final void release(Context context) {
		if (payProduct != null) {
			payProduct.release();
		}
	}
}
