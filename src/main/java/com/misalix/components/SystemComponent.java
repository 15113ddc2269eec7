package com.misalix.components;

/**
 * A component held in its actor's one slot for its subsystem.
 */
public abstract class SystemComponent extends Component {
}
