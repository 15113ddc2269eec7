package com.misalix.components;

/**
 * Logic run by the actor on every act, with the actor's time-scaled delta.
 */
public abstract class BaseBehavior extends Component {

    @Override
    public Subsystem subsystem() {
        // Takes the BEHAVIOR slot, so an actor may hold any number of these.
        return Subsystem.BEHAVIOR;
    }

    public abstract void update(float delta);
}
