/*
 * Moves a body back and forth inside a rectangle. The constructor reads the speed from the
 * object's properties and the bounds from the world's properties, then sets the starting velocity.
 * update is meant to be called every step: once the body is past a bound, it points that axis's
 * speed back inward and reapplies the velocity.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.misalix.rube.ObjectData;
import com.misalix.rube.Properties;
import com.misalix.rube.WorldData;

public class GearUpdater
{
    WorldData worldData;
    ObjectData objectData;
    Body body;
    float speed_x, speed_y;
    float min_x, max_x, min_y, max_y;

    /**
     * Example: with min_x 0, a body at x = -0.5 with speed_x -3 gets speed_x 3 and that velocity
     * is applied; inside both ranges, the velocity is left untouched.
     */
    public void update(float dt)
    {
        Vector2 pos = body.getPosition();
        // x: still inside the horizontal range, y: outside the vertical range
        boolean x = true, y = true;
        if(pos.x < min_x)
        {
            // Using the absolute value always points the speed inward, so extra frames spent
            // outside the bound do not flip the direction back.
            speed_x = Math.abs(speed_x);
            x = false;
        }
        else if(pos.x > max_x)
        {
            speed_x = -Math.abs(speed_x);
            x = false;
        }
        if(pos.y < min_y)
        {
            speed_y = Math.abs(speed_y);
        }
        else if(pos.y > max_y)
        {
            speed_y = -Math.abs(speed_y);
        }
        else
        {
            y = false;
        }
        System.out.printf("(%f, %f), x = %f, speed=%f\n", min_x, max_x, pos.x, speed_x);
        if(!x || y)
        body.setLinearVelocity(speed_x, speed_y);
    }

    GearUpdater(WorldData worldData, ObjectData objectData, Body body)
    {
        this.worldData = worldData;
        this.objectData = objectData;
        this.body = body;
        Properties properties = objectData.getProperties();
        speed_x = Properties.getFloat(properties, "speedX", 0f);
        speed_y = Properties.getFloat( properties, "speedY", 0f);
        Properties gp = worldData.getProperties();
        // Bounds are read as integers from world properties, defaulting to x in [0, 200] and y in
        // [0, 140].
        min_x = Properties.getInt(gp, "minX", 0);
        max_x = Properties.getInt(gp, "maxX", 200);
        min_y = Properties.getInt(gp, "minY", 0);
        max_y = Properties.getInt(gp, "maxY", 140);
        body.setLinearVelocity(speed_x, speed_y);
    }
}
