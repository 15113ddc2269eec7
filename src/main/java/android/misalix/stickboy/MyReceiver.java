/*
 * Turns alarm broadcasts into status-bar notifications and schedules one-shot alarms that target
 * itself. onReceive takes the notification id and text from the intent's extras, so the sender
 * decides the message; onReceive2 instead maps the id to a built-in message. The static schedulers
 * build broadcast PendingIntents with this class's name as the action and the id as both request
 * code and extra. That shared layout is what lets cancelAll and makePendingIntent match an alarm
 * that was set earlier for the same id. Tapping a notification opens MainActivity.
 */
package android.misalix.stickboy;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.misalix.stickboy.newworld.ui.DailyBonusLayer;
import com.stickman.backflippro.R;

import java.util.Calendar;

public class MyReceiver extends BroadcastReceiver {
	public static final int MESSAGE_DAILY_BONUS = 0;
	public static final int MESSAGE_COME_BACK = 1;
	/**
	 * Indexed by MESSAGE_DAILY_BONUS and MESSAGE_COME_BACK; message clamps any index outside the
	 * array to 0.
	 */
	String[] messages = {
			"Daily Bonus is ready, come and Fight!",
			"Come back Hero! The world need you to Fight!"
	};
	String message(int  i) {
		if (i < 0 || i >= messages.length) i = 0;
		return messages[i];
	}

	/**
	 * Inclusive id range that add loops over.
	 */
	static final int FIRST = 1;
	static final int LAST = 3;

	@Override
	public void onReceive(Context context, Intent intent) {

		NotificationManager nMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

	   	// Request code 0 with FLAG_UPDATE_CURRENT reuses one launch PendingIntent for every
	   	// notification.
	   	PendingIntent pending = PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		// A missing id extra gives 0; notifying with an id that is already shown replaces that
		// notification instead of adding a new one.
		final int id = intent.getIntExtra("id", 0);

		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(pending)
				.setContentTitle("Stickman Fight")
				.setContentText(intent.getStringExtra("msg"));

		nMgr.notify(id, builder.build());
		Log.i("Notification", "onReceive");
	}
	public void onReceive2(Context context, Intent intent) {
		NotificationManager nMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		PendingIntent pending = PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		final int id = intent.getIntExtra("id", MESSAGE_DAILY_BONUS);

		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(pending)
				.setContentTitle("Stickman Fight")
				.setContentText(message(id));

		nMgr.notify(id, builder.build());

		Log.i("Notification", "onReceive");
	}

	public static void add(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		long now = System.currentTimeMillis();
		// hour(i) gives 28, 52 and 76 for ids 1 to 3, so the alarms fire that many hours from now,
		// each under its own request code.
		for (int i = FIRST; i <=  LAST; ++ i) {
			int h = hour(i);
			System.out.printf("hour = %d, i=%d\n", h, i);

			long time = 3600l*1000*h;

			Intent intent = new Intent(context, MyReceiver.class).setAction(MyReceiver.class.getName());
			intent.putExtra("id", i);

			// set schedules a one-shot alarm, unlike the repeating alarms in the activity;
			// FLAG_UPDATE_CURRENT replaces an alarm already pending for the same id.
			am.set(AlarmManager.RTC_WAKEUP, now + time ,
					PendingIntent.getBroadcast(context, i,
							intent, PendingIntent.FLAG_UPDATE_CURRENT));
			Log.i("Notification", "send notify id=" + i);
		}
	}

	public static void addNotification(Context context, long when, int id) {
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, MyReceiver.class).setAction(MyReceiver.class.getName());
		intent.putExtra("id", id);

		am.set(AlarmManager.RTC_WAKEUP, when,
				PendingIntent.getBroadcast(context, id,
						intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * Schedules a 12.30 bonus message and a later come back message.
	 * a, if the bonus has been claimed today, the bonus message is sent at 12.30 the next day.
	 * b, if the bonus has not been claimed today, then
	 * 		and if current time <= 12.30, the message is sent at 12.30 the same day
	 * 		and if current time > 12.30, the message is sent at 12.30 the next day
	 *
	 */
	public static void initNotification(Context context) {
		boolean reward = DailyBonusLayer.isClaimedToday();
		long now = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		// Seconds since local midnight. The 45000 below is 12*3600 + 30*60, which is 12:30, as the
		// doc comment says.
		long t = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
		t = t * 60 + calendar.get(Calendar.SECOND); //current time in second
		long nt;
		long comeBack;
		// Both branches put the come-back alarm at 12:30 two calendar days after today. At 10:00
		// and unclaimed, nt is 12:30 today plus 2 days. At 14:00, nt is 12:30 tomorrow plus 1 day.
		if (!reward && t <= 45000) {
			//12.30 today
			nt = now + (45000 - t) * 1000;
			comeBack = nt + 2 * 24 * 3600 * 1000L;
		} else {
			//12.30 tomorrow
			nt = now + (24 * 3600 - t + 45000) * 1000;
			comeBack = nt + 24 * 3600 * 1000L;
		}

		addNotification(context, nt, 0);
		addNotification(context, comeBack, 1);
	}

	/**
	 * Clears every notification this app has shown, then cancels the alarms for ids 0 and 1 only.
	 */
	public static void cancelAll(Context context) {
		NotificationManager nMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancelAll();

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(makePendingIntent(context, 0, PendingIntent.FLAG_CANCEL_CURRENT));
		am.cancel(makePendingIntent(context, 1, PendingIntent.FLAG_CANCEL_CURRENT));
	}

	public static PendingIntent makePendingIntent(Context context, int id, int flags) {
		return PendingIntent.getBroadcast( context,  id,
				new Intent(context, MyReceiver.class).setAction(MyReceiver.class.getName())
						.putExtra("id", id), flags);
	}

	/**
	 * Maps an id to an offset in hours: 24 hours per id plus 4.
	 */
	static int hour(int i) {
		return i * 24 + 4;
	}
}
