package com.tellerix.internal;

import android.os.Handler;
import android.os.Looper;

import com.tellerix.external.Controller;
import com.tellerix.model.ApiResponse;
import com.tellerix.model.Data;
import com.tellerix.networking.Api;
import com.tellerix.networking.ApiCallback;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Listeners, executors and the ad state of a controller. States: 0 idle, 2 caching, 3 cached,
 * 4 showing.
 */
public abstract class BaseController implements Controller {

    /**
     * Volatile, so a thread calling getInstance sees the controller set on the main thread; null
     * until an init succeeds.
     */
    private static volatile Controller instance;

    protected final TaskExecutors executors = new TaskExecutors();
    /**
     * Copy-on-write lets the main thread loop over the listeners while others register;
     * addIfAbsent keeps one entry per listener.
     */
    private final CopyOnWriteArrayList<Controller.Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Each read and write is atomic, but a check followed by a set is not one step.
     */
    private volatile int state;

    /**
     * Asks the server for the config and makes the controller from it; the listener hears
     * onInitialized (then getInstance() returns the controller) or onInitFailed.
     */
    public static void init(final Controller.Listener listener) {
        // Calling init again builds another controller and replaces the instance.
        Api.config().enqueue(new ApiCallback<Data>() {
            @Override
            protected void handleSuccess(ApiResponse<Data> response, Response<ApiResponse<Data>> rawResponse) {
                // made on the main thread, so the listener is in before the controller notifies
                new Handler(Looper.getMainLooper()).post(() -> {
                    ControllerImpl controller = new ControllerImpl(response.response);
                    controller.registerListener(listener);
                    instance = controller;
                });
            }

            @Override
            public void onFailure(Call<ApiResponse<Data>> call, Throwable t) {
                // An answer without a payload also ends up here, because ApiCallback routes it to
                // onFailure.
                listener.onInitFailed();
            }
        });
    }

    /**
     * Null until an init has succeeded and its main-thread task has run.
     */
    public static Controller getInstance() {
        return instance;
    }

    protected void registerListener(Controller.Listener listener) {
        listeners.addIfAbsent(listener);
    }

    protected int getState() {
        return state;
    }

    protected void setState(int state) {
        this.state = state;
    }

    /**
     * Only 3 counts; state 2, caching, and state 4, showing, do not.
     */
    protected boolean isCached() {
        return state == 3;
    }

    /** Fetches the config again and replaces the adapters with its networks. */
    protected Runnable updateTask() {
        // The fetch starts when the Runnable runs, not when it is made. A failed fetch is dropped,
        // since onFailure stays empty, and the current adapters remain.
        return () -> Api.config().enqueue(new ApiCallback<Data>() {
            @Override
            protected void handleSuccess(ApiResponse<Data> response, Response<ApiResponse<Data>> rawResponse) {
                updateData(response.response);
            }
        });
    }

    /**
     * These return Runnables for the callback executor; each reaches the listeners registered when
     * it runs.
     */
    protected Runnable notifyInitialized() {
        return () -> { for (Controller.Listener l : listeners) l.onInitialized(); };
    }

    protected Runnable notifyInitFailed() {
        return () -> { for (Controller.Listener l : listeners) l.onInitFailed(); };
    }

    protected Runnable notifyLoaded() {
        return () -> { for (Controller.Listener l : listeners) l.onLoaded(); };
    }

    /** A failed load ends caching, so the next cache() starts over. */
    protected Runnable notifyFailed(final Throwable t) {
        // The state resets when notifyFailed is called, before the Runnable runs, and even if it
        // never does.
        setState(0);
        return () -> { for (Controller.Listener l : listeners) l.onFailed(t); };
    }

    protected Runnable notifyShown() {
        return () -> { for (Controller.Listener l : listeners) l.onShown(); };
    }

    protected Runnable notifyClicked() {
        return () -> { for (Controller.Listener l : listeners) l.onClicked(); };
    }

    protected Runnable notifyClosed() {
        return () -> { for (Controller.Listener l : listeners) l.onClosed(); };
    }

    /** Work runs on one background thread; listeners hear from the main thread. */
    protected static class TaskExecutors {
        /**
         * One thread, so background tasks run one at a time in the order given.
         */
        private final Executor background = java.util.concurrent.Executors.newSingleThreadExecutor();
        private final Handler main = new Handler(Looper.getMainLooper());

        public Executor backgroundExecutor() {
            return background;
        }

        public Executor callbackExecutor() {
            // Each Runnable is queued on the main looper; execute returns at once.
            return main::post;
        }
    }
}
