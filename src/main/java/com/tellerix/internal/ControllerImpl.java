/*
 * Coordinates several ad network adapters behind the Controller interface: it builds one adapter
 * per configured network, caches an ad on all of them in parallel, asks the server to choose among
 * those that cached, and shows the first chosen network. cache() starts a CacheTask on the
 * background executor, each adapter reports back through the shared listener, which counts down
 * that task's latch, and after the wait the cached unit ids are sent to Api.select. A round where
 * nothing cached is retried with the next unit index, up to config.maxUnitsCount(). Shown, clicked
 * and closed events are reported and then posted as notifications on the callback executor, and a
 * separate path checks EEA status before opening a consent screen.
 */
package com.tellerix.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tellerix.external.Controller;
import com.tellerix.internal.adapters.AdmobAdapter;
import com.tellerix.internal.adapters.MopubAdapter;
import com.tellerix.internal.adapters.NetworkAdapter;
import com.tellerix.internal.adapters.SmaatoAdapter;
import com.tellerix.internal.yandex.YandexSetup;
import com.tellerix.internal.consent.ConsentActivity;
import com.tellerix.internal.consent.ConsentManager;
import com.tellerix.logs.Logger;
import com.tellerix.model.ApiResponse;
import com.tellerix.model.Config;
import com.tellerix.model.Data;
import com.tellerix.model.Empty;
import com.tellerix.model.Network;
import com.tellerix.model.ReportEvent;
import com.tellerix.model.Select;
import com.tellerix.model.Unit;
import com.tellerix.networking.Api;
import com.tellerix.networking.ApiCallback;
import com.tellerix.networking.DynamicApi;
import com.tellerix.networking.requests.ReportClickRequest;
import com.tellerix.networking.requests.ReportShownRequest;
import com.tellerix.networking.requests.SelectRequest;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ControllerImpl extends BaseController {

    Logger logger = Logger.getLogger(this.getClass());

    /**
     * Task of the current caching round, replaced on each retry; the shared listener forwards
     * adapter results to whichever task this field holds when the callback arrives.
     */
    private CacheTask cacheTask;
    private Config config;
    /**
     * Written from the select callback's thread and read in onShown on an adapter's thread, hence
     * volatile.
     */
    private volatile boolean updatePending;
    /**
     * Keyed by network id, the same ids that the select response returns and that show() looks up.
     */
    private final ConcurrentHashMap<String, NetworkAdapter> adapters;
    /**
     * Set by the select callback and read by show() and isAdLoaded(); null after a failed select.
     */
    private Select selected;

    /**
     * One listener instance is passed to every adapter, so all networks funnel their results
     * through these methods.
     */
    private NetworkAdapter.AdapterListener listener = new NetworkAdapter.AdapterListener() {
        @Override
        public synchronized void onCached(Unit unit) {
            cacheTask.onUnitCached(unit);
        }

        @Override
        public synchronized void onFailed(Unit unit) {
            cacheTask.onUnitFailed(unit);
        }

        @Override
        public void onShown(Unit unit, String str) {
            // str must be a decimal integer, otherwise Integer.valueOf throws
            // NumberFormatException before anything is reported.
            Call<ApiResponse<Empty>> call = Api.reportShown(new ReportShownRequest(unit.id, Integer.valueOf(str)));
            // Fire-and-forget report: the success handler is empty, so the result never affects
            // the controller.
            call.enqueue(new ApiCallback<Empty>() {
                @Override
                protected void handleSuccess(ApiResponse<Empty> response,
                                             Response<ApiResponse<Empty>> rawResponse) {
                }
            });
            executors.callbackExecutor().execute(notifyShown());
            // An update that was postponed during select runs only after the ad has been shown,
            // once, on the background executor.
            if (updatePending) {
                updatePending = false;
                executors.backgroundExecutor().execute(updateTask());
                logger.log("update after select");
            }
        }

        @Override
        public void onClicked(Unit unit) {
            Call<ApiResponse<Empty>> call = Api.reportClick(new ReportClickRequest(unit.id));
            call.enqueue(new ApiCallback<Empty>() {
                @Override
                protected void handleSuccess(ApiResponse<Empty> response,
                                             Response<ApiResponse<Empty>> rawResponse) {
                }
            });
            executors.callbackExecutor().execute(notifyClicked());
        }

        @Override
        public void onClosed(Unit unit) {
            ReportEvent.sendReport(1, "ad closed");
            logger.log("close ad");
            executors.callbackExecutor().execute(notifyClosed());
        }
    };

    /**
     * One caching round for a single unit index across all adapters; it waits until every adapter
     * has answered or the timeout passes, then selects or retries.
     */
    public class CacheTask implements Runnable {
        private WeakReference<Activity> activityRef;
        private CountDownLatch latch;
        private CopyOnWriteArrayList<Integer> successfulIds = new CopyOnWriteArrayList<>();
        private int unitIndex;
        /**
         * Each adapter's load runs on its own pool thread, so slow networks do not delay the
         * others.
         */
        private ExecutorService executor = Executors.newCachedThreadPool();

        /**
         * Fails when no adapters exist; otherwise the latch expects exactly one count-down per
         * adapter, whether from a load result or from a missing unit.
         */
        private CacheTask(Activity activity, int unitIndex) throws Throwable {
            this.unitIndex = unitIndex;
            activityRef = new WeakReference<>(activity);
            if (adapters == null || adapters.isEmpty())
                throw new Throwable("Adapters is null");
            latch = new CountDownLatch(adapters.size());
        }

        /**
         * Picks the unit at this round's index from that network's unit list; for example a list
         * of size 2 and unitIndex 2 gives null.
         */
        private synchronized Unit findUnit(String networkType) {
            List<Unit> units = config.getUnitsByType(networkType);
            return units != null && units.size() > unitIndex ? units.get(unitIndex) : null;
        }

        public synchronized void onUnitCached(Unit unit) {
            logger.log(unit.key + " unit cached");
            // A CopyOnWriteArrayList because adapter threads append while run() later reads the
            // list.
            successfulIds.add(unit.id);
            latch.countDown();
            logger.log("latch count " + latch.getCount());
        }

        public synchronized void onUnitFailed(Unit unit) {
            logger.log(unit.key + " unit failed");
            latch.countDown();
            logger.log("latch count " + latch.getCount());
        }

        @Override
        public void run() {
            // Entries are raw Map.Entry, so key and value are cast back to String and
            // NetworkAdapter.
            for (final Map.Entry entry : adapters.entrySet()) {
                final Unit unit = findUnit((String) entry.getKey());
                if (unit == null) {
                    logger.log(entry.getKey() + " network failed");
                    // A network with no unit for this index counts down at once, so the wait does
                    // not run until the timeout for it.
                    latch.countDown();
                } else {
                    logger.log(entry.getKey() + " try to cache");
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ((NetworkAdapter) entry.getValue()).load(activityRef, unit);
                        }
                    });
                }
            }
            try {
                // Returns when every adapter has answered or after config.cacheTimeout seconds,
                // whichever comes first; an interrupt is only printed and the round continues with
                // whatever has cached.
                latch.await(config.cacheTimeout, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            logger.log("select with " + successfulIds.size() + " units");
            if (successfulIds.isEmpty()) {
                try {
                    // nothing cached: retry with the next unit of each network
                    if (unitIndex < config.maxUnitsCount()) {
                        // The index is advanced before the new task is built; with maxUnitsCount()
                        // of 2, indices 0, 1 and 2 are tried, and only after index 2 also fails is
                        // failure reported. If the activity has been collected, the new task gets
                        // a null activity.
                        cacheTask = new CacheTask(activityRef.get(), ++unitIndex);
                        executors.backgroundExecutor().execute(cacheTask);
                    } else {
                        ReportEvent.sendReport(8, "Failed no ads to show");
                        executors.callbackExecutor().execute(notifyFailed(new Throwable("Failed no ads to show")));
                    }
                } catch (Throwable throwable) {
                    // Reached when the retry's constructor throws because no adapters remain; the
                    // failure is only logged.
                    logger.log(throwable.getMessage());
                }
            } else {
                // Only ids of units that actually cached are offered to the server for selection.
                Api.select(new SelectRequest(successfulIds)).enqueue(new ApiCallback<Select>() {
                    @Override
                    protected void handleSuccess(ApiResponse<Select> response,
                                                 Response<ApiResponse<Select>> rawResponse) {
                        selected = response.response;
                        // An empty selection fails the load without changing the state.
                        if (selected.networks.isEmpty()) {
                            executors.callbackExecutor().execute(notifyFailed(new Throwable("Failed no ads to show")));
                            return;
                        }
                        // Only the first selected network is used; show() reads the same element.
                        String networkId = selected.networks.get(0);
                        logger.log("select handleSuccess networkId = " + networkId);
                        if (adapters.containsKey(networkId)) {
                            NetworkAdapter adapter = adapters.get(networkId);
                            logger.log(adapter.getClass().getSimpleName() + " will be shown");
                        } else {
                            logger.log("select successful, but no network ids");
                        }
                        // The state becomes 3 even when the chosen id has no adapter; show() later
                        // detects this and resets the state.
                        setState(3);
                        executors.callbackExecutor().execute(notifyLoaded());
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Select>> call, Throwable t) {
                        selected = null;
                        executors.callbackExecutor().execute(notifyFailed(t));
                        logger.log("select failed " + t.getMessage());
                    }

                    // When the SDK initializes now, the update runs immediately on the callback
                    // executor; when initialization is postponed, the flag defers it to onShown.
                    @Override
                    public void onSdkInit() {
                        executors.callbackExecutor().execute(updateTask());
                    }

                    @Override
                    public void onSdkInitPostponed() {
                        updatePending = true;
                    }
                });
            }
        }
    }

    /**
     * Points the event endpoint at config.eventListener, with its second argument true only when
     * config.log is 1, before the adapters are built.
     */
    ControllerImpl(Data data) {
        config = data.getConfig();
        adapters = new ConcurrentHashMap<>();
        DynamicApi.updateEndpoint(config.eventListener, config.log == 1);
        initAdapters(config);
    }

    /**
     * While state is 2 a repeated call is ignored, in state 3 the listener is told again that the
     * ad is loaded, and in any other state a new round starts at unit index 0.
     */
    @Override
    public void cache(Object obj) {
        switch (getState()) {
            case 2:
                logger.log("caching");
                logger.send(53, "caching");
                return;
            case 3:
                executors.callbackExecutor().execute(notifyLoaded());
                logger.log("cached");
                logger.send(54, "cached");
                return;
            default:
                // A null or non-Activity argument starts nothing and leaves the state unchanged.
                if (obj != null && (obj instanceof Activity)) {
                    setState(2);
                    try {
                        cacheTask = new CacheTask((Activity) obj, 0);
                        executors.backgroundExecutor().execute(cacheTask);
                    } catch (Throwable e) {
                        logger.log(e.getMessage());
                        executors.callbackExecutor().execute(notifyFailed(e));
                    }
                }
                logger.log("Cache, state = " + getState());
                return;
        }
    }

    /**
     * The message is only logged; the result is true only when isCached() holds and a selection
     * with at least one network exists.
     */
    @Override
    public boolean isAdLoaded() {
        String message;
        if (selected == null) {
            message = "error = Selected == null";
        } else if (selected.networks.size() == 0) {
            message = "error = Selected networks size is 0";
        } else if (isCached()) {
            message = "ad is not loaded";
        } else {
            message = "error = not cached";
        }
        logger.log(message);
        return isCached() && selected != null && selected.networks.size() > 0;
    }

    @Override
    public void setListener(Controller.Listener listener) {
        // Re-posting the initialized notification lets a listener registered after construction
        // still receive it when adapters exist.
        registerListener(listener);
        if (adapters.size() > 0) {
            executors.callbackExecutor().execute(notifyInitialized());
        }
    }

    @Override
    public void show() {
        // Uses the first network of the last selection; an id that has no adapter resets the state
        // to 0 and is reported instead of shown.
        if (isCached()) {
            String networkId = selected.networks.get(0);
            if (adapters.containsKey(networkId)) {
                setState(4);
                logger.log("showing");
                logger.send(55, "showing");
                adapters.get(networkId).show();
            } else {
                setState(0);
                ReportEvent.sendReport(2, String.format("Bad %s network id", networkId));
            }
        }
    }

    @Override
    public void showConsentDialog(Object obj, boolean force, final Controller.ConsentDialogListener listener) {
        requestConsent(obj, listener, force);
    }

    /**
     * Every old adapter is destroyed before the map is cleared, then adapters are rebuilt from the
     * new config, which also replaces the stored config.
     */
    @Override
    public void updateData(Data data) {
        for (NetworkAdapter adapter : adapters.values()) {
            adapter.destroy();
        }
        adapters.clear();
        initAdapters(config = data.getConfig());
    }

    /**
     * Unknown network names are skipped; a repeated id replaces the earlier adapter in the map.
     * Yandex entries are added by YandexSetup.register, which receives the map itself.
     */
    private void initAdapters(Config config) {
        for (Network network : config.networks) {
            switch (network.name) {
                case "yandex":
                    YandexSetup.register(adapters, network, listener);
                    break;
                case "mopub":
                    adapters.put(network.id, new MopubAdapter(network, listener));
                    break;
                case "admob":
                    adapters.put(network.id, new AdmobAdapter(network, listener));
                    break;
                case "smaato":
                    adapters.put(network.id, new SmaatoAdapter(network, listener));
                    break;
            }
        }
        // The notification depends only on whether any adapter ended up in the map.
        executors.callbackExecutor().execute(adapters.size() > 0 ? notifyInitialized() : notifyInitFailed());
    }

    /**
     * Does nothing unless context is an Android Context; the network check and every listener call
     * run on the background executor thread, not the callback executor.
     */
    private void requestConsent(Object context, final Controller.ConsentDialogListener listener, final boolean force) {
        if (context != null && (context instanceof Context)) {
            final Context ctx = (Context) context;
            final ConsentManager manager = ConsentManager.getInstance(ctx);
            // Defaults to "1"; the loop replaces it with the pubId of the network whose id is "1",
            // the last match winning, and any exception while reading the networks keeps the
            // default.
            String pubId = "1";
            try {
                List<Network> networks = config.networks;
                int i = 0;
                while (i < networks.size()) {
                    if ("1".equals(networks.get(i).id)) {
                        pubId = networks.get(i).pubId;
                    }
                    i++;
                }
            } catch (Exception e) {
            }
            final String pubs = pubId;
            executors.backgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The check runs when no consent status is stored yet, or whenever force is
                    // true.
                    if (manager.getStatus() == 0 || force) {
                        try {
                            // ask the ad service whether the request comes from the EEA
                            HttpURLConnection connection = (HttpURLConnection) new URL("https://adservice.google.com/getconfig/pubvendors?pubs=" + pubs).openConnection();
                            // A non-200 response falls through to setStatus(1) without opening the
                            // form.
                            if (connection.getResponseCode() == 200) {
                                String str = readStream(connection.getInputStream());
                                connection.disconnect();
                                JSONObject object = new JSONObject(str);
                                // A response without the key returns without storing any status,
                                // so the next call checks again.
                                if (object == null || !object.has("is_request_in_eea_or_unknown")) {
                                    return;
                                }
                                // When the request is in the EEA or unknown, the consent screen is
                                // opened and the status is left unset; any other answer stores
                                // status 1.
                                if (object.getBoolean("is_request_in_eea_or_unknown")) {
                                    Intent intent = new Intent(ctx, ConsentActivity.class);
                                    // Required because ctx may be a non-Activity Context.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    ctx.startActivity(intent);
                                    listener.onConsentFormOpened();
                                    return;
                                }
                            }
                            manager.setStatus(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception, including an I/O or JSON failure, is reported to the
                            // listener and leaves the status unchanged.
                            listener.onError(e.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads the stream in chunks of up to 1024 bytes until read returns -1, decoding each chunk
     * with the platform default charset; an IOException discards everything read so far and
     * returns null.
     */
    private static String readStream(InputStream inputStream) {
        byte[] buffer = new byte[1024];
        StringBuilder content = new StringBuilder();
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        while (true) {
            try {
                int len = bufferedInputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                content.append(new String(buffer, 0, len));
            } catch (IOException e) {
                return null;
            }
        }
        return content.toString();
    }
}
