package com.brarorio.channel;

/**
 * Callback for 渠道initSDK
 */
public interface ChannelCallback {
	/**
	 * Passed to anysdk.initSDK; onInitSuccess is its success notification.
	 */
	void onInitSuccess();
}
