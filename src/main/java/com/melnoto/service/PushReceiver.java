/*
 * Posts scheduled local notifications that open AppActivity. On each ACTION_TIME_TICK broadcast,
 * onReceive calls pushNotify, which reads a schedule string from the private preferences file
 * "SP". It builds the current weekday, hour and minute as text and calls sendNotify for each daily
 * (type 2) or weekly (type 3) entry whose time text equals the current one. A tick intent whose
 * type extra is 2 also posts its own id and content directly.
 */
package com.melnoto.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melnoto.sanguo_overseas.AppActivity;
import com.melnoto.sanguo_overseas.R;

import java.util.Calendar;

public class PushReceiver extends BroadcastReceiver {

	public static void pushNotify(Context context) {
		SharedPreferences sp = context.getSharedPreferences("SP",
				Context.MODE_PRIVATE);
		String notify = sp.getString("key", "");
		if ("".equals(notify)) {
			return;
		}
		// Entries are separated by '^' and fields by '|', as id|type|time|content; each entry
		// needs four fields, with a numeric id and type.
		String[] entries = notify.split("\\^");
		if (entries.length <= 0) {
			return;
		}

		// Example: Wednesday reads 4 and becomes 3; Sunday reads 1 and becomes 7.
		int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// java中，周日是每一周的第一天，所以周日作为1返回。但是我们想让周一才作为1返回
		if (week == 1) {
			week = 7;
		} else {
			week = week - 1;
		}
		String hourshi = "";
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Pads to two digits, so 8:05 gives "08" and "05", which match stored text such as "08:05"
		// or, weekly on Wednesday, "3:08:05".
		if (hour <= 9) {
			hourshi = "0" + hour;
		} else {
			hourshi = hour + "";
		}
		String fen = "";
		int minute = Calendar.getInstance().get(Calendar.MINUTE);
		if (minute <= 9) {
			fen = "0" + minute;
		} else {
			fen = minute + "";
		}

		for (int i = 0; i < entries.length; i++) {
			String[] fields = entries[i].split("\\|");
			int id = Integer.parseInt(fields[0]);
			int pushtype = Integer.parseInt(fields[1]);
			String time = fields[2];
			String content = fields[3];
			switch (pushtype) {
			// 每天以"04:00"的方式来计算，不用在去判断星期了
			case 2:
				if (time.equals(hourshi + ":" + fen)) {
					sendNotify(id, content, context);
				}
				break;

			case 3:
				if (time.equals(week + ":" + hourshi + ":" + fen)) {
					sendNotify(id, content, context);
				}
				break;
			default:
				break;
			}

		}

	}

	public static void sendNotify(int id, String content, Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, content,
				System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_SOUND;
		String title = context.getString(R.string.app_name);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent notificationIntent = new Intent(context, AppActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The id is both the request code and the notification id, so each id keeps its own
		// pending intent, and a repeated id replaces the notification already shown.
		PendingIntent appIntent = PendingIntent.getActivity(context, id,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, content, appIntent);
		manager.notify(id, notification);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
			pushNotify(context);
			if (intent.getIntExtra("type", 0) == 2) {
				int id = intent.getIntExtra("id", 0);
				String content = intent.getStringExtra("content");
				sendNotify(id, content, context);
			}
		}
	}

}
