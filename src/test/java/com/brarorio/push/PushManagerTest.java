/*
 * Checks under Robolectric that local notifications added through PushManager become alarms at
 * their given date and time. It also checks that a fired alarm shows its title and text, and that
 * clearing leaves no alarm scheduled.
 */
package com.brarorio.push;

import static com.brarorio.GameHarness.startGame;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
	@Test
	public void localNotificationsShowWhenDueAndClearCancelsThePendingOnes() {
		startGame();
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The arguments run date (yyyyMMdd), hour, minute, then text and title, as the EXTRA_TEXT
		// and EXTRA_TITLE assertions below show.
		PushManager.addLocalNotification("20270101", "09", "30", "Energy is full", "Hunters");
		PushManager.addLocalNotification("20270102", "21", "05", "Boss is back", "Hunters");
		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		// GregorianCalendar counts months from 0, so (2027, 0, 1, 9, 30) is 1 January 2027 at
		// 09:30 in the default time zone, the moment "20270101", "09", "30" asks for.
		assertEquals(Arrays.asList(new GregorianCalendar(2027, 0, 1, 9, 30).getTimeInMillis(),
				new GregorianCalendar(2027, 0, 2, 21, 5).getTimeInMillis()),
				Arrays.asList(scheduled.get(0).getTriggerAtMs(), scheduled.get(1).getTriggerAtMs()));

		alarms.fireAlarm(scheduled.get(0));
		// Idling the main looper runs the work the fired alarm queued, so the notification is
		// posted before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Hunters", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Energy is full", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

		PushManager.clearAllLocalNotification();
		// An empty list means no alarm from the two adds is left scheduled after the clear.
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
