// Stand-in for AnySDK's user system: login, logout, account center, tool bar and exit, answered
// through the listener with the codes a channel gives.
package com.anysdk.framework.java;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class AnySDKUser {
	private static final AnySDKUser instance = new AnySDKUser();
	private static final List<String> FUNCTIONS = Arrays.asList("logout", "enterPlatform", "exit", "showToolBar",
			"getAnnouncementInfo");
	private AnySDKListener listener;

	public static AnySDKUser getInstance() {
		return instance;
	}

	public void setListener(AnySDKListener listener) {
		this.listener = listener;
	}

	void answer(int code, String msg) {
		AnySDK.answer(() -> listener, code, msg);
	}

	/** Each login opens a new session. */
	public void login() {
		answer(2, UUID.randomUUID().toString());
	}

	public boolean isFunctionSupported(String functionName) {
		return FUNCTIONS.contains(functionName);
	}

	public void callFunction(String functionName) {
		callFunction(functionName, null);
	}

	public void callFunction(String functionName, AnySDKParam param) {
		switch (functionName) {
		case "logout":
			answer(7, "logout success");
			break;
		case "enterPlatform":
			answer(9, "enter platform");
			break;
		case "exit":
			answer(12, "exit");
			break;
		case "showToolBar":
			System.out.println("tool bar shown at place " + param.value);
			break;
		case "getAnnouncementInfo":
			System.out.println("no announcement");
			break;
		default:
			break;
		}
	}
}
