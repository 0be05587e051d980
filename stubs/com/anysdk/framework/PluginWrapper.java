// Stand-in for the AnySDK framework's plug-in wrapper: there are no channel plug-ins here to pass
// the activity's lifecycle on to, so each hand-off ends here.
package com.anysdk.framework;

import android.content.Intent;

public class PluginWrapper {
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static void onNewIntent(Intent intent) {
	}

	public static void onPause() {
	}

	public static void onResume() {
	}

	public static void onRestart() {
	}

	public static void onStop() {
	}

	public static void onDestroy() {
	}
}
