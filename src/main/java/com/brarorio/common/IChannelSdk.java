/*
 * Lists what one channel SDK must offer: set-up with an activity and context, guest or user login,
 * logout, payment and teardown.
 */
package com.brarorio.common;

import android.app.Activity;
import android.content.Context;

/**
 * One channel SDK behind IChannelManager.
 */
public interface IChannelSdk {
	void destorySdk();

	void guestLogin();

	void initSDK(Activity activity, Context context);

	void pay(String productId, String productName, String productDesc, String price, String usedArgs);

	void userLogin();

	void userLogout();
}
