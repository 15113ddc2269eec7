/*
 * Unit tests for Hub. A Recorder listener logs each delivery as "channel:message". The tests check
 * which listeners receive a message on which channel, and that a listener unsubscribing during
 * delivery does not keep the message from the next one.
 */
package net.misalix.hub;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HubTest {

    static class Recorder implements Hub.Listener<String> {
        final List<String> got = new ArrayList<>();

        public boolean receiveMessage(int channel, String message) {
            got.add(channel + ":" + message);
            return true;
        }
    }

    @Test
    public void deliversToEveryListenerOfTheChannelOnlyUntilUnsubscribed() {
        Hub<String> hub = new Hub<>();
        Recorder a = new Recorder(), b = new Recorder();
        hub.subscribe(a, 1, 2);
        // a is subscribed to channel 1 twice, yet it records "1:x" only once.
        hub.subscribe(a, 1);
        hub.subscribe(b, 2);
        hub.sendMessage("x", 1);
        hub.sendMessage("y", 2);
        // No listener has channel 3, so "z" is recorded nowhere.
        hub.sendMessage("z", 3);
        assertEquals(List.of("1:x", "2:y"), a.got);
        assertEquals(List.of("2:y"), b.got);
        hub.unsubscribe(a);
        hub.sendMessage("w", 2);
        assertEquals(2, a.got.size());
        assertEquals(List.of("2:y", "2:w"), b.got);
    }

    @Test
    public void aListenerMayUnsubscribeWhileAMessageGoesRound() {
        Hub<String> hub = new Hub<>();
        Recorder last = new Recorder();
        hub.subscribe(new Hub.Listener<String>() {
            public boolean receiveMessage(int channel, String message) {
                // The listener removes itself inside receiveMessage; last must still get both "m"
                // and "n".
                hub.unsubscribe(this);
                return true;
            }
        }, 5);
        hub.subscribe(last, 5);
        hub.sendMessage("m", 5);
        hub.sendMessage("n", 5);
        assertEquals(List.of("5:m", "5:n"), last.got);
    }
}
