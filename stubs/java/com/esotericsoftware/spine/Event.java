// Stand-in for the Spine runtime (2.1 era): an event key of an animation, as listeners get it.
package com.esotericsoftware.spine;

public class Event {
    final EventData data;
    final float time;

    Event(EventData data, float time) {
        this.data = data;
        this.time = time;
    }

    public EventData getData() {
        return data;
    }
}
