/*
 * Base for actor components; ComponentActor sets and clears actor around enter and exit, and
 * remove detaches the component through its owning actor.
 */
package com.misalix.components;

abstract public class Component {

    // 不用volatile
    ComponentActor actor;

    public ComponentActor getActor() {
        return actor;
    }

    public void remove() {
        if(actor != null) {
            actor.removeComponent(this);
        }
    }

    public void reset() {
        this.actor = null;
    }

    public void enter() {}
    public void exit() {}

    abstract public Subsystem subsystem();
}
