/*
 * Moves actors each frame by the velocity and acceleration in their DynamicComponents and turns
 * each actor to face its velocity. Components whose actor has been cleared are dropped during
 * update.
 */
package com.misalix.components;

import java.util.ArrayList;
import java.util.List;

public class DynamicSystem {

    List<DynamicComponent> components;
    public DynamicSystem() {
        components = new ArrayList<DynamicComponent>();
    }

    public void addComponent(DynamicComponent component) {
        if(components.contains(component)) {
           return;
        }
        components.add(component);
    }

    public void removeComponent(DynamicComponent component) {
        components.remove(component);
    }

    public void update(float delta) {
        // Iterates from the end so removing a detached component does not skip the next one.
        for(int i = components.size(); i > 0; i--) {
            DynamicComponent component = components.get(i - 1);
            ComponentActor actor = component.getActor();
            if (actor == null) {
                components.remove(i - 1);
            } else {
                update(actor, component, delta);
            }
        }
    }

    void update(ComponentActor actor, DynamicComponent component, float delta) {
        delta = delta * component.time_scale;
        // Position uses the velocity from before this step's acceleration. Example: vx 10, ax 2,
        // delta 0.5 move x by 5, then vx becomes 11.
        float x = actor.getX() + component.vx * delta;
        float y = actor.getY() + component.vy * delta;
        component.vx += component.ax * delta;
        component.vy += component.ay * delta;
        actor.setPosition(x, y);
        // 方向旋转
        double rotateAngle = (Math.atan2(component.vy, component.vx) * 180) / Math.PI;
        actor.setRotation((float) rotateAngle);
    }
}
