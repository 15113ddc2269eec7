/*
 * Builds a jointed ragdoll figure in a Box2D world from dynamic bodies: a three-segment torso, a
 * round head, two horizontal three-segment arms and two four-segment legs tilted outward at 45
 * degrees. setup() creates one BodyDef, FixtureDef and RevoluteJointDef, and every builder method
 * changes and reuses them, so each builder resets the joint fields it relies on. The torso must be
 * built first, because the head and arms attach to BODY0 and the legs to BODY2, and both are read
 * back from the part map.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import java.util.HashMap;
import java.util.Map;

public class Stickman {
    /**
     * These constants are keys into map; setup stores HEAD, BODY0 to BODY2, arm keys 0 to 2 and
     * leg keys 0 to 3, and builders add an offset to a base key.
     */
    public static final int HEAD = 1;
    public static final int BODY0 = 2;
    public static final int BODY1 = 3;
    public static final int BODY2 = 4;

    // left leg
    public static final int LEG_L0 = 5;
    public static final int LEG_L1 = 6;
    public static final int LEG_L2 = 7;
    public static final int LEG_L3 = 8;
    public static final int LEG_L4 = 9;

    // right leg
    public static final int LEG_R0 = 10;
    public static final int LEG_R1 = 11;
    public static final int LEG_R2 = 12;
    public static final int LEG_R3 = 13;
    public static final int LEG_R4 = 14;

    // left arm
    public static final int ARM_L0 = 15;
    public static final int ARM_L1 = 16;
    public static final int ARM_L2 = 17;
    public static final int ARM_L3 = 18;
    public static final int ARM_L4 = 19;

    // right arm
    public static final int ARM_R0 = 20;
    public static final int ARM_R1 = 21;
    public static final int ARM_R2 = 22;
    public static final int ARM_R3 = 23;
    public static final int ARM_R4 = 24;

    /**
     * This is the stand point in world units; BODY0 is centered on it and every other part is
     * placed from it.
     */
    float x, y; // stand by x,y

    /**
     * Maps each part constant to its body; it is filled during setup and read back by later
     * builders to attach their joints.
     */
    Map<Integer, Body> map = new HashMap<Integer, Body>();
    private final Vector2 tmpVector = new Vector2();

    World world;

    public Stickman(World world) {
        super();
        this.world = world;
    }

    void setup(float x, float y) {
        this.x = x;
        this.y = y;
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        RevoluteJointDef jointDef = new RevoluteJointDef();
        // All parts are dynamic, and bodies linked by a joint don't collide with each other, so
        // segments that touch at a joint don't push apart.
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        jointDef.collideConnected = false;

        // The order matters: setup_head and setup_arms read BODY0 from the map, and setup_legs
        // reads BODY2.
        setup_body(bodyDef, fixtureDef, jointDef); // 躯干    
        setup_head(bodyDef, fixtureDef, jointDef); // 头
        setup_arms(bodyDef, fixtureDef, jointDef); // 手臂
        setup_legs(bodyDef, fixtureDef, jointDef); // 腿
    }

    /**
     * Joint limits are written in degrees; for example, 5 becomes about 0.0873 rad.
     */
    static public float deg2rad(float deg) {
        return (float) (deg * Math.PI / 180);
    }

    //躯干
    void setup_body(BodyDef bodyDef,
            FixtureDef fixtureDef, RevoluteJointDef jointDef) {
        // These are half-heights, since setAsBox takes half extents, so each torso segment is a
        // box 0.4 wide and 0.6 tall.
        float[] sizes = new float[]{30 / 100f, 30 / 100f, 30 / 100f};
        float[] angles = new float[]{5, 5}; // 关节限制角度
        float[] gaps = new float[]{0, 0, 0}; // 上下段间隙长度
        bodyDef.angle = 0;
        bodyDef.position.set(x, y);
        Body prevB = world.createBody(bodyDef);

        fixtureDef.density = 1;
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(20 / 100f, sizes[0]); // width:40cm
        fixtureDef.shape = shape;
        // createFixture copies the shape, so the same PolygonShape is resized and reused for the
        // lower segments and disposed of only at the end.
        prevB.createFixture(fixtureDef);
        map.put(BODY0, prevB);

        float position_y = y;
        jointDef.referenceAngle = 0;
        jointDef.enableMotor = false;
        jointDef.enableLimit = true;

        for (int i = 1; i < sizes.length; i++) {
            // Steps down by the previous half-height plus the current one, adjusted by the gaps;
            // with zero gaps BODY1 sits at y-0.6 and BODY2 at y-1.2.
            position_y = position_y - sizes[i - 1] + gaps[i - 1] + gaps[i] - sizes[i];
            bodyDef.position.set(x, position_y);
            Body currB = world.createBody(bodyDef);
            shape.setAsBox(20 / 100f, sizes[i]);
            currB.createFixture(fixtureDef);
            map.put(BODY0 + i, currB);
            {
                jointDef.bodyA = prevB;
                jointDef.bodyB = currB;
                // The bottom edge of the upper segment and the top edge of the lower segment share
                // one world point, and the joint rotates around it.
                jointDef.localAnchorA.set(0f, -(sizes[i - 1] - gaps[i - 1]));
                jointDef.localAnchorB.set(0f, +(sizes[i] - gaps[i]));
                float limit = deg2rad(angles[i - 1]);
                jointDef.lowerAngle = -limit;
                jointDef.upperAngle = +limit;
                world.createJoint(jointDef);
            }
            prevB = currB;
        }
        shape.dispose();
    }

    // 头
    void setup_head(BodyDef bodyDef, FixtureDef fixtureDef,
            RevoluteJointDef jointDef) {
        // The top of BODY0 (y+0.3) plus the head radius of 0.35 puts the head's center at y+0.65,
        // so the head rests on the torso.
        float headPos = y + (30 / 100f) + (35 / 100f);
        bodyDef.angle = 0;
        bodyDef.position.set(x, headPos);
        Body prevB = world.createBody(bodyDef);

        fixtureDef.density = 1;
        CircleShape shape = new CircleShape();
        shape.setPosition(tmpVector.set(0, 0));
        shape.setRadius(35 / 100f);
        fixtureDef.shape = shape;
        prevB.createFixture(fixtureDef);
        map.put(HEAD, prevB);

        // neck    
        jointDef.bodyA = prevB;
        jointDef.bodyB = map.get(BODY0);
        // The bottom of the circle and the top of BODY0 both sit at world y+0.3.
        jointDef.localAnchorA.set(0, -(35 / 100f));
        jointDef.localAnchorB.set(0, +(30 / 100f));

        // Resets the values left over from the torso loop; a lower and upper limit of 0 holds the
        // head rigid against the torso.
        jointDef.referenceAngle = 0;
        jointDef.enableLimit = true;
        jointDef.lowerAngle = 0;
        jointDef.upperAngle = 0;
        jointDef.enableMotor = false;
        world.createJoint(jointDef);
        shape.dispose();
    }

    // arms
    void setup_arms(BodyDef bodyDef, FixtureDef fixtureDef,
            RevoluteJointDef jointDef) {
        // +1 builds the arm toward +x under the ARM_L keys, and -1 builds it toward -x under the
        // ARM_R keys.
        setup_arm(bodyDef, fixtureDef, jointDef, 1);
        setup_arm(bodyDef, fixtureDef, jointDef, -1);
    }

    void setup_arm(BodyDef bodyDef, FixtureDef fixtureDef,
            RevoluteJointDef jointDef, int leftright) {
        float[] sizes = new float[]{30 / 100f, 30 / 100f, 30 / 100f};
        float[] gaps = new float[]{0, 0, 0, 0};
        float[] angleLow = new float[]{-20, -10, -10, -10};
        float[] angleHi = new float[]{+20, 10, 10, 10};

        Body body0 = map.get(BODY0);

        int idx = leftright > 0 ? ARM_L0 : ARM_R0;
        float pos_x = x;
        float pos_y = y + (10 / 100f);
        // With zero gaps, the first segment's center is 0.4 from x (the 0.1 shoulder offset plus
        // its 0.3 half-length), at height y+0.1.
        pos_x = x + leftright * (10 / 100f - gaps[0] + sizes[0]);
        bodyDef.position.set(pos_x, pos_y);
        bodyDef.angle = 0;
        Body prevB = world.createBody(bodyDef);

        PolygonShape shape = new PolygonShape();
        fixtureDef.shape = shape;
        fixtureDef.density = 1;
        shape.setAsBox(sizes[0], 20 / 100f);
        prevB.createFixture(fixtureDef);
        map.put(idx, prevB);

        // shoulder joint
        jointDef.bodyA = body0;
        jointDef.bodyB = prevB;
        // leftright * 10 is an int that becomes ±0.1 after division by 100f; anchorB is the
        // segment's inner end, so both anchors meet at (x±0.1, y+0.1).
        jointDef.localAnchorA.set(leftright * 10 / 100f, 1 / 10f);
        jointDef.localAnchorB.set(-leftright * (sizes[0] - gaps[0]), 0);

        // Joint fields carry over from earlier builders, so they are reset here; the joints
        // between segments below keep these values and change only their limits.
        jointDef.referenceAngle = 0;
        jointDef.enableLimit = true;
        jointDef.lowerAngle = deg2rad(angleLow[0]);
        jointDef.upperAngle = deg2rad(angleHi[0]);
        jointDef.enableMotor = false;
        world.createJoint(jointDef);

        for (int i = 1; i < sizes.length; i++) {
            pos_x += leftright * (sizes[i - 1] + sizes[i] - (gaps[i - 1] + gaps[i]));
            bodyDef.position.set(pos_x, pos_y);
            // 拳头发力有bullet属性
            bodyDef.bullet = (i == (sizes.length - 1));
            Body currB = world.createBody(bodyDef);
            shape.setAsBox(sizes[i], 20 / 100f);
            currB.createFixture(fixtureDef);
            map.put(idx + i, currB);

            {
                jointDef.bodyA = prevB;
                jointDef.bodyB = currB;
                jointDef.localAnchorA.set(leftright * (sizes[i - 1] - gaps[i - 1]), 0);
                jointDef.localAnchorB.set(-leftright * (sizes[i] - gaps[i]), 0);

                jointDef.lowerAngle = deg2rad(angleLow[i]);
                jointDef.upperAngle = deg2rad(angleHi[i]);
                world.createJoint(jointDef);
            }
            prevB = currB;
        }
        // Clears the flag so that the next builder's first body, which is created before its loop
        // sets bullet, is not a bullet.
        bodyDef.bullet = false;
        shape.dispose();
    }

    // legs,跟arms类似，左右分别处理
    void setup_legs(BodyDef bodyDef, FixtureDef fixtureDef,
            RevoluteJointDef jointDef) {
        // -1 builds the leg toward -x under the LEG_R keys, and +1 builds it toward +x under the
        // LEG_L keys.
        setup_leg(bodyDef, fixtureDef, jointDef, -1);
        setup_leg(bodyDef, fixtureDef, jointDef, +1);
    }

    void setup_leg(BodyDef bodyDef, FixtureDef fixtureDef,
            RevoluteJointDef jointDef, int leftright) {
        float[] sizes = new float[]{30 / 100f, 30 / 100f, 30 / 100f, 30 / 100f};
        float[] gaps = new float[]{0, 0, 0, 0};
        float[] angleLow = new float[]{-15, -20, -20, -20};
        float[] angleHi = new float[]{15, 20, 20, 20};
        Body body0 = map.get(BODY2);
        int idx = leftright > 0 ? LEG_L0 : LEG_R0;

        // The outward tilt of 45 degrees makes sin and cos both about 0.707, and these split each
        // step along the diagonal.
        float angle = deg2rad(45); // initial angle
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // For +1 with zero gaps, x+0.1+0.3·0.707 ≈ x+0.312 and y-1.2-0.3-0.212 ≈ y-1.712, so the
        // rotated top end lands on the hip at (x+0.1, y-1.5).
        float pos_x = body0.getPosition().x + leftright * (10 / 100f + (sizes[0] - gaps[0]) * sin);
        float pos_y = -30 / 100f - (sizes[0] - gaps[0]) * cos + body0.getPosition().y;

        bodyDef.position.set(pos_x, pos_y);
        bodyDef.angle = leftright * angle;
        Body prevB = world.createBody(bodyDef);

        PolygonShape shape = new PolygonShape();
        fixtureDef.shape = shape;
        fixtureDef.density = 1;
        shape.setAsBox(20 / 100f, sizes[0]);
        prevB.createFixture(fixtureDef);
        map.put(idx, prevB);

        // hip joint
        jointDef.bodyA = body0;
        jointDef.bodyB = prevB;
        jointDef.localAnchorA.set(leftright * 10 / 100f, -30 / 100f);
        jointDef.localAnchorB.set(0, sizes[0] - gaps[0]); // top of fixture
        // Reads the angles of the bodies just created (±45° against 0), so the ±15° hip limits are
        // measured around the tilted pose and not around upright.
        jointDef.referenceAngle = jointDef.bodyB.getAngle() - jointDef.bodyA.getAngle();

        jointDef.enableLimit = true;
        jointDef.lowerAngle = deg2rad(angleLow[0]);
        jointDef.upperAngle = deg2rad(angleHi[0]);
        jointDef.enableMotor = false;
        world.createJoint(jointDef);

        for (int i = 1; i < sizes.length; i++) {
            // The distance between the centers of neighboring segments is 0.6 with zero gaps; the
            // tilt splits it into steps of about 0.424 outward and 0.424 down.
            float x1 = (sizes[i - 1] + sizes[i] - gaps[i - 1] - gaps[i]);
            pos_x += x1 * sin * leftright;
            pos_y -= x1 * cos;
            bodyDef.position.set(pos_x, pos_y);
            bodyDef.bullet = (i == (sizes.length - 1)); // last body's bullet
                                                        // is set true
            Body currB = world.createBody(bodyDef);
            shape.setAsBox(20 / 100f, sizes[i]);
            currB.createFixture(fixtureDef);
            map.put(idx + i, currB);
            {
                jointDef.bodyA = prevB;
                jointDef.bodyB = currB;
                jointDef.localAnchorA.set(0, -(sizes[i - 1] - gaps[i - 1]));
                jointDef.localAnchorB.set(0, +(sizes[i] - gaps[i]));
                jointDef.referenceAngle = jointDef.bodyB.getAngle() - jointDef.bodyA.getAngle();
                jointDef.lowerAngle = deg2rad(angleLow[i]);
                jointDef.upperAngle = deg2rad(angleHi[i]);
                world.createJoint(jointDef);
            }
            prevB = currB;
        }
        bodyDef.bullet = false;
        shape.dispose();
    }

}
