// Replacement for the push client's manager, with no push server: local notifications go through
// the device's AlarmManager and show when due; registration makes and stores a push token.
package com.tencent.android.tpush;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.android.tpush.service.b.b;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
	private static final String ACTION = "com.tencent.android.tpush.LOCAL_NOTIFICATION";
	private static final String PENDING = "pending";

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences("xg_local_notifications", Context.MODE_PRIVATE);
	}

	private static PendingIntent alarm(Context context, int id, XGLocalMessage msg) {
		Intent intent = new Intent(ACTION).setPackage(context.getPackageName()).putExtra("id", id);
		if (msg != null) {
			intent.putExtra("title", msg.title).putExtra("content", msg.content);
		}
		return PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static Set<String> pending(Context context) {
		return new HashSet<String>(store(context).getStringSet(PENDING, new HashSet<String>()));
	}

	public static void addLocalNotification(Context context, XGLocalMessage msg) {
		long when;
		try {
			when = new SimpleDateFormat("yyyyMMddHHmm").parse(msg.date + msg.hour + msg.min).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		int id = store(context).getInt("next", 0);
		Set<String> ids = pending(context);
		ids.add(String.valueOf(id));
		store(context).edit().putInt("next", id + 1).putStringSet(PENDING, ids).apply();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarms.set(AlarmManager.RTC_WAKEUP, when, alarm(context, id, msg));
	}

	public static void clearLocalNotifications(Context context) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (String id : pending(context)) {
			alarms.cancel(alarm(context, Integer.parseInt(id), null));
		}
		store(context).edit().remove(PENDING).apply();
	}

	public static void registerPush(Context context) {
		new b(context.getApplicationContext(), UUID.randomUUID().toString().replace("-", ""),
				context.getPackageName()).a();
	}

	/** Shows a local notification when its alarm goes off. */
	public static class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int id = intent.getIntExtra("id", -1);
			Set<String> ids = pending(context);
			ids.remove(String.valueOf(id));
			store(context).edit().putStringSet(PENDING, ids).apply();
			NotificationManager notifications = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notifications.createNotificationChannel(
					new NotificationChannel("local", "local", NotificationManager.IMPORTANCE_DEFAULT));
			Notification notification = new Notification.Builder(context, "local")
					.setSmallIcon(android.R.drawable.ic_dialog_info)
					.setContentTitle(intent.getStringExtra("title"))
					.setContentText(intent.getStringExtra("content")).setAutoCancel(true).build();
			notifications.notify(id, notification);
		}
	}
}
