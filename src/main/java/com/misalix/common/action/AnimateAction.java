/*
 * Swaps the target's region as percent runs from 0 to 1. The target must be a ScalableAnchorActor,
 * which also takes on each frame's size.
 */
package com.misalix.common.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.actor.ScalableAnchorActor;

/** Shows the frames one after another, evenly over the duration, on a ScalableAnchorActor. */
public class AnimateAction extends TemporalAction {
    final Array<TextureRegion> frames;

    public AnimateAction(float duration, Array<TextureRegion> frames) {
        super(duration);
        this.frames = frames;
    }

    @Override
    protected void update(float percent) {
        // With 4 frames, percent 0.6 picks frame 2. At percent 1 the product is 4, which is
        // clamped to the last frame, 3.
        int i = Math.min((int) (percent * frames.size), frames.size - 1);
        ((ScalableAnchorActor) target).setTextureRegion(frames.get(i));
    }
}
