/*
 * Hosts the Cocos2dx Lua game and covers it with a full-screen launch image that hides after
 * channel init and can reappear after the app is paused. Static setters post work to the UI thread
 * through ac, which onCreate sets. At most one delayed hide is pending at a time, held in
 * m_runnable. onCreate also sets up push, platform, channel SDK, crash reporting and a
 * close-system-dialogs receiver, and lifecycle callbacks are forwarded to PluginWrapper.
 */
package com.brarorio.ast;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.anysdk.framework.PluginWrapper;
import com.brarorio.channel.ChannelCallback;
import com.brarorio.channel.ChannelManager;
import com.brarorio.common.platform.PlatformManager;
import com.brarorio.helper.MessageBox;
import com.brarorio.push.PushManager;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaEngine;

@SuppressLint("InlinedApi")
public class jslr extends Cocos2dxActivity {
	/**
	 * Latest created instance; the static setters and the delayed hide do nothing while it is
	 * null.
	 */
	public static jslr ac = null;
	private Handler m_handler = new Handler();
	private ImageView m_launchImage;
	private Runnable m_runnable;
	private HomeWatcherReceiver mHomeKeyReceiver;
	/**
	 * While false, onPause never reshows the image and onResume schedules no auto-hide.
	 */
	private boolean m_bCanShouLaunchImage = false;
	private long m_autoHideLaunchImageTime = 12 * 1000;
	private long m_delayShowLaunchImageTime = 1000;
	public static int s_clickHome = 0;
	static {
		System.out.println("加载库时搜索的路径列表:\n" + System.getProperty("java.library.path"));
		System.loadLibrary("cocos2dlua");
		System.loadLibrary("Bugly");
	}
	/**
	 * Posts to the UI thread so callers on any thread can change the flag that onPause and
	 * onResume read there.
	 */
	static public void setCanShowLaunchImage(final boolean canShow) {
		if (ac != null)
			ac.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ac._setCanShowLaunchImage(canShow);
				}
			});
	}
	/**
	 * Stored directly with no thread hop; the delayed check in onPause reshows the image only
	 * while this is 1.
	 */
	static public void setClickHomeState(final int state) {
		s_clickHome = state;
	}
	static public void setLaunchImageVisible(final boolean isVisible) {
		if (ac != null)
			ac.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ac._setLaunchImageVisible(isVisible);
				}
			});
	}
	public void _setCanShowLaunchImage(boolean canShow) {
		m_bCanShouLaunchImage = canShow;
	}
	/**
	 * Does nothing before onCreate builds the image. Hiding also cancels any pending delayed hide,
	 * so a later show is not undone by an old timer.
	 */
	public void _setLaunchImageVisible(boolean isVisible) {
		if (m_launchImage != null) {
			if (isVisible)
				m_launchImage.setVisibility(View.VISIBLE);
			else {
				m_launchImage.setVisibility(View.INVISIBLE);
				// 如果隐藏，那么 将还未发生的定时阻止掉
				if (m_runnable != null) {
					m_handler.removeCallbacks(m_runnable);
					m_runnable = null;
				}
			}
		}
	}
	/**
	 * Keeps one pending hide: calling with 3000 and then with 12000 cancels the first, so the
	 * image hides 12000 ms after the second call.
	 */
	public void delayHideLaunchImage(long delayTime) {
		// 如果之前也有定时,那么取消之前的
		if (m_runnable != null) {
			m_handler.removeCallbacks(m_runnable);
			m_runnable = null;
		}
		m_runnable = new Runnable() {
			@Override
			public void run() {
				// Clears m_runnable after hiding, so a later cancel does not target a timer that
				// has already run.
				if (ac != null) {
					ac._setLaunchImageVisible(false);
					ac.m_runnable = null;
				}
			}
		};
		m_handler.postDelayed(m_runnable, delayTime);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PluginWrapper.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("============jslr onCreate=============");
		PushManager.initPushManager(this.getApplicationContext());

		ac = this;
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PlatformManager.getInstance().init(this);
		MessageBox.setContext(getContext());
		MessageBox.setActivity(this);

		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getContext());
		strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
			// Writes the player id and the Lua traceback to the Bugly log between marker lines,
			// then sleeps 100 ms before returning the parent callback's result.
			public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
				String luaStackTrace = Cocos2dxLuaEngine.nativeGetLuaTraceBack();

				BuglyLog.e("CrashReport", "playerId begin");
				BuglyLog.e("CrashReport", Integer.toString(ChannelManager.getInstance().getPlayerId()));
				BuglyLog.e("CrashReport", "playerId end");

				BuglyLog.e("CrashReport", "lua stack begin");
				BuglyLog.e("CrashReport", luaStackTrace);
				BuglyLog.e("CrashReport", "lua stack end");

				SystemClock.sleep(100);
				return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
			}
		});
		CrashReport.initCrashReport(getContext(), "YOUR_BUGLY_APP_ID", false, strategy);

		mHomeKeyReceiver = new HomeWatcherReceiver();
		final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		getContext().registerReceiver(mHomeKeyReceiver, filter);

		// Added over mFrameLayout and shown at once below, so it covers the game until the channel
		// init callback schedules the hide.
		m_launchImage = new ImageView(this);
		m_launchImage.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		m_launchImage.setImageResource(R.drawable.load);
		m_launchImage.setVisibility(View.INVISIBLE);
		m_launchImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mFrameLayout.addView(m_launchImage);
		// Consumes every touch that reaches the image, so those touches go no further.
		class OnTouchListenerTest implements View.OnTouchListener {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		}
		m_launchImage.setOnTouchListener(new OnTouchListenerTest());

		_setLaunchImageVisible(true);

		ChannelManager.getInstance().initChannelManager(this, getContext(), new ChannelCallback() {
			public void onInitSuccess() {
				// Hides the image 3000 ms after channel init succeeds; without that callback it
				// stays visible.
				jslr.this.delayHideLaunchImage(3 * 1000);
			}
		});
	}
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		return new LuaGLSurfaceView(this);
	}
	@Override
	protected void onDestroy() {
		System.out.println("============jslr onDestroy=============");
		ChannelManager.getInstance().destorySDK();
		unregisterReceiver(mHomeKeyReceiver);
		PluginWrapper.onDestroy();
		super.onDestroy();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PluginWrapper.onNewIntent(intent);
	}
	@Override
	protected void onPause() {
		System.out.println("============jslr onPause=============");
		super.onPause();
		PluginWrapper.onPause();
		// The flag and s_clickHome are read when this runs, 1000 ms later, not when onPause is
		// called.
		m_handler.postDelayed(new Runnable() {
			public void run() {
				if (m_bCanShouLaunchImage && s_clickHome == 1)
					m_launchImage.setVisibility(View.VISIBLE);
			}
		}, m_delayShowLaunchImageTime);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		PluginWrapper.onRestart();
	}
	@Override
	protected void onResume() {
		System.out.println("============jslr onResume=============");
		super.onResume();
		PluginWrapper.onResume();
		// Resets the home state so the next pause needs it set again; with reshowing enabled, the
		// 12000 ms auto-hide replaces any pending hide.
		s_clickHome = 0;
		if (m_bCanShouLaunchImage)
			delayHideLaunchImage(m_autoHideLaunchImageTime);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
		PluginWrapper.onStop();
	}
}
