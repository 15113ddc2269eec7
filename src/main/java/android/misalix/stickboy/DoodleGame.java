/*
 * A libGDX Android activity that keeps a static reference to itself so that static helpers can
 * keep the screen on, open the market: details page for this package, finish the activity, and
 * schedule or cancel repeating alarms that broadcast to MyReceiver. Alarms are keyed by id: each
 * id gets its own broadcast PendingIntent, so scheduling the same id again replaces the earlier
 * alarm. The game core sends messages through callPlatform, where code 9 reports a completed
 * purchase to ShopScreen.
 */
package android.misalix.stickboy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.misalix.platform.Platform;
import com.misalix.stickboy.newworld.ui.ShopScreen;

public class DoodleGame extends AndroidApplication implements Platform {
	/**
	 * Set by onCreate and never cleared here; it is null until the first activity is created, and
	 * every static helper below needs it to be set.
	 */
	public static DoodleGame mainActivity;

	public static DoodleGame get() {
		return mainActivity;
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
	}

	public static void myFinish() {
		mainActivity.finish();
	}

	/**
	 * The window flag is changed inside runOnUiThread, so this may be called from any thread.
	 */
	public static void KeepScreenOn(final boolean on) {
		final DoodleGame g = get();
		g.runOnUiThread(new Runnable() {
			public void run() {
				if (on) {
					g.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					g.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}

	public static void rate() {
		final DoodleGame g = get();
		g.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + get().getPackageName()));
					get().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Using id as the request code keeps one alarm per id, and FLAG_UPDATE_CURRENT swaps in the
	 * new extras. RTC_WAKEUP fires at wall-clock time first (epoch ms), then every per ms, and
	 * wakes the device.
	 */
	protected void setNotification(int id, String msg, long first, long per) {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(this, MyReceiver.class).setAction(MyReceiver.class.getName());
		intent.putExtra("id", id);
		intent.putExtra("title", "Stickman Fight");
		intent.putExtra("msg", msg);

		am.setRepeating(AlarmManager.RTC_WAKEUP, first, per,
				PendingIntent.getBroadcast(this, id,
						intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public void  cancelNotification(int id) {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(this, MyReceiver.class).setAction(MyReceiver.class.getName());
		// This PendingIntent has the same request code, component and action as the scheduled one,
		// so it matches that alarm even without the extras, because extras are ignored when
		// intents are compared.
		am.cancel(PendingIntent.getBroadcast(this, id,
				intent, PendingIntent.FLAG_CANCEL_CURRENT));
	}

	protected void buyOk(int productId) {
		ShopScreen.onSuccess(productId);
	}

	@Override
	public void callPlatform(int message, Platform.Bundle bd) {
		// bd.i carries the product id for code 9.
		switch (message) {
			case 9: {
				buyOk(bd.i);
				break;
			}
			default: {
				break;
			}
		}
	}
}
