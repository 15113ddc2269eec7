/*
 * Holds one fixture's settings read from the scene data; createFixtures in Box2dLoader copies its
 * density, friction, restitution, sensor flag and shape into a FixtureDef.
 */
package com.misalix.rube;

public class FixtureData {
    String name;
    float density, friction, restitution, inertia;
    short filter_categoryBits, filter_maskBits, filter_groupIndex;

    boolean sensor;
    /**
     * Box2dLoader.makeShape builds the Box2D shape from this according to its ShapeData subclass.
     */
    ShapeData shapeData;

    Properties properties;

    public String getName() {
        return name;
    }

    public float getDensity() {
        return density;
    }

    public float getFriction() {
        return friction;
    }

    public float getRestitution() {
        return restitution;
    }

    public short getFilter_categoryBits() {
        return filter_categoryBits;
    }

    public short getFilter_maskBits() {
        return filter_maskBits;
    }

    public short getFilter_groupIndex() {
        return filter_groupIndex;
    }

    public boolean isSensor() {
        return sensor;
    }

    public ShapeData getShapeData() {
        return shapeData;
    }

    public Properties getProperties() {
        return properties;
    }


}
