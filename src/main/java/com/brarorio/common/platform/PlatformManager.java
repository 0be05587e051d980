package com.brarorio.common.platform;

import android.app.Activity;

import com.brarorio.helper.CrashHandler;

/**
 * Sets up the shared helpers for the running activity.
 */
public class PlatformManager {
	private static final PlatformManager instance = new PlatformManager();

	public static PlatformManager getInstance() {
		return instance;
	}

	public void init(Activity activity) {
		// CrashHandler.onNativeCrashed opens the crash screen from this context.
		CrashHandler.setContext(activity);
	}
}
