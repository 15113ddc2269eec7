/*
 * Builds and drives a horizontally scrolling level-select map: the constructor fetches the atlas
 * and digit glyphs, then setup stacks three wrapping parallax strips, one marker per level, and a
 * touch handler. Level positions come from a fixed ten-slot pattern repeated every 1600 units. The
 * group's own x is the scroll offset, and each Layer reads it back through getParent to shift its
 * strip by its factor. Levels below locked_lv get clickable buttons and star ratings, and their
 * floaters are kept in order so that a selection can start a looping bounce on one and reset the
 * previous one. Dragging may overshoot the ends by 80 units; on release the map either snaps back
 * or starts a decelerating fling that settles inside the range.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.action.OnceAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.Levels;

import java.util.HashMap;
import java.util.Map;

/**
 * Scrolls by changing its own x: 0 shows the map's left end and -(getMapLength() - 800) its right
 * end, with an 800-wide view assumed throughout.
 */
public class MapLayer extends Group {
    private static final int TOUCH_RANGE = 8;
    /**
     * Offsets from a level's anchor point (xAt, yAt) for each decoration: the number sits 9 below,
     * the floater 40 above, the stars 30 below, and the lock 35 right and 5 below.
     */
    private static final int base_off_x = 0;
    private static final int base_off_y = 0;
    private static final int num_off_x = 0;
    private static final int num_off_y = -9;
    private static final int floater_off_x = 0;
    private static final int floater_off_y = 40;
    private static final int star_off_x = 0;
    private static final int star_off_y = -30;
    private static final int lock_off_x = 35;
    private static final int lock_off_y = -5;

    /**
     * Drag state for the slide handler: map x and stage x at touch down and the time the touch
     * began, read again in onTouchUp to compute fling speed.
     */
    float oldStageX, oldX;
    long startTime;

    /**
     * Level marker that draws its background region and then the level-type icon over it, both
     * placed by the same anchor and sharing scale and rotation, so the icon bobs and grows along
     * with the background.
     */
    static class Floater extends ScalableAnchorActor {
        TextureRegion icon;

        Floater(TextureRegion floater, TextureRegion icon) {
            super(floater);
            this.icon = icon;
        }

        @Override
        public void drawMe(SpriteBatch batch, float parentAlpha) {
            TextureRegion region = this.region;
            if (region == null)
                return;
            float ax = getAnchorX();
            float ay = getAnchorY();
            float w = getWidth();
            float h = getHeight();
            // The anchor fractions shift the drawn rectangle; for example, anchor 0.5 with width
            // 60 starts the region 30 left of getX().
            float x = getX() - w * ax;
            float y = getY() - h * ay;
            batch.draw(region, x, y, getOriginX(), getOriginY(), w, h,
                    getScaleX(), getScaleY(), getRotation());

            // The icon uses its own texel size rather than the actor's, and rotates about its own
            // centre.
            region = icon;
            w = region.getRegionWidth();
            h = region.getRegionHeight();
            x = getX() - w * ax;
            y = getY() - h * ay;
            batch.draw(region, x, y, w / 2, h / 2, w, h, getScaleX(), getScaleY(), getRotation());
        }
    }

    /**
     * Placement of one region inside a Layer; its drawn size is the region's texel size.
     */
    static class RegionObject {
        float h;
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
     * Variant whose drawn height is the stored h, so the region is stretched vertically while its
     * width stays the region width.
     */
    static class RegionObject2 extends RegionObject {
        float h;

        @Override
        float height() {
            return h;
        }
    }

    /**
     * Parallax background layer, static or moving.
     */
    static class Layer extends Actor {
        /**
         * Fraction of the map's scroll applied to this strip: 0.2 for clouds, 0.6 for the middle
         * band, 1 for the ground, so lower factors look farther away.
         */
        float factor = 1;

        final Array<RegionObject> regions = new Array<RegionObject>();

