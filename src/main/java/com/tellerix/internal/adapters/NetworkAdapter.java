package com.tellerix.internal.adapters;

import android.app.Activity;

import com.tellerix.model.Network;
import com.tellerix.model.Unit;

import java.lang.ref.WeakReference;

/**
 * One ad network: loads a unit, shows it and tells the listener what happened.
 */
public abstract class NetworkAdapter {

    /**
     * Each callback carries the unit, so one listener can follow several units.
     */
    public interface AdapterListener {
        void onCached(Unit unit);

        void onFailed(Unit unit);

        /** str is the id of the network that showed the unit. */
        void onShown(Unit unit, String str);

        void onClicked(Unit unit);

        void onClosed(Unit unit);
    }

    /**
     * The network and listener are fixed for the adapter's life; another listener needs another
     * adapter.
     */
    protected final Network network;
    protected final AdapterListener listener;

    public NetworkAdapter(Network network, AdapterListener listener) {
        this.network = network;
        this.listener = listener;
    }

    /** Answers with exactly one onCached or onFailed. */
    public abstract void load(WeakReference<Activity> activity, Unit unit);

    public abstract void show();

    public abstract void destroy();
}
