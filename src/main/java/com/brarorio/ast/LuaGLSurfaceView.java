/*
 * Sends the back key to the AnySDK user plugin's "exit" function when the plugin reports it
 * supported, returning true. Other keys, and back when that function is absent, go to the Cocos2dx
 * view.
 */
package com.brarorio.ast;

import android.content.Context;
import android.view.KeyEvent;

import com.anysdk.framework.java.AnySDKUser;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {
	public LuaGLSurfaceView(final Context context) {
		super(context);
	}

	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean canGoBack = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (AnySDKUser.getInstance().isFunctionSupported("exit")) {
					AnySDKUser.getInstance().callFunction("exit");
					canGoBack = true;
				} else {
					canGoBack = super.onKeyDown(keyCode, event);
				}
				break;
			default:
				canGoBack = super.onKeyDown(keyCode, event);
				break;
		}
		return canGoBack;
	}
}
