/*
 * Adapts the game-facing ChannelAPI calls onto YSDKApi. init registers the YSDK listeners and
 * reads the split-mark and auto-login settings. login either reuses a token cached by a silent
 * login or shows a QQ/WX chooser, and YSDK's later login notify builds a session ID and answers
 * the stored login callback. Login tokens, openID, pf and pf_key are kept in static fields so
 * onLoginRsp, buy and YSDK_Request calls can reuse them after login. Lifecycle methods forward to
 * the matching YSDKApi method, and anti-addiction notices become a dialog or web popup that can
 * force a logout.
 */
package prj.iyinghun.platform.sdk.ysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelAPI;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;

public class YSDK_YingHunSDK extends ChannelAPI{
	private Activity initActivity;
	private Activity loginActivity;
	private Activity payActivity;
	/**
	 * Set true when a login succeeds while no click is pending: the silent login in onCreate, or a
	 * notify while isClickLogin is false. login() then skips the chooser and reuses the cached
	 * tokens, and clears this flag.
	 */
	public static boolean isLogin;
	/**
	 * True only between a login() call and the next login notify or cancel; onLoginResult uses it
	 * to choose between answering loginCallback and only caching the login.
	 */
	private boolean isClickLogin = false;
	private static int orientation;
	/**
	 * Raised when recharge starts and lowered after its pay notify, readable through
	 * isPlatformBuy().
	 */
	private static boolean isPlatformBuy;
	public static String openID;
	public static String loginPlatForm;
	public static String openKey_Access;
	/**
	 * Pay token passed to YSDK_Request; for WX logins it holds the access token, since only the QQ
	 * branch reads a separate pay token.
	 */
	public static String openKey_Pay;
	public static String orderID;
	public static String notify_url;
	public static String pf;
	public static String pf_key;
	/**
	 * Set through setWxIntent and replayed by onNewIntent(Activity).
	 */
	public static Intent intent;
	private ICallback loginCallback;
	private ICallback payCallback;
	private ICallback initCallback;
	private ICallback logoutCallback;
	private ICallback exitCallback;
	private YSDK_LoginDialog loginDialog;
	private String className = getClass().getSimpleName();
	/**
	 * Separator between the four session-ID fields; init replaces it from channel config and falls
	 * back to a comma when that value is empty.
	 */
	private String splitMark = ",";
	/**
	 * Raw IS_AUTO_LOGIN config value; empty or "false" makes a cached login finish at once instead
	 * of going through the switch-account countdown dialog.
	 */
	private String isAutoLogin = "";
	public static boolean isPlatformBuy() {
		return isPlatformBuy;
	}
	public static void setPlatformBuy(boolean isPlatformBuy) {
		YSDK_YingHunSDK.isPlatformBuy = isPlatformBuy;
	}
	@Override
	public void init(final Activity initActivity,int orientation,boolean isCPDebug,String extra, final ICallback callback) {
		super.init(initActivity,orientation,isCPDebug,extra, callback);
		this.initActivity = initActivity;
		this.initCallback = callback;
		ChannelManager.getInstance().setPlatform("ysdk");
		YSDK_YingHunSDK.orientation = orientation;
		// splitMark may come back empty here and is only usable after the check below.
		splitMark = ChannelManager.getInstance().getChannelXml(initActivity,"YH_SPLIT_MARK");
		isAutoLogin = ChannelManager.getInstance().getChannelXml(initActivity,"IS_AUTO_LOGIN");
		if(TextUtils.isEmpty((splitMark))){
			splitMark = ",";
		}
		
		// From here login notifies reach onLoginResult through userCallBack.
		YSDKApi.setUserListener(userCallBack);
		YSDKApi.setBuglyListener(buglyCallBack);

		// Init is reported as successful at once with code 64, before YSDK_Request is set up and
		// before the anti-addiction listener is registered; nothing here waits on YSDK.
		YH_Common.getInstance().setInitStatus(true);
		callback.onFinished(64,jsonMsg("初始化成功"));
		YSDK_Request.getInstance().init(initActivity);
		YSDKApi.setAntiAddictLogEnable(false);
		// Both limit notices go through showRealNameDialog, which picks an alert or a web popup by
		// the notice type.
		YSDKApi.setAntiAddictListener(new AntiAddictListener() {
			@Override
			public void onLoginLimitNotify(AntiAddictRet antiAddictRet) {
				Log.d("YSDK onLoginLimitNotify start");
				showRealNameDialog(antiAddictRet);
			}

			@Override
			public void onTimeLimitNotify(AntiAddictRet antiAddictRet) {
				Log.d("YSDK onTimeLimitNotify start");
				showRealNameDialog(antiAddictRet);
			}
		});
	}
	public static int getOrientation(){
		return orientation;
	}

