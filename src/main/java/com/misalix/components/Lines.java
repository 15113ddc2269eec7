/*
 * Draws an actor's lines from a PointSource with a ShapeRenderer in the actor's colour, taking the
 * points in pairs as separate segments.
 */
package com.misalix.components;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class Lines extends RenderComponent {

    PointSource pointSource;
    ShapeRenderer shapeRenderer;

    public ShapeRenderer getShapeRenderer() {
        return shapeRenderer;
    }

    public void setShapeRenderer(ShapeRenderer shapeRenderer) {
        this.shapeRenderer = shapeRenderer;
    }

    public PointSource getPointSource() {
        return pointSource;
    }

    public void setPointSource(PointSource pointSource) {
        this.pointSource = pointSource;
    }

    @Override
    public void draw(SpriteBatch batch, float delta) {
        ComponentActor actor = getActor();
        // Fewer than two points draws nothing and leaves the batch running.
        int count = pointSource == null ? 0 : pointSource.count();
        if(count >= 2) {
            // The SpriteBatch is ended before the ShapeRenderer begins and restarted afterwards,
            // because both cannot draw at once; copying the batch matrices keeps the lines in the
            // same space as the sprites.
            batch.end();
            shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
            shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.setColor(actor.getColor());
            // Points 0-1, 2-3 and so on form segments; with 5 points the last one is unused.
            for(int i = 0; i < count - 1; i = i + 2) {
                shapeRenderer.line(
                        pointSource.xAt(i), pointSource.yAt(i),
                        pointSource.xAt(i + 1), pointSource.yAt(i + 1));
            }
            shapeRenderer.end();
            batch.begin();
        }
    }

}
