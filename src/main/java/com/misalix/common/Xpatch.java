package com.misalix.common;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A region drawn at any width: its left and right ends keep their pixels and the part between them
 * stretches. Ends narrower than the width asks shrink together. (x, y) is the anchor point.
 */
public class Xpatch {
    final TextureRegion left, middle, right, tmp = new TextureRegion();
    float anchorX = 0.5f, anchorY = 0.5f;

    /**
     * left + right must not exceed the region's width; the middle gets what is left.
     */
    Xpatch(TextureRegion region, int left, int right) {
        int w = region.getRegionWidth(), h = region.getRegionHeight();
        this.left = new TextureRegion(region, 0, 0, left, h);
        this.middle = new TextureRegion(region, left, 0, w - left - right, h);
        this.right = new TextureRegion(region, w - right, 0, right, h);
    }

    public static Xpatch create(TextureRegion region, int left, int right) {
        return new Xpatch(region, left, right);
    }

    public float getHeight() {
        return middle.getRegionHeight();
    }

    public void setAnchorX(float anchorX) {
        this.anchorX = anchorX;
    }

    public void setAnchorY(float anchorY) {
        this.anchorY = anchorY;
    }

    public void setAnchorXY(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public void draw(SpriteBatch batch, float x, float y, float width) {
        drawCut(batch, x, y, width, width, 1, 1, 0);
    }

    /**
     * Lays the patch out at width but draws only its first cut pixels from the left; scale and
     * rotation turn about the anchor point.
     */
    public void drawCut(SpriteBatch batch, float x, float y, float width, float cut,
                        float scaleX, float scaleY, float rotation) {
        int lw = left.getRegionWidth(), rw = right.getRegionWidth();
        // Example: ends of 10 and 10 with width 12 give k 0.6, so l = r = 6 and m = 0. Width 50
        // gives k 1 and m 30.
        float k = Math.min(1, width / (lw + rw));
        float l = lw * k, r = rw * k, m = width - l - r;
        // The pieces are placed relative to the anchor point. Height comes from the middle, since
        // all three pieces share the region's height.
        float x0 = -anchorX * width, y0 = -anchorY * getHeight();
        drawPart(batch, left, x, y, x0, y0, l, cut, scaleX, scaleY, rotation);
        // What remains of cut after the left piece; zero or less skips this piece.
        drawPart(batch, middle, x, y, x0 + l, y0, m, cut - l, scaleX, scaleY, rotation);
        drawPart(batch, right, x, y, x0 + l + m, y0, r, cut - l - m, scaleX, scaleY, rotation);
    }

    /** One piece at (dx, dy) from the anchor point, width w, of which the first 'shown' pixels. */
    void drawPart(SpriteBatch batch, TextureRegion part, float x, float y, float dx, float dy, float w, float shown,
                  float scaleX, float scaleY, float rotation) {
        if (w <= 0 || shown <= 0) {
            return;
        }
        if (shown < w) {
            // batch.draw reads the UVs at once, so one scratch region serves each piece in turn.
            tmp.setRegion(part);
            // Example: w 30, shown 12 moves u2 40% of the way across.
            tmp.setU2(part.getU() + (part.getU2() - part.getU()) * shown / w);
            part = tmp;
            w = shown;
        }
        // The origin (-dx, -dy) is the anchor point, so all three pieces scale and rotate together
        // about (x, y).
        batch.draw(part, x + dx, y + dy, -dx, -dy, w, getHeight(), scaleX, scaleY, rotation);
    }
}
