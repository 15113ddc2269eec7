/*
 * Reads a RUBE scene exported as JSON into plain data objects through libgdx's JSON tree API. The
 * static load parses an internal file and hands the root to loadWorld, which reads world settings
 * and then walks the body, image, joint and object arrays, calling one loader per element. Body
 * loading descends into fixtures and then shapes, and every level can attach custom properties
 * through loadProperties. All vectors pass through the single scratch vector in v2, so each caller
 * copies the result before the next read.
 */
package com.misalix.rube;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/** Load rube.json files with libgdx engine.
 *
 */
public class JsonLoader {
	/**
	 * Scratch vector shared by every loadVec2 call; each call overwrites it, so a returned vector
	 * is only valid until the next vector is read.
	 */
	final Vector2 v2 = new Vector2();
	
	/**
	 * Missing x or y reads as 0, so an empty object gives (0, 0); a null argument is not handled.
	 */
	Vector2 loadVec2(JsonValue vec) {
		v2.x = vec.getFloat("x", 0);
		v2.y = vec.getFloat("y", 0);
		return v2;
	}
	
	/**
	 * Returns null when the label is absent, letting callers keep their own default instead of a
	 * zero vector.
	 */
	Vector2 tryLoadVec2(JsonValue val, String label) {
		final JsonValue vec = val.get(label);
		return vec == null ? null : loadVec2(vec);
	}
	
	/**
	 * Each array is walked through the child and next links, so a missing array simply adds
	 * nothing, and elements are appended in file order. Absent settings fall back to sleep and
	 * force clearing off and one iteration each.
	 */
	public WorldData loadWorld(JsonValue i) {
		WorldData res = new WorldData();
		
		Vector2 v2 = tryLoadVec2(i, "gravity");
		if (v2 != null) res.gravity.set(v2);
		
		res.allowSleep = i.getBoolean("allowSleep", false);
		res.autoClearForces = i.getBoolean("autoClearForces", false);
		res.positionIterations = i.getInt("positionIterations", 1);
		res.velocityIterations = i.getInt("velocityIterations", 1);
		
		for (JsonValue value = i.getChild("body"); value != null; value = value.next) {
			res.appendBody(loadBody(value));
		}	
		for (JsonValue value = i.getChild("image"); value != null; value = value.next) {
			res.appendImage(loadImageData(value));
		}
		for (JsonValue value = i.getChild("joint"); value != null; value = value.next) {
			res.appendJoint(loadJoint(value));
		}
		for (JsonValue value = i.getChild("object"); value != null; value = value.next) {
			res.appendObject(loadObjectData(value));
		}

		// Stays null when the world has no customProperties.
		res.setProperties(loadProperties(i.get("customProperties")));
		
		return res;
	}
	
	/**
	 * Absent fields take defaults such as name "" , gravityScale 1 and massData-I 0.1, while
	 * absent vectors leave the body's own values unchanged.
	 */
	BodyData loadBody(JsonValue i) {
		BodyData res = new BodyData();
		
		res.name = i.getString("name", "");
		res.path = i.getString("path", "");
		res.type = i.getInt("type", 0);
		res.gravityScale = i.getFloat("gravityScale", 1f);
		res.awake = i.getBoolean("awake", false);
		res.bullet = i.getBoolean("bullet", false);
		res.fixedRotation = i.getBoolean("fixedRotation", false);
		res.massDataI = i.getFloat("massData-I", 1f/10);
		res.angle = i.getFloat("angle", 0f);
		res.angularDamping = i.getFloat("angularDamping", 0f);
		res.angularVelocity = i.getFloat("angularVelocity", 0f);
		res.linearDamping = i.getFloat("linearDamping", 0f);
		Vector2 v2 = tryLoadVec2(i, "linearVelocity");
		if (v2 != null) res.linearVelocity.set(v2);
		v2 = tryLoadVec2(i, "position");
		if (v2 != null) res.position.set(v2);
		
		for (JsonValue n = i.getChild("fixture"); n != null; n = n.next) {
			res.appendFixture(loadFixture(n));
		}
		
		res.properties = loadProperties(i.get("customProperties"));
		
		return res;
	}
	