        Layer(float factor) {
            this.factor = factor;
            // 800 is the default wrap period; callers with wider strips replace it with the
            // strip's total width.
            this.setWidth(800);
        }

        Layer addRegionObject(RegionObject ro) {
            regions.add(ro);
            return this;
        }

        Layer addRegionObject(TextureRegion region, float x, float y) {
            RegionObject ro = new RegionObject();
            ro.region = region;
            ro.x = x;
            ro.y = y;
            return addRegionObject(ro);
        }

        /**
         * Uses a plain RegionObject when no stretching is needed, so height() comes from the
         * region as usual.
         */
        Layer addRegionObject(TextureRegion region, float x, float y, float h) {
            if (region.getRegionHeight() == h)
                return addRegionObject(region, x, y);
            RegionObject2 ro = new RegionObject2();
            ro.region = region;
            ro.x = x;
            ro.y = y;
            ro.h = h;
            return addRegionObject(ro);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            batch.setColor(this.getColor());

            // p_x is the map's scroll offset; scaling it by factor gives how far this strip has
            // moved.
            float p_x = getParent().getX();
            float x = p_x * factor;
            for (RegionObject ro : regions) {
                drawObject((SpriteBatch) batch, p_x, x, ro);
            }
        }

        void drawObject(SpriteBatch batch, float p_x, float x, RegionObject ro) {
            float dx = x + ro.x;
            float w = this.getWidth();
            // Wraps dx into [0, w). The cast truncates toward zero, so a negative dx stays in (-w,
            // 0] and needs the extra w. Example: w 1600, factor 0.6 and map x -1000 give x -600;
            // an object at 0 gets dx -600, which becomes 1000.
            int n = (int) (dx / w);
            dx = dx - n * w;
            if (dx < 0) dx += w;
            TextureRegion region = ro.region;

            // dx is where the object should appear relative to the map's parent; subtracting p_x
            // converts it to this group's coordinates, because the group's own offset is added
            // back when its children draw.
            float localX = dx - p_x;
            // draw 1 or maybe 2 objects
            float dw = ro.width(), dh = ro.height();
            // The first copy is drawn if it starts inside the 800-wide view; a second copy one
            // period to the left is drawn while its right edge still passes 0. In the example
            // above, dx 1000 skips the first copy, and with an 800-wide region 1000 - 1600 + 800 =
            // 200 > 0 draws the second, covering -600 to 200.
            if (dx < 800)
                batch.draw(region, localX, ro.y, dw, dh);
            if (dx - w + region.getRegionWidth() > 0)
                batch.draw(region, localX - w, ro.y, dw, dh);
        }
    }

    /**
     * Slot x positions for level offsets 0-9 within one 1600-unit page; the y values alternate
     * between y_high_ and y_low_ so that neighbouring levels zigzag.
     */
    private static final short[] x_ = {22, 177, 336, 487, 654, 820, 992, 1144, 1302, 1460};
    private static final short y_high_ = 286;
    private static final short y_low_ = 220;

    TextureAtlas ta;

    /**
     * Floaters for unlocked levels only, in level order, so floaters.get(glv - 1) is level glv's
     * marker.
     */
    Array<Floater> floaters;
    int selected_lv;
    /**
     * The first level that cannot be played; every level below it is clickable.
     */
    int locked_lv;
    SelectLevelScreen screen;

    Settings settings;

    /**
     * Runs init, which fetches the atlas and regions; setup must follow to build the actors.
     */
    MapLayer(SelectLevelScreen screen) {
        this.screen = screen;
        settings = PlatformDC.get().getSettings();
        init();
    }

    TextureString ts;
    TextureRegion base;
    TextureRegion[] stars;
    /**
     * Icons keyed by Levels.type, five types numbered 0 to 4.
     */
    Map<Byte, TextureRegion> lvIcons;

