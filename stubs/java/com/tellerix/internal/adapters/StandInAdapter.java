package com.tellerix.internal.adapters;

import android.app.Activity;

import com.tellerix.model.Network;
import com.tellerix.model.Unit;

import java.lang.ref.WeakReference;

/**
 * Stand-in for an ad network's SDK (AdMob, MoPub, Smaato, Yandex): nothing real is loaded or
 * shown. A unit with a key caches, one without fails; show reports shown, then closed.
 */
public class StandInAdapter extends NetworkAdapter {

    private Unit unit;

    public StandInAdapter(Network network, AdapterListener listener) {
        super(network, listener);
    }

    @Override
    public void load(WeakReference<Activity> activity, Unit unit) {
        if (unit.key == null || unit.key.isEmpty()) {
            listener.onFailed(unit);
        } else {
            this.unit = unit;
            listener.onCached(unit);
        }
    }

    @Override
    public void show() {
        listener.onShown(unit, network.id);
        listener.onClosed(unit);
    }

    @Override
    public void destroy() {
        unit = null;
    }
}
