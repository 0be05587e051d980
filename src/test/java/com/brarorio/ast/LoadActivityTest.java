/*
 * Checks the splash activity: it shows the load drawable, ignores back, and exactly 2.5 s after
 * start opens the game activity and finishes. A launch intent carrying
 * FLAG_ACTIVITY_BROUGHT_TO_FRONT makes it finish at once and start nothing.
 */
package com.brarorio.ast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {
	@Test
	public void splashStartsTheGameAfterTwoAndAHalfSecondsAndSwallowsBack() {
		LoadActivity splash = Robolectric.buildActivity(LoadActivity.class).setup().get();
		ViewGroup content = splash.findViewById(android.R.id.content);
		ImageView image = (ImageView) content.getChildAt(0);
		assertEquals(R.drawable.load, shadowOf(image.getDrawable()).getCreatedFromResId());

		// Both halves of a back press are sent; the checks below show neither closes the splash.
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// 2400 ms and then 100 ms more bracket the 2500 ms delay: nothing is started before it,
		// and the game is started at it.
		ShadowLooper.idleMainLooper(2400, MILLISECONDS);
		assertFalse(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());

		ShadowLooper.idleMainLooper(100, MILLISECONDS);
		assertEquals(jslr.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void broughtToFrontFinishesAtOnceAndStartsNothing() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		LoadActivity splash = Robolectric.buildActivity(LoadActivity.class, intent).setup().get();
		assertTrue(splash.isFinishing());
		// Even 3 s later nothing has been started, so no delayed start ran.
		shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
