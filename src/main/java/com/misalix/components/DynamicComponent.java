/*
 * Velocity and acceleration data that DynamicSystem applies to the owning actor each update, with
 * time_scale multiplying that frame's delta.
 */
package com.misalix.components;

public class DynamicComponent extends SystemComponent {

    public float vx, vy;
    public float ax, ay;
    public float time_scale = 1.0f; // default is 1.0

    public Subsystem subsystem() {
        return Subsystem.DYNAMIC;
    }

    public void reset() {
        super.reset();
        ax = ay = 0;
        vx = vy = 0;
        time_scale = 1.0f;
    }
}
