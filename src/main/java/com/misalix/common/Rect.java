package com.misalix.common;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Axis-aligned rect with x, y at the minimum corner, so right = x + width and top = y + height.
 */
public class Rect extends Rectangle {

    private static final long serialVersionUID = 8497311613488971174L;

    public Rect(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    public float centerX() {
        return x + width/2;
    }

    public float centerY() {
        return  y + height/2;
    }

    /**
     * Gets the intersection of two rects.
     * @param other
     * @return null, if no intersection; Or the intersection.
     */
    public Rect intersect(Rect other) {
        Vector2 xminMax = new Vector2();
        Vector2 yminMax = new Vector2();
        if(! xIntersect(other, xminMax))
            return null;

        float vx = xminMax.x;
        float w = xminMax.y - xminMax.x;

        if(! yIntersect(other, yminMax)) {
            return null;
        }

        float vy = yminMax.x;
        float h = yminMax.y - yminMax.x;
        return new Rect(vx, vy, w, h);
    }

    /**
     * @param other
     * @param out [xmin, xmax]
     * @return false if no intersection, or true and out is [xmin, xmax]
     */
    public boolean xIntersect(Rect other, Vector2 out) {
        float leftBound = x + width;
        float rightBound = other.x + other.width;
        // Edges that only touch count as no overlap; for example x 0..10 against 10..20 returns
        // false.
        if (leftBound <= other.x || rightBound <= x) {
            return false;
        }
        // This rect lies inside other on x, so its own span is the overlap.
        if (other.x <= x && leftBound <= rightBound) {
            out.set(x, leftBound);
            return true;
        }
        if (x <=other.x && rightBound <=leftBound) {
           // x <= o.x && rightBound <= leftBound
            out.set(other.x, rightBound);
            return true;
        }
        // partial overlap
        out.set(Math.max(x, other.x),
                Math.min(leftBound, rightBound));
        return true;
    }

    /**
     * @param other
     * @param out [ymin, ymax]
     * @return false if no intersection, or true and out is [ymin, ymax]
     */
    public boolean yIntersect(Rect other, Vector2 out) {
        float bottomBound = y + height;
        float topBound = other.y + other.height;
        if (bottomBound <= other.y || topBound <= y) {
            return false;
        }
        if (other.y <= y && bottomBound <= topBound) {
            out.set(y, bottomBound);
            return true;
        }
        if (y <= other.y && topBound <= bottomBound) {
            // y <= o.y && topBound <= bottomBound
            out.set(other.y, topBound);
            return true;
        }
        // partial overlap
        out.set(Math.max(y, other.y), Math.min(bottomBound, topBound));
        return true;
    }

    /**
     * rect(this) - other
     * @param other
     * @param out
     * @return is no change
     */
    private boolean minus(Rect other, Array<Rect> out) {
        Rect intersect = this.intersect(other);
        // if no intersect, add all rect to output array.
        if(intersect == null) {
            // Adds this same instance, not a copy, so later changes to the result also change the
            // source rect.
            out.add(this);
            return true;
        }

        // The left and right strips (1, 2) take the full height; the bottom and top strips (3, 4)
        // take only the intersection's width, so the pieces never overlap.
        if(x < intersect.x) { // region(1)
            out.add(new Rect(x, y, intersect.x - x, height));
        }
        if(intersect.x + intersect.width < x + width) { // region(2)
            out.add(new Rect(intersect.x + intersect.width, y,
                    x + width - (intersect.x + intersect.width),
                    height));
        }
        if(y < intersect.y) { // region(3)
            out.add(new Rect(intersect.x, y, intersect.width, intersect.y - y));
        }
        if(intersect.y + intersect.height < y + height) { // region(4)
            out.add(new Rect(intersect.x, intersect.y + intersect.height,
                    intersect.width, (y + height) - (intersect.y + intersect.height)));
        }
        return false;
    }

    /**
     * Subtracts every rect in b from the union of a. Both arrays are drained: b ends empty and a
     * is refilled with the pieces, then returned. Null entries of b are skipped.
     */
    public static Array<Rect> minus(Array<Rect> a, Array<Rect> b) {
        Array<Rect> temp = new Array<Rect>(8);
        Array<Rect> temp2 = new Array<Rect>(4);
        // for each rect, get a(n-1)-b(n) is an Array<Rect>.
        while(b.size != 0) {
            Rect bRect = b.pop();
            if(bRect == null) continue;
            temp.clear();

            // Pops exactly the a.size rects present before this pass, so pieces in temp are
            // re-added only after all old rects are cut.
            for(int i = a.size-1; i >= 0; i--) {
                Rect aRect = a.pop();
                temp2.clear();
                aRect.minus(bRect, temp2);
                temp.addAll(temp2);
            }
            a.addAll(temp);
        }

        return a;
    }

    /**
     *
     * @param other
     * @return itself-other
     */
    public Array<Rect> minus(Array<Rect> other) {
        // The returned array is a new one holding this rect or its pieces; the other array is
        // emptied.
        Array<Rect> selfA = new Array<Rect>(1);
        selfA.add(this);
        return minus(selfA, other);
    }

    public Rect resize(float w, float h) {
        // Grows by w and h in total, half on each side, keeping the center; negative values shrink
        // it.
        x -= w/2; y -= h/2; width += w; height += h;
        return this;
    }

    public static Rect centerRect(float x, float y, float w, float h) {
        return new Rect(x-w/2, y-h/2, w, h);
    }
}