	@Override
	public void login(final Activity activity, ICallback callback) {
		super.login(activity, callback);
		loginActivity = activity;
		loginCallback = callback;
		isClickLogin = true;
		// The app key stays empty from here until onLoginRsp restores it after the game server
		// answers.
		ChannelManager.getInstance().setToBnAppKey("");
		Log.d("是否有自动登录 : " + isLogin);
		if(isLogin){
			Log.d("当前为自动登录 不显示登录界面");
			try {
				// Example: with IS_AUTO_LOGIN absent, a silent login cached by onCreate ends here
				// at once, with sid built from the cached access token. isLogin is cleared first,
				// so the next login() shows the chooser.
				if(TextUtils.isEmpty(isAutoLogin) || isAutoLogin.equals("false")){
					isLogin = false;
					isClickLogin =  false;
					int sandBox = MyCommon.getYsdkSandBox(activity);
					String sid = openKey_Access + splitMark + loginPlatForm +splitMark + sandBox+ splitMark + getYSDKIMEI(initActivity);
					onLoginSuccess(sid,openID);
				}else {
					// Countdown dialog: code 1 means it timed out and the cached login is used.
					// Any other code means the player logged out through the switch button, and
					// login() runs again, now with isLogin false, so the chooser appears.
					showDialog(activity, new ICallback() {
						@Override
						public void onFinished(int code, JSONObject msg) {
							if(code == 1){
								Log.d("未点击切换账号 , 开始进入游戏");
								isLogin = false;
								isClickLogin =  false;
								int sandBox = MyCommon.getYsdkSandBox(activity);
								String sid = openKey_Access + splitMark + loginPlatForm + splitMark + sandBox+ splitMark + getYSDKIMEI(initActivity);
								onLoginSuccess(sid,openID);
							}else {
								Log.d("点击了切换账号");
								if(loginCallback != null){
									login(activity,loginCallback);
								}
							}
						}
					});
				}


			} catch (Exception e) {
				e.printStackTrace();
			}


		}else {
			// No cached login: the chooser starts a QQ or WX login through YSDKApi, whose result
			// arrives later in onLoginResult; cancelling reports code 2.
			loginDialog = new YSDK_LoginDialog.Builder(activity)
					.setQqLoginListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The isShowing check keeps a second tap from starting a second login.
							if (loginDialog != null && loginDialog.isShowing()) {
								loginDialog.dismiss();
								onQQLogin();
							}
						}
					})
					.setWxLoginListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (loginDialog != null && loginDialog.isShowing()) {
								loginDialog.dismiss();
								onWXLogin();
							}
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							if (loginDialog != null && loginDialog.isShowing()) {
								loginDialog.dismiss();
							}
							show("登录取消");
							isClickLogin = false;
							loginCallback.onFinished(2,jsonMsg("登录取消"));
						}
					})
					.setCancelable(true)
					.create();
			loginDialog.show();
		}
	}


	public void onQQLogin() {
		YSDKApi.login(ePlatform.QQ);
	}

	public void onWXLogin() {
		YSDKApi.login(ePlatform.WX);

	}
	/**
	 * Installed by init; every login notify goes through onLoginResult, and relation data is only
	 * logged.
	 */
	public UserListener userCallBack=new UserListener()
	{
		@Override
		public void OnWakeupNotify(WakeupRet ret) {
		}

		public void OnRelationNotify(UserRelationRet relationRet) {
			String sRet = "flag:" + relationRet.flag + "\n";
			sRet += "msg:" + relationRet.msg + "\n";
			sRet += "platform:" + relationRet.platform + "\n";

			if (relationRet.persons != null && relationRet.persons.size() > 0) {
				PersonInfo person = relationRet.persons.firstElement();

				String sNickName = "nick_name: " + person.nickName +"\n";
				String sOpenId = "open_id: " + person.openId +"\n";
				String sUserId = "userId: " + person.userId +"\n";
				String sGender = "gender: " + person.gender +"\n";
				String sPictureSmall = "picture_small: " + person.pictureSmall +"\n";
				String sPictureMiddle = "picture_middle: " + person.pictureMiddle +"\n";
				String sPictureLarge = "picture_large: " + person.pictureLarge +"\n";
				String sProvince = "provice: " + person.province +"\n";
				String sCity = "city: " + person.city +"\n";
				String sCountry = "country: " + person.country + "\n";
				
				String sPerson = "UserInfoResponse json: " + "\n"
						+ sNickName
						+ sOpenId
						+ sUserId
						+ sGender
						+ sPictureSmall
						+ sPictureMiddle
						+ sPictureLarge
						+ sProvince
						+ sCity
						+ sCountry
						;
				sRet += sPerson;
			} else {
				sRet += "relationRet.persons is bad";
			}
			Log.d("YSDK OnRelationNotify" + sRet);
		}

		@Override
		public void OnLoginNotify(UserLoginRet ret) {
			// Any exception from onLoginResult is printed and swallowed here, so it does not
			// propagate out of the listener.
			try {
				onLoginResult(ret);
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	};
	public BuglyListener buglyCallBack = new BuglyListener() {
		@Override
		public byte[] OnCrashExtDataNotify() {
			return null;
		}

		@Override
		public String OnCrashExtMessageNotify() {
			return null;
		}
	};
	/**
	 * Keeps showRealNameDialog from opening a second notice while one is open; set inside the
	 * posted UI task and cleared when the notice is closed.
	 */
	private boolean isShowDialog = false;
	private void onLoginResult(UserLoginRet ret){
		// ret.flag drives the switch; codes not listed get no callback, and only isClickLogin is
		// reset.
		int code = ret.flag;
		int platformType = YSDKApi.getLoginRecord(ret); // platformToken里对应平台信息
		Log.d("进入登录回调  , code : " + code);
		// Cancels answer loginCallback with code 2 and other failures with code 1, each with a
		// toast of the same text.
		switch (code)
		{
			case 1001: // QQ拉起后用户取消登录
				show("QQ 登录取消");
				loginCallback.onFinished(2,jsonMsg("QQ 登录取消"));
				break;
			case 1002: // QQ登录失败
				show("QQ 登录失败");
				loginCallback.onFinished(1,jsonMsg("QQ 登录失败"));
				break;
			case 1004: // QQ登录失败，手机未安装QQ
				show("手机未安装QQ");
				loginCallback.onFinished(1,jsonMsg("手机未安装QQ"));
				break;
			case 1003: // 网络异常
				show("网络异常");
				loginCallback.onFinished(1,jsonMsg("网络异常"));
				break;
			case  1005://手机QQ 版本过低 请先更新
				show("手机QQ 版本过低 请先更新 手机QQ");
				loginCallback.onFinished(1,jsonMsg("手机QQ 版本过低 请先更新 手机QQ"));
				break;

			case 2002: // 微信登录取消
				show("微信 登录取消");
				loginCallback.onFinished(2,jsonMsg("微信 登录取消"));
				break;
			case 2004: //微信 登录失败
				show("微信 登录失败");
				loginCallback.onFinished(1,jsonMsg("微信 登录失败"));
				break;
			case 2000: //微信 手机未安装微信
				show("手机未安装微信");
				loginCallback.onFinished(1,jsonMsg("手机未安装微信"));
				break;
			case 2001:
				show("微信版本过低 请先更新 微信");
				loginCallback.onFinished(1,jsonMsg("微信版本过低 请先更新 微信"));
				break;
			case 2003:
				show("微信 拒绝授权");
				loginCallback.onFinished(1,jsonMsg("微信 拒绝授权"));
				break;
			// Code 3103 answers nothing at once; loginCallback gets code 1 only when the player
			// closes YSDK's real-name window.
			case 3103:
				show("需要实名认证成功后才能进行游戏");
				YSDKApi.setAntiRegisterWindowCloseListener(new AntiRegisterWindowCloseListener() {
					@Override
					public void onWindowClose() {
						// 用户关闭实名制认证窗口的回调
						if(loginCallback != null){
							loginCallback.onFinished(1,jsonMsg("登录失败, 需要实名认证成功后才能进行游戏"));
						}
					}
				});
				break;
			case 0://登录成功
				Log.i(ret.toString());
				// getLoginRecord gives the platform as an int that is compared with ePlatform
				// ordinals; any non-QQ value is treated as WX.
				if (platformType == ePlatform.QQ.ordinal()) {
					loginPlatForm = "qq";
					openKey_Access = ret.getAccessToken();
					openKey_Pay = ret.getPayToken();
				} else {
					loginPlatForm = "wx";
					openKey_Access = ret.getAccessToken();
					openKey_Pay = ret.getAccessToken();
				}
				Log.d("当前登录渠道 : " + platformType +"\nQQ : " + ePlatform.QQ.ordinal() + "\nWX : " + ePlatform.WX.ordinal());

				openID = ret.open_id;
				pf = ret.pf;
				pf_key = ret.pf_key;
				int sandBox = MyCommon.getYsdkSandBox(initActivity);
				// Example: QQ access token "abc", the default comma, sandbox 0 and no device ID
				// give sid "abc,qq,0,".
				final String sid = openKey_Access + splitMark+ loginPlatForm + splitMark + sandBox + splitMark + getYSDKIMEI(initActivity);
				// A clicked login answers loginCallback now; otherwise the login is only cached,
				// and isLogin lets the next login() reuse it.
				if (isClickLogin){
					onLoginSuccess(sid,openID);
				}else {
					isLogin = true;

				}

				// Uploads tokens here only when a uid already exists, with an empty first
				// argument; after a fresh login the upload happens in onLoginRsp with the server's
				// openid.
				if (!TextUtils.isEmpty(UserInfo.getInstance().getUid())){
					YSDK_Request.getInstance().onUpToken("",openID,openKey_Pay,pf,pf_key,loginPlatForm);
				}

				break;
		}

		// Runs after every flag, so any notify ends the pending click.
		isClickLogin = false;
	}
	/**
	 * Stores the session ID in UserInfo before answering code 0 with sid, uid and a success
	 * message; loginCallback is called without a null check, so login() must have run.
	 */
	public void onLoginSuccess(String sessionID,String openID){
		JSONObject js = new JSONObject();
		try {
			js.put("sid",sessionID);
			js.put("uid", openID);
			js.put("msg", "登录成功");
		} catch (Exception e) {
			e.printStackTrace();
		}
		UserInfo.getInstance().setSessionID(sessionID);
		if(loginActivity != null){
			MyCommon.showText(loginActivity, "登录成功");
		}
		loginCallback.onFinished(0, js);
	}

	@Override
	public void showRealName(final Activity activity, ICallback callback) {
		super.showRealName(activity, callback);
		Log.d("Platform showRealName Start");
		if(UserInfo.getInstance().getChannelRealNameInfo().isRealName()){
			MyCommon.showText(activity, "当前账号已实名认证");
			callback.onFinished(1, MyCommon.jsonMsg("当前账号已实名"));
		}else {
			MyCommon.showText(activity, "暂不支持此功能");
			callback.onFinished(0, MyCommon.jsonMsg("暂不支持此功能"));
		}
	}
	
	@Override
	public void onLoginRsp(String openid, ICallback loginCallback) {
		super.onLoginRsp(openid, loginCallback);
		Log.d("Platform onLoginRsp Start");
		ChannelManager.getInstance().setToBnAppKey(ChannelManager.getInstance().getBnAppKey());
		YSDK_Request.getInstance().onUpToken(openid,openID,openKey_Pay,pf,pf_key,loginPlatForm);
		YSDKApi.setAntiAddictGameStart();
	}
	
	@Override
	public void logout(final Activity activity, ICallback callback) {
		super.logout(activity, callback);
		logoutCallback = callback;
		platformLogout();
		callback.onFinished(21, jsonMsg("注销成功"));

	}
	/**
	 * Clearing isLogin makes the next login() show the chooser; the forced anti-addiction logout
	 * also ends here.
	 */
	public void platformLogout(){
		ChannelManager.getInstance().setToBnAppKey("");
		isLogin = false;
		YSDKApi.logout();
		UserInfo.getInstance().Logout();
	}
	@Override
	public void buy(Activity activity, final HashMap<String,Object> info, final ICallback callback) {
		super.buy(activity, info,callback);
		payCallback = callback;
		payActivity = activity;

		// info must hold amount, rate, yh_order_id and yh_notify_url. Example: amount "600.0" and
		// rate 10 give 600 / 100.0 * 10 = 60, sent as "60"; fractions are cut off at both int
		// casts.
		int amount = (int) Double.parseDouble(info.get("amount").toString());
		int rate = Integer.parseInt(info.get("rate").toString());
		int ysdkPayCom = (int) (amount / 100.0 * rate);
		// Kept static so the pay listener and jsonData read the order that is currently in
		// progress.
		orderID = info.get("yh_order_id").toString();
		notify_url =info.get("yh_notify_url").toString();
		String payment = String.valueOf(ysdkPayCom);

		isPlatformBuy = true;
		// Recharges zone "1" with the computed value; the listener answers payCallback for each
		// notify and then clears isPlatformBuy.
		YSDKApi.recharge("1",payment, false, null,
				"ysdkExt",
				new PayListener() {
					@Override
					public void OnPayNotify(PayRet ret) {
						// ret.ret 0 means the call went through, and payState gives the outcome;
						// only state 0 also sends the result to the server through
						// onSendBuyResult. Other ret values are judged by ret.flag.
						if (ret.ret == 0) {
							switch (ret.payState ) {
								case 0: { // 支付完成
									MyCommon.showText(payActivity, "支付成功");
									YSDK_Request.getInstance().onSendBuyResult(1,notify_url,openID,openKey_Pay,pf,pf_key,loginPlatForm,orderID);
									payCallback.onFinished(32, jsonMsg("支付成功"));
								}
								break;
								case 1: { // 支付操作取消
									MyCommon.showText(payActivity, "用户取消支付");
									payCallback.onFinished(34, jsonData("支付取消",orderID,ret.payState,className + ",buy()"));
								}
								break;
								case 2: { // 支付发生异常
									MyCommon.showText(payActivity, "支付异常");
									payCallback.onFinished(33, jsonData("支付异常",orderID,ret.payState,className + ",buy()"));
								}
								break;
								case -1: { // 支付结果未知
									MyCommon.showText(payActivity, "支付结束，支付结果以游戏币到账为准");
									payCallback.onFinished(37, jsonData("支付结果未知,以游戏到账为准",orderID,ret.payState,className + ",buy()"));
								}

								break;
							}
						} else {
							// Login expiry, bad parameters and unlisted flags all map to code 33;
							// a user cancel maps to code 34, the same as payState 1.
							switch (ret.flag) {
								case 3100: { // 用户登录过期
									MyCommon.showText(payActivity, "登录状态过期，请重新登陆");
									payCallback.onFinished(33, jsonData("登录状态过期，请重新登陆",orderID,ret.flag,className + ",buy()"));
								}
								break;
								case 4001: { // 操作取消
									MyCommon.showText(payActivity, "用户取消支付");
									payCallback.onFinished(34, jsonData("支付取消",orderID,ret.flag,className + ",buy()"));
								}
								break;
								case 4002: { // 关键参数错误，支付失败
									MyCommon.showText(payActivity, "支付失败，参数错误");
									payCallback.onFinished(33, jsonData("支付失败，参数错误",orderID,ret.flag,className + ",buy()"));
								}
								break;
								default: {

									MyCommon.showText(payActivity, "支付异常");
									payCallback.onFinished(33, jsonData("支付异常",orderID,ret.flag,className + ",buy()"));
								}
								break;
							}
						}
						isPlatformBuy = false;
					}
				}
		);
	}
	@Override
	public void onUploadCreateRole(Activity activity,
			HashMap<String, Object> params) {
		super.onUploadCreateRole(activity, params);
		Log.d("Platform onUploadCreateRole");
		onUploadRoleInfo(activity, params);
	}

	@Override
	public void onLoginRoleInfo(Activity activity,HashMap<String, Object> params) {
		super.onLoginRoleInfo(activity, params);
		Log.d("Platform onLoginRoleInfo");
		onUploadRoleInfo(activity, params);
	}

	@Override
	public void onUpdateRoleInfo(Activity activity,HashMap<String, Object> params) {
		super.onUpdateRoleInfo(activity, params);
		Log.d("Platform onUpdateRoleInfo");
		onUploadRoleInfo(activity, params);
	}
	/**
	 * Called for create, login and update role events. params must hold all nine keys, or toString
	 * on a missing one throws, and rl must parse as a long. Only sid, sn, rid, rn and rl reach
	 * reportGameRoleInfo, with -1 for the two other long fields.
	 */
	public void onUploadRoleInfo(Activity activity, HashMap<String, Object> params){
		String sid = params.get("sid").toString();
		String serverName = params.get("sn").toString();
		String roleId = params.get("rid").toString();
		String roleName = params.get("rn").toString();
		String roleLevel = params.get("rl").toString();
		String roleCreateTime = params.get("rctime").toString();
		String vipLevel = params.get("vl").toString();
		String roleCoin = params.get("rcoin").toString();
		String roleParty = params.get("party").toString();

		YSDKApi.reportGameRoleInfo(sid,serverName,roleId,roleName,-1L,Long.parseLong(roleLevel),-1L,null);
		Log.d("Platform onUploadRoleInfo Success");
	}
	
	@Override
	public void exit(final Activity activity, ICallback callback) {
		super.exit(activity, callback);
		exitCallback = callback;
		// There is no exit screen to show, so code 28 is answered at once and the game handles
		// exiting itself.
		callback.onFinished(28, jsonMsg("渠道没有退出界面"));

	}

	/**
	 * new Handler() binds to the calling thread's Looper, so show must be called on a thread that
	 * has one. The toast uses initActivity and is skipped if init has not run.
	 */
	public void show(final String text){
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if(initActivity != null){
					Toast.makeText(initActivity, text, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onCreate(final Activity activity) {
		super.onCreate(activity);
		Log.d("YSDK onCreate");
		YSDKApi.onCreate(activity);
		YSDKApi.setUserListener(new UserListener() {
			@Override
			public void OnLoginNotify(UserLoginRet loginRet) {
				Log.d("进入自动登录回调");
				int flag = loginRet.flag;
				int platformType = YSDKApi.getLoginRecord(loginRet); // platformToken里对应平台信息
				switch (flag) {
					// Flags other than 0 are ignored by this listener.
					case 0://登录成功
						isLogin = true;
						Log.i(loginRet.toString());
						if (platformType == ePlatform.QQ.ordinal()) {
							loginPlatForm = "qq";
							openKey_Access = loginRet.getAccessToken();
							openKey_Pay = loginRet.getPayToken();
						} else {
							loginPlatForm = "wx";
							openKey_Access = loginRet.getAccessToken();
							openKey_Pay = loginRet.getAccessToken();
						}
						Log.d("当前登录渠道 : " + platformType +"\nQQ : " + ePlatform.QQ.ordinal() + "\nWX : " + ePlatform.WX.ordinal());

						openID = loginRet.open_id;
						pf = loginRet.pf;
						pf_key = loginRet.pf_key;
						Log.d("自动登录成功 : " + isLogin);
						break;
				}
			}

			@Override
			public void OnRelationNotify(UserRelationRet userRelationRet) {

			}

			@Override
			public void OnWakeupNotify(WakeupRet wakeupRet) {

			}
		});
		YSDKApi.handleIntent(activity.getIntent());
	}
	
	@Override
	public void onRestart(Activity activity) {
		super.onRestart(activity);
		Log.d("YSDK onRestart");
		// Anti-addiction timing restarts on restart only when a uid shows the player is logged in.
		if (!TextUtils.isEmpty(UserInfo.getInstance().getUid())){
			YSDKApi.setAntiAddictGameStart();
		}
		YSDKApi.onRestart(activity);
	}
	
	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		Log.d("YSDK onResume");
		YSDKApi.onResume(activity);
	}
	
	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		Log.d("YSDK onPause");
		YSDKApi.onPause(activity);
	}
	
	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);	
		Log.d("YSDK onStop");
		YSDKApi.onStop(activity);
	}
    /**
     * Replays the intent saved by setWxIntent: its extras are merged into the activity's current
     * intent before YSDK handles it. Nothing happens when no intent or no extras were saved.
     */
    public void onNewIntent(Activity activity){
    	Log.d("YSDK onNewIntent No Intent");
    	try{
    		if(intent != null){
				if (intent.getExtras() != null){
					Log.d("YSDK onNewIntent , Intent Not null");
					Bundle b = intent.getExtras();
					activity.getIntent().putExtras(b);
					YSDKApi.handleIntent(activity.getIntent());
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}


    }
    @Override
	public void onNewIntent(Activity activity, Intent newIntent) {
		Log.d("YSDK onNewIntent");
		YSDKApi.handleIntent(newIntent);
	}
    
    /**
     * Stores the intent for onNewIntent(Activity), replacing any earlier one.
     */
    public static void setWxIntent(Intent wxIntent){
    	intent = wxIntent;
    }
	@Override
	public void onActivityResult(Activity activity, int requestCode,int resultCode, Intent data) {
		super.onActivityResult(activity,requestCode, resultCode, data);
		Log.d("YSDK onActivityResult");
		YSDKApi.onActivityResult(requestCode,resultCode,data);
	}
	
	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
		Log.d("YSDK onDestroy");
		YSDKApi.onDestroy(activity);

	}
	/**
	 * Builds the pay-failure payload: message, order ID, the payState or flag under "code", and
	 * the class and method name.
	 */
	private JSONObject jsonData(String msg,String orderID,int payState,String info){
		JSONObject js = new JSONObject();
		try {
			js.put("msg", msg);
			js.put("yh_order_id", orderID);
			js.put("code", payState);
			js.put("class", info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return js;
	}
	/**
	 * A null, empty or refused device ID (no phone-state permission) becomes "", so the session ID
	 * always has four fields.
	 */
	public String getYSDKIMEI(Activity activity) {
		String deviceID;
		try {
			deviceID = ((TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			deviceID = "";
		}

		if (deviceID == null || deviceID.isEmpty()) {
			deviceID = "";
		}
		return deviceID;
	}


	/**
	 * Wraps a message under the single key "msg"; a put failure is printed and the object is
	 * returned anyway.
	 */
	public JSONObject jsonMsg(String msg){
		JSONObject js = new JSONObject();
		try {
			js.put("msg", msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return js;
	}

	/**
	 * Shows a non-cancelable switch-account dialog on the UI thread. If nothing is tapped within
	 * 2500 ms, the delayed task dismisses it and calls back with code 1. The switch button cancels
	 * that task, logs out, and calls back with code 0 once the logout callback runs.
	 */
	public void showDialog(final Activity  mActivity, final ICallback callback) throws Exception {



		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				final AlertDialog dialog = new AlertDialog.Builder(mActivity).setCancelable(false).create();
				dialog.show();
				final Handler handler = new Handler();
				// 未点击切换账号时自动关闭并进入游戏
				final Runnable run = new Runnable() {
					@Override
					public void run() {
						// The isShowing check means the callback fires at most once, even if the
						// dialog has already been closed.
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
							callback.onFinished(1,null);
						}
					}
				};


				LayoutInflater inflater = LayoutInflater.from(mActivity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);


				View v = inflater.inflate(UIManager.getLayout(mActivity, "iyh_ysdk_auto_login_view"), null);

				v.setLayoutParams(params);
				Button switchButton = v.findViewById(UIManager.getID(mActivity, "iyh_ysdk_btn_sw"));
				switchButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						handler.removeCallbacks(run);
						logout(mActivity, new ICallback() {
							@Override
							public void onFinished(int code, JSONObject msg) {
								if(dialog != null && dialog.isShowing()){
									dialog.dismiss();
									callback.onFinished(0, MyCommon.jsonMsg("注销成功"));
								}
							}
						});
					}
				});

				dialog.getWindow().setContentView(v);

				handler.postDelayed(run, 2500);
			}
		});
	}

	/**
	 * Turns an anti-addiction notice into UI: types 1 and 2 give an alert, type 3 gives a web
	 * popup loading ret.url, and other types show nothing. Both use loginActivity, so login() must
	 * have run. When modal is 1, closing the notice logs out and reports code 6 to loginCallback.
	 * Each shown notice is reported to YSDK with the current time.
	 */
	private void showRealNameDialog(final AntiAddictRet ret) {
		Log.d("showRealNameDialog start");
		int type = ret.type;
		final String title = ret.title;
		final String content = ret.content;
		String url = ret.url;
		final int modal = ret.modal;
		Log.d("type : " + type + " , modal : " + modal + " , ruleFamily : " + ret.ruleFamily);
		Log.d("title : " + title);
		Log.d("content : " + content);
		Log.d("url : " + url);
		// A notice that arrives while another is open is only logged and dropped.
		if (isShowDialog) {
			Log.d("showRealNameDialog fail , isShowDialog = true");
			return;
		}
		switch (type) {
			case 1:
			case 2: { // 弹窗提示
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						isShowDialog = true;
						AlertDialog.Builder builder = new AlertDialog.Builder(loginActivity, AlertDialog.THEME_HOLO_LIGHT);
						builder.setTitle(title);
						builder.setMessage(content);
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 强制类型时注销账户
								if (modal == 1 && loginCallback != null) {
									platformLogout();
									loginCallback.onFinished(6, MyCommon.jsonMsg("由于实名限制, 进行账户注销"));
								}
								dialog.dismiss();
								isShowDialog = false;
							}
						});
						builder.setCancelable(false);
						builder.show();
						YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
					}
				});
			}
			break;
			case 3: { // 网页提示
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						isShowDialog = true;
						View v = View.inflate(loginActivity, UIManager.getLayout(loginActivity, "iyh_ysdk_pop_window_web_layout"), null);
						WebView webView = v.findViewById(UIManager.getID(loginActivity, "iyh_ysdk_pop_window_webview"));
						Button close = v.findViewById(UIManager.getID(loginActivity, "iyh_ysdk_pop_window_close"));
						webView.getSettings().setJavaScriptEnabled(true);
						webView.setWebViewClient(new WebViewClient());
						webView.loadUrl(ret.url);
						// The popup is a fixed 1000 by 1000 pixels, not dp.
						final PopupWindow popupWindow = new PopupWindow(v, 1000, 1000);
						popupWindow.setTouchable(true);
						popupWindow.setOutsideTouchable(false);
						popupWindow.setBackgroundDrawable(new BitmapDrawable());
						close.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// 强制类型时注销账户
								if (modal == 1 && loginCallback != null) {
									platformLogout();
									loginCallback.onFinished(6, MyCommon.jsonMsg("由于实名限制, 进行账户注销"));
								}
								popupWindow.dismiss();
								isShowDialog = false;
							}
						});
						popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
						YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
					}
				});
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Floats a 130 by 40 dp button 100 px above the bottom of loginActivity's window; a tap
	 * dismisses it and runs login again with the stored callback. Does nothing before the first
	 * login() call.
	 */
	public void showLoginButton() {
		Log.d("showLoginButton start");
		if (loginActivity == null) {
			return;
		}
		Button button = new Button(loginActivity);
		button.setBackgroundResource(UIManager.getDrawable(loginActivity, "iyh_ysdk_button_blue"));
		button.setTextColor(Color.parseColor("#FFFFFF"));
		button.setText("进入游戏");
		button.setLayoutParams(new LinearLayout.LayoutParams(UIManager.dip2px(loginActivity, 130.0F),
				UIManager.dip2px(loginActivity, 40.0F)));
		final PopupWindow popupWindow = new PopupWindow(button, UIManager.dip2px(loginActivity, 130.0F),
				UIManager.dip2px(loginActivity, 40.0F));
		popupWindow.setOutsideTouchable(false);
		popupWindow.showAtLocation(button, Gravity.BOTTOM, 0, 100);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				login(loginActivity, loginCallback);
			}
		});
	}
}