    /**
     * Every later step reads regions from ta, so this must run before setup.
     */
    void init() {
        ta = Utils.load_get("lv.atlas");
        // 1. setup TextureString, BMP font
        ts = new TextureString();
        for (int i = 0; i < 10; i++) {
            TextureRegion region = ta.findRegion("d" + i);
            ts.add((char) ('0' + i), region);
        }
        {
            // The comma glyph is optional; without it, ts simply has no ',' entry.
            TextureRegion region = ta.findRegion("dComma");
            if (region != null)
                ts.add(',', region);
        }
        // 2.1. Round base
        base = ta.findRegion("lvBase");
        // 2.2. stars
        stars = new TextureRegion[4];
        for (int i = 0; i < stars.length; i++) {
            stars[i] = ta.findRegion("lvStar" + i);
        }
        // 2.3. level icons
        Map<Byte, TextureRegion> lvIcons = new HashMap<Byte, TextureRegion>(5);
        lvIcons.put((byte) 0, ta.findRegion("iconTower"));
        lvIcons.put((byte) 1, ta.findRegion("iconAir"));
        lvIcons.put((byte) 3, ta.findRegion("iconSub"));
        lvIcons.put((byte) 4, ta.findRegion("iconRobot"));
        lvIcons.put((byte) 2, ta.findRegion("iconKongfu"));
        this.lvIcons = lvIcons;
    }

    /**
     * Caps locked_lv at level_count() + 1, the value at which every level is open. The add order
     * is the draw order: clouds behind, then the mid band, the ground and the level markers, and
     * finally the touch handler that also sizes the group.
     */
    void setup(int locked_lv, int selected_lv) {
        this.locked_lv = Math.min(locked_lv,
                Levels.level_count() + 1);
        this.selected_lv = selected_lv;
        addCloudLayer();
        addMidLayer();
        addBG();
        addLevels();
        addSlide();
    }

    void addCloudLayer() {
        Layer cloud = new Layer(0.2F);
        cloud.setWidth(800);
        TextureRegion region = ta.findRegion("cloudLayer");
        cloud.addRegionObject(region, 100, 398);
        addActor(cloud);
    }

    void addMidLayer() {
        Layer midLayer = new Layer(0.6F);
        TextureRegion r0 = ta.findRegion("midbg0"),
                r1 = ta.findRegion("midbg1");
        // Each strip piece loses one texel column on the left and on the right; the trimmed widths
        // then set the positions and the wrap period.
        r0 = new TextureRegion(r0, 1, 0, r0.getRegionWidth() - 2, r0.getRegionHeight());
        r1 = new TextureRegion(r1, 1, 0, r1.getRegionWidth() - 2, r1.getRegionHeight());
        // draw mid
        int w0 = r0.getRegionWidth();
        int w1 = r1.getRegionWidth();
        int y = 271;
        midLayer.addRegionObject(r0, 0, y);
        // r1 starts where r0 ends and the layer width is their sum, so the pair repeats as one
        // seamless strip.
        midLayer.addRegionObject(r1, w0, y);
        midLayer.setWidth(w0 + w1);
        addActor(midLayer);
    }

    void addBG() {
        float y = 50;
        TextureRegion b0 = ta.findRegion("lvbg0"), b1 = ta.findRegion("lvbg1");
        b0 = new TextureRegion(b0, 1, 0, b0.getRegionWidth() - 2, b0.getRegionHeight());
        b1 = new TextureRegion(b1, 1, 0, b1.getRegionWidth() - 2, b1.getRegionHeight());

        // Factor 1 keeps the ground exactly in step with the level markers.
        Layer front = new Layer(1);
        front.addRegionObject(b0, 0, y);
        front.addRegionObject(b1, b0.getRegionWidth(), y);
        front.setWidth(b0.getRegionWidth() + b1.getRegionWidth());

        int py = 2;
        // A strip two texels high, taken just above each background's bottom row, placed at y 0
        // and stretched to height 50 so that it fills the band below the backgrounds, which start
        // at y 50.
        TextureRegion b02 = new TextureRegion(b0, 0, b0.getRegionHeight() - py - 1, b0.getRegionWidth(), py);
        TextureRegion b12 = new TextureRegion(b1, 0, b1.getRegionHeight() - py - 1, b1.getRegionWidth(), py);
        front.addRegionObject(b02, 0, 0, y);
        front.addRegionObject(b12, b02.getRegionWidth(), 0, y);
        addActor(front);
    }

