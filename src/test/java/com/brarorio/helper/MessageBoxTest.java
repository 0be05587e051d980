/*
 * Checks the exit confirmation dialog that MessageBox.ShowExitConfirm posts to the main looper:
 * cancel only dismisses it, while OK releases the AnySDK channel and then makes the native exit
 * call, in that order. The dialog shows a fixed message, not the one passed in.
 */
package com.brarorio.helper;

import static com.brarorio.GameHarness.calls;
import static com.brarorio.GameHarness.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {
	private static AlertDialog showExitConfirm() {
		MessageBox.ShowExitConfirm("title", "msg");
		// The dialog is shown from a posted task, so the looper must run before it can be read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定退出游戏吗？", shadowOf(dialog).getMessage());
		return dialog;
	}

	@Test
	public void okReleasesTheChannelAndExitsCancelOnlyCloses() {
		startGame();
		calls.clear();
		AlertDialog dialog = showExitConfirm();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(Collections.emptyList(), calls);

		showExitConfirm().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("release", "nativeExitApp"), calls);
	}
}
