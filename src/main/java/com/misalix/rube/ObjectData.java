package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;

/**
 * Holds one object entry. scale defaults to 1 and name to "" when read by JsonLoader.
 */
public class ObjectData {
	String name;
	float scale;
	final Vector2 position = new Vector2();
	Properties properties;
	
	public String getName() {
		return name;
	}
	
	/** Get scale.
	 * 
	 * @return scale or 1 if undefined
	 */
	public float getScale() {
		return scale;
	}
	
	/** Get position.
	 *  
	 * @return Position Vector
	 */
	public Vector2 getPosition() {
		// Returns the live instance, so changes to it change this object.
		return position;
	}
	
	/** Get customProperties.
	 * 
	 * @return Can be null if no properties are defined.
	 */
	public Properties getProperties() {
		return properties;
	}
}
