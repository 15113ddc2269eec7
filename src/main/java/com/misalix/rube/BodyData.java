/*
 * Holds one body's settings read from the scene data, plus its attached fixtures, for Box2dLoader
 * to copy into a Box2D BodyDef and fixtures. Fields are package-private so code in this package
 * fills them directly; the public getters read them.
 */
package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class BodyData {
    Array<FixtureData> fixtures = new Array<FixtureData>();
    String name, path;
    int type; // 0=static 1=kinematic 2=dynamic
    float gravityScale, massDataI, angle, angularDamping, angularVelocity, linearDamping;
    /**
     * Final and allocated once, and getLinearVelocity and getPosition hand out this same instance,
     * so a caller that changes the returned vector changes the stored data.
     */
    final Vector2 linearVelocity = new Vector2();
    final Vector2 position = new Vector2();
    boolean awake, bullet, fixedRotation;
    /**
     * Null by default, so getProperties returns null until something in the package assigns it.
     */
    Properties properties = null;

    /**
     * Fixtures keep insertion order, which createFixtures in Box2dLoader follows when it builds
     * them.
     */
    void appendFixture(FixtureData data) {
        fixtures.add(data);
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public float getGravityScale() {
        return gravityScale;
    }

    public float getMassDataI() {
        return massDataI;
    }

    public float getAngle() {
        return angle;
    }

    public float getAngularDamping() {
        return angularDamping;
    }

    public float getAngularVelocity() {
        return angularVelocity;
    }

    public float getLinearDamping() {
        return linearDamping;
    }

    public Vector2 getLinearVelocity() {
        return linearVelocity;
    }

    public Vector2 getPosition() {
        return position;
    }

    public boolean isAwake() {
        return awake;
    }

    public boolean isBullet() {
        return bullet;
    }

    public boolean isFixedRotation() {
        return fixedRotation;
    }

    public Array<FixtureData> getFixtures() {
        return fixtures;
    }

    public Properties getProperties() {
        return properties;
    }

}
