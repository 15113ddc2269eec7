package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * The playgrounds' layer of skeleton actors. Children that are PolyDrawable are drawn through the
 * group's polygon batch (the sprite batch paused around them); other children draw as in any group
 * (a ComponentActor's SkeletonComponent brings its own polygon batch).
 */
public class PolyGroup extends Group {

    public interface PolyDrawable {
        void drawPoly(PolygonSpriteBatch batch, SkeletonRenderer renderer);
    }

    PolygonSpriteBatch batch;
    final SkeletonRenderer renderer = new SkeletonRenderer();

    public void setBatch(PolygonSpriteBatch batch) {
        this.batch = batch;
    }

    @Override
    protected void drawChildren(Batch spriteBatch, float parentAlpha) {
        // The group's alpha is folded in so children fade with the group.
        parentAlpha *= getColor().a;
        SnapshotArray<Actor> children = getChildren();
        // begin() hands out a snapshot, so children added or removed while drawing do not upset
        // this loop; it must be paired with the end() after it.
        Actor[] actors = children.begin();
        for (int i = 0, n = children.size; i < n; i++) {
            Actor child = actors[i];
            if (!child.isVisible()) {
                continue;
            }
            // With no polygon batch set, PolyDrawable children fall back to child.draw like any
            // other child.
            if (child instanceof PolyDrawable && batch != null) {
                // Only one batch may be drawing at a time; ending the sprite batch flushes what it
                // holds, so draw order is kept.
                spriteBatch.end();
                // Copying both matrices makes the polygon drawing land where the sprite batch
                // would have drawn.
                batch.setProjectionMatrix(spriteBatch.getProjectionMatrix());
                batch.setTransformMatrix(spriteBatch.getTransformMatrix());
                batch.begin();
                ((PolyDrawable) child).drawPoly(batch, renderer);
                batch.end();
                spriteBatch.begin();
            } else {
                child.draw(spriteBatch, parentAlpha);
            }
        }
        children.end();
    }
}
