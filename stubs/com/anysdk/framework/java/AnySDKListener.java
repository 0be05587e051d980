// Stand-in for AnySDK's listener: a channel's answers, as a code and a message.
package com.anysdk.framework.java;

public interface AnySDKListener {
	void onCallBack(int code, String msg);
}
