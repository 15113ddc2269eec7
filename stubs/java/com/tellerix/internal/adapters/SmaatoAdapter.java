package com.tellerix.internal.adapters;

import com.tellerix.model.Network;

/** Stand-in for the Smaato ad network's adapter (see StandInAdapter): nothing real. */
public class SmaatoAdapter extends StandInAdapter {

    public SmaatoAdapter(Network network, AdapterListener listener) {
        super(network, listener);
    }
}
