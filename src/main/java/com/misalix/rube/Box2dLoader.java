/*
 * Turns parsed scene data into live Box2D bodies, fixtures and joints in a given World, and keeps
 * the created bodies and joints for the caller. load walks the body list in order, builds each
 * body from one reused BodyDef and attaches its fixtures, then builds joints that name their
 * bodies by position in that list. An optional Hook is called around each step so callers can
 * adjust defs before creation or inspect results after; HookAdapter supplies empty defaults.
 */
package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * 将 box2d json 数据加载到游戏中
 * <p/>
 * 不要缓存 BodyDef, ShapeDef 之类的临时的类， 他们会被回收
 *
 * @see Hook
 */
public class Box2dLoader implements Disposable {

    /**
     * Filled by load in the order of WorldData's body list, so index i here is body i of the data;
     * makeJoint depends on this to resolve joint body indices.
     */
    Array<Body> bodies = new Array<Body>();
    Array<Joint> joints = new Array<Joint>();

    Hook hook;

    /**
     * Maps the stored integer type 0 to static, 1 to kinematic and 2 to dynamic; any other value
     * throws, which stops load part way with earlier bodies already in the world.
     */
    static BodyDef.BodyType int2type(int type) {
        switch (type) {
            case 0:
                return BodyDef.BodyType.StaticBody;
            case 1:
                return BodyDef.BodyType.KinematicBody;
            case 2:
                return BodyDef.BodyType.DynamicBody;
            default:
                throw new IllegalArgumentException("unknown type");
        }
    }


    public Hook getHook() {
        return hook;
    }

    public Box2dLoader setHook(Hook hook) {
        this.hook = hook;
        return this;
    }

    public Array<Body> getBodies() {
        return bodies;
    }

    public Array<Joint> getJoints() {
        return joints;
    }

    /**
     * Call order for one load: hook.init, then for each body preLoadBody, createBody, its fixtures
     * with their pre and post fixture hooks, postLoadBody; after all bodies, every joint; last
     * hook.finished. The offset is added to body positions only, so joint anchors stay in
     * body-local space.
     */
    public void load(World world, WorldData data, Vector2 offset) {
        // Clearing drops a previous load's results from these arrays; the bodies and joints it
        // made are not destroyed here and stay in the world.
        bodies.clear();
        joints.clear();

        Array<BodyData> bodyList = data.getBodyList();
        // One BodyDef serves every body, so each field is reassigned per iteration and a hook that
        // keeps this object sees it overwritten by the next body.
        BodyDef b2d_bodyDef = new BodyDef();

        if (hook != null) {
            hook.init(data,world);
        }
        // 创建 body
        for (int i = 0, size = bodyList.size; i < size; i++) {
            BodyData bodyData = bodyList.get(i);
            b2d_bodyDef.type = int2type(bodyData.getType());
            // Copies the stored position before adding the offset, so the data's own vector is
            // unchanged; position (2,3) with offset (10,0) gives (12,3).
            b2d_bodyDef.position.set(bodyData.getPosition()).add(offset);
            b2d_bodyDef.angle = bodyData.getAngle();
            b2d_bodyDef.bullet = bodyData.isBullet();
            b2d_bodyDef.fixedRotation = bodyData.isFixedRotation();

            b2d_bodyDef.linearDamping = bodyData.getLinearDamping();
            b2d_bodyDef.angularDamping = bodyData.getAngularDamping();

            b2d_bodyDef.linearVelocity.set(bodyData.getLinearVelocity());
            b2d_bodyDef.angularVelocity = bodyData.getAngularVelocity();
            b2d_bodyDef.gravityScale = bodyData.getGravityScale();

            if (hook != null) {
                hook.preLoadBody(bodyData, b2d_bodyDef); // 在创建 body 之前可以修改 b2d_bodyDef
            }
            Body body = world.createBody(b2d_bodyDef);
            createFixtures(body, bodyData, hook);
            if (hook != null) {
                hook.postLoadBody(bodyData, body);
            }
            bodies.add(body);
        }

        // joint
        Array<JointData> jointList = data.getJointList();
        for (int i = 0, size = jointList.size; i < size; i++) {
            JointData jointData = jointList.get(i);
            joints.add(makeJoint(world, bodies, jointData));
        }
        if (hook != null) {
            hook.finished(data, world, this);
        }
    }


    /**
     * Interleaves two coordinate arrays into x,y pairs as the Box2D shape setters expect, looping
     * over x's length and writing two values per step; x {1,2} and y {5,6} give {1,5,2,6}.
     */
    private static float[] merge(float[] x, float[] y) {
        float[] m = new float[x.length + y.length];

        for (int i = 0, v = 0, len = x.length; i < len; i++) {
            m[v++] = x[i];
            m[v++] = y[i];
        }
        return m;
    }

    /**
     * Picks the Box2D shape by the runtime subclass of shapeData (circle, polygon or chain); any
     * other subclass throws. The returned shape is native and the caller must dispose it.
     */
    public static Shape makeShape(ShapeData shapeData) {
        Shape shape;
        if (shapeData instanceof ShapeData.Circle) {
            ShapeData.Circle circle = (ShapeData.Circle) shapeData;
            CircleShape circle1 = new CircleShape();
            circle1.setRadius(circle.radius);
            circle1.setPosition(circle.center);
            shape = circle1;
        } else if (shapeData instanceof ShapeData.Polygon) {
            ShapeData.Polygon polyData = (ShapeData.Polygon) shapeData;
            float[] vertices = merge(polyData.getVerticesX(), polyData.getVerticesY());
            PolygonShape poly = new PolygonShape();
            poly.set(vertices);
            shape = poly;

        } else if (shapeData instanceof ShapeData.Chain) {
            ShapeData.Chain chain = (ShapeData.Chain) shapeData;
            float[] vertices = merge(chain.getVerticesX(), chain.getVerticesY());
            ChainShape chainShape2D = new ChainShape();
            chainShape2D.createChain(vertices);
            if (chain.hasNextVertex()) {
                chainShape2D.setNextVertex(chain.nextVertex);
            }
            if (chain.hasPrevVertex()) {
                chainShape2D.setPrevVertex(chain.prevVertex);
            }
            shape = chainShape2D;
        } else {
            throw new UnsupportedOperationException("no support");
        }
        return shape;
    }

