/*
 * Draws a horizontally scrolling level map made of parallax background layers and a row of level
 * icons, and turns drags on it into scrolling. setup builds the scene in a fixed order: cloud,
 * middle and front layers, then one LevelGroup per level, then the group size used for hit
 * testing. Two listener sets drive the group's x. The capture listener (down, move, up) records
 * recent touch samples and snaps to a level index after a fling. The normal listener (onTouchDown,
 * onTouchDrag, onTouchUp) applies clamping and decelerating inertia. Each LevelGroup scales itself
 * from the group's current x, so the icon nearest screen x 400 draws largest.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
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
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

@Deprecated
public class MapLayer3 extends Group {
    final StringBuilder sb = new StringBuilder();
    final TextureString digits = new TextureString();// digit sequence
    LevelScreen screen;
    /**
     * Plain data holder for one level's icon, star and active flag; its draw only defers to Actor,
     * so nothing of it appears on screen by itself.
     */
    static class LvItem extends Actor {
        int glv;
        float z;
        boolean active;
        TextureRegion icon;
        TextureRegion star;

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
        }
    }
    static final float lv1_x = 400;// first lv's position
    static final float lv_dx = 200;// distance between two lv
    static final float lv_y = 240;// y
    Array<LvItem> drawOrder = new Array<LvItem>(8);
    TextureAtlas ta;
    /**
     * Visible window in the group's own coordinates; draw moves its x to -getX() each frame, so it
     * follows the scroll.
     */
    Rectangle cull = new Rectangle(0, 0, 800, 480);
    int selected_lv;
    int locked_lv;
    // lv image/icon
    TexStringActor tsa;
    TextureString ts;
    Map<Integer, TextureRegion> lvIcons;
    Map<Integer, TextureRegion> darkIcons;
    TextureRegion[] stars;
    TextureRegion mask;
    TextureRegion lock;

    /**
     * One level's slot on the map, 180 by 308, holding its icon; it is placed by its centre, which
     * is why hit and the scale both work around the local origin.
     */
    class LevelGroup extends Group {
        int glv;
        float oldx;
        float oldy;
        LevelGroup(int id) {
            glv = id;
            setSize(180, 308);
            setTouchable(Touchable.disabled);
            handleClick();
        }
        /**
         * Rescales before each draw. For example, with the map at x 0, a group at x 400 gets
         * factor 0 and scale 1, and a group at x 600 gets factor 1 and scale about 0.618.
         */
        void beforeDraw() {
            float factor = calculateFactor(getX());
            setScale(calculateScaleFactor(factor));
        }
        @Override
        public void draw(Batch batch, float parentAlpha) {
            beforeDraw();
            super.draw(batch, parentAlpha);
        }
        @Override
        public Actor hit(float x, float y, boolean touchable) {
            Actor a = super.hit(x, y, touchable);// children first
            if (a == null) {
                float w = getWidth(), h = getHeight();
                // Shifts the point by half the size, so the accepted box runs from -w/2 to w/2
                // around the origin. For example, x -90 with w 180 gives cx 0, which is inside.
                float cx = x + w / 2, cy = y + h / 2;
                a = touchable
                        && cx >= 0 && cx <= w
                        && cy >= 0 && cy <= h ? this : null;
            }
            return a;
        }
        void handleClick() {
            final LevelGroup group = this;
            addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    oldx = event.getStageX();
                    oldy = event.getStageY();
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Compares stage positions, not local ones, because the group moves while the
                    // map scrolls under the finger.
                    float dx = event.getStageX() - oldx;
                    float dy = event.getStageY() - oldy;
                    if (dx*dx + dy*dy < 64) {// x^2 + y^2 < 8^2
                        // glv is 1-based and slide indices are 0-based.
                        onClickSlide(group.glv - 1);
                    }
                }
            });
        }
    }
    static class RegionObject {
        TextureRegion region;
        float x;
        float y;
        float h;
        float width() {
            return region.getRegionWidth();
        }
        float height() {
            return region.getRegionHeight();
        }
    }
    static class RegionObject2 extends RegionObject {
        float h;

        @Override
        float height() {
            return h;
        }
    }
    /**
     * Parallax strip. It draws its regions offset by the parent's x times factor, so 0.2 moves at
     * a fifth of the map's speed, and it wraps them around its own width so the strip repeats
     * without end.
     */
    static class Layer extends Actor {
        float factor = 1;
        final Array<RegionObject> regions = new Array<RegionObject>();

        Layer(float factor) {
            this.factor = factor;
            setWidth(800);
        }

        Layer addRegionObject(RegionObject ro) {
            regions.add(ro);
            return this;
        }
        Layer addRegionObject(TextureRegion region, float x, float y) {
            RegionObject ro = new RegionObject();
            ro.region = region;
            ro.x = x; ro.y = y;
            return addRegionObject(ro);
        }
        Layer addRegionObject(TextureRegion region, float x, float y, float h) {
            Layer layer = this;
            // When the requested height equals the region's own height, a plain RegionObject is
            // enough; otherwise RegionObject2 makes height() return the stretched height h.
            if (region.getRegionHeight() == h) {// optimize
                layer = addRegionObject(region, x, y);// to normal
            } else {
                RegionObject2 ro = new RegionObject2();
                ro.region = region;
                ro.x = x; ro.y = y; ro.h = h;
                layer = addRegionObject(ro);
            }
            return layer;
        }
        @Override
        public void draw(Batch batch, float parentAlpha) {
            batch.setColor(getColor());
            // Only the parent's x drives the scroll; this layer's own x is not read here.
            float px = getParent().getX();
            float x = px * factor;
            for (RegionObject ro : regions) {
                drawObject((SpriteBatch) batch, px, x, ro);
            }
        }
        void drawObject(SpriteBatch batch, float px, float x, RegionObject ro) {
            x += ro.x;// offset
            float w = getWidth();
            // Wraps x into [0, w). For example, with w 800 and x -900, the int cast gives -1, so
            // stageX is -100, and adding w makes it 700.
            float stageX = x - w * (int) (x / w);
            if (stageX < 0) {
                stageX += w;
            }
            TextureRegion region = ro.region;
            // drawing in local coordinates
            float localX = stageX - px;
            float ww = ro.width(), hh = ro.height();
            if (stageX < 800) {
                batch.draw(region, localX, ro.y, ww, hh);
            }
            // Draws a second copy one width to the left when the region would cross the wrap seam.
            // With stageX 700, w 800 and a 150-wide region, 700 - 800 + 150 = 50 > 0, so the copy
            // at -100 fills the left edge.
            if (stageX - w + region.getRegionWidth() > 0) {
                batch.draw(region, localX - w, ro.y, ww, hh);
            }
        }
    }

    static class CoinBox extends Actor {
    }

    LinkedList<Long> queue = new LinkedList<Long>();
    Settings settings;
    /**
     * Settings must be set before init and setup, because makeLvItem and init3 read star and lock
     * data from it.
     */
    MapLayer3(LevelScreen screen) {
        this.screen = screen;
        settings = PlatformDC.get().getSettings();
        init();
    }
    void init() {
        ta = Utils.load_get("illegal");
        // lv decorator
        ts = new TextureString();
        ts.addDigits(ta, "lv");
        tsa = new TexStringActor(ts);
        tsa.setString(sb);
        // stars
        stars = new TextureRegion[4];// 0..3
        for (int k = 0; k < stars.length; k++)
            stars[k] = ta.findRegion("lvStar" + k);
        // lv icons
        Map<Integer, TextureRegion> map = new HashMap<Integer, TextureRegion>(5);
        map.put(0, ta.findRegion("lvIconT"));
        map.put(1, ta.findRegion("lvIconA"));
        map.put(3, ta.findRegion("lvIconS"));
        map.put(4, ta.findRegion("lvIconR"));
        map.put(2, ta.findRegion("lvIconK"));
        lvIcons = map;
        // dark lv icons
        map = new HashMap<Integer, TextureRegion>(5);
        map.put(0, ta.findRegion("lvIconXT"));
        map.put(1, ta.findRegion("lvIconXA"));
        map.put(3, ta.findRegion("lvIconXS"));
        map.put(4, ta.findRegion("lvIconXR"));
        map.put(2, ta.findRegion("lvIconXK"));
        darkIcons = map;
        mask = ta.findRegion("lvMask");
        lock = ta.findRegion("lvLock");
    }

    /**
     * Children draw in the order they are added, so clouds end up behind the middle layer, which
     * is behind the front background and the level icons. addSlide comes last because it sizes the
     * group from the map length.
     */
    void setup(int locked_lv, int selected_lv) {
        // The highest value kept is one past the last level.
        this.locked_lv = Math.min(locked_lv, Levels.level_count() + 1);
        this.selected_lv = selected_lv;
        addCloudLayer();
        addMidLayer();
        addBG();
        addLevels();
        addSlide();
    }
    void addCloudLayer() {
        Layer cloud = new Layer(0.2f);
        cloud.setWidth(800);
        cloud.addRegionObject(ta.findRegion("cloud0"), 100, 398);
        cloud.addRegionObject(ta.findRegion("cloud1"), 500, 388);
        addActor(cloud);
    }

    void addMidLayer() {
        Layer midLayer = new Layer(0.6f);
        TextureRegion r0 = ta.findRegion("midbg0");
        TextureRegion r1 = ta.findRegion("midbg1");
        // Drops one pixel column on each side of each region. The layer width is then the sum of
        // the trimmed widths, so the two pieces tile with no gap when wrapped.
        r0 = new TextureRegion(r0, 1, 0, r0.getRegionWidth() - 2, r0.getRegionHeight());
        r1 = new TextureRegion(r1, 1, 0, r1.getRegionWidth() - 2, r1.getRegionHeight());
        int w0 = r0.getRegionWidth();
        int w1 = r1.getRegionWidth();
        int y = 105;
        midLayer.addRegionObject(r0, 0, y);
        midLayer.addRegionObject(r1, w0, y);
        // Replaces the default width of 800 set in the Layer constructor, because drawObject wraps
        // by this width.
        midLayer.setWidth(w0 + w1);
        addActor(midLayer);
    }

    void addBG() {
        float y = 50f;
        TextureRegion b0 = ta.findRegion("lvbg0");
        TextureRegion b1 = ta.findRegion("lvbg1");
        b0 = new TextureRegion(b0, 1, 0, b0.getRegionWidth() - 2, b0.getRegionHeight());
        b1 = new TextureRegion(b1, 1, 0, b1.getRegionWidth() - 2, b1.getRegionHeight());

        Layer front = new Layer(1.0f);
        front.addRegionObject(b0, 0, y);
        front.addRegionObject(b1, b0.getRegionWidth(), y);
        front.setWidth(b0.getRegionWidth() + b1.getRegionWidth());

        // stretch a thin strip from the top of each background down to the bottom
        int px = 2;
        // In texture coordinates y grows downward, so this takes the two rows starting three
        // pixels above the image's lower edge.
        b0 = new TextureRegion(b0, 0, b0.getRegionHeight() - px - 1, b0.getRegionWidth(), px);
        b1 = new TextureRegion(b1, 0, b1.getRegionHeight() - px - 1, b1.getRegionWidth(), px);
        // The 2-pixel strips get height y (50), so RegionObject2 stretches them to fill the band
        // from 0 up to where the background starts.
        front.addRegionObject(b0, 0, 0, y);
        front.addRegionObject(b1, b0.getRegionWidth(), 0, y);
        addActor(front);
    }
    void addLevels() {
        init3();
    }
    /**
     * Chooses the icon map by level type. The star array index comes from the stored star count,
     * so it must stay in 0..3.
     */
    LvItem makeLvItem(int glv, boolean active) {
        LvItem li = new LvItem();
        int type = Levels.type(glv);
        int i = settings.getLvStar(glv);
        li.glv = glv;
        li.icon = active ? lvIcons.get(type) : darkIcons.get(type);
        li.star = active ? stars[i] : null;
        li.active = active;
        return li;
    }
    /**
     * touchDown returns false, so this listener does not claim the touch.
     */
    void addSlide() {
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                onTouchDown(event);
                return false;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                onTouchDrag(event);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                onTouchUp(event);
            }
        });
        // The height of 480 matches the vertical band that hit accepts.
        setSize(getMapLength(), 480);
    }
    // slide
    float getSlideLength() {
        return 800 * 0.1f;
    }
    float oldX;// old x
    float oldStageX;
    long startTime;

    float clampSlideX(float x) {
        float slide_length = getSlideLength();
        // Allows 80 pixels of overscroll at each end. For example, 10 levels give a map length of
        // 2600, so x is kept within [-1880, 80].
        return MathUtils.clamp(x, -(getMapLength() + slide_length - 800), slide_length);
    }

    void onTouchDown(InputEvent event) {
        clearActions();
        startTime = System.currentTimeMillis();
        oldX = getX();
        oldStageX = event.getStageX();
    }

    void onTouchDrag(InputEvent event) {
        float dx = event.getStageX() - oldStageX;
        setX(clampSlideX(oldX + dx));
    }

    void onTouchUp(InputEvent event) {
        final float delta = event.getStageX() - oldStageX;
        long endTime = System.currentTimeMillis();
        long deltaTime = endTime - startTime;
        // Adding 150 ms to the elapsed time softens short flicks. For example, 300 px in 150 ms
        // gives 300000 / 300 = 1000 px/s, with a cap of 3000 on positive speeds.
        final float v = Math.min(3000, delta * 1000 / (deltaTime + 150));// 3000 px/s
        final float xx = oldX + delta;
        // When the release point lies outside the resting range, the map eases back to it instead
        // of gliding.
        float adjX = getClampedGroupX(xx);
        if (adjX != xx) {
            addAction(Actions.moveTo(adjX, getY(), .5f, Interpolation.exp10Out));
        } else {
            addAction(new OnceAction() {
                private float vv;
                private float Acc = -1200;// px/s^2
                private float time;
                private float tc = 0;// time cost
                private float ox;// old x

                @Override
                protected boolean isComplete() {
                    return tc > time;
                }

                void earlyComplete() {
                    time = 0;// be complete
                }

                // The acceleration always opposes the initial velocity, so time is the moment the
                // speed reaches zero. For example, 1000 px/s gives about 0.83 s and about 417 px
                // of travel.
                @Override
                protected void begin() {
                    vv = v;
                    ox = getX();
                    if (vv < 0) {
                        Acc = 1200;
                    }
                    time = Math.abs(vv / Acc);
                }

                @Override
                protected void update(float delta) {
                    tc += delta;
                    if (tc > time) {
                        earlyComplete();
                    } else {
                        // y = y0+ vt + at^2/2 ...
                        float dx = vv * tc + Acc*tc*tc/2;
                        // Position is measured from where the glide began, not from the previous
                        // frame. It stops early when it passes either overscroll limit.
                        float destX = ox + dx;
                        float min = getMinMapX();
                        if (destX < min) {
                            destX = min;
                            earlyComplete();
                        } else if (destX > getSlideLength()) {
                            destX = getSlideLength();
                            earlyComplete();
                        }
                        setX(destX);
                    }
                }

                // After the glide, any leftover overscroll eases back into [-(length-800), 0].
                @Override
                protected void end() {
                    float adjX = getClampedGroupX(getX());
                    if (adjX != getX()) {
                        addAction(Actions.moveTo(adjX, getY(), .8f, Interpolation.exp10Out));
                    }
                }
            });
        }
    }

    float getMinMapX() {
        return -(getMapLength() - 800 + getSlideLength());
    }

    /**
     * The last level's x plus a 400 margin. For example, 10 levels give 400 + 9 * 200 + 400 =
     * 2600.
     */
    float getMapLength() {
        return xAt(Levels.level_count()) + lv1_x;
    }

    float getClampedGroupX(float x) {
        float x1 = getMapLength() - 800;
        return MathUtils.clamp(x, -x1, 0);
    }

    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        super.drawChildren(batch, parentAlpha);
    }
    static float xAt(int glv) {
        return lv1_x + (glv-1) * lv_dx;
    }
    static float yAt(int glv) {
        return lv_y;
    }
    /**
     * Registers the capture listener and adds one LevelGroup per level at xAt, yAt. Levels below
     * the stored locked level get the bright icon, and the rest get the dark one.
     */
    void init3() {
        handleSlide();
        TextureAtlas ta = this.ta;
        int locked = settings.getLockedLv();
        for (int i = 0; i < Levels.level_count(); i++) {
            int glv = i + 1;
            LevelGroup lg = new LevelGroup(glv);
            ScalableAnchorActor lvIcon = new ScalableAnchorActor(null);

            if (glv < locked) {
                lvIcon.setTextureRegion(lvIcons.get(Levels.type(glv)));
            } else {
                lvIcon.setTextureRegion(darkIcons.get(Levels.type(glv)));
            }
            Helper.add(lg, lvIcon, 0, 0);
            Helper.add(this, lg, xAt(glv), yAt(glv));
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        cull.x = -getX();
        super.draw(batch, parentAlpha);
    }

    /**
     * Empty areas of the map still accept touches between y 20 and 480, so a drag can start
     * between icons.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor a = null;
        if (touchable) {
            a = super.hit(x, y, touchable);// children first
            if (a == null) {
                float y0 = 20, y1 = 480;
                a = y > y0 && y < y1 ? this : null;
            }
        }
        return a;
    }
    // event handler
    void handleSlide() {
        // Capture listeners run before the children's listeners, so the map tracks a drag even
        // when it starts on a level icon.
        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return down(event, x, y);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                move(event, x, y);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                up(event, x, y);
            }
        });
    }
    float initX;
    float oldx;
    int Cid;// current lid
    /**
     * Prefills the queue with 30 pairs of time and x taken at the moment of touch. That keeps it
     * at 60 entries, so handleSlideMove can always read both ends.
     */
    boolean down(InputEvent event, float x, float y) {
        boolean processed = hit(x, y, getTouchable() == Touchable.enabled) != null;
        if (processed) {
            initX = getX();
            Cid = toSlide(initX);
            oldx = event.getStageX();
            clearActions();
            queue.clear();
            try {
                long tmp = System.currentTimeMillis();// prefill with the touch-down state
                for (int i = 0; i < 30; i++) {
                    queue.add(tmp);
                    queue.add((long) oldx);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return processed;
    }
    /**
     * Each move drops the oldest pair and appends a new one, so the queue holds the last 30
     * samples.
     */
    void move(InputEvent event, float x, float y) {
        float xx = event.getStageX();
        float dx = xx - oldx;// relative move
        float destX = adjustMove(initX + dx);// limit overscroll
        setX(destX);
        // record move position
        try {
            queue.poll();
            queue.poll();
            queue.add(System.currentTimeMillis());
            queue.add((long)xx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    void up(InputEvent event, float x, float y) {
        move(event, x, y);
        handleSlideMove();
    }
    void handleSlideMove() {
        try {
            // handle fast flip
            final int n = queue.size();
            Long[] tmp = new Long[n];
            queue.toArray(tmp);
            // Even indices hold times and odd indices hold x, so this compares the newest x with
            // the oldest x. The next line does the same with times.
            float dx = tmp[n - 1] - tmp[1];
            long dT = tmp[n - 2] - tmp[0];
            // A zero time span or a move of 8 pixels or less counts as no fling, and the map just
            // snaps to a level.
            if (dT == 0 || Math.abs(dx) <= 8) {// 8 is minimum move
                adjustFinal();
                return;
            }
            float dt = dT / 1000f;// ms -> s
            float AccA = 0.4f;// velocity scale
            // Travel is 0.4 of one second at the measured speed. For example, 300 px in 0.15 s
            // gives 2000 px/s and an 800 px offset.
            dx = (dx / dt) * AccA;// move offset
            float destX = getX() + dx;
            destX = adjustMove(destX);
            // The duration grows with distance (800 px gives 2 s) but stays within 0.2 to 3
            // seconds.
            dt = MathUtils.clamp(Math.abs(destX - getX()) * 0.0025f, .2f, 3f);
            // The trailing action snaps to the nearest level once the fling finishes.
            addAction(Actions.sequence(Actions.moveTo(destX, 0, dt, Interpolation.exp5Out), new Action() {
                @Override
                public boolean act(float delta) {
                    adjustFinal();
                    return true;
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    int toSlide(float xx) {
        // For example, x -310 gives 1.55, which rounds to index 2, clamped to the valid levels.
        int idx = Math.round(-xx/lv_dx);
        return MathUtils.clamp(idx, 0, Levels.level_count()-1);
    }
    /**
     * Past either end, movement is scaled by 0.7 and capped at 100 pixels. For example, x 50
     * becomes 35, and x 200 becomes 100.
     */
    float adjustMove(float xx) {
        final float B = -lv_dx * (Levels.level_count() - 1);
        if (xx > 0) {// max move=100
            xx = Math.min(100.f, xx*.7f);
        } else if (xx < B ) {
            float tmpx = (xx - B) * 0.7f + B;
            xx = Math.max(B - 100.f, tmpx);
        }
        return xx;
    }
    void adjustFinal() {
        int idx = slideToIndex();
        moveToIndex(idx);
    }
    /**
     * A drag shorter than 100 pixels keeps the level that was current at touch-down. For example,
     * x -450 after a long drag gives round(2.25), which is 2.
     */
    int slideToIndex() {
        float dx = getX() - initX;
        int cid;
        if (Math.abs(dx) < 100) {// slide too short, don't change level
            cid = Cid;
        } else {
            cid = Math.round(-getX()/lv_dx);// compute index
            cid = MathUtils.clamp(cid, 0, Levels.level_count()-1);
        }
        return cid;
    }
    void moveToIndex(int idx) {
        float x = -idx*lv_dx;
        // At a distance of zero the duration is zero, and the move finishes at once.
        float t = Math.abs(x - getX()) * 0.0025f;// average speed 400px/s
        addAction(Actions.moveTo(x, getY(), t, Interpolation.sine));
    }
    int getSlideIndex() {
        return toSlide(getX());
    }
    void setSlideIndex(int idx) {
        setX(-idx * lv_dx);
    }

    static float interp(float t) {
        // (cos(pi*t + pi) + 1)/2
        // y = (cos(180*(1-t)) + 1)/2
        return (MathUtils.cosDeg(180*(1-t)) + 1)/2;
    }
    // scale factor: 1 at the centre, down to about 0.618
    static float calculateScaleFactor(float factor) {
        return 1 + -0.381966f * factor;
    }
    float calculateFactor(float x) {
        // Distance from screen x 400, capped at one level spacing, is mapped through the cosine
        // ease, giving 0 at the centre and 1 at one spacing away.
        float d = Math.min(lv_dx, Math.abs(x + getX() - lv1_x));// centre
        return interp(d/lv_dx);
    }
    void onClickSlide(int index) {
        int cid = toSlide(getX());
        // Opens the level only when its icon is already within 60 pixels of its resting spot. For
        // example, with index 2 and x -390 the gap is 10, so level 3 opens; otherwise the map
        // scrolls to that level.
        if (cid == index && Math.abs(index*lv_dx + getX()) < 60) {
            openSlide(index + 1);
        } else {
            moveToIndex(index);
        }
    }

    void openSlide(int glv) {
        System.out.printf("open level = %d\n", glv);
    }
}
