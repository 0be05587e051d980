/*
 * Gives tests one entry point that resets the ChannelManager singleton and the static anysdk
 * flags, then builds the game activity through Robolectric. Shadow classes replace the game's
 * native hooks and several SDK entry points, and each records a line into calls. The user, IAP and
 * release shadows then still run the real method, so SDK behaviour carries on behind the record.
 * The channel's native message calls build one map between begin and end, and these maps are
 * collected in order in messages. Both lists are static and outlive a test, so startGame must run
 * before a test reads them.
 */
package com.brarorio;

import com.anysdk.framework.PluginWrapper;
import com.anysdk.framework.java.AnySDK;
import com.anysdk.framework.java.AnySDKIAP;
import com.anysdk.framework.java.AnySDKListener;
import com.anysdk.framework.java.AnySDKParam;
import com.anysdk.framework.java.AnySDKUser;
import com.brarorio.ast.jslr;
import com.brarorio.channel.ChannelManager;
import com.brarorio.helper.MessageBox;
import com.brarorio.sdk.anysdk;
import com.tencent.bugly.crashreport.BuglyLog;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Starts the game screen with the channel's process-wide state fresh, and records what reaches the
 * game's native side and the outside SDKs. Its shadows are named in robolectric.properties.
 */
public class GameHarness {
	/** Channel functions called, lifecycle hand-offs, payments and Bugly log lines, in order. */
	public static final List<String> calls = new ArrayList<String>();
	/** Each message the channel sent to the game. */
	public static final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
	/** When set, the IAP plug-ins the channel has. */
	public static ArrayList<String> iapPlugins;
	/**
	 * The message being built: nativeMessageBegin replaces it with an empty sorted map, the add
	 * calls fill it, and nativeMessageEnd appends it to messages, so a begin must come before any
	 * add.
	 */
	private static Map<String, Object> message;

	public static ActivityController<jslr> startGame() {
		calls.clear();
		messages.clear();
		// Null makes the IAP shadow fall back to the real plug-in list.
		iapPlugins = null;
		// Without a handler before Bugly's, Bugly ends the JVM after a crash.
		if (Thread.getDefaultUncaughtExceptionHandler() == null) {
			Thread.setDefaultUncaughtExceptionHandler((thread, error) -> calls.add("crash " + error.getMessage()));
		}
		// The singleton lives for the whole JVM, so the SDK reference and player id an earlier
		// test left behind are cleared here; -1 is the id a fresh test expects.
		ReflectionHelpers.setField(ChannelManager.getInstance(), "channelSdk", null);
		ChannelManager.getInstance().setPlayerId(-1);
		// These static flags survive between tests too, so both go back to false.
		anysdk.initSuccess = false;
		anysdk.hasInitResponseHanlder = false;
		// setup runs create, start, postCreate, resume and visible, so the returned controller
		// holds a resumed, shown activity and its onResume has already been recorded.
		return Robolectric.buildActivity(jslr.class, new Intent()).setup();
	}

	/** The channel's answers, as the channel SDK hears them. */
	public static AnySDKListener userListener() {
		// Reads the private listener field of the AnySDKUser singleton; tests call onCallBack on
		// it to play the channel's side.
		return ReflectionHelpers.getField(AnySDKUser.getInstance(), "listener");
	}

	/**
	 * Keeps the channel's messages to the game in Java; a TreeMap holds each message's keys
	 * sorted.
	 */
	@Implements(ChannelManager.class)
	public static class ShadowChannelManager {
		@Implementation
		protected static void nativeMessageBegin() {
			message = new TreeMap<String, Object>();
		}

		@Implementation
		protected static void nativeMessageEnd() {
			messages.add(message);
		}

		@Implementation
		protected static void nativeAddString(String key, String value) {
			message.put(key, value);
		}

		@Implementation
		protected static void nativeAddInt(String key, int value) {
			message.put(key, value);
		}

		@Implementation
		protected static void nativeAddBoolean(String key, boolean value) {
			message.put(key, value);
		}
	}

	/**
	 * Records the exit request in place of the native call.
	 */
	@Implements(MessageBox.class)
	public static class ShadowMessageBox {
		@Implementation
		protected static void nativeExitApp() {
			calls.add("nativeExitApp");
		}
	}

	/**
	 * Records each user function by name, followed by the param's value when a param is given.
	 */
	@Implements(AnySDKUser.class)
	public static class ShadowAnySDKUser {
		@RealObject
		AnySDKUser real;

		@Implementation
		protected void callFunction(String name, AnySDKParam param) {
			// For example showToolBar with a param of 1 is recorded as "showToolBar 1".
			calls.add(param == null ? name : name + " " + ReflectionHelpers.getField(param, "value"));
			// directlyOn runs the real method body without passing through this shadow again,
			// which would otherwise recurse.
			Shadow.directlyOn(real, AnySDKUser.class, "callFunction", ClassParameter.from(String.class, name),
					ClassParameter.from(AnySDKParam.class, param));
		}
	}

	@Implements(AnySDKIAP.class)
	public static class ShadowAnySDKIAP {
		@RealObject
		AnySDKIAP real;

		@Implementation
		protected ArrayList<String> getPluginId() {
			// A test can set two plug-ins, for example, to reach the path where there is not
			// exactly one; null keeps the real list.
			return iapPlugins != null ? iapPlugins : Shadow.directlyOn(real, AnySDKIAP.class, "getPluginId");
		}

		@Implementation
		protected void payForProduct(String pluginId, Map<String, String> info) {
			// Copying the info into a TreeMap prints its keys sorted, so the recorded line can be
			// compared as one string.
			calls.add("pay " + pluginId + " " + new TreeMap<String, String>(info));
			Shadow.directlyOn(real, AnySDKIAP.class, "payForProduct", ClassParameter.from(String.class, pluginId),
					ClassParameter.from(Map.class, info));
		}
	}

	/**
	 * Records release, then lets the real release run.
	 */
	@Implements(AnySDK.class)
	public static class ShadowAnySDK {
		@RealObject
		AnySDK real;

		@Implementation
		protected void release() {
			calls.add("release");
			Shadow.directlyOn(real, AnySDK.class, "release");
		}
	}

	/**
	 * Each plug-in lifecycle hook is only recorded; no real plug-in code runs.
	 */
	@Implements(PluginWrapper.class)
	public static class ShadowPluginWrapper {
		@Implementation
		protected static void onActivityResult(int requestCode, int resultCode, Intent data) {
			calls.add("onActivityResult " + requestCode + " " + resultCode);
		}

		@Implementation
		protected static void onNewIntent(Intent intent) {
			calls.add("onNewIntent " + intent.getAction());
		}

		@Implementation
		protected static void onPause() {
			calls.add("onPause");
		}

		@Implementation
		protected static void onResume() {
			calls.add("onResume");
		}

		@Implementation
		protected static void onRestart() {
			calls.add("onRestart");
		}

		@Implementation
		protected static void onStop() {
			calls.add("onStop");
		}

		@Implementation
		protected static void onDestroy() {
			calls.add("onDestroy");
		}
	}

	/**
	 * Records each error line as "tag: msg", for example "CrashReport: 42".
	 */
	@Implements(BuglyLog.class)
	public static class ShadowBuglyLog {
		@Implementation
		protected static void e(String tag, String msg) {
			calls.add(tag + ": " + msg);
		}
	}
}
