package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

/** Type save access to custom properties.
 *
 */
public class Properties {
	/**
	 * Values are stored boxed (Integer, Float, Boolean), and a name appearing twice keeps the last
	 * value.
	 */
	Map<String, Object> prop = new HashMap<String, Object>();

	/** Put string property into custom properties. */
	public Properties put(String name, String value) {
		prop.put(name, value);
		return this;
	}

	/** Put int property into custom properties. */
	public Properties put(String name, int value) {
		prop.put(name, value);
		return this;
	}
	
	/** Put float property into custom properties. */
	public Properties put(String name, float value) {
		prop.put(name, value);
		return this;
	}
	
	/** Put vec2 property into custom properties. */
	public Properties put(String name, Vector2 value) {
		// Copied, so later changes to the argument, such as the loader's scratch vector, do not
		// reach the stored value.
		prop.put(name, new Vector2(value));
		return this;
	}
	
	/** Put boolean property into custom properties. */
	public Properties put(String name, boolean value) {
		prop.put(name, value);
		return this;
	}
	
	/** Get property.
	 * 
	 * @param name of property
	 * @return null if property can't be found
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String name) {
		// The cast is unchecked: a wrong T fails with ClassCastException where the caller uses the
		// result.
		return (T)prop.get(name);
	}
	
	/** Get property with type save cast.
	 * 
	 * @param name of property
	 * @param clazz cast type
	 * @return null if property can't be found
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String name, Class<T> clazz) {
		final Object p = prop.get(name);
		// Checks the exact boxed type, with no conversion: an int property read as Float throws
		// instead of converting.
		if (p != null && !clazz.isAssignableFrom(p.getClass())) {
			throw new ClassCastException(p.getClass() + " cast to " + clazz + " failed");
		}
		return (T)p;
	}

	/**
	 * A null props or a missing name gives def, but a value of another type throws
	 * ClassCastException.
	 */
	public static String getString(Properties props, String name, String def) {
		if (props == null) return def;
		String s = props.get(name, String.class);
		return s != null ? s : def;
	}
	
	public static Integer getInt(Properties props, String name, Integer def) {
		if (props == null) return def;
		Integer i = props.get(name, Integer.class);
		return i != null ? i : def;
	}
	
	public static Float getFloat(Properties props, String name, Float def) {
		if (props == null) return def;
		Float f = props.get(name, Float.class);
		return f != null ? f : def;
	}

	public static Boolean getBool(Properties props, String name, Boolean def) {
		if (props == null) return def;
		Boolean b = props.get(name, Boolean.class);
		return b != null ? b : def;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("{");
		// HashMap order is unspecified, and the last entry keeps its trailing ", ".
		for (String key : prop.keySet()) {
			buf.append('"');
			buf.append(key);
			buf.append("\": ");
			buf.append(prop.get(key));
			buf.append(", ");
		}
		buf.append("}");
		return buf.toString();
		
	}
}