    InputListener touch;

    /**
     * Alternative drag handler: follows only the first pointer that touched, ignoring others until
     * it lifts, and moves the map by the finger's travel clamped to the normal range, with no
     * overshoot or fling.
     */
    void addMoveListener() {
        touch = new InputListener() {
            int ptr = -1;
            float old_x, old_y, old_group_x;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (ptr != -1)
                    return false;
                old_x = event.getStageX();
                old_y = event.getStageY();
                old_group_x = MapLayer.this.getX();
                ptr = pointer;
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (ptr != pointer)
                    return;
                float xx = event.getStageX(), yy = event.getStageY();
                float dx = xx - old_x;
                MapLayer.this.setX(getClampedGroupX(old_group_x + dx));
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (ptr != pointer)
                    return;
                ptr = -1;
                float xx = event.getStageX(), yy = event.getStageY();
                float dx = xx - old_x;
                MapLayer.this.setX(getClampedGroupX(old_group_x + dx));
            }
        };
        addListener(touch);
        // Sizes the group to the whole map so that touches on empty areas still hit it.
        this.setSize(getMapLength(), 480);
    }

    /**
     * Builds markers in three runs. Levels 1 to locked-1 are unlocked and get a button, star
     * rating, number and floater kept in floaters; level locked, if it exists, gets a plain base,
     * number, floater and lock icon; later levels get a base, number and floater. Example: with 12
     * levels and locked_lv 5, levels 1-4 are open, 5 shows the lock, and 6-12 are plain.
     */
    void addLevels() {
        int locked = locked_lv;
        int n = Levels.level_count();
        floaters = new Array<Floater>(locked_lv);

        System.out.printf("locked = %d, n=%d\n", locked, n);
        final SelectLevelScreen screen = this.screen;
        final TextureAtlas ta = this.ta;
        final TextureRegion base = this.base;
        final TextureRegion[] stars = this.stars;
        final Map<Byte, TextureRegion> lvIcons = this.lvIcons;

        TextureRegion floater_region = ta.findRegion("lvFloater1");
        int i = 1;
        for (; i < locked; i++) {
            final int glv = i;
            float x = xAt(glv), y = yAt(glv);
            addLvBtn(glv, base, x, y);
            addRegion(stars[getStar(glv)], x, y, star_off_x, star_off_y);
            addLv(ta, glv, x, y);
            Floater s = addFloater(lvIcons.get((byte) Levels.type(glv)),
                    floater_region, x, y);
            floaters.add(s);
        }
        // the first locked level
        floater_region = ta.findRegion("lvFloater0");
        if (i <= n) {
            final int glv = i;
            float x = xAt(glv), y = yAt(glv);
            addRegion(base, x, y, base_off_x, base_off_y);
            addLv(ta, glv, x, y);
            addFloater(lvIcons.get((byte) Levels.type(glv)),
                    floater_region, x, y);
            addRegion(ta.findRegion("lvLocked"), x, y, lock_off_x, lock_off_y);
            i++;
        }
        // others
        for (; i <= n; i++) {
            final int glv = i;

            float x = xAt(glv), y = yAt(glv);
            addRegion(base, x, y, base_off_x, base_off_y);
            addLv(ta, glv, x, y);
            addFloater(lvIcons.get((byte) Levels.type(glv)),
                    floater_region, x, y);
        }

        // Only an unlocked selection gets a bouncing floater, because focus indexes floaters; the
        // view is centred on the selection either way.
        if (selected_lv <= floaters.size) {
            focus(-1, selected_lv);
        }
        locate(selected_lv);
    }

