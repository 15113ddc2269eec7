package com.tellerix.internal.adapters;

import com.tellerix.model.Network;

/** Stand-in for the MoPub ad network's adapter (see StandInAdapter): nothing real. */
public class MopubAdapter extends StandInAdapter {

    public MopubAdapter(Network network, AdapterListener listener) {
        super(network, listener);
    }
}
