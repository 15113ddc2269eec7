/*
 * Robolectric tests of the ad mediation controller against a local MediationServer that records
 * each request as a path and body in calls. start points Api at that server and initialises the
 * BaseController singleton, waiting for onInitialized; cacheAndLoad then caches and waits for
 * onLoaded. The listener writes each callback's name into heard, which the tests compare against
 * expected sequences. The tests cover selection across networks, networks that fail or have no
 * units, falling back to the next unit, a new config after a show, and the consent form. After
 * each test the current server is stopped.
 */
package com.tellerix.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.tellerix.external.Controller;
import com.tellerix.internal.adapters.NetworkAdapter;
import com.tellerix.internal.consent.ConsentActivity;
import com.tellerix.internal.consent.ConsentManager;
import com.tellerix.networking.Api;
import com.tellerix.networking.MediationServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

    private MediationServer server;
    /**
     * A CopyOnWriteArrayList lets the test thread read heard while callbacks add to it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * A real Robolectric activity to pass to cache.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private final Controller.Listener listener = new Controller.Listener() {
        public void onInitialized() { heard.add("init"); }
        public void onInitFailed() { heard.add("initFailed"); }
        public void onLoaded() { heard.add("loaded"); }
        public void onFailed(Throwable t) { heard.add("failed"); }
        public void onShown() { heard.add("shown"); }
        public void onClicked() { heard.add("clicked"); }
        public void onClosed() { heard.add("closed"); }
    };

    @After
    public void stop() {
        // server is null in the consent test, which starts none.
        if (server != null) server.stop();
    }

    /** Runs main-thread callbacks until the condition holds; fails after 5 s. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // Each pass checks the deadline, runs queued main-thread work and sleeps 10 ms, until the
        // condition holds.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Under Robolectric, callbacks posted to the main looper run only when the test idles
            // it.
            ShadowLooper.idleMainLooper();
        }
    }

    /** Starts the server with these networks and gets a controller through its config call. */
    private Controller start(String networks) throws Exception {
        server = new MediationServer(networks);
        Api.setBaseUrl(server.url);
        // Cleared before init, so the wait below sees this init rather than one from an earlier
        // call.
        heard.clear();
        BaseController.init(listener);
        await(() -> heard.contains("init"));
        return BaseController.getInstance();
    }

    private Controller cacheAndLoad(String networks) throws Exception {
        Controller controller = start(networks);
        controller.cache(activity);
        await(() -> heard.contains("loaded"));
        return controller;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, NetworkAdapter> adapters(Controller controller) throws Exception {
        // adapters is private to ControllerImpl and keyed by network id.
        Field field = ControllerImpl.class.getDeclaredField("adapters");
        field.setAccessible(true);
        // Returns the map the field holds at this moment, and later checks read that same object.
        return (Map<String, NetworkAdapter>) field.get(controller);
    }

    @Test
    public void loadsEveryNetworkAndShowsTheSelectedOne() throws Exception {
        // Four networks, with mopub (id 2) listed first.
        Controller controller = cacheAndLoad("[{id:'2',name:'mopub',units:[{id:21,key:'m'}]},"
                + "{id:'1',name:'admob',units:[{id:11,key:'a'}]},{id:'3',name:'smaato',units:[{id:31,key:'s'}]},"
                + "{id:'4',name:'yandex',units:[{id:41,key:'y'}]}]");
        // The select request body must name every unit id, so every network was loaded.
        String select = server.calls.stream().filter(c -> c.startsWith("/select")).findFirst().get();
        for (String id : new String[] {"21", "11", "31", "41"})
            assertTrue(select, select.contains(id));
        assertTrue(controller.isAdLoaded());

        controller.show();
        // Waits for both the closed callback and the server's /shown call, which may arrive in
        // either order.
        await(() -> heard.contains("closed") && server.calls.stream().anyMatch(c -> c.startsWith("/shown")));
        assertTrue(server.calls.contains("/shown {\"unit_id\":21,\"network_id\":2}"));
        // The exact order of callbacks across init, load and show.
        assertEquals(List.of("init", "loaded", "shown", "closed"), heard);
        // Showing uses up the loaded ad.
        assertFalse(controller.isAdLoaded());
    }

    @Test
    public void networkWithoutUnitAndFailingNetworkDoNotHoldUpSelection() throws Exception {
        // timeout 30 s, but the wait is 5 s: selection must not wait for the timeout
        cacheAndLoad("[{id:'2',name:'mopub',units:[]},{id:'3',name:'smaato',units:[{id:31,key:''}]},"
                + "{id:'1',name:'admob',units:[{id:11,key:'a'}]}]");
        // mopub has no units and smaato's unit has an empty key, so only admob's unit 11 reaches
        // selection.
        assertTrue(server.calls.contains("/select {\"units\":[11]}"));
    }

    @Test
    public void nothingCachedTriesTheNextUnitThenFails() throws Exception {
        // Unit 11 has an empty key, so caching falls through to unit 12.
        Controller controller = cacheAndLoad("[{id:'1',name:'admob',units:[{id:11,key:''},{id:12,key:'a'}]}]");
        assertTrue(server.calls.contains("/select {\"units\":[12]}"));
        // Stopped here because start replaces server and the @After stops only the latest one.
        server.stop();

        controller = start("[{id:'1',name:'admob',units:[{id:11,key:''},{id:12,key:''}]}]");
        controller.cache(activity);
        await(() -> heard.contains("failed") && server.calls.stream().anyMatch(c -> c.startsWith("/event")));
        assertTrue(server.calls.contains("/event {\"type\":8,\"message\":\"Failed no ads to show\"}"));
        // With no unit cached, no select request is made.
        assertFalse(server.calls.stream().anyMatch(c -> c.startsWith("/select")));
        assertFalse(controller.isAdLoaded());
        heard.clear(); // a failure ends caching: the next cache() starts over
        controller.cache(activity);
        // A second cache after a failure runs again and fails again.
        await(() -> heard.contains("failed"));
    }

    @Test
    public void updateAfterShowDestroysTheOldAdapters() throws Exception {
        Controller controller = start("[{id:'1',name:'admob',units:[{id:11,key:'a'}]}]");
        server.sdkInit = 2; // the select answer asks for a new config after the next show
        controller.cache(activity);
        await(() -> heard.contains("loaded"));
        Map<String, NetworkAdapter> adapters = adapters(controller);
        // The next config request will serve only smaato.
        server.networks = "[{id:'3',name:'smaato',units:[{id:31,key:'s'}]}]";
        server.sdkInit = 0;

        controller.show();
        // Waits until the new config has added network 3 to the same map, and the next line checks
        // that the old adapter is gone.
        await(() -> adapters.containsKey("3"));
        assertEquals(Set.of("3"), adapters.keySet());
        heard.clear();
        controller.cache(activity);
        await(() -> heard.contains("loaded"));
        // The following cache selects the new network's unit.
        assertTrue(server.calls.contains("/select {\"units\":[31]}"));
    }

    @Test
    public void consentFormKeepsTheAnswer() {
        ConsentActivity form = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        ViewGroup layout = form.findViewById(android.R.id.content);
        ((ViewGroup) layout.getChildAt(0)).getChildAt(2).performClick(); // "No"
        // Answering "No" stores status 2.
        assertEquals(2, ConsentManager.getInstance(form).getStatus());
        // The form closes once answered.
        assertTrue(form.isFinishing());
    }
}
