// Stand-in for the AnySDK framework (a sign-in and billing service that is not rebuilt here).
// init answers the user listener with 0 (init success) on the main thread.
package com.anysdk.framework.java;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class AnySDK {
	private static final AnySDK instance = new AnySDK();

	public static AnySDK getInstance() {
		return instance;
	}

	/**
	 * Answers reach the listener on the main thread, after the caller has returned; the listener is
	 * read then, as init answers before its caller has set one.
	 */
	static void answer(final Supplier<AnySDKListener> listener, final int code, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener.get() != null) {
					listener.get().onCallBack(code, msg);
				}
			}
		});
	}

	public void init(Activity activity, String appKey, String appSecret, String privateKey, String oauthLoginServer) {
		AnySDKUser.getInstance().answer(0, "init success");
	}

	/** After release no answer reaches the game until listeners are set again. */
	public void release() {
		AnySDKUser.getInstance().setListener(null);
		AnySDKIAP.getInstance().setListener(null);
	}

	/** No packing tool has set a channel parameter here. */
	public String getCustomParam() {
		return "";
	}
}
