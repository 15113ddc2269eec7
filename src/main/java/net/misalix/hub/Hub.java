package net.misalix.hub;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Message hub: listeners subscribe to numbered channels; a message sent to a channel reaches every
 * listener of that channel, in the order they subscribed.
 */
public class Hub<T> {

    public interface Listener<T> {
        /** The return value tells whether the listener handled the message; delivery goes on anyway. */
        boolean receiveMessage(int channel, T message);
    }

    /**
     * One listener list per channel, made on first subscribe and kept even when it is emptied.
     */
    final IntMap<SnapshotArray<Listener<T>>> channels = new IntMap<SnapshotArray<Listener<T>>>();

    /** A listener already on a channel is not added to it again. */
    public void subscribe(Listener<T> listener, int... channels) {
        for (int channel : channels) {
            SnapshotArray<Listener<T>> list = this.channels.get(channel);
            if (list == null) {
                list = new SnapshotArray<Listener<T>>();
                this.channels.put(channel, list);
            }
            // Compares by identity (true), so distinct listeners that are equal can both
            // subscribe.
            if (!list.contains(listener, true)) {
                list.add(listener);
            }
        }
    }

    /** Takes the listener off every channel. */
    public void unsubscribe(Listener<T> listener) {
        for (SnapshotArray<Listener<T>> list : channels.values()) {
            // Removes by identity from every channel; lists left empty stay in the map.
            list.removeValue(listener, true);
        }
    }

    public void sendMessage(T message, int channel) {
        SnapshotArray<Listener<T>> list = channels.get(channel);
        if (list == null) {
            // Nobody ever subscribed to this channel, so the message is dropped.
            return;
        }
        // A snapshot, so a listener may subscribe or unsubscribe while the message goes round.
        Object[] items = list.begin();
        // n is taken before the loop and items is the snapshot, so changes made during delivery
        // take effect from the next message.
        for (int i = 0, n = list.size; i < n; i++) {
            ((Listener<T>) items[i]).receiveMessage(channel, message);
        }
        // Pairs with begin() and releases the snapshot.
        list.end();
    }
}
