package com.tellerix.internal.adapters;

import com.tellerix.model.Network;

/** Stand-in for the AdMob ad network's adapter (see StandInAdapter): nothing real. */
public class AdmobAdapter extends StandInAdapter {

    public AdmobAdapter(Network network, AdapterListener listener) {
        super(network, listener);
    }
}