    void addLvBtn(final int glv, TextureRegion region, float x, float y) {
        MySimpleButton btn = new MySimpleButton(region) {
            @Override
            public void onClick() {
                clickLv(glv);
            }

            @Override
            public Actor hit(float x, float y, boolean touchable) {
                MySimpleButton o = this;
                if (!touchable)
                    return null;
                // to change the touch shape
                float w = getWidth() / 2 + 4;
                float h = getHeight() / 2 + 4;
                if (x >= -w && x <= w && y >= -h && y <= h + 24)
                    return o;
                return null;
            }
        };
        btn.setBubble(true);
        btn.setPosition(x + base_off_x, y + base_off_y);
        this.addActor(btn);
    }

    void clickLv(final int glv) {
        // Levels at or above locked_lv are rejected and only logged. Clicking the already-selected
        // level does nothing; otherwise the old floater is reset, the new one starts bouncing, and
        // the screen is told.
        if (glv >= locked_lv) {
            System.out.printf("bug: locked_lv=%d, click lv=%d\n", locked_lv, glv);
            return;
        }
        if (selected_lv != glv) {
            focus(selected_lv, glv);
            selected_lv = glv;
            screen.on_map_select(glv);
        }
    }

    int getSelectedLv() {
        return selected_lv;
    }

    /**
     * Stops the old floater's bounce and puts it back at its rest position, because the action
     * moves it and cancelling mid-bounce would otherwise leave it raised. An old_lv of -1 or
     * outside the unlocked range skips that step; fresh_lv must be between 1 and floaters.size.
     */
    void focus(int old_lv, int fresh_lv) {
        if (old_lv == fresh_lv)
            return;
        int n = floaters.size;
        if (old_lv > 0 && old_lv <= n) {
            Floater f = floaters.get(old_lv - 1);
            f.clearActions();
            float x = xAt(old_lv) + floater_off_x,
                    y = yAt(old_lv) + floater_off_y;
            f.setPosition(x, y);
        }

        Floater a = floaters.get(fresh_lv - 1);
        a.clearActions();
        a.addAction(createFocusAction());
    }

    /**
     * Squash-and-jump variant: squash to 0.9 height, jump 70 up while unsquashing, pause 0.1 s,
     * then drop back with an elastic landing and a second squash, and wait 1.4 s. One cycle takes
     * 0.3 + 0.3 + 0.1 + 0.6 + 1.4 = 2.7 s, and repeat(-1) loops it forever.
     */
    Action createFocusAction0() {
        Action sy0 = Actions.scaleTo(1, 0.9F, 0.3F),
                sy1 = Actions.scaleTo(1, 1, 0.3F),
                sy2 = Actions.scaleTo(1, 0.9F, 0.3F),
                sy3 = Actions.scaleTo(1, 1, 0.3F);
        Action up = Actions.moveBy(0, 70, 0.3F, Interpolation.exp5Out),
                down = Actions.moveBy(0, -70, 0.5F,
                        Interpolation.elasticOut);
        up = Actions.parallel(up, sy1);
        down = Actions.parallel(down, Actions.sequence(sy2, sy3));

        Action seq = Actions.sequence(sy0, up,
                Actions.delay(0.1F), down);
        Action d = Actions.delay(1.4F);
        seq = Actions.sequence(seq, d);
        return Actions.repeat(-1, seq);
    }

