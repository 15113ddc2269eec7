package com.tellerix.external;

import com.tellerix.model.Data;

/**
 * The ad controller an app uses: BaseController.init asks the server for the config and makes one.
 */
public interface Controller {

    /** Starts loading an ad; obj is the Activity the networks load with. */
    void cache(Object obj);

    /**
     * Listener onLoaded reports when a load ends; this lets a caller check without waiting for it.
     */
    boolean isAdLoaded();

    void setListener(Listener listener);

    void show();

    void showConsentDialog(Object obj, boolean force, ConsentDialogListener listener);

    /**
     * BaseController's update task passes in each newly fetched config this way.
     */
    void updateData(Data data);

    /**
     * BaseController runs these through its callback executor, on the main thread.
     */
    interface Listener {
        void onInitialized();

        void onInitFailed();

        void onLoaded();

        void onFailed(Throwable t);

        void onShown();

        void onClicked();

        void onClosed();
    }

    interface ConsentDialogListener {
        void onConsentFormOpened();

        void onError(String message);
    }
}
