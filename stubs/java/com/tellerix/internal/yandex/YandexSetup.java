package com.tellerix.internal.yandex;

import com.tellerix.internal.adapters.NetworkAdapter;
import com.tellerix.internal.adapters.StandInAdapter;
import com.tellerix.model.Network;

import java.util.Map;

/** Stand-in for the Yandex ad network's set-up: registers a stand-in adapter, nothing real. */
public class YandexSetup {

    public static void register(Map<String, NetworkAdapter> adapters, Network network, NetworkAdapter.AdapterListener listener) {
        adapters.put(network.id, new StandInAdapter(network, listener));
    }
}
