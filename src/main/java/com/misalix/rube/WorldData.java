/*
 * Holds a loaded world: its simulation settings, custom properties and the bodies, images, joints
 * and objects in the order they were appended. The package-private append methods and
 * setProperties fill it, and public getters expose the lists.
 */
package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/** Aggregates rube json data.
 *
 */
public class WorldData {
	public boolean allowSleep;
	public boolean autoClearForces;
	public int positionIterations;
	public final Vector2 gravity = new Vector2();
	public int velocityIterations;
	
	/**
	 * The lists are handed out directly by the getters, not copied, so callers share them.
	 */
	Array<BodyData> bodyData = new Array<BodyData>();
	Array<ImageData> imageData = new Array<ImageData>();
	Array<JointData> jointData = new Array<JointData>();
	Array<ObjectData> objectData = new Array<ObjectData>();
	Properties properties;

	/** Body array. */
	public Array<BodyData> getBodyList() {
		return bodyData;
	}
	
	public Array<JointData> getJointList() {
		return jointData;
	}
	
	public Array<ImageData> getImageList() {
		return imageData;
	}
	
	public Array<ObjectData> getObjectList() {
		return objectData;
	}

	/**
	 * Linear scan that returns the first body with an equal name, or null for a null name or no
	 * match.
	 */
	public BodyData findBodyByName(String name) {
		if (name == null) return null;
		final int n = bodyData.size;
		for (int i = 0; i < n; ++i) {
			final BodyData body = bodyData.get(i);
			if (body.getName().equals(name)) return body;
		}
		return null;
	}
	
	public ObjectData findObjectByName(String name) {
		if (name == null) return null;
		final int n = objectData.size;
		for (int i = 0; i < n; ++i) {
			final ObjectData data = objectData.get(i);
			if (data.getName().equals(name)) return data;
		}
		return null;
	}
	
	public Properties getProperties() {
		return properties;
	}
	
	/**
	 * Each appender returns this so calls can be chained.
	 */
	WorldData appendBody(BodyData b) {
		bodyData.add(b);
		return this;
	}
	
	WorldData appendJoint(JointData j) {
		jointData.add(j);
		return this;
	}
	
	WorldData appendImage(ImageData i) {
		imageData.add(i);
		return this;
	}
	
	WorldData appendObject(ObjectData o) {
		objectData.add(o);
		return this;
	}
	
	void setProperties(Properties properties) {
		this.properties = properties;
	}
}
