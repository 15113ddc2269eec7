package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.misalix.common.Xpatch;

/** An Xpatch as wide as the actor, anchored, scaled and rotated about the actor's position. */
public class XpatchActor extends AnchorActor {
    final Xpatch xpatch;

    public XpatchActor(Xpatch xpatch) {
        this.xpatch = xpatch;
        // Only the height is taken; the width stays 0, and nothing is drawn until it is set.
        setHeight(xpatch.getHeight());
    }

    public Xpatch getXpatch() {
        return xpatch;
    }

    @Override
    public void drawMe(SpriteBatch batch, float parentAlpha) {
        // Copied into the Xpatch on each draw, so one Xpatch can serve actors with different
        // anchors.
        xpatch.setAnchorXY(getAnchorX(), getAnchorY());
        xpatch.drawCut(batch, getX(), getY(), getWidth(), getWidth(), getScaleX(), getScaleY(), getRotation());
    }
}
