/*
 * Shows an exit confirmation from any thread by posting the dialog to the UI thread. Confirming
 * destroys the channel SDK and then asks native code to exit the app. setActivity and setContext
 * must run first: the activity provides runOnUiThread and the context builds the dialog. The title
 * and msg arguments are only logged, because the dialog shows fixed text.
 */
package com.brarorio.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.brarorio.channel.ChannelManager;

public class MessageBox {

	private static Context context;
	private static Activity activity;
	private static Handler mHandler;

	public static void setActivity(Activity act) {
		activity = act;
	}
	public static void setContext(Context c) {
		context = c; 
	}

	public static void ShowExitConfirm(final String title, final String msg) {
		Log.e("zzsf_helper", "log from java : " + title + "\t" + msg);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				new AlertDialog.Builder(context)
						.setTitle("提示")
						.setMessage("你确定退出游戏吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										ChannelManager.getInstance().destorySDK();
										// Runs after destorySDK, so the channel SDK is torn down
										// before native code exits.
										nativeExitApp();
										
									}
								}).setNegativeButton("取消", null).show();

			}
		});
	}
	
	public static native void nativeExitApp();

}
