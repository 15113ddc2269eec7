/*
 * Robolectric tests of the Android activity acting as the game's platform. Each test sends a
 * numbered message, through send() to callPlatform or through the game's PlatformUtils, and reads
 * what Android saw through the shadows: started intents, scheduled alarms, posted notifications or
 * the answer written back into the bundle. A local mediation server answers the ad requests and
 * records each call, and await() polls that record while draining the main looper.
 */
package android.misalix.stickboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.ShadowAndroidGraphics;
import com.misalix.common.BaseGame;
import com.misalix.entry.MainGame;
import com.misalix.platform.Platform;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.ui.ShopScreen;
import com.misalix.test.HeadlessGdx;
import com.tellerix.internal.BaseController;
import com.tellerix.networking.Api;
import com.tellerix.networking.MediationServer;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * instrumentedPackages has Robolectric instrument the libGDX Android backend, so
 * ShadowAndroidGraphics can take the place of its graphics class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class MainActivityTest {

    private MediationServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // One network with id 1 and one unit with id 11; the ad test expects exactly these ids in
        // its /shown call.
        server = new MediationServer("[{id:'1',name:'admob',units:[{id:11,key:'a'}]}]");
        // Set before the activity is built, so requests made during create already go to the local
        // server.
        Api.setBaseUrl(server.url);
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        PlatformDC.get().init2(); // MainGame.create's part; the game loop does not run here
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The activity writes any answer into the same bundle, for example b, so the caller reads it
     * from the return value.
     */
    private Platform.Bundle send(int message, int i) {
        Platform.Bundle bd = new Platform.Bundle();
        bd.i = i;
        activity.callPlatform(message, bd);
        return bd;
    }

    /**
     * Polls every 10 ms for up to 5 s; idling the main looper runs callbacks posted from other
     * threads, and a timeout reports the server's calls.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out " + server.calls, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void startsWithTheGameAndIsItsPlatform() {
        assertTrue(activity.getApplicationListener() instanceof MainGame);
        PlatformUtils.call0(7); // rate: the game's message reaches this activity
        // Each started intent is taken off the shadow's queue, so the next read sees the intent of
        // message 8.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        send(8, 0); // more games: the maker's store page
        assertEquals("market://search?q=pub:misalix", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationAlarmsFollowTheSetting() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        Settings settings = PlatformDC.get().getSettings();
        // With notifications on, message 20 leaves two alarms whose pending intents carry request
        // codes 1 and 2; turned off, message 31 leaves none.
        settings.setNotification(true);
        send(20, 0);
        Set<Integer> ids = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            ids.add(shadowOf(alarm.operation).getRequestCode());
        assertEquals(Set.of(1, 2), ids);
        settings.setNotification(false);
        send(31, 0);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void answersWindowFocus() {
        assertFalse(send(41, 0).b);
        // Resuming the activity and giving its window focus turns the answer to message 41 from
        // false to true.
        controller.start().resume().visible().windowFocusChanged(true);
        assertTrue(send(41, 0).b);
    }

    @Test
    public void showAdShowsTheCachedAdAndCachesTheNext() throws Exception {
        // Waits until an ad is cached before message 3 asks for it to be shown.
        await(() -> BaseController.getInstance() != null && BaseController.getInstance().isAdLoaded());
        send(3, 0);
        // Showing reports /shown with the unit and network from the server's list, and caching the
        // next ad makes a second /select call.
        await(() -> server.calls.contains("/shown {\"unit_id\":11,\"network_id\":1}")
                && server.calls.stream().filter(c -> c.startsWith("/select")).count() == 2);
    }

    @Test
    public void purchaseAnswersUnpaidAndOnlyAReportedOneGrants() {
        Settings settings = PlatformDC.get().getSettings();
        long coin = settings.getCoin();
        // Message 10 for goods 1 answers false: nothing has been paid.
        assertFalse(send(10, 1).b);
        Gdx.gl = Gdx.gl20 = HeadlessGdx.gl(); // GPU stand-in: the game is created as the GL thread would
        // Creating the game leaves the coins as they were; only billing.paid(1) adds the amount
        // ShopScreen lists for goods 1.
        new BaseGame().create();
        assertEquals(coin, settings.getCoin());
        activity.billing.paid(1);
        assertEquals(coin + ShopScreen.getGoodsNumber(1), settings.getCoin());
    }

    @Test
    public void receiverPostsTheNotificationOfTheIntent() {
        // The id and msg extras become the notification's id and text, and it is the only
        // notification posted.
        new MyReceiver().onReceive(activity, new Intent().putExtra("id", 2).putExtra("msg", "come back"));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("come back", shadowOf(shadowOf(manager).getNotification(2)).getContentText());
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void alarmTimesFollowTheDocumentedExamples() {
        // The deprecated Date constructor counts years from 1900 and months from 0; this value is
        // 10:00 local time.
        long ten = new Date(124, 0, 10, 10, 0, 0).getTime();
        // 9000 s is 2.5 h, so the result is 12:30 that day, which is 45000 s after midnight; with
        // true it is 95400 s, 26.5 h later, the next day's 12:30.
        assertEquals(ten + 9000_000L, MyDoodleGame.calcBonusTime(ten, 45000, false));
        assertEquals(ten + 95400_000L, MyDoodleGame.calcBonusTime(ten, 45000, true));
        long eight = new Date(124, 0, 10, 20, 0, 0).getTime();
        long midnight = new Date(124, 0, 10).getTime();
        // From 20:00, hour 12, minute 30 and 2 days give midnight plus two days plus 45000 s.
        assertEquals(midnight + (2 * 86400 + 45000) * 1000L, MyDoodleGame.calNextComeBackTime(eight, 12, 30, 2));
    }
}
