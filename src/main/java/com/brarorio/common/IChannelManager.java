package com.brarorio.common;

import android.app.Activity;
import android.content.Context;

/**
 * What the game asks of a channel: SDK set-up, login, logout, pay, account center and the player's data.
 */
public interface IChannelManager {
	void initSDK();

	void destorySDK();

	String getChannelId();

	void initChannelManager(Activity activity, Context context);

	void setPlayerId(int playerId);

	void updatePlayerInfo(String roleId, String roleName, String roleLevel, String serverId, String serverName);

	void login();

	void showAccountCenter();

	void pay(String roleName, String serverName, String price, String goodsName, String productId);

	void logout();

	void setFloatMenuVisible(boolean visible);
}
