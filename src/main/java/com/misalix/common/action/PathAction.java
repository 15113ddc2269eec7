package com.misalix.common.action;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/** Moves the actor along a path, t going from 0 to 1 over the duration. */
public class PathAction extends TemporalAction {
    public interface Path {
        Vector2 at(float t, Vector2 out);
    }

    final Path path;
    final Vector2 tmp = new Vector2();

    public PathAction(Path path, float duration) {
        super(duration);
        this.path = path;
    }

    @Override
    protected void update(float percent) {
        // The result is written into tmp, reused every frame.
        path.at(percent, tmp);
        // Sets the position directly; for an AnchorActor that is its anchor point.
        target.setPosition(tmp.x, tmp.y);
    }
}