    public static void createFixtures(Body body, BodyData bodyData) {
        createFixtures(body, bodyData, null);
    }

    /** 为 bodyData 中的每个 fixture 创建 Fixture, 并调用 hook */
    public static void createFixtures(Body body, BodyData bodyData, Hook hook) {
        Array<FixtureData> fixtures = bodyData.getFixtures();
        // One FixtureDef is reused, and only density, sensor flag, friction, restitution and shape
        // are reassigned each time, so any other field a hook sets carries over to later fixtures
        // of this body.
        FixtureDef fixtureDef = new FixtureDef();

        for (int i = 0, size = fixtures.size; i < size; i++) {
            FixtureData fixtureData = fixtures.get(i);

            fixtureDef.density = fixtureData.getDensity();
            fixtureDef.isSensor = fixtureData.isSensor();
            fixtureDef.friction = fixtureData.getFriction();
            fixtureDef.restitution = fixtureData.getRestitution();

            fixtureDef.shape = makeShape(fixtureData.getShapeData());
            if (hook != null) {
                hook.preLoadFixture(fixtureData, fixtureDef);
            }

            // Box2D copies the shape into the new fixture, which is why the shape held by
            // fixtureDef, including one a preLoadFixture hook put there, can be disposed right
            // after.
            Fixture fixture = body.createFixture(fixtureDef);
            if (hook != null) {
                hook.postLoadFixture(fixtureData, fixture);
            }

            fixtureDef.shape.dispose();
        }
    }

    /**
     * @param bodies 通过 bodyA,bodyB 索引指定 Body
     */
    public static Joint makeJoint(World world, Array<Body> bodies, JointData jointData) {
        // Dispatches on the joint type string; only revolute and distance are handled and any
        // other type throws.
        final String type = jointData.getType();
        if (type.equals("revolute")) {
            RevoluteJointDef def = new RevoluteJointDef();
            def.enableLimit = jointData.is("enableLimit");
            def.enableMotor = jointData.is("enableMotor");
            def.collideConnected = jointData.is("collideConnected");

            // Indices come from the joint data and must point into bodies as filled by load; an
            // index outside that array fails here.
            Body bodyA = bodies.get(jointData.BodyAindex());
            Body bodyB = bodies.get(jointData.BodyBindex());
            def.bodyA = bodyA;
            def.bodyB = bodyB;

            def.localAnchorA.set(jointData.getAnchorA());
            def.localAnchorB.set(jointData.getAnchorB());

            // Reference angle comes from the bodies' current angles, so the joint reads zero in
            // the pose they were created in; A at 0.5 and B at 1.2 radians give 0.7.
            def.referenceAngle = def.bodyB.getAngle() - def.bodyA.getAngle();

            def.lowerAngle = jointData.getFloat("lowerLimit");
            def.upperAngle = jointData.getFloat("upperLimit");
            def.maxMotorTorque = jointData.getFloat("maxMotorTorque");
            def.motorSpeed = jointData.getFloat("motorSpeed");

            return world.createJoint(def);
        } else if (type.equals("distance")) {
            DistanceJointDef def = new DistanceJointDef();

            Body bodyA = bodies.get(jointData.BodyAindex());
            Body bodyB = bodies.get(jointData.BodyBindex());
            def.bodyA = bodyA;
            def.bodyB = bodyB;

            def.localAnchorA.set(jointData.getAnchorA());
            def.localAnchorB.set(jointData.getAnchorB());

            def.dampingRatio = jointData.getFloat("dampingRatio", 0);
            def.frequencyHz = jointData.getFloat("frequency", 0);
            def.length = jointData.getFloat("length", 0);
            def.collideConnected = jointData.is("collideConnected");
            return world.createJoint(def);
        } else {
            throw new RuntimeException("no support");
        }
    }

    @Override
    public void dispose() {

    }

    public interface Hook {
        /** 每次 load() 操作都调用一次 */
        void init(WorldData worldData, World world);

        /** 每次 load() 操作结束后调用一次 */
        void finished(WorldData worldData, World world, Box2dLoader loader);

        void preLoadBody(BodyData bodyData, BodyDef bodyDef);

        void postLoadBody(BodyData bodyData, Body body);

        void preLoadFixture(FixtureData fixtureData, FixtureDef fixtureDef);

        void postLoadFixture(FixtureData fixtureData, Fixture fixture);
    }

    /**
     * Implements every callback as empty except init, which records the world data and world, so
     * subclasses override only the callbacks they need and can read those two fields.
     */
    public static class HookAdapter implements Hook {
        World world;
        WorldData worldData;

        @Override
        public void init(WorldData worldData, World world) {
            this.worldData = worldData;
            this.world = world;
        }

        @Override
        public void finished(WorldData worldData, World world, Box2dLoader loader) {

        }

        @Override
        public void preLoadBody(BodyData bodyData, BodyDef bodyDef) {

        }

        @Override
        public void postLoadBody(BodyData bodyData, Body body) {

        }

        @Override
        public void preLoadFixture(FixtureData fixtureData, FixtureDef fixtureDef) {

        }

        @Override
        public void postLoadFixture(FixtureData fixtureData, Fixture fixture) {

        }
    }
}
