/*
 * Connects the game to AnySDK for channel login, logout, account switching and payment. initSDK
 * starts the SDK once and installs the user and payment listeners once, guarded by the static
 * flags, and the user listener then sends result codes to private handlers. Login, switch-login
 * and logout results go onward through ChannelManager's native message calls, init success goes to
 * the stored ChannelCallback, and payment results are only printed. pay and userLogin need initSDK
 * to have set the activity first, since both post work to its UI thread.
 */
package com.brarorio.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.anysdk.framework.java.AnySDK;
import com.anysdk.framework.java.AnySDKIAP;
import com.anysdk.framework.java.AnySDKListener;
import com.anysdk.framework.java.AnySDKParam;
import com.anysdk.framework.java.AnySDKUser;
import com.anysdk.framework.java.ToolBarPlaceEnum;
import com.brarorio.channel.ChannelCallback;
import com.brarorio.channel.ChannelManager;
import com.brarorio.common.IChannelSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class anysdk implements IChannelSdk {

	/**
	 * Credentials and login-server address passed to AnySDK.init; the shown code reads them
	 * nowhere else.
	 */
	private String appKey = "YOUR_APP_KEY"; // SDKKey
	private String appSecret = "YOUR_APP_SECRET"; // SDKSecret
	private String privateKey = "YOUR_PRIVATE_KEY"; // SDKPrivate
	private String oauthLoginServer = "http://oauth.anysdk.com/api/OauthLoginDemo/Login.php"; // SDKServer

	/**
	 * Static, so these outlive any instance: init is skipped once code 0 has arrived, and
	 * listeners are registered only once, until destorySdk releases the SDK.
	 */
	public static boolean initSuccess = false;
	public static boolean hasInitResponseHanlder = false;

	private ChannelCallback channelCallback = null;
	private Context context = null;
	private Activity activity = null;
	/**
	 * Created when the instance is built, so it posts to that thread's Looper, and Android
	 * requires that thread to have one.
	 */
	private Handler delayHandler = new Handler();

	// 退出游戏
	private void onExitGame() {
		// The pid is only printed; finish followed by System.exit(0) ends the activity and then
		// the whole process.
		int pid = android.os.Process.myPid();
		System.out.println("退出游戏--pid = " + pid);
		activity.finish();
		System.exit(0);
	}

	// 初始化成功
	private void onInitSuccess() {
		System.out.println("sdk init success");
		// channelCallback must already be stored by the three-argument initSDK when code 0
		// arrives, as it is called here with no null check.
		channelCallback.onInitSuccess();
		initSuccess = true;
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// 初始化成功后延迟获取公告信息
				if (AnySDKUser.getInstance().isFunctionSupported("getAnnouncementInfo")) {
					AnySDKUser.getInstance().callFunction("getAnnouncementInfo");
				}
			}
		};
		// The delay is 3000 ms, and the support check runs when the task fires, not now.
		delayHandler.postDelayed(task, 3000);
	}

	// 登录失败
	private void onLoginFailed(String jsonString) {
		// Only a message exactly equal to SESSION_INVALID restarts login; any other failure text
		// is only logged by the listener.
		if ("SESSION_INVALID".equals(jsonString)) {
			userLogin();
		}
	}

	@Override
	public void destorySdk() {
		// Clearing both flags lets the next initSDK call init again and register fresh listeners.
		AnySDK.getInstance().release();
		initSuccess = false;
		hasInitResponseHanlder = false;
	}

	@Override
	public void guestLogin() {
	}

	public void initResponseHandler() {
		// 设置监听
		AnySDKUser.getInstance().setListener(new AnySDKListener() {
			@Override
			public void onCallBack(int code, String msg) {
				System.out.println("登录返回:" + code + " " + msg);
				// Codes 0, 2, 5, 7, 12 and 15 reach handlers; every other code, including 4 and
				// unknown ones, is only printed by the line above.
				switch (code) {
				case 0: // 初始化成功
					System.out.println(msg);
					onInitSuccess();
					break;
				case 1: // 初始化失败
					System.out.println("sdk init fall");
					break;
				case 2: // 登录成功
					System.out.println(initSuccess);
					System.out.println("登陆成功");
					onLoginSuccess(msg);
					break;
				case 3: // 登录超时
					System.out.println("登陆超时");
					System.out.println(msg);
					break;
				case 4:
					break;
				case 5: // 登录失败
					System.out.println("登陆失败");
					System.out.println(msg);
					onLoginFailed(msg);
					break;
				case 6: // 登录取消
					System.out.println("登陆取消");
					System.out.println(msg);
					break;
				case 7: // 登出成功
					System.out.println("登出成功");
					onlogoutSuccess(msg);
					break;
				case 8: // 登出失败
					System.out.println("登出失败");
					break;
				case 9: // 进入平台中心
					System.out.println("进入平台中心");
					break;
				case 10: // 退出平台中心
					System.out.println("退出平台中心");
					break;
				case 11: // 暂停界面
					System.out.println("暂停界面回调");
					break;
				case 12: // 退出游戏
					onExitGame();
					break;
				case 13: // 防沉迷查询
					System.out.println("防沉迷查询回调");
					break;
				case 14: // 实名注册
					System.out.println("实名注册回调");
					break;
				case 15: // 切换账号成功
					System.out.println("切换账号成功");
					onSwitchLoginSuccess(msg);
					break;
				case 16: // 切换账号失败
					System.out.println("切换账号失败");
					break;
				case 17:
					System.out.println("应用汇特有回调");
					break;
				default:
					System.out.println("未知回调");
					break;
				}
			}
		});

		// 设置支付监听
		AnySDKIAP.getInstance().setListener(new AnySDKListener() {
			@Override
			public void onCallBack(int code, String msg) {
				// Payment results are only printed and never passed to ChannelManager or
				// channelCallback; codes other than 0 to 4 and 7 print nothing here.
				switch (code) {
				case 0:
					// 支付成功
					System.out.println("支付成功：   " + msg);
					break;
				case 1:
					// 支付失败
					System.out.println("支付失败：   " + msg);
					break;
				case 2:
					// 支付取消
					System.out.println("支付取消：   " + msg);
					break;
				case 3:
					// 支付超时
					System.out.println("支付超时：   " + msg);
					break;
				case 4:
					// 支付信息提供不完全
					System.out.println("支付信息提供不完全：   " + msg);
					break;
				case 7:
					// 支付正在进行
					System.out.println("支付正在进行：   " + msg);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 初始化账号信息
	 */
	@Override
	public void initSDK(Activity activity, Context context) {
		this.context = context;
		this.activity = activity;
		// 初始化sdk
		if (!initSuccess) {
			// Init uses Cocos2dxActivity.getContext() cast to Activity, and is skipped once code 0
			// has set initSuccess, so repeat calls only update the stored activity and context.
			AnySDK.getInstance().init((Activity) Cocos2dxActivity.getContext(), appKey, appSecret, privateKey,
					oauthLoginServer);
		}
		if (!hasInitResponseHanlder) {
			initResponseHandler();
			// Set after registration so a second initSDK call keeps the listeners already
			// installed.
			hasInitResponseHanlder = true;
		}
	}

	public void initSDK(Activity activity, Context context, ChannelCallback channelCallback) {
		this.initSDK(activity, context);
		this.channelCallback = channelCallback;
	}

	public void onLoginSuccess(String jsonString) {
		// 成功登陆
		ChannelManager.nativeMessageBegin();
		ChannelManager.nativeAddInt("state", 1);
		ChannelManager.nativeAddString("channelFlag", ChannelManager.getInstance().getChannelId());

		ChannelManager.nativeAddString("action", "login");
		// The token is the raw msg string from listener code 2, passed on unparsed.
		ChannelManager.nativeAddString("token", jsonString);
		ChannelManager.nativeAddString("customParam", AnySDK.getInstance().getCustomParam());

		ChannelManager.nativeAddBoolean("isSupportUserCenter",
				AnySDKUser.getInstance().isFunctionSupported("enterPlatform"));

		ChannelManager.nativeMessageEnd();

		/* 显示渠道中心图标按钮 */
		if (AnySDKUser.getInstance().isFunctionSupported("showToolBar")) {
			AnySDKParam param = new AnySDKParam(ToolBarPlaceEnum.kToolBarTopLeft.getPlace());
			AnySDKUser.getInstance().callFunction("showToolBar", param);
		}
	}

	public void onSwitchLoginSuccess(String jsonString) {
		// 切换登陆成功
		ChannelManager.nativeMessageBegin();
		ChannelManager.nativeAddInt("state", 1);
		ChannelManager.nativeAddString("channelFlag", ChannelManager.getInstance().getChannelId());

		ChannelManager.nativeAddString("action", "switchLogin");
		ChannelManager.nativeAddString("token", jsonString);

		ChannelManager.nativeAddBoolean("isSupportUserCenter",
				AnySDKUser.getInstance().isFunctionSupported("enterPlatform"));

		ChannelManager.nativeMessageEnd();
	}
	
	// 登出成功
	public void onlogoutSuccess(String jsonString) {
		System.out.println(jsonString);
		// Called for listener code 7; jsonString is printed but not put in the message.
		ChannelManager.nativeMessageBegin();
		ChannelManager.nativeAddInt("state", 1);

		ChannelManager.nativeAddString("channelFlag", ChannelManager.getInstance().getChannelId());
		ChannelManager.nativeAddString("action", "logout");
		ChannelManager.nativeMessageEnd();
	}

	@Override
	public void pay(String productId, String productName, String productDesc, String price, final String usedArgs) {
		// The whole payment runs on the UI thread, so initSDK must have set activity before pay is
		// called.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Every value sent comes from the usedArgs JSON; a missing key makes getString
					// or getInt throw, the catch prints the trace, and no payment starts.
					JSONObject jsonObject = new JSONObject(usedArgs);
					String roleId = jsonObject.getString("roleId");
					String serverId = jsonObject.getString("serverId");

					// getInt truncates a fractional number: productPrice 6.5 becomes 6 and is sent
					// as Product_Price "6".
					int amount = jsonObject.getInt("productPrice");
					String productId = jsonObject.getString("productId");
					String productName = jsonObject.getString("productName");
					int quantity = jsonObject.getInt("productCount");

					String roleLevel = jsonObject.getString("roleGrade");
					String roleName = jsonObject.getString("roleName");
					String gameBalance = jsonObject.getString("roleBalance");
					String vip = jsonObject.getString("ext");

					Map<String, String> cpInfo = new HashMap<String, String>();
					cpInfo.put("Product_Price", String.valueOf(amount)); // 支付金额
					cpInfo.put("Product_Id", productId); // 商品id
					cpInfo.put("Product_Name", productName); // 商品名
					cpInfo.put("Server_Id", serverId); // 服务器id
					cpInfo.put("Product_Count", String.valueOf(quantity)); // 商品数量
					cpInfo.put("Role_Id", roleId); // 角色id
					cpInfo.put("Role_Name", roleName); // 角色名字
					cpInfo.put("Role_Grade", roleLevel); // 角色等级
					cpInfo.put("Role_Balance", gameBalance); // 用户余额
					cpInfo.put("EXT", vip); // 自定义参数

					// 打印出每一项参数的值
					for (String s : cpInfo.keySet()) {
						String val = cpInfo.get(s);
						System.out.println("hashmap value: " + s + "   " + val);
					}

					ArrayList<String> pds = AnySDKIAP.getInstance().getPluginId();
					// Payment needs exactly one IAP plugin; with none, or with two or more, only
					// the toast is shown.
					if (pds.size() == 1) {
						System.out.println("sdk start pay");
						AnySDKIAP.getInstance().payForProduct(pds.get(0), cpInfo);
					} else {
						Toast.makeText(Cocos2dxActivity.getContext(), "不支持充值", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void showUsercenter()
	{
		if (AnySDKUser.getInstance().isFunctionSupported("enterPlatform")) 
		{
			AnySDKUser.getInstance().callFunction("enterPlatform");
		}
	}
	
	@Override
	public void userLogin() {
		System.out.println("login start");

		// login() is only posted here; its outcome comes back later through the user listener's
		// codes, not as a return value.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				System.out.println("login thread start");
				AnySDKUser.getInstance().login();
			}
		});
	}

	@Override
	public void userLogout() {
		// A successful logout reaches onlogoutSuccess through listener code 7; without logout
		// support nothing is sent.
		if (AnySDKUser.getInstance().isFunctionSupported("logout")) {
			AnySDKUser.getInstance().callFunction("logout");
		}
	}
}
