/*
 * Prints the launch sequence as text instead of asserting it: a launcher intent starts the splash
 * activity, the looper advances 2.5 s, the activity it asked for is built, and the channel init
 * result and the launch image's state are printed right away and again 3 s later. Each printed
 * line carries a [launch] prefix.
 */
package com.brarorio.ast;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brarorio.sdk.anysdk;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example run: what the launcher does, under Robolectric. It is not one of the tests;
 * run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
	private static void say(String line) {
		System.out.println("[launch] " + line);
	}

	private static void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String launchImage(jslr game) {
		View image = ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		return image.getVisibility() == View.VISIBLE ? "shows" : "hidden";
	}

	@Test
	public void launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.brarorio.ast", LoadActivity.class.getName());
		LoadActivity splash = Robolectric.buildActivity(LoadActivity.class, launcher).setup().get();
		say("LoadActivity opened");
		wait(2500);
		// This returns the intent the splash recorded as started; if it had started nothing, the
		// getComponent call below would throw.
		Intent next = shadowOf(splash).getNextStartedActivity();
		say("2.5 s later LoadActivity asked for " + next.getComponent().getShortClassName()
				+ (splash.isFinishing() ? " and closed" : " and stays open"));
		jslr game = Robolectric.buildActivity(jslr.class, next).setup().get();
		// initSuccess is read straight after setup, before any further looper time.
		say("jslr opened; channel init " + (anysdk.initSuccess ? "succeeded" : "did not answer") + "; launch image "
				+ launchImage(game));
		wait(3000);
		say("3 s after channel init: launch image " + launchImage(game));
	}
}
