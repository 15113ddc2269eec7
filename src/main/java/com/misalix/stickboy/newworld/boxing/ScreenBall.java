/*
 * BoxScreen variant that builds a zero-gravity break scene: fifteen balls in a triangle (rows of 1
 * to 5) and one more ball below them, which is kicked upward 3 s after the handlers are added.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseGame;

public class ScreenBall extends BoxScreen
{

    public ScreenBall(BaseGame g)
    {
        super(g);
    }


    /**
     * The shared BodyDef is repositioned before each body is created, so the same definitions can
     * be reused for every ball.
     */
    Body addBall(BodyDef bodyDef, FixtureDef fixtureDef, float x, float y)
    {
        bodyDef.position.set(x, y);
        Body b = world.createBody(bodyDef);
        b.createFixture(fixtureDef);
        return b;
    }

    Body ball;
    @Override
    void initPhysicsWorld()
    {
        final float r = 2;
        // Row spacing for touching circles stacked in a triangle, e.g. r = 2 gives about 3.46.
        float gap = (float) (Math.sqrt(3.0)*r);
        float x, y = 35;
        BodyDef bodyDef = new BodyDef();
        float deg2Rad = (float) (Math.PI/180.0f);
        bodyDef.angle = 0*deg2Rad;
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        // Continuous collision detection keeps these fast-moving balls from passing through each
        // other.
        bodyDef.bullet = true;
        bodyDef.angularDamping = 0.35f;
        bodyDef.linearDamping = 0.35f;
        CircleShape shape = new CircleShape();
        shape.setPosition(scratchVector.set(0, 0));
        shape.setRadius(r);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 0.1f;
        fixtureDef.friction = 0.3f;
        fixtureDef.restitution = 0.95f;
        for(int i = 0; i < 5; ++ i)
        {
            // Each row starts at -r·i with 2r spacing, so it is centred on x = 0, e.g. row 2 is at
            // x = -4, 0, 4.
            x = -r*i;
            for(int j =0;j <=i; ++ j)
            {
                addBall(bodyDef, fixtureDef, x, y);
                x+= r*2;

            }
            y += gap;
        }
        // The cue ball sits at (0, 4), below the triangle's first row at y = 35.
        ball = addBall(bodyDef, fixtureDef, 0, r*2);
        world.setGravity(scratchVector.set(0, 0));
        // Box2D copies the shape into each fixture, so it can be disposed once every ball has been
        // created.
        shape.dispose();

        pos_iter = 16;
        v_iter = 32;
    }

    void kick()
    {
        Vector2 c = ball.getWorldCenter();
        // Scaling the impulse by mass makes the velocity change 2e10 upward whatever the density.
        ball.applyLinearImpulse(0, 2e10f* ball.getMass(), c.x, c.y, true);
    }

    @Override
    void addHandle()
    {
        // Runs kick once after a 3 s delay; returning true ends the action.
        stage.getRoot().addAction(Actions.delay(3, new Action(){

            @Override
            public boolean act(float delta)
            {
                kick();
                return true;
            }
        }));
    }

}
