/*
 * Drives the game activity through GameHarness and Robolectric's paused main looper to check the
 * launch-image overlay timing, the back key, lifecycle forwarding to the plug-in layer and crash
 * logging. Time moves only when idle advances the looper clock, so each visibility check pins a
 * timer boundary to the millisecond. The launch image is found by its position in the layout, with
 * the game surface just before it in the same parent.
 */
package com.brarorio.ast;

import static com.brarorio.GameHarness.calls;
import static com.brarorio.GameHarness.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.brarorio.channel.ChannelManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.ExitTrap;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	/**
	 * Advances the main looper's fake clock by millis and runs every task due by then; nothing
	 * scheduled runs otherwise.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * The image is the second child of the content view's first child; reordering that layout
	 * breaks every test here.
	 */
	private static View launchImage(jslr game) {
		return ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}

	@Test
	public void startCoversTheGameViewUntilThreeSecondsAfterChannelInit() {
		jslr game = startGame().get();
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The push-token preference is stored under the package name as its key.
		assertNotNull(game.getSharedPreferences("xg_push_token", Context.MODE_PRIVATE).getString(game.getPackageName(), null));

		View gameView = ((ViewGroup) launchImage(game).getParent()).getChildAt(0);
		assertTrue(gameView instanceof LuaGLSurfaceView);
		assertTrue(gameView.hasFocus());
		assertEquals(View.VISIBLE, launchImage(game).getVisibility());
		long now = SystemClock.uptimeMillis();
		// The image consumes the touch, so it does not fall through to the game view under it.
		assertTrue(launchImage(game).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));

		idle(2900);
		assertEquals(View.VISIBLE, launchImage(game).getVisibility());
		// subList from 1 skips the onResume that setup recorded; nothing else may happen before
		// the 3000 ms mark.
		assertEquals(Collections.emptyList(), calls.subList(1, calls.size()));
		idle(100);
		assertEquals(View.INVISIBLE, launchImage(game).getVisibility());
		// At exactly 3000 ms the image hides and the announcement info is requested.
		assertEquals(Arrays.asList("onResume", "getAnnouncementInfo"), calls);
	}

	@Test
	public void homeThenPauseShowsTheLaunchImageOneSecondLaterWhenTheGameAllowsIt() {
		ActivityController<jslr> controller = startGame();
		jslr game = controller.get();
		idle(3000);
		// The game allows the image; the home broadcast and then a pause are what schedule the
		// show.
		jslr.setCanShowLaunchImage(true);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		controller.pause();
		// Hidden at 999 ms and visible at 1000 ms, so the show delay is exactly one second after
		// pause.
		idle(999);
		assertEquals(View.INVISIBLE, launchImage(game).getVisibility());
		idle(1);
		assertEquals(View.VISIBLE, launchImage(game).getVisibility());

		// Back in the game, the image hides 12 s later; a newer timer replaces the older one.
		controller.resume();
		idle(6000);
		// Resume was at 0 and this 10 s timer at 6000 ms, due at 16000; at 12000 ms the image
		// still shows, so the resume's 12 s hide was replaced, and at 16000 it hides.
		game.delayHideLaunchImage(10000);
		idle(6000);
		assertEquals(View.VISIBLE, launchImage(game).getVisibility());
		idle(4000);
		assertEquals(View.INVISIBLE, launchImage(game).getVisibility());

		// A resume within the second keeps it hidden.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		controller.pause();
		// Resume at 500 ms, then 1000 ms more runs well past the one-second mark, yet the image
		// stays hidden.
		idle(500);
		controller.resume();
		idle(1000);
		assertEquals(View.INVISIBLE, launchImage(game).getVisibility());
	}

	@Test
	public void launchImageShowsOnlyForHomeAndWhenAllowed() {
		ActivityController<jslr> controller = startGame();
		idle(3000);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		controller.pause();
		// Home was pressed, but the game has not allowed the image, so it stays hidden.
		idle(1000);
		assertEquals(View.INVISIBLE, launchImage(controller.get()).getVisibility());

		controller.resume();
		ChannelManager.setCanShowLaunchImage(true);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		controller.pause();
		idle(1000);
		assertEquals(View.INVISIBLE, launchImage(controller.get()).getVisibility());

		// Shown by the game, then hidden: the pending timed hide is cancelled with it.
		ChannelManager.setLaunchImageVisible(true);
		// idle(0) runs tasks already due without moving the clock.
		idle(0);
		controller.get().delayHideLaunchImage(5000);
		ChannelManager.setLaunchImageVisible(false);
		ChannelManager.setLaunchImageVisible(true);
		// 6000 ms is past the 5000 ms hide, yet the image still shows, so hiding cancelled that
		// timer.
		idle(6000);
		assertEquals(View.VISIBLE, launchImage(controller.get()).getVisibility());
	}

	@Test
	public void backInTheGameViewRunsTheChannelExit() {
		jslr game = startGame().get();
		calls.clear();
		// The trap turns the exit call into a SecurityException whose message carries the exit
		// code.
		try (ExitTrap trap = new ExitTrap()) {
			// Back is consumed and only the channel's exit function is called.
			assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertEquals(Arrays.asList("exit"), calls);
			// The exit runs from a posted task, so it surfaces on idle(0) and not during key
			// dispatch.
			SecurityException exit = assertThrows(SecurityException.class, () -> idle(0));
			assertEquals("exit 0", exit.getMessage());
			assertTrue(game.isFinishing());
		}
	}

	@Test
	public void lifecycleGoesToThePluginsAndDestroyReleasesTheChannel() {
		ActivityController<jslr> controller = startGame();
		calls.clear();
		// Every step of the lifecycle, and the activity result below, goes to the plug-in hooks in
		// this order; release comes between stop and destroy.
		controller.pause().stop().restart().resume().newIntent(new Intent("next"));
		controller.get().onActivityResult(3, 4, null);
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onResume", "onNewIntent next",
				"onActivityResult 3 4", "onPause", "onStop", "release", "onDestroy"), calls);
		// The destroy was not a configuration change, so it counts as a real teardown.
		assertFalse(controller.get().isChangingConfigurations());

		// A new game screen in the same process inits the channel again and hides its launch image.
		idle(3000);
		jslr again = Robolectric.buildActivity(jslr.class, new Intent()).setup().get();
		// Three seconds after this second setup its image is hidden too, as on the first start.
		idle(3000);
		assertEquals(View.INVISIBLE, launchImage(again).getVisibility());
	}

	@Test
	public void crashWritesThePlayerIdAndLuaStackToTheBuglyLog() throws InterruptedException {
		startGame();
		// 42 must appear in the crash log lines below.
		ChannelManager.getInstance().setPlayerId(42);
		calls.clear();
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		// The uncaught exception reaches the default handler chain: Bugly's log lines come first,
		// with an empty Lua stack giving the blank "CrashReport: " line, then the harness handler
		// records "crash boom".
		thread.start();
		thread.join();
		assertEquals(Arrays.asList("CrashReport: playerId begin", "CrashReport: 42", "CrashReport: playerId end",
				"CrashReport: lua stack begin", "CrashReport: ", "CrashReport: lua stack end", "crash boom"), calls);
	}
}
