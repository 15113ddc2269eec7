/*
 * Loads rube/test_scene.json into a shared WorldData once, then checks the data in two ways. One
 * test has Box2dLoader build the bodies, fixtures and revolute joint into a Box2D World with a
 * position offset. The other checks the JSON reading itself: defaults, renamed keys, custom
 * properties and image entries.
 */
package com.misalix.rube;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import org.junit.BeforeClass;
import org.junit.Test;

public class JsonLoaderTest {
    static WorldData data;

    @BeforeClass
    public static void load() {
        // The Box2D native code must be loaded before any World is created. HeadlessFiles lets
        // Gdx.files read the scene without a running application.
        Box2D.init();
        Gdx.files = new HeadlessFiles();
        data = JsonLoader.load("rube/test_scene.json");
    }

    @Test
    public void sceneBuildsBodiesFixturesAndJointInWorld() {
        World world = new World(data.gravity, data.allowSleep);
        Box2dLoader loader = new Box2dLoader();
        // The offset (10, 0) is added to each body position, so the torso at (1, 2) in the data
        // ends up at (11, 2).
        loader.load(world, data, new Vector2(10, 0));
        assertEquals(3, world.getBodyCount());
        assertEquals(1, world.getJointCount());

        // The loader's bodies follow the order of the data's body list.
        Body ground = loader.getBodies().get(0), torso = loader.getBodies().get(1), head = loader.getBodies().get(2);
        assertEquals(BodyType.StaticBody, ground.getType());
        assertEquals(new Vector2(10, 0), ground.getPosition());
        Fixture floor = ground.getFixtureList().first();
        assertEquals(Shape.Type.Chain, floor.getType());
        assertEquals(0.8f, floor.getFriction(), 1e-6);

        assertEquals(BodyType.DynamicBody, torso.getType());
        assertEquals(new Vector2(11, 2), torso.getPosition());
        assertEquals(0.5f, torso.getAngle(), 1e-6);
        // The offset is applied only to the world's bodies and leaves the loaded positions
        // unchanged.
        assertEquals(new Vector2(1, 2), data.getBodyList().get(1).getPosition()); // offset leaves data alone
        Fixture box = torso.getFixtureList().get(0), sensor = torso.getFixtureList().get(1);
        assertEquals(Shape.Type.Polygon, box.getType());
        assertEquals(2f, box.getDensity(), 1e-6);
        assertEquals(0.25f, box.getRestitution(), 1e-6);
        assertFalse(box.isSensor());
        assertEquals(Shape.Type.Circle, sensor.getType());
        assertTrue(sensor.isSensor());
        assertEquals(0.3f, sensor.getShape().getRadius(), 1e-6);

        RevoluteJoint neck = (RevoluteJoint) loader.getJoints().first();
        assertSame(torso, neck.getBodyA());
        assertSame(head, neck.getBodyB());
        assertTrue(neck.isLimitEnabled());
        assertFalse(neck.isMotorEnabled());
        assertEquals(-0.5f, neck.getLowerLimit(), 1e-6);
        assertEquals(0.75f, neck.getUpperLimit(), 1e-6);
        assertEquals(-0.5f, neck.getReferenceAngle(), 1e-6); // from the bodies' angles, not refAngle
        // Anchor B stays in the head's own coordinates and is not moved by the offset.
        assertEquals(new Vector2(0, -0.5f), neck.getLocalAnchorB());
        // The World holds native memory, which dispose frees.
        world.dispose();
    }

    @Test
    public void jsonDefaultsRenamesAndImages() {
        assertEquals(new Vector2(0, -10), data.gravity);
        assertEquals(3, data.positionIterations);
        assertFalse(data.autoClearForces);
        // A scene with no top-level properties gives null, not an empty map.
        assertNull(data.getProperties());
        assertSame(data.getBodyList().get(2), data.findBodyByName("head"));
        assertNull(data.findBodyByName("tail"));
        assertEquals(new Vector2(), data.getBodyList().get(0).getPosition()); // "position": 0

        BodyData torso = data.getBodyList().get(1);
        // The last argument is the default returned when the key is missing.
        assertEquals("player", Properties.getString(torso.getProperties(), "role", null));
        assertEquals(Integer.valueOf(3), Properties.getInt(torso.getProperties(), "hp", null));
        // A vector property is read back as a Vector2.
        assertEquals(new Vector2(4, 5), torso.getProperties().get("hook"));
        FixtureData sensor = torso.getFixtures().get(1);
        // The sensor's category and mask bits both read as -1.
        assertEquals(-1, sensor.getFilter_categoryBits());
        assertEquals(-1, sensor.getFilter_maskBits());
        assertEquals(new Vector2(0, 1), ((ShapeData.Circle) sensor.getShapeData()).center);

        JointData neck = data.getJointList().first();
        // Joint values are looked up by their JSON key.
        assertEquals(4f, neck.getFloat("frequency"), 1e-6);
        assertFalse(neck.is("enableMotor"));

        ImageData img = data.getImageList().first();
        assertEquals("arm", img.getFilename());
        // The image belongs to body index 1, which is the torso.
        assertEquals(1, img.getBodyIndex());
        assertEquals(0.5f, img.getOpacity(), 1e-6);
        assertTrue(img.getFlipX());
        // cornerY holds the four y values of the image's corners.
        assertArrayEquals(new float[] {-1, -1, 1, 1}, img.getCornerY(), 1e-6f);
    }
}
