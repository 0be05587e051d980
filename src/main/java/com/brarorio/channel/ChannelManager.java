/*
 * Routes the game's account and payment calls to one channel SDK object, which initChannelManager
 * creates on its first call and which destorySDK, login, logout, pay and showAccountCenter then
 * use. Those calls therefore need initChannelManager to run first. A shared instance comes from
 * getInstance, although the constructor is also public. The class also holds the player id that
 * the game sets. It declares static natives that hand keyed string, float, int and boolean values
 * to native code, and launch-image switches that go to jslr.
 */
package com.brarorio.channel;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anysdk.framework.java.AnySDK;
import com.brarorio.ast.jslr;
import com.brarorio.common.IChannelManager;
import com.brarorio.sdk.anysdk;

public class ChannelManager implements IChannelManager {
    private final String TAG = "ChannelManager";

    private anysdk channelSdk;
    private Activity activity;
    private Context context;

    /**
     * Stays -1 until setPlayerId runs; getPlayerId returns the last value that was set.
     */
    private int playerId = -1;
    
    /**
     * Reads from the AnySDK singleton directly rather than through channelSdk, so it does not go
     * through initChannelManager.
     */
    public static String getCustomParam() {
    	return AnySDK.getInstance().getCustomParam();
    }

    public static native void nativeMessageBegin();
    public static native void nativeMessageEnd();
    public static native void nativeAddString(String key, String value);
    public static native void nativeAddFloat(String key, float value);
    public static native void nativeAddInt(String key, int value);
    public static native void nativeAddBoolean(String key, boolean value);
    public static void setCanShowLaunchImage(boolean can) {
		jslr.setCanShowLaunchImage(can);
	}
	
	public static void setLaunchImageVisible(boolean isVisible) {
		jslr.setLaunchImageVisible(isVisible);
	}
    
    /**
     * Defaults to 0 and is not read here; getChannelId returns Constants.channel instead.
     */
    public int channelId = 0;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ChannelManager instance = new ChannelManager();

    public static ChannelManager getInstance() {
        return instance;
    }
    public ChannelManager() {
        super();
    }
    
    @Override
    public void initSDK() {

    }

    @Override
    public void destorySDK() {
        // channelSdk is not cleared here, so a later initChannelManager reuses the same SDK object
        // and inits it again.
        channelSdk.destorySdk();
    }

    @Override
    public String getChannelId() {
        return Constants.channel;
    }
    
    @Override
	public void initChannelManager(Activity activity, Context context) {
		// Only the first call creates the SDK; each call initializes it with the activity and
		// context it passes, which after a destorySDK inits the channel again.
		if (channelSdk == null) {
	        channelSdk    = new anysdk();
        }
        this.activity = activity;
        this.context  = context;
        channelSdk.initSDK(this.activity, this.context);
	}
    
    public void initChannelManager(Activity activity, Context context, ChannelCallback callback) {
    	// As the two-argument form; the callback hears the next init success.
    	if (channelSdk == null) {
    		channelSdk    = new anysdk();
    	}
    	this.activity = activity;
    	this.context  = context;
    	channelSdk.initSDK(this.activity, this.context, callback);
    }

    @Override
    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public int getPlayerId() {
        return this.playerId;
    }

    @Override
    public void updatePlayerInfo(String roleId, String roleName, String roleLevel,
                                 String serverId, String serverName) {
        // Only logs the five values, joined by spaces; nothing reaches the channel SDK.
        Log.e(TAG, roleId + " " + roleName + " " + roleLevel + " " + serverId + " " + serverName);
    }


    @Override
    public void login() {
        Log.e(TAG, "@@@ user login ");
        channelSdk.userLogin();
    }


    @Override
    public void showAccountCenter() {
        channelSdk.showUsercenter();
    }

    @Override
    public void pay(String roleName, String serverName, String price, String goodsName,
                    String productId) {
        // The price and the ids pass through as strings, unchanged.
        channelSdk.pay(roleName, serverName, price, goodsName, productId);
    }

    @Override
    public void logout() {
        Log.e(TAG, "@@@ user logout ");
        channelSdk.userLogout();
    }

    @Override
    public void setFloatMenuVisible(boolean visible) {
    }

    public void showFloatIcon () {
    }
}