	/**
	 * The name, file and body keys are read without defaults, so each image entry must supply
	 * them, and center must be present too because its value is passed straight to loadVec2.
	 */
	ImageData loadImageData(JsonValue i) {
		ImageData res = new ImageData();
		
		res.name = i.getString("name");
		res.file = i.getString("file");
		res.opacity = i.getFloat("opacity", 1);
		res.scale = i.getFloat("scale", 1);
		res.angle = i.getFloat("angle", 0);
		res.bodyIndex = i.getInt("body");
		res.flipX = i.getBoolean("flip", false);
		
		final Vector2 vp = loadVec2(i.get("center"));
		res.centerX = vp.x;
		res.centerY = vp.y;
		
		JsonValue vertices = i.get("corners");
		if (vertices != null) {
			res.cornerX = JsonUtil.asFloatArray(vertices.get("x"));
			res.cornerY = JsonUtil.asFloatArray(vertices.get("y"));
		}
		
		// Runs last, after file has been set.
		res.cacheFileName();
		
		return res;
	}
	
	ObjectData loadObjectData(JsonValue i) {
		ObjectData res = new ObjectData();
		
		res.name = i.getString("name", "");
		res.scale = i.getFloat("scale", 1f);
		res.position.set(loadVec2(i.get("position")));	
		res.properties = loadProperties(i.get("customProperties"));
		
		return res;
	}
	
	/**
	 * Optional settings are added only when present, so the joint carries just the keys the file
	 * defines.
	 */
	JointData loadJoint(JsonValue i) {
		JointData res = new JointData();
		
		res.name = i.getString("name", "");
		res.type = i.getString("type", "");
		res.bodyA = i.getInt("bodyA");
		res.bodyB = i.getInt("bodyB");
		res.anchorA.set(loadVec2(i.get("anchorA")));
		res.anchorB.set(loadVec2(i.get("anchorB")));
		
		for (String label : new String[] {"collideConnected", "enableLimit", "enableMotor"}) {
			if (i.getBoolean(label, false)) res.add(label, true);
		}
		for (String label : new String[] {"jointSpeed", "lowerLimit", "upperLimit", "refAngle", 
				"motorSpeed", "maxMotorForce", "maxMotorTorque",
				"maxForce", "maxTorque",
				"length", "maxLength", "dampingRatio", "frequency", "correctionFactor"}) {
			// NaN serves as the "absent" marker, since a JSON number read from the file is never
			// NaN.
			float val = i.getFloat(label, Float.NaN);
			if (!Float.isNaN(val)) res.add(label, val);
		}
		// Runs after the plain list, so springDampingRatio and springFrequency are added under
		// dampingRatio and frequency after any direct value.
		for (String[] renamed : new String[][] { {"springDampingRatio", "dampingRatio"}, {"springFrequency", "frequency"} }) {
			float val = i.getFloat(renamed[0], Float.NaN);
			if (!Float.isNaN(val)) res.add(renamed[1], val);
		}
		final Vector2 localAxisA = tryLoadVec2(i, "localAxisA");
		if (localAxisA != null) res.setLocalAxisA(localAxisA);
		
		final Properties props = loadProperties(i.get("customProperties"));
		if (props != null) res.setProperties(props);
		
		return res;
	}
	
	ShapeData.Circle loadCircle(JsonValue i) {
		ShapeData.Circle res = new ShapeData.Circle();
		
		res.radius = i.getFloat("radius");
		final Vector2 pos = tryLoadVec2(i, "center");
		if (pos != null) res.center.set(pos);
		
		return res;
	}
	