    /**
     * Rises 50 and grows to 1.1 over 0.6 s, falls back with an elastic settle over 0.6 s, then
     * waits 1 s, giving a 2.2 s cycle; the moves cancel out, so the endless repeat never drifts.
     */
    Action createFocusAction() {
        float up_time = 0.6F, down_time = 0.6F;
        Action up = Actions.moveBy(0, 50, up_time, Interpolation.exp10Out),
                down = Actions.moveBy(0, -50, down_time,
                        Interpolation.elasticOut);
        Action scale1 = Actions.scaleTo(1.1F, 1.1F, up_time, Interpolation.exp10Out),
                scale2 = Actions.scaleTo(1, 1, down_time, Interpolation.elasticOut);
        up = Actions.parallel(up, scale1);
        down = Actions.parallel(down, scale2);
        Action seq = Actions.sequence(up, down, Actions.delay(1));
        return Actions.repeat(-1, seq);
    }

    private static int glvToPage(int glv) {
        return (glv / 10);
    }

    private static int glvToOffset(int glv) {
        return glv % 10;
    }

    private static int pageLength() {
        return 1600;
    }

    /**
     * Ten levels per 1600-unit page. Example: level 13 is page 1, offset 3, so x = 1600 + 487 =
     * 2087, and yAt gives 220 because offset 3 is odd; level 10 is offset 0 of page 1, at 1622.
     */
    static float xAt(int glv) {
        int page = glvToPage(glv);
        int off = glvToOffset(glv);
        return pageLength() * page + x_[off];
    }

    static float yAt(int glv) {
        int off = glvToOffset(glv);
        if ((off & 1) == 0)
            return y_high_;
        return y_low_;
    }

    /**
     * Ends 90 units past the last level's x; with 20 levels that is 3200 + 22 + 90 = 3312.
     */
    float getMapLength() {
        final float tail = 90;
        return xAt(Levels.level_count()) + tail;
    }

    /**
     * Keeps the map covering the 800-wide view: x runs from -(length - 800), which shows the right
     * end, to 0, which shows the left end.
     */
    float getClampedGroupX(float x) {
        float x1 = getMapLength() - 800;
        return MathUtils.clamp(x, -x1, 0);
    }

    /**
     * Offset that puts level glv at x 400, the middle of the view. Example: level 1 at 177 gives
     * 223, which locate clamps to 0.
     */
    float getDestGroupX(int glv) {
        float x = xAt(glv);
        float dest_x = -(x - 400);
        return dest_x;
    }

    float locate(int glv) {
        float x = getClampedGroupX(getDestGroupX(glv));
        setX(x);
        return x;
    }

    int getStar(int glv) {
        return settings.getLvStar(glv);
    }

    ScalableAnchorActor addRegion(TextureRegion region, float x, float y, float ox, float oy) {
        ScalableAnchorActor a = new ScalableAnchorActor(region);
        a.setPosition(x + ox, y + oy);
        addActor(a);
        // Decorations are made untouchable so that touches pass through to the buttons and the
        // map.
        a.setTouchable(Touchable.disabled);
        return a;
    }

    void addLv(TextureAtlas ta, int glv, float x, float y) {
        // Draws the level number with the digit glyphs from ts; for example, level 12 is drawn as
        // "12".
        TexStringActor actor = new TexStringActor(ts, "" + glv);
        actor.setPosition(x + num_off_x, y + num_off_y);
        addActor(actor);
        actor.setTouchable(Touchable.disabled);
    }

    Floater addFloater(TextureRegion type, TextureRegion fbg, float x, float y) {
        // The constructor takes the background first and the icon second, the reverse of this
        // method's parameters.
        Floater floater = new Floater(fbg, type);
        floater.setPosition(floater_off_x + x, floater_off_y + y);
        addActor(floater);
        return floater;
    }

