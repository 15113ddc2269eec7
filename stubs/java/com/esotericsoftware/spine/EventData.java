// Stand-in for the Spine runtime (2.1 era): a named event with its default values.
package com.esotericsoftware.spine;

public class EventData {
    final String name;

    EventData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
