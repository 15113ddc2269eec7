/*
 * Draws the hurt overlay textures for one body of a StickHuman for a fixed time after a hit.
 * reHurt restarts the timer, act advances it, and draw shows the overlay while elapsed is below
 * T2.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.misalix.rube.Drawer;

public class HurtBody
{
    float T1 = 3.9f, T2 = 4.0f;
    Color color = new Color(Color.WHITE);
    /**
     * Starting past T2 means nothing is drawn until reHurt is called.
     */
    float elapsed = T2+1;
    StickHuman human;
    int bodyIndex;

    public void act(float delta)
    {
        if(elapsed<=T2)
        {
            elapsed += delta;
            if(elapsed > T1)
            {
                // Only in the last interval from T1 to T2 is alpha recomputed, e.g. elapsed 3.95
                // gives (0.05)/(0.1) = 0.5.
                color.a = Math.min((elapsed-T1)/(T2-T1), 1);
            }
        }
    }

    public void draw(SpriteBatch batch)
    {
        if(elapsed < T2)
        {
            batch.setColor(color);
            int bi = bodyIndex;

            StickHuman human = this.human;

            // All three lists are indexed by bodyIndex; hurtRegions must hold at least as many
            // entries as the vertices, and null regions are skipped.
            Body body = human.bodies.get(bi);
            Array<Drawer.ImageVertex> data = human.vertices.get(bi);
            Array<TextureRegion> hurts = human.hurtRegions.get(bi);

            if(data != null)
                for(int i = 0; i < data.size; ++ i)
                {
                    Drawer.ImageVertex v = data.get(i);
                    TextureRegion r = hurts.get(i);
                    if(r != null) human.drawerHurt.draw(batch, body, v, r);
                }
        }
    }

    public HurtBody( StickHuman human, int bodyIndex)
    {
        this.human = human;
        this.bodyIndex = bodyIndex;
    }

    void reHurt()
    {
        elapsed = 0;
        color.a = 1;
    }

    void noHurt()
    {
        // Stops drawing immediately by moving elapsed past T2.
        elapsed = T2+1;
    }
}
