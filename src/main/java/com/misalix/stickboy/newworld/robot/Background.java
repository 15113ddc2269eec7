/*
 * Draws a robot-stage background as stacked Layer actors. Each layer holds texture regions that
 * shift against the camera by its own factor and wrap around that layer's width. init2 loads the
 * atlas and adds a layer at factor 0, one at -1, and, through addMidLayer and addMidLayer2, layers
 * at -0.3 and -0.4, in that draw order. act also moves the regions kept in trains by 80 units per
 * second, wrapping them at M2_L.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;

public class Background extends Group {

    /**
     * Wrap width of the addMidLayer2 layer and the period at which the trains regions wrap back.
     */
    static final float M2_L = 1680f;

    static class RegionObject {
        TextureRegion region;
        float x, y;

        float width() {
            return region.getRegionWidth();
        }

        float height() {
            return region.getRegionHeight();
        }
    }

    /**
     * Used when a region must be drawn at a size other than its own pixel size.
     */
    static class RegionObject2 extends RegionObject {
        float w, h;

        @Override
        float width() {
            return w;
        }

        @Override
        float height() {
            return h;
        }
    }

    static class Layer extends Actor {

        final Array<RegionObject> regions = new Array<RegionObject>();
        OrthographicCamera camera;
        float factor = 1f;

        /**
         * Width defaults to 800, the span drawObject treats as visible. Callers widen it to the
         * total width of their regions so the pattern repeats without gaps.
         */
        Layer(OrthographicCamera camera, float factor) {
            this.camera = camera;
            this.factor = factor;
            setWidth(800);
        }


        RegionObject addRegionObject(RegionObject o) {
            regions.add(o);
            return o;
        }

        RegionObject addRegionObject(TextureRegion region, float x, float y) {
            RegionObject o = new RegionObject();
            o.region = region;
            o.x = x;
            o.y = y;
            return addRegionObject(o);
        }

        /**
         * Allocates the sized subclass only when the requested size differs from the region's own.
         */
        RegionObject addRegionObject(TextureRegion region, float x, float y, float w, float h) {
            if (region.getRegionWidth() == w && region.getRegionHeight() == h) {
                return addRegionObject(region, x, y);
            } else {
                RegionObject2 o = new RegionObject2();
                o.region = region;
                o.x = x;
                o.y = y;
                o.w = w;
                o.h = h;
                return addRegionObject(o);
            }
        }


        @Override
        public void draw(Batch batch, float parentAlpha) {
            batch.setColor(getColor());//allow alpha.

            // camX is the left edge of an 800-wide view centred on the camera. Factor 0 pins a
            // layer to the view, and -1 keeps it fixed in world space.
            float camX = camera.position.x - 400;
            float offsetX = camX * factor;
            for (RegionObject r : regions) {
                drawObject((SpriteBatch) batch, camX, offsetX, r);
            }
        }

        // draws the object wrapped around the layer width, twice when it straddles the seam
        void drawObject(SpriteBatch batch, float camX, float offsetX, RegionObject r) {
            // Wraps x into [0, w). The int cast truncates toward zero and leaves negative
            // remainders, so those get w added: w=1680 and x=-100 give 1580.
            float x = offsetX + r.x;
            float w = getWidth();
            x = x - (int) (x / w) * w;
            if (x < 0) {
                x += w;
            }
            TextureRegion region = r.region;
            float xx = camX + x;
            float ww = r.width();
            float hh = r.height();

            // The main copy is drawn only when it starts inside the 800-wide view.
            if (x < 800f) {
                batch.draw(region, xx, r.y, ww, hh);
            }
            // A second copy one width to the left covers an object that runs past the seam. For
            // example, w=1680, x=1600 and width 200 give 1600-1680+200 = 120 > 0, so a copy is
            // also drawn 80 left of camX.
            if (x - w + r.width() > 0) {
                batch.draw(region, xx - w, r.y, ww, hh);
            }

        }
    }


    /**
     * Regions whose x act advances each frame.
     */
    Array<RegionObject> trains = new Array<>();

    OrthographicCamera camera;

    public Background(OrthographicCamera camera) {
        this.camera = camera;
        init2();
    }

    public OrthographicCamera getCamera() {
        return camera;
    }


    private void init2() {

        Layer layer = new Layer(camera, 0f);
        Layer layer2 = new Layer(camera, -1f);

        TextureAtlas atlas = Utils.load_get("bgRobot.atlas");

        TextureRegion beijingtiao = atlas.findRegion("beijingtiao");

        // Trims one pixel from the left and right edges of the atlas region.
        TextureRegion beiJing = new TextureRegion(beijingtiao, 1, 0, beijingtiao.getRegionWidth() - 2, beijingtiao.getRegionHeight());

        // Stretched to the full 800x480 view on the factor-0 layer, so it stays put on screen.
        layer.addRegionObject(beiJing, 0, 0, 800f, 480f);

        TextureRegion moon = atlas.findRegion("moon");
        // Centred horizontally and placed against the top of the 480-high view.
        layer.addRegionObject(moon, (800f - moon.getRegionWidth()) / 2f, 480f - moon.getRegionHeight());


        TextureRegion nearBg0 = atlas.findRegion("nearBg0");
        TextureRegion nearBg1 = atlas.findRegion("nearBg1");


        TextureRegion nearBg02 = new TextureRegion(nearBg0, 1, 0, nearBg0.getRegionWidth() - 2, nearBg0.getRegionHeight());
        TextureRegion nearBg12 = new TextureRegion(nearBg1, 1, 0, nearBg1.getRegionWidth() - 2, nearBg1.getRegionHeight());

        RegionObject f = layer2.addRegionObject(nearBg12, 0, 0);
        // The second region starts where the first ends, and the layer width below is their sum,
        // so the pair tiles.
        layer2.addRegionObject(nearBg02, f.width(), 0);

        layer2.setWidth(nearBg02.getRegionWidth() + nearBg12.getRegionWidth());
        addActor(layer);
        addActor(layer2);


        addMidLayer(atlas);
        addMidLayer2(atlas);

    }

    void addMidLayer(TextureAtlas atlas) {
        TextureAtlas.AtlasRegion v30 = atlas.findRegion("zhognjian1");
        TextureAtlas.AtlasRegion v20 = atlas.findRegion("zhongjian0");
        TextureRegion r30 = Utils.cropX(v30, 1);
        TextureRegion r20 = Utils.cropX(v20, 1);

        Layer layer2 = new Layer(camera, -0.3f);

        layer2.addRegionObject(r30, 0, 188);
        float v = 0 + r30.getRegionWidth();
        layer2.addRegionObject(r20, v, 188);
        float w = v + r20.getRegionWidth();
        layer2.setWidth(w);
        addActor(layer2);

    }

    void addMidLayer2(TextureAtlas atlas) {
        TextureRegion[] rs = new TextureRegion[7];
        for (int i = 0; i < 7; i++) {
            String name = "wujian" + (i + 1);
            rs[i] = atlas.findRegion(name);
        }

        Layer layer = new Layer(camera, -0.4f);

        // The regions at indices 3 and 4 are recorded in trains so that act moves them.
        RegionObject v = layer.addRegionObject(rs[3], 30, 187);
        trains.add(v);
        trains.add(layer.addRegionObject(rs[4], 186, 187));
        layer.addRegionObject(rs[5], 393, 187);
        layer.addRegionObject(rs[2], 484, 184);
        layer.addRegionObject(rs[1], 528, 186);
        layer.addRegionObject(rs[6], 624, 178);
        layer.addRegionObject(rs[0], 1415, 187);

        // Width is set to M2_L rather than measured, so the layer's wrap and the train wrap in act
        // share one period.
        layer.setWidth(M2_L);

        addActor(layer);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // 80 units per second, wrapped by subtracting M2_L: o.x=1670 with dx=16 becomes 1686, then
        // 6.
        float dx = delta * 80.0f;
        for (RegionObject o : trains) {
            o.x += dx;
            if (o.x >= M2_L) {
                o.x -= M2_L;
            }
        }
    }
}
