package com.misalix.common;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public class Utils {
    /**
     * Scratch polygons shared by every isIntersect call; each call overwrites them.
     */
    static final Polygon p1 = new Polygon(new float[8]), p2 = new Polygon(new float[8]);

    /** The game that is running. */
    public static BaseGame getBaseGame() {
        return BaseGame.running;
    }

    public static AssetManager getAssetManager() {
        return getBaseGame().getAssetManager();
    }

    /** Queues the file; each load counts once more against unload. */
    public static <T> void load(String name, Class<T> type) {
        getAssetManager().load(name, type);
    }

    /** The atlas, loaded now if it is neither loaded nor queued. */
    public static TextureAtlas load_get(String name) {
        AssetManager am = getAssetManager();
        // contains covers both loaded and queued assets, so a second load does not add another
        // reference to unload.
        if (!am.contains(name)) {
            am.load(name, TextureAtlas.class);
        }
        // Blocks until this atlas and what it depends on are loaded.
        return am.finishLoadingAsset(name);
    }

    /** Unloads the file if the manager holds it; other names are ignored. */
    public static void unload(String name) {
        AssetManager am = getAssetManager();
        if (am.contains(name)) {
            // Each unload drops one reference; the asset goes only when its loads are matched.
            am.unload(name);
        }
    }

    public static void finishLoading() {
        getAssetManager().finishLoading();
    }

    public static TextureAtlas getTextureAtlas(String name) {
        return getAssetManager().get(name, TextureAtlas.class);
    }

    /** The region from the first atlas that has it, or null. */
    public static TextureRegion findRegion(String name, TextureAtlas... atlases) {
        for (TextureAtlas atlas : atlases) {
            TextureRegion r = atlas.findRegion(name);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** The region without x pixels at its left and right edges. */
    public static TextureRegion cropX(TextureRegion region, int x) {
        // x must be under half the width. Example: width 100, x 10 keeps 80 pixels starting at
        // pixel 10.
        return new TextureRegion(region, x, 0, region.getRegionWidth() - 2 * x, region.getRegionHeight());
    }

    /**
     * Whether two rectangles overlap, each rotated by its degrees about its pivot, which lies at
     * (x + ax * width, y + ay * height).
     */
    public static boolean isIntersect(Rectangle r1, float ax1, float ay1, float rotation1,
                                      Rectangle r2, float ax2, float ay2, float rotation2) {
        return Intersector.overlapConvexPolygons(set(p1, r1, ax1, ay1, rotation1), set(p2, r2, ax2, ay2, rotation2));
    }

    public static boolean isIntersect(Rectangle r1, float ax1, float ay1, float rotation1, Rectangle r2) {
        // The second rectangle is unrotated, with its pivot at its corner.
        return isIntersect(r1, ax1, ay1, rotation1, r2, 0, 0, 0);
    }

    static Polygon set(Polygon p, Rectangle r, float ax, float ay, float rotation) {
        // The corners are (0,0), (w,0), (w,h), (0,h); slots 0, 1, 3 and 6 stay 0 from
        // construction.
        float[] v = p.getVertices();
        v[2] = v[4] = r.width;
        v[5] = v[7] = r.height;
        // Setting the vertices again marks the transformed ones stale, so the new size takes
        // effect.
        p.setVertices(v);
        p.setPosition(r.x, r.y);
        // The origin is counted from the position, which puts the pivot at (x + ax * w, y + ay *
        // h).
        p.setOrigin(ax * r.width, ay * r.height);
        p.setRotation(rotation);
        return p;
    }

    /** s x v, written into v: (-s * v.y, s * v.x). */
    public static Vector2 cross(float s, Vector2 v) {
        // Example: cross(2, (1, 3)) gives (-6, 2).
        return v.set(-s * v.y, s * v.x);
    }

    /** v x s, written into v: (s * v.y, -s * v.x). */
    public static Vector2 cross(Vector2 v, float s) {
        return v.set(s * v.y, -s * v.x);
    }

    public static float cross(float x1, float y1, float x2, float y2) {
        // Example: (1, 0) and (0, 1) give 1. The result is positive when the second vector lies
        // counter-clockwise of the first.
        return x1 * y2 - y1 * x2;
    }
}
