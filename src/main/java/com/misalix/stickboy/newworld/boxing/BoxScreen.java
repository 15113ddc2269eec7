/*
 * Builds a Box2D scene in which two stick figures stand on a static ground, and draws it each
 * frame with the debug renderer plus a green dot at every touching contact point. The player body
 * body0 is pushed by an impulse that the W/A/S/D keys or an on-screen joystick write into the
 * shared impulse and press_impulse fields, and render reads those fields on every frame. A touch
 * on a dynamic body attaches a mouse joint to it so it can be dragged; the joint lives from
 * touchDown to touchUp. setup must run create first, which makes the world and the ground, then
 * initPhysicsWorld, which builds the figures into that world.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.stickboy.newworld.StickScreen;

public class BoxScreen extends StickScreen {
    /**
     * whether the control impulse is applied to body0 every frame
     */
    boolean press_impulse;
    ShapeRenderer renderer;
    Box2DDebugRenderer debugRenderer;
    /**
     * final controlling force
     */
    Vector2 impulse = new Vector2();
    /**
     * Touch position in world units, reused on every touch so none is allocated; the query
     * callback reads it.
     */
    Vector3 testPoint;
    /**
     * QueryAABB reports each fixture whose bounding box overlaps the tiny query box. The first one
     * whose shape really contains the point is kept in hitBody, and returning false ends the
     * query; returning true asks for the next fixture.
     */
    QueryCallback callback = new QueryCallback() {
        @Override
        public boolean reportFixture(Fixture fixture) {
            if (fixture.testPoint(testPoint.x, testPoint.y)) {
                hitBody = fixture.getBody();
                return false;
            }
            return true;
        }
    };
    World world;
    /**
     * Static body that is bodyA of every mouse joint; touchDown never lets it be dragged.
     */
    Body groundBody;

    /**
     * Pixels per world unit, and its inverse for pixels to world units: a y of 20 px becomes 2.5
     * units.
     */
    final float phy2Pix = 8;
    final float pix2phyScale = 1/8f;


    /**
     * Index 0 is the player, whose mass scales the joystick impulse.
     */
    Array<StickBoy> sticks = new Array<StickBoy>();
    /**
     * Body stored under key 2 in the player's map; it is the only body render pushes with the
     * control impulse.
     */
    Body body0;

    Body hitBody;
    /**
     * Non-null only from a touchDown that hit a body until the next touchUp.
     */
    MouseJoint mouseJoint;

    public BoxScreen(BaseGame game) {
        super(game);
        testPoint = new Vector3();
        transform = new Matrix4();
    }

    @Override
    public BoxScreen setup(int playerIndex) {
        create();
        initPhysicsWorld();
        return this;
    }

    /**
     * Viewport is 100 x 60 world units and zoom 1.5, so 150 x 90 units are visible, centred at x 0
     * and y 30. The world must exist before the contact listener is set, so initPhy runs before
     * addContactListener.
     */
    void create() {
        OrthographicCamera oc = getOrthoCamera();
        oc.viewportWidth = 100;
        oc.viewportHeight = 60;
        oc.update();
        oc.position.set(0, oc.viewportHeight/2, 0);
        oc.zoom = 1.5f;
        System.out.printf("camera viewport= %f x %f\n", oc.viewportWidth, oc.viewportHeight);
        renderer = new ShapeRenderer();
        debugRenderer = new Box2DDebugRenderer();
        initPhy();
        addHandler();
        addHandle();
        addContactListener();
    }

    void initWorld() {
        // Gravity is -9.8 on y; the true flag lets resting bodies sleep.
        scratchVector.set(.0f, -9.8f);
        world = new World(scratchVector, true);
    }

    /**
     * Shared temporary vector, so setup and initBorder allocate none.
     */
    final Vector2 scratchVector = new Vector2();
    void initBorder() {
        float[] xx = { 20, 780, 780, 20};
        float[] yy = { 20, 20, 460, 460};
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.StaticBody;
        def.position.set(0, 0);
        groundBody = world.createBody(def);
        PolygonShape shape = new PolygonShape();
        // yy[0] = 20 px gives y 2.5, so the box with half sizes 50 x 3.75 spans x 0..100 and y
        // -1.25..6.25.
        shape.setAsBox(50, 3.75f, scratchVector.set(50, yy[0]*pix2phyScale), 0);
        groundBody.createFixture(shape, 1f);
        shape.setAsBox(50, 3.75f, scratchVector.set(50, yy[1]*pix2phyScale), 0);
    }

    void initPhy() {
        initWorld();
        initBorder();
    }


    /**
     * Bottom, left, right and top walls made as edges on separate static bodies. The one EdgeShape
     * is reset before each createFixture, because each fixture takes the geometry the shape has at
     * that moment. The shape is disposed at the end because it holds native memory.
     */
    void initPhy0() {
        scratchVector.set(.0f, -9.8f);
        world = new World(scratchVector, true);
        EdgeShape shape = new EdgeShape();

        shape.set(-1.1120148E09F, .0f, 50, .0f); // bottom
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.StaticBody;
        def.position.set(0, 0.4f);
        groundBody = world.createBody(def);
        FixtureDef fd = new FixtureDef();
        fd.shape = shape;
        fd.filter.groupIndex = 0;
        groundBody.createFixture(fd);

        shape.set(0, .0f, 0, 58.75f); // left
        def.position.set(-1.1116872E09F, .0f);
        Body body = world.createBody(def);
        body.createFixture(shape, 1.0f);
        def.position.set(48.75f, .0f);
        body = world.createBody(def);
        body.createFixture(shape, 1f);
        def.position.set(.0f, 58.75f);
        shape.set(-49.75f, .0f, 49.75f, .0f); // top
        body = world.createBody(def);
        body.createFixture(shape, 1f);
        shape.dispose();
    }

    void initPhysicsWorld() {
        // Positions are in world units: the player starts at (25, 41.25) and the enemy at (0,
        // 37.5).
        StickBoy player = StickBuilder.build(world, 25, 41.25f, StickRawData.getPlayerData());
        player.initPlayer();
        body0 = player.map.get(2);
        sticks.add(player);
        sticks.add(StickBuilder.build(world, 0, 37.5f, StickRawData.getPlayerEnemy2()));
    }

    void addHandler() {
        Actor plane = new Actor();
        plane.setBounds(0, 0, 800, 480);
        plane.setTouchable(Touchable.enabled);
        Actions.sequence(Actions.delay(3, new Action() {
            @Override
            public boolean act(float delta) {
                impulse.set(0, 100);
                press_impulse = true;
                return true;
            }
        }), Actions.delay(2, new Action() {
            @Override
            public boolean act(float delta) {
                press_impulse = false;
                return true;
            }
        }));
        stage.getRoot().addListener(new InputListener() {
            Vector2 target = new Vector2();
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                Vector2 impulse = BoxScreen.this.impulse;
                if (keycode == Input.Keys.A) {
                    impulse.set(-80, 0);
                } else if (keycode == Input.Keys.D) {
                    impulse.set(80, 0);
                } else if (keycode == Input.Keys.W) {
                    impulse.set(0, 80);
                } else if (keycode == Input.Keys.S) {
                    impulse.set(0, -80);
                } else {
                    return false;
                }
                System.out.println("add listener... ");
                press_impulse = true;
                return true;
            }

            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                // Releasing any of the four keys stops the push: hold A, press D, release A, and
                // nothing pushes although D is still down.
                if (keycode == Input.Keys.A || keycode == Input.Keys.D || keycode == Input.Keys.W || keycode == Input.Keys.S) {
                    press_impulse = false;
                }
                return true;
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                OrthographicCamera oc = getOrthoCamera();
                stage.stageToScreenCoordinates(target.set(x, y));
                oc.unproject(testPoint.set(target.x, target.y, 0));
                // Cleared first so a miss leaves null and no stale body from an earlier touch is
                // used.
                hitBody = null;
                world.QueryAABB(callback, testPoint.x-0.0001f, testPoint.y-0.0001f, testPoint.x+0.0001f, testPoint.y+0.0001f);
                if (hitBody == groundBody) hitBody = null;
                System.out.printf("test point = (%f, %f), result=%s\n", testPoint.x, testPoint.y, hitBody);

                if (hitBody != null && hitBody.getType() == BodyDef.BodyType.KinematicBody) {
                    return false;
                }

                if (hitBody != null) {
                    MouseJointDef def = new MouseJointDef();
                    def.bodyA = groundBody;
                    def.bodyB = hitBody;
                    // The dragged body still collides with the ground it is jointed to.
                    def.collideConnected = true;
                    def.target.set(testPoint.x, testPoint.y);
                    // Scaling by mass gives every body the same limit of 1000 units of force per
                    // unit of mass, so light and heavy bodies follow the finger alike.
                    def.maxForce = 1000.0f * hitBody.getMass();

                    mouseJoint = (MouseJoint)world.createJoint(def);
                    hitBody.setAwake(true);
                }
                return hitBody != null;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                OrthographicCamera oc = getOrthoCamera();
                if(mouseJoint != null) {
                    stage.stageToScreenCoordinates(target.set(x, y));
                    oc.unproject(testPoint.set(target.x, target.y, 0));
                    // target is reused as the output vector; the joint pulls the body toward the
                    // new world point.
                    mouseJoint.setTarget(target.set(testPoint.x, testPoint.y));
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if(mouseJoint != null) {
                    world.destroyJoint(mouseJoint);
                    // Setting it to null stops a later touchUp from destroying the same joint
                    // twice.
                    mouseJoint = null;
                }
            }
        });
    }

    /**
     * On-screen joystick on the UI stage: the ball sits on its background at (700, 80), and its
     * offset from that position while dragged sets the impulse.
     */
    void addHandle() {
        final Stage ui_stage = getUi_stage();
        TextureAtlas atlas = Utils.load_get("sceneui.atlas");
        final ScalableAnchorActor ballBg = new ScalableAnchorActor(atlas.findRegion("ballBg"));
        final ScalableAnchorActor ball = new ScalableAnchorActor(atlas.findRegion("ball"));
        ui_stage.addActor(ballBg);
        ui_stage.addActor(ball);
        ballBg.setPosition(700, 80);
        ball.setPosition(ballBg.getX(), ballBg.getY());
        ball.setTouchable(Touchable.enabled);
        ball.addListener(new InputListener() {
            // -1 means no pointer owns the ball; the first touchDown claims it and later ones are
            // refused until touchUp frees it.
            int pointer = -1;
            // The offset is clamped to the radius r, half the background width. For r = 50 and
            // offset (60, 80): s = 10000 > 2500, m = 50/100 = 0.5, giving (30, 40). The impulse is
            // offset × mass × 3 / r, so full deflection gives a magnitude of 3 × the player's
            // mass. The ball is drawn at the clamped offset.
            void updateForce(float offsetX, float offsetY) {
                float r = ballBg.getWidth()/2;
                float s = offsetX*offsetX+offsetY*offsetY;
                if (s>r*r) {
                    float m = (float)(1.0/Math.sqrt(s))*r;
                    offsetX *= m;
                    offsetY *= m;
                }
                BoxScreen.this.impulse.set(offsetX, offsetY).scl(sticks.get(0).getMass()*3/r);
                ball.setPosition(ballBg.getX()+offsetX, ballBg.getY()+offsetY);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (this.pointer != -1) return false;
                this.pointer = pointer;
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                System.out.println("drag ...");
                updateForce(event.getStageX()-ballBg.getX(), event.getStageY()-ballBg.getY());
                press_impulse = true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                System.out.println("up ...");
                this.pointer = -1;
                // The impulse is still updated here, but press_impulse is then cleared, so it is
                // not applied; the ball snaps back to centre.
                updateForce(event.getStageX()-ballBg.getX(), event.getStageY()-ballBg.getY());
                ball.setPosition(ballBg.getX(), ballBg.getY());
                press_impulse = false;
            }
        });
    }

    /**
     * Begin and end contacts are logged only when both bodies are dynamic, so touches with the
     * static ground print nothing.
     */
    void addContactListener() {
        world.setContactListener(new ContactListener() {

            @Override
            public void beginContact(Contact contact) {
                Fixture a = contact.getFixtureA(), b = contact.getFixtureB();
                Body bA=a.getBody(), bB =b.getBody();
                if (bA.getType() == BodyDef.BodyType.DynamicBody && bB.getType() == BodyDef.BodyType.DynamicBody) {
                    System.out.printf("Begin contact A: fixture = %s, body = %s\n", a, bA);
                    System.out.printf("Begin contact B: fixture = %s, body = %s\n", b, bB);
                }
            }

            @Override
            public void endContact(Contact contact) {
                Fixture a = contact.getFixtureA(), b = contact.getFixtureB();
                Body bA=a.getBody(), bB =b.getBody();
                if (bA.getType() == BodyDef.BodyType.DynamicBody && bB.getType() == BodyDef.BodyType.DynamicBody) {
                    System.out.printf("End contact A: fixture = %s, body = %s\n", a, bA);
                    System.out.printf("End contact B: fixture = %s, body = %s\n", b, bB);
                }
            }

            @Override
            public void preSolve(Contact contact, Manifold oldManifold) {
            }

            @Override
            public void postSolve(Contact contact, ContactImpulse impulse) {
                Fixture a = contact.getFixtureA(), b = contact.getFixtureB();
                Body bA=a.getBody(), bB =b.getBody();
                if (bA.getType() == BodyDef.BodyType.DynamicBody && bB.getType() == BodyDef.BodyType.DynamicBody) {
                    // impulse here is the parameter holding the solver's contact impulse, which
                    // hides the field of the same name.
                    System.out.println("post solve, controlForce="+impulse);
                }
            }

        });
    }
    /**
     * world.step takes velocity iterations then position iterations: 8 and 3.
     */
    int pos_iter = 3, v_iter = 8;
    Matrix4 transform;
    @Override
    public void render(float dt) {
        stage.act();
        getUi_stage().act();
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        OrthographicCamera oc = getOrthoCamera();
        oc.update();
        // The impulse is applied once per frame while pressed, so its total depends on frame rate:
        // 80 per frame at 60 fps adds 4800 per second.
        if (press_impulse && body0 != null) body0.applyLinearImpulse(impulse, body0.getWorldCenter(), true);

        TimeUtils.nanoTime();
        final float deltaAge;
        deltaAge = Gdx.graphics.getDeltaTime();
        // The step uses the measured frame time, so its length varies from frame to frame.
        world.step(deltaAge, v_iter, pos_iter);
        debugRenderer.render(world, oc.combined);
        renderer.setProjectionMatrix(oc.combined);
        renderer.begin(ShapeRenderer.ShapeType.Point);
        renderer.setColor(0, 1, 0, 1);
        // mark every touching contact point
        Array<Contact> li = world.getContactList();
        for(int i=0, n=world.getContactCount(); i<n; ++i) {
            Contact contact = li.get(i);
            // Contacts whose bounding boxes overlap but whose shapes do not touch are skipped; the
            // manifold points are in world units and are drawn with the camera's combined matrix.
            if (contact.isTouching()) {
                WorldManifold worldManifold = contact.getWorldManifold();
                int n2 = worldManifold.getNumberOfContactPoints();
                for(int j=0; j<n2; ++j) {
                    Vector2 v = worldManifold.getPoints()[j];
                    renderer.point(v.x, v.y, 0);
                }
            }
        }
        renderer.end();
        getUi_stage().draw();
    }

}
