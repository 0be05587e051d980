/*
 * Wraps the XG push client: initPushManager stores the context and registers for push, and the
 * local-notification methods then schedule or clear notifications with that stored context.
 */
package com.brarorio.push;

import android.content.Context;

import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;

public class PushManager {
	/**
	 * Shared by every static method and null until initPushManager runs, so call that first.
	 */
	private static Context sContext = null;

	public static void addLocalNotification(String date, String hour, String min,
			String content, String title) {
	    XGLocalMessage msg = new XGLocalMessage();
	    msg.setTitle(title);
	    msg.setContent(content);
	    
	    msg.setDate(date);
	    msg.setHour(hour);
	    msg.setMin(min);
	    XGPushManager.addLocalNotification(sContext, msg);
	}
	
	public static void clearAllLocalNotification() {
	    XGPushManager.clearLocalNotifications(sContext);
	}
	
	public static void initPushManager(Context context) {
		sContext = context;
		XGPushManager.registerPush(sContext);
	}
}
