// Stand-in for AnySDK's in-app payment: one IAP plug-in, and no billing service behind it, so every
// payment answers unpaid (1) through the listener.
package com.anysdk.framework.java;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class AnySDKIAP {
	private static final AnySDKIAP instance = new AnySDKIAP();
	private AnySDKListener listener;

	public static AnySDKIAP getInstance() {
		return instance;
	}

	public void setListener(AnySDKListener listener) {
		this.listener = listener;
	}

	public ArrayList<String> getPluginId() {
		return new ArrayList<String>(Collections.singletonList("standin_iap"));
	}

	public void payForProduct(String pluginId, Map<String, String> productInfo) {
		AnySDK.answer(() -> listener, 1, "unpaid: " + productInfo.get("Product_Id"));
	}
}
