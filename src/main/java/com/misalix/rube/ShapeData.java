package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;

/** Shape description.
 *
 */
public class ShapeData {
	public static class Chain extends ShapeData {
		/**
		 * Null means the file did not define the vertex. The setters allocate it on first use and
		 * copy the argument.
		 */
		Vector2 nextVertex;
		Vector2 prevVertex;
		float[] vertices_x;
		float[] vertices_y;
		
		void setNextVertex(Vector2 nextVertex) {
			if (this.nextVertex == null) this.nextVertex = new Vector2();
			this.nextVertex.set(nextVertex);
		}
		
		void setPrevVertex(Vector2 prevVertex) {
			if (this.prevVertex == null) this.prevVertex = new Vector2();
			this.prevVertex.set(prevVertex);
		}
		
		public boolean hasNextVertex() {
			return nextVertex != null;
		}
		
		public boolean hasPrevVertex() {
			return prevVertex != null;
		}
		
		/** Return next vertex or null if rube file does not define it.
		 *  Always check hasNextVertex(). */
		public Vector2 getNextVertex() {
			return nextVertex;
		}
		
		/** Return prev vertex or null if rube file does not define it.
		 *  Always check hasPrevVertex(). */
		public Vector2 getPrevVertex() {
			return prevVertex;
		}
		
		/**
		 * Null when the chain has no "vertices".
		 */
		public float[] getVerticesX() {
			return vertices_x;
		}
		
		public float[] getVerticesY() {
			return vertices_y;
		}
	}
	
	public static class Polygon extends ShapeData {
		float[] vertices_x;
		float[] vertices_y;

		/**
		 * Null when the polygon has no "vertices".
		 */
		public float[] getVerticesX() {
			return vertices_x;
		}
		
		public float[] getVerticesY() {
			return vertices_y;
		}
	}
	
	public static class Circle extends ShapeData {
		public float radius;
		/**
		 * Stays (0,0) when the file gives no center.
		 */
		public final Vector2 center = new Vector2();
	}	
}
