/*
 * Adds sound pausing on focus loss and the notification schedule to the base activity, and leaves
 * showing ads and more games to subclasses. Pure time helpers turn a local time of day into an
 * epoch-millisecond fire time. initNotification and updateBonusNotification pass those times to
 * setNotification, with id 1 for the daily bonus and id 2 for the come-back reminder, and only
 * while the notification setting is on. The game core drives all of this through callPlatform
 * message codes and reads results back from Platform.Bundle fields.
 */
package android.misalix.stickboy;

import android.content.pm.ActivityInfo;

import com.misalix.entry.SoundPlayer;
import com.misalix.platform.Platform;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.ui.DailyBonusLayer;

import java.util.Date;

public abstract class MyDoodleGame extends DoodleGame {

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// PlatformDC and its player are null-checked before pausing or resuming, because either
		// may be absent when focus changes.
		PlatformDC dc = PlatformDC.get();
		System.out.printf("on Window Focus Changed = %b, dc=%s\n", hasFocus, dc);
		if (dc != null) {
			SoundPlayer player = dc.getPlayer();
			if (player == null) return;

			if (hasFocus) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				player.resumeAll();
			} else {
				player.pauseAll();
			}
		}
	}

	protected abstract void showAd();

	protected abstract void showMore();

	/**
	 *
	 * @param h: [0, 24)
	 * @param m: [0, 60)
	 * @param s: [0, 60)
	 */
	public static long makeTimeInSecondOfDay(int h, int m, int s) {
		if (h < 0 || h >= 24) throw new IllegalArgumentException("bad hour=" + h);
		if (m < 0 || m >= 60) throw new IllegalArgumentException("bad minute=" + m);
		if (s < 0 || s >= 60) throw new IllegalArgumentException("bad second");
		// Example: (12, 30, 0) gives (12*60+30)*60 = 45000.
		return (h * 60 + m) * 60 + s;
	}

	/**
	 * Returns the next fire time for a bonus at bonusTimeSeconds after local midnight. With a
	 * bonus time of 45000 (12:30): at 10:00 and unclaimed, s=36000 and dt=9000, so the alarm is
	 * now plus 2.5 h. At 13:00, dt = 86400-46800+45000 = 84600, which is 12:30 the next day. A
	 * bonus already claimed always moves to tomorrow.
	 */
	public static long calcBonusTime(long now, long bonusTimeSeconds, boolean claimed) {
		Date date = new Date(now);
		long s = date.getHours() * 3600 + date.getMinutes() * 60 + date.getSeconds();
		long dt;
		if (s <= bonusTimeSeconds && ! claimed) {
			//bonus time is today
			dt = bonusTimeSeconds - s;
		} else {
			//bonus time is tomorrow
			long time1Day = 24 * 3600;
			dt = (time1Day - s) + bonusTimeSeconds;
		}
		return now + dt * 1000;
	}

	//time of hour24:min, dayLater days after the day of now
	public static long calNextComeBackTime(long now, int hour24, int min, int dayLater) {
		Date date = new Date(now);
		// This is the negative of the seconds since local midnight, so now+s0 lands on today's
		// midnight. For example, at 15:00 with (12, 30, 2) the result is midnight plus 2 days plus
		// 12:30.
		long s0 = -makeTimeInSecondOfDay(date.getHours(), date.getMinutes(), date.getSeconds());
		long days = dayLater * 24 * 3600;
		long t = (hour24 * 60 + min) * 60;
		long next = now + (s0 + days + t) * 1000;
		return next;
	}

	public void cancelNotification() {
		cancelNotification(1);
		cancelNotification(2);
	}

	private void updateBonusNotification() {
		if (PlatformDC.get().getSettings().isNotificationOn()) {
			long now = System.currentTimeMillis();
			long fire = calcBonusTime(now, makeTimeInSecondOfDay(12, 30, 0),
				DailyBonusLayer.isClaimedToday());
			notifyBonus(fire, 889032704L);
		}
	}

	private void notifyBonus(long first, long per) {
		setNotification(1, "Daily Bonus is ready, come and Fight!", first, per);
	}

	private void notifyComeBack(long first, long per) {
		setNotification(2, "Come back Hero! The world need you to Fight!", first, per);
	}

	public void initNotification() {
		if (PlatformDC.get().getSettings().isNotificationOn()) {
			long now = System.currentTimeMillis();
			long fire = calcBonusTime(now, makeTimeInSecondOfDay(12, 30, 0),
					DailyBonusLayer.isClaimedToday());
			notifyBonus(fire, 889032704L);

			notifyComeBack(calNextComeBackTime(now, 12, 30, 2), 2667098112L);
		}
	}

	/**
	 * Hides DoodleGame.get; the cast throws ClassCastException if the stored activity is not a
	 * MyDoodleGame.
	 */
	public static MyDoodleGame get() {
		return (MyDoodleGame) mainActivity;
	}

	/**
	 * When the setting is on, only the bonus alarm (id 1) is refreshed; when it is off, both ids
	 * are cancelled.
	 */
	private void toggleNotify() {
		if (PlatformDC.get().getSettings().isNotificationOn()) {
			updateBonusNotification();
		} else {
			cancelNotification();
		}
	}

	@Override
	public void callPlatform(int message, Platform.Bundle bd) {
		// Codes 6 and 41 write their answer into bd.b for the caller to read.
		switch (message) {
			case 3: {
				showAd();
				break;
			}
			case 6: {
				bd.b = false;
				break;
			}
			case 7: {
				rate();
				break;
			}
			case 8: {
				showMore();
				break;
			}
			case 20: {
				initNotification();
				break;
			}
			case 21: {
				updateBonusNotification();
				break;
			}
			case 31: {
				toggleNotify();
				break;
			}
			case 41: {
				bd.b = hasWindowFocus();
				break;
			}
			default: {
				break;
			}
		}
	}
}