	ShapeData.Polygon loadPolygon(JsonValue i) {	
		ShapeData.Polygon res = new ShapeData.Polygon();
		
		JsonValue vertices = i.get("vertices");
		if (vertices != null) {
			res.vertices_x = JsonUtil.asFloatArray(vertices.get("x"));
			res.vertices_y = JsonUtil.asFloatArray(vertices.get("y"));
		}
		
		return res;
	}
	
	ShapeData.Chain loadChain(JsonValue i) {
		ShapeData.Chain res = new ShapeData.Chain();
		
		JsonValue vertices = i.get("vertices");
		if (vertices != null) {
			res.vertices_x = JsonUtil.asFloatArray(vertices.get("x"));
			res.vertices_y = JsonUtil.asFloatArray(vertices.get("y"));
		}
		if (i.getBoolean("hasNextVertex", false)) {
			res.setNextVertex(loadVec2(i.get("nextVertex")));
		}
		if (i.getBoolean("hasPrevVertex", false)) {
			res.setPrevVertex(loadVec2(i.get("prevVertex")));
		}
		return res;
	}
	
	/**
	 * The first key found wins, checked in the order circle, polygon, chain; a fixture with none
	 * of them makes the whole load fail.
	 */
	ShapeData loadShape(JsonValue i) {
		JsonValue p;
		if ((p = i.get("circle")) != null) return loadCircle(p);
		if ((p = i.get("polygon")) != null) return loadPolygon(p);
		if ((p = i.get("chain")) != null) return loadChain(p);
		throw new IllegalArgumentException("unknown fixture shape");
	}
	
	FixtureData loadFixture(JsonValue i) {
		FixtureData res = new FixtureData();
		
		res.name = i.getString("name");
		
		res.density = i.getFloat("density", 0f);
		res.friction = i.getFloat("friction", 0f);
		res.restitution = i.getFloat("restitution", 0f);
		// The int-to-short casts keep the low 16 bits: the mask default -1 stays -1, which is all
		// bits set, and a file value of 65535 also becomes -1.
		res.filter_categoryBits = (short)i.getInt("filter-categoryBits", 1);
		res.filter_maskBits = (short)i.getInt("filter-maskBits", -1);
		res.filter_groupIndex = (short)i.getInt("filter-groupIndex", 0);
		res.sensor = i.getBoolean("sensor", false);
		
		res.shapeData = loadShape(i);
		
		res.properties = loadProperties(i.get("customProperties"));
		
		return res;
	}
	
	/**
	 * A null input gives null rather than an empty set, which is how an absent customProperties
	 * shows up. The value type of each entry comes from the first key found, in the order string,
	 * int, float, bool, vec2, and a repeated name replaces the earlier value in the map.
	 */
	Properties loadProperties(JsonValue i) {
		if (i == null) return null;
		
		Properties res = new Properties();
		
		for (JsonValue n = i.child(); n != null; n = n.next) {
			final String name = n.getString("name");
			JsonValue p;
			if ((p = n.get("string")) != null) {
				res.put(name, p.asString());
			} else if ((p = n.get("int")) != null) {
				res.put(name, p.asInt());
			} else if ((p = n.get("float")) != null) {
				res.put(name, p.asFloat());
			} else if ((p = n.get("bool")) != null) {
				res.put(name, p.asBoolean());
			} else if ((p = n.get("vec2")) != null) {
				// The shared scratch vector can be passed here because Properties.put copies vec2
				// values into a new Vector2.
				res.put(name, loadVec2(p));
			} else if ((p = n.get("int")) != null) {
				res.put(name, p.asInt());
			} else {
				System.out.println("bla ...");
			}
		}
		
		return res;
	}
	
	/** Load rube json data into WorldData.
	 * 
	 * @param filename resource filename a loadable by utils.Gdx.files
	 * @return WorldData
	 */
	public static WorldData load(String filename) {
		// Needs a running libgdx application, because Gdx.files is set by its backend; the
		// filename is resolved as an internal file.
		return new JsonLoader().loadWorld(new JsonReader().parse(Gdx.files.internal(filename)));
	}	
}
