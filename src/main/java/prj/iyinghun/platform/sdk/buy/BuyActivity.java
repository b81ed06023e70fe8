/*
 * Native payment screen that shows one order, lets the user pick one of two payment options and
 * starts payment through BuyManager. onCreate binds the views, then loadOrder parses the
 * "order_info" extra that BuyManager.startPay puts in the intent; any failure there closes the
 * screen and reports code 33. Clicks record payType, and the confirm button passes the order JSON
 * to invokePay. invokePay shows a blocking progress dialog and maps the handler's result codes
 * onto the callback stored in BuyManager. The static paying flag and progressDialog are shared by
 * all instances and are reset together in dismissProgress.
 */
package prj.iyinghun.platform.sdk.buy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.statistics.CrashReporter;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;

@SuppressLint("NewApi")
public class BuyActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Static so the static dismissProgress can close it. It holds the dialog of the latest
	 * invokePay.
	 */
	static ProgressDialog progressDialog;
	private static String orderInfoKey = "order_info";
	private Button okButton, closeButton;
	private TextView headTitleView, aliText, wxText, productNameView, productAmountView;
	private ImageView aliIcon, wxIcon, aliSelectIcon, wxSelectIcon;
	private RelativeLayout aliLayout, wxLayout;

	/**
	 * Starts at the aliType value, matching the option marked in loadOrder. Clicks overwrite it.
	 */
	private int payType = 1 ;
	/**
	 * Holds the order amount, displayed divided by 100. It stays -1 if parsing fails.
	 */
	private int amount = -1 ;
	private String simpleName = getClass().getSimpleName();
	
	private HashMap<String, Object> orderParams;
	/**
	 * Blocks repeated confirm taps. invokePay sets it, and only dismissProgress clears it.
	 */
	private static boolean paying = false;
	Activity activity;
	
	final class PayTypeConstants{
		private static final int aliType = 1;
		private static final int wxType = 20;

		private PayTypeConstants() {
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		setContentView(UIManager.getLayout(activity,"iyh_activity_buy"));

		// Must run first, because loadOrder writes text and images into the views bound here.
		initViews();
		loadOrder();
	}

	private void initViews() {
		headTitleView = findViewById(UIManager.getID(activity, "iyh_tv_buy_head_title"));
		aliText = findViewById(UIManager.getID(activity,"iyh_tv_ali_text"));
		wxText = findViewById(UIManager.getID(activity,"iyh_tv_wx_text"));
		productNameView = findViewById(UIManager.getID(activity,"iyh_tv_product_name"));
		productAmountView = findViewById(UIManager.getID(activity,"iyh_tv_product_amount"));
		aliIcon = findViewById(UIManager.getID(activity,"iyh_iv_ali_icon"));
		wxIcon = findViewById(UIManager.getID(activity,"iyh_iv_wx_icon"));
		aliSelectIcon = findViewById(UIManager.getID(activity,"iyh_iv_ali_buyment_select"));
		wxSelectIcon = findViewById(UIManager.getID(activity,"iyh_iv_wx_buyment_select"));
		aliLayout = findViewById(UIManager.getID(activity,"iyh_ali_view"));
		wxLayout = findViewById(UIManager.getID(activity,"iyh_wx_view"));
		okButton = findViewById(UIManager.getID(activity,"iyh_btn_ok"));
		closeButton = findViewById(UIManager.getID(activity,"iyh_btn_close"));
		
		aliLayout.setOnClickListener(this);
		wxLayout.setOnClickListener(this);
		okButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	private void loadOrder() {
		// A missing bundle or order_info string makes this block throw. The catch below then
		// closes the screen and reports code 33.
		Bundle bundle = getIntent().getExtras();
		String orderInfo;
		
		try {
			orderInfo = bundle.getString(orderInfoKey);
			orderParams = HttpParam.jsonToMap(new JSONObject(orderInfo));

			if (orderParams == null) {
				// finish only schedules closing, so the toast and the callback below still run
				// with this activity as context.
				this.finish();
				
				MyCommon.showText(activity, "订单数据为空");
				
				JSONObject param = MyCommon.jsonData("创建订单失败,订单数据为空",  "" ,
						33, simpleName + ",onBackPressed()");

				BuyManager.getInstance().getCallback()
						.onFinished(33, param);
				
				CrashReporter.getInstance().sendErrorInfo("原生支付-订单数据为空", "获取订单数据为空", true);
				return;
			}
			// A missing product_name or amount, or a non-integer amount such as "6.00", throws.
			// The catch handles it like a parse failure.
			String productName = orderParams.get("product_name").toString();
			amount = Integer.parseInt(orderParams.get("amount").toString());
			
			productNameView.setText(productName);
			// The amount is treated as hundredths: 600 shows as "6.0" and 1999 as "19.99".
			productAmountView.setText(String.valueOf((double)amount/100));
			headTitleView.setText(URLDecoder.decode("%E5%85%85%E5%80%BC%E4%B8%AD%E5%BF%83","UTF-8"));
			aliText.setText(URLDecoder.decode("%E6%94%AF%E4%BB%98%E5%AE%9D","UTF-8"));
			wxText.setText(URLDecoder.decode("%E5%BE%AE%E4%BF%A1%E6%94%AF%E4%BB%98","UTF-8"));
			okButton.setText(URLDecoder.decode("%E7%A1%AE%E5%AE%9A%E5%85%85%E5%80%BC","UTF-8"));
			
			aliIcon.setImageDrawable(UIManager.getDrawableImg(activity,"iyh_buy_type_icon_01.png"));
			wxIcon.setImageDrawable(UIManager.getDrawableImg(activity,"iyh_buy_type_icon_02.png"));
			closeButton.setBackgroundDrawable(UIManager.getDrawableImg(activity,"iyh_btn_close.png"));
			
			// Marks the first option so the screen matches the initial payType.
			selectPayType(PayTypeConstants.aliType);
			
		} catch (Throwable e) {
			e.printStackTrace();
			this.finish();

			MyCommon.showText(activity, "订单数据异常");
			JSONObject param = MyCommon.jsonData("创建订单失败,订单数据异常", "",
					33, simpleName + ",onBackPressed()");

			BuyManager.getInstance().getCallback()
					.onFinished(33, param);
			
			CrashReporter.getInstance().reportExceptionTyped("原生支付-订单数据异常", e, true);
		}
	}

	@Override
	public void onClick(View view) {
		// Picking an option only records payType and moves the marker. Confirm pays with whichever
		// option was picked last, using orderParams serialized again as JSON.
		int id = view.getId();
		if (id == aliLayout.getId()) {
			payType = PayTypeConstants.aliType;
			selectPayType(payType);
		}

		if (id == wxLayout.getId()) {
			payType = PayTypeConstants.wxType;
			selectPayType(payType);
		}
		
		if (id == okButton.getId()) {
			invokePay(payType, HttpParam.map2JsonString(orderParams));
		}

		if (id == closeButton.getId()) {
			// Closing reports code 34 with a msg JSON through the stored callback.
			finish();

			BuyManager.getInstance().getCallback()
					.onFinished(34, buildMsgJson("支付取消"));
		}
	}
	
	private void selectPayType(int payType) {
		// Both markers are reset first, so a value other than the two constants leaves neither
		// option marked.
		aliSelectIcon.setBackgroundDrawable(UIManager.getDrawableImg(activity,"iyh_buyment_unselect.png"));
		wxSelectIcon.setBackgroundDrawable(UIManager.getDrawableImg(activity,"iyh_buyment_unselect.png"));

		if(payType == PayTypeConstants.aliType){
			aliSelectIcon.setBackgroundDrawable(UIManager.getDrawableImg(activity,"iyh_buyment_select.png"));
		}else if(payType == PayTypeConstants.wxType){
			wxSelectIcon.setBackgroundDrawable(UIManager.getDrawableImg(activity,"iyh_buyment_select.png"));
		}
	}

	private void invokePay(final int payWay, final String paramMap) {
		// Further taps are ignored until dismissProgress clears the flag.
		if (paying) {
			return;
		}
		paying = true;

		runOnUiThread(new Runnable() {
			public void run() {
				Log.d("BuyActivity, invokePay");
				try {
					// The dialog is indeterminate and not cancellable, so only dismissProgress
					// closes it.
					progressDialog = ProgressDialog.show(activity, null,
							"努力加载中，请稍候……", true, false);
					// Sets JavaInterface's type for the chosen option as a side effect.
					BuyProductFactory.BuyType buyType = resolveBuyType(payWay);

					JSONObject params = new JSONObject(paramMap);
					BuyManager.getInstance().invokePay(activity, buyType,
							params, new ICallback() {

								@Override
								public void onFinished(int stateCode,
										JSONObject data) {
									Log.i("BuyActivity, buy finished. retCode: "
											+ stateCode + ", data: " + data);
									// Codes 32, 34 and 37 are forwarded unchanged and close the
									// screen. 33 is forwarded with the handler's msg shown if it
									// is non-empty. 36 and unknown codes are forwarded as 33, and
									// only 36 keeps the screen open.
									switch (stateCode) {
									case 32:
										MyCommon.showText(activity, "支付成功");
										BuyManager
												.getInstance()
												.getCallback()
												.onFinished(
														32,
														buildMsgJson("支付成功"));

										activity.finish();
										break;
									case 33:
										if (data.has("msg")
												&& !TextUtils.isEmpty(data
														.optString("msg"))) {
											MyCommon.showText(activity, data
													.optString("msg"));
										} else {
											MyCommon.showText(activity, "支付失败");
										}
										BuyManager.getInstance().getCallback()
												.onFinished(33, data);

										activity.finish();
										break;
									case 34:
										MyCommon.showText(activity, "支付取消");
										BuyManager
												.getInstance()
												.getCallback()
												.onFinished(34,
														data);

										activity.finish();
										break;
									case 36:
										MyCommon.showText(activity, "网络异常~");
										BuyManager.getInstance().getCallback()
												.onFinished(33, data);
										// The screen stays open after a network error, and
										// dismissProgress below clears paying, so the user can
										// confirm again.
										break;



									case 37:
										MyCommon.showText(activity,
												"支付关闭,结果请以游戏币到账为准");
										BuyManager
												.getInstance()
												.getCallback()
												.onFinished(37,
														data);

										activity.finish();
										break;

									default:

										BuyManager.getInstance().getCallback()
												.onFinished(33, data);

										activity.finish();
										break;
									}
									// Runs after every result code.
									dismissProgress();
								}
							});

				} catch (Throwable e) {
					// Reached when the order JSON can't be parsed or the dialog or handler call
					// throws. No result is sent to the stored callback on this path.
					MyCommon.showText(activity, "获取订单参数出错");
					e.printStackTrace();
					Log.e("WebViewActivity, invokePay error: " + e.getMessage());
					dismissProgress();
					
					CrashReporter.getInstance().reportExceptionTyped("原生支付-获取订单参数出错", e, true);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, including the first one before any payment, when
		// BuyManager.release does nothing.
		BuyManager.getInstance().release(activity);
	}

	/** 设置网页支付类型，返回的类型总是 UNKNOWN */
	private static BuyProductFactory.BuyType resolveBuyType(int payType) {
		if (PayTypeConstants.aliType  == payType ) {
			JavaInterface.setType(1000);
		} else if (payType == PayTypeConstants.wxType) {
			JavaInterface.setType(2000);
		} 

		return BuyProductFactory.BuyType.UNKNOWN;
	}

	public static void dismissProgress() {
		try {
			// The flag and the dialog are reset only while a dialog is showing; with no dialog
			// this call changes nothing.
			if (progressDialog != null && progressDialog.isShowing()) {
				paying = false;
				progressDialog.dismiss();
			}

		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// super finishes the activity, then cancel code 34 goes to the stored callback.
		super.onBackPressed();

		JSONObject param = MyCommon.jsonData("支付取消","", 34, simpleName + ",onBackPressed()");

		BuyManager.getInstance().getCallback()
				.onFinished(34, param);
	}

	/** 根据message构建返回的jsonObject对象 */
	public static JSONObject buildMsgJson(String message) {
		// The msg key is always present and holds "" when message is null or empty, so receivers
		// can read it without checking.
		JSONObject retJson = new JSONObject();
		try {
			retJson.put("msg", "");
			if (!TextUtils.isEmpty(message)) {
				retJson.put("msg", message);
			}
		} catch (Exception e) {
		}
		return retJson;
	}

}
