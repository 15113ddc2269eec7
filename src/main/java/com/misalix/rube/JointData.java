/*
 * Stores one joint's data: its type, its two bodies as indices into the body list, local anchors,
 * and named boolean and float settings kept in maps that makeJoint in Box2dLoader reads by key.
 */
package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

public class JointData {
    /**
     * Null until setLocalAxisA first runs; that call allocates once and then copies into the same
     * vector.
     */
    Vector2 localAxisA;
    Properties properties = null;
    Vector2 anchorA = new Vector2(), anchorB = new Vector2();
    /**
     * -1 marks an unset body; makeJoint uses these directly as indices into the loaded bodies.
     */
    int bodyA = -1, bodyB = -1;
    String name = "", type = "";
    Map<String, Boolean> bool_map = new HashMap<String, Boolean>();
    Map<String, Float> float_map = new HashMap<String, Float>();

    void add(String k, boolean v) {
        bool_map.put(k, v);
    }

    void add(String k, float v) {
        float_map.put(k, v);
    }

    void setProperties(Properties properties) {
        this.properties = properties;
    }

    public Properties getProperties() {
        return properties;
    }

    void setLocalAxisA(Vector2 axis) {
        if (localAxisA == null) {
            localAxisA = new Vector2();
        }
        localAxisA.set(axis);
    }

    public Vector2 getLocalAxisA() {
        return localAxisA;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Vector2 getAnchorA() {
        return anchorA;
    }

    public Vector2 getAnchorB() {
        return anchorB;
    }

    public int BodyAindex() {
        return bodyA;
    }

    public int BodyBindex() {
        return bodyB;
    }

    public boolean is(String k) {
        Boolean v = bool_map.get(k);
        // Absent keys read as false.
        return v == null ? false : v;
    }

    public float getFloat(String k) {
        return getFloat(k, 0);
    }

    public float getFloat(String k, float defaultValue) {
        Float v = float_map.get(k);
        // Absent and NaN values both return the default, so getFloat(k) yields 0 for either.
        return (v == null || Float.isNaN(v) ? defaultValue : v);
    }
}
