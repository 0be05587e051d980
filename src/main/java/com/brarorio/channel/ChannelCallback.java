package com.brarorio.channel;

/**
 * Callback for 渠道initSDK
 */
public abstract interface ChannelCallback {
	/**
	 * Passed to anysdk.initSDK; onInitSuccess is its success notification.
	 */
	public abstract void onInitSuccess();
}