    //region slide
    void addSlide() {
        this.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                MapLayer.this.onTouchDown(event);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                MapLayer.this.onTouchDrag(event);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                MapLayer.this.onTouchUp(event);
            }
        });
        this.setSize(getMapLength(), 480);
    }

    float getSlideLength() {
        return 80;
    }

    /**
     * Like getClampedGroupX, but lets a drag overshoot each end by getSlideLength(), 80 units.
     */
    float clampSlideX(float x) {
        return MathUtils.clamp(x,
                -(getMapLength() + getSlideLength() - 800),
                getSlideLength());
    }

    void onTouchDown(InputEvent event) {
        // Stops any running fling or snap-back so the finger takes over from the current position.
        this.clearActions();
        this.startTime = System.currentTimeMillis();
        this.oldX = this.getX();
        oldStageX = event.getStageX();
    }

    void onTouchDrag(InputEvent event) {
        float dx = event.getStageX() - oldStageX;
        this.setX(clampSlideX(oldX + dx));
    }

    void onTouchUp(InputEvent event) {
        // vx = p2x-p1x / (t2-t1)
        float delta = event.getStageX() - oldStageX;
        long endTime = System.currentTimeMillis();
        long deltaTime = endTime - startTime;
        // Speed in units per second; the extra 150 ms damps quick flicks and keeps the divisor
        // positive. Example: 300 units in 100 ms gives 300000 / 250 = 1200.
        float v0 = 1000 * delta / (deltaTime + 150);
        // cap the fling speed
        float max_v = 3000;
        final float v = Math.min(max_v, v0);

        // xx is where the drag left the map before overshoot clamping; if it lies outside the
        // normal range, the map eases back to the nearest end in 0.5 s instead of flinging.
        float xx = oldX + delta;
        float adj_x = getClampedGroupX(xx);
        if (adj_x != xx) {
            addAction(Actions.moveTo(adj_x, getY(), 0.5F, Interpolation.exp10Out));
        } else {
            // Constant-deceleration fling: the acceleration opposes the speed, the motion lasts |v
            // / Acc| seconds, and the position follows ox + v t + Acc t² / 2. Example: v 1200
            // stops after 1 s, 600 units further on.
            addAction(new OnceAction() {
                float Acc = -1200; // acceleration
                float vv, tc = 0; // time length since start
                float ox;
                float time; // total time length

                @Override
                protected boolean isComplete() {
                    return tc > time;
                }

                // Zeroing time makes isComplete true on the next check, whether the fling ran out
                // or hit an overshoot limit.
                void earlyComplete() {
                    time = 0;
                }

                @Override
                protected void begin() {
                    vv = v; // f(start)
                    ox = MapLayer.this.getX(); // f(start)
                    if (vv < 0) {
                        // a positive number
                        Acc = 1200;
                    }
                    // With v 0 the time is 0, so the first update ends the fling.
                    time = Math.abs(vv / Acc);
                }

                @Override
                protected void update(float delta) {
                    tc += delta;
                    // finished
                    if (tc > time) {
                        earlyComplete();
                        return;
                    }
                    float dx = vv * tc + Acc * tc * tc / 2.0F;
                    float destX = ox + dx;
                    float min = MapLayer.this.getMinMapX();
                    // The fling may run into the overshoot band but stops at its outer edges,
                    // getMinMapX() and getSlideLength().
                    if (destX < min) {
                        destX = min;
                        earlyComplete();
                    } else if (destX > MapLayer.this.getSlideLength()) {
                        destX = MapLayer.this.getSlideLength();
                        earlyComplete();
                    }
                    MapLayer.this.setX(destX);
                }

                @Override
                protected void end() {
                    // A fling that ended in the overshoot band eases back into the normal range
                    // over 0.8 s.
                    float adj_x = MapLayer.this.getClampedGroupX(MapLayer.this.getX());
                    if (adj_x != MapLayer.this.getX()) {
                        MapLayer.this.addAction(Actions.moveTo(adj_x, MapLayer.this.getY(),
                                0.8F, Interpolation.exp10Out));
                    }
                }
            });
        }
    }

    /**
     * Lowest x a fling may reach, equal to the lower bound of clampSlideX.
     */
    float getMinMapX() {
        return -(getMapLength() - 800 + getSlideLength());
    }
    //endregion
}
