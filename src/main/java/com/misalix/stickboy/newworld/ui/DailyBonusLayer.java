/*
 * Shows the seven-day daily bonus popup and grants the reward for the current day. The constructor
 * loads the atlas, reads the stored claim count and last claim time from Settings, and marks each
 * Day tile as claimed, active or inactive. If the network is not open, it also shows the offline
 * overlay. A claim pays out from the types and nums tables, saves the new count and server time,
 * and fades the layer out before close(), which unloads the atlas. While a day is unclaimed, the
 * active tile draws a Spine animation that act() advances each frame.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.SkeletonActor;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;


public class DailyBonusLayer extends UIEffect implements BackKeyObject.BackKeyOp {

    public static final String TAG_BONUS_TIME = "bonusTime1";
    public static final String TAG_BONUS_COUNT = "bonusCount";

    private static final int TAG_CLAIM = 1;
    private static final int TAG_CLOSE = 2;

    private static final int TAG_OFFLINE = 3;
    /**
     * Reward amount per day, matched by index with types; for example index 6 pairs TYPE_COIN with
     * 3000, so addAward(6) calls settings.addCoin(3000).
     */
    private static final short nums[] =
            {3, 5, 5, 5, 8, 8, 3000};

    private static final byte TYPE_BOMB = 0;
    private static final byte TYPE_ICE = 1;
    private static final byte TYPE_HEAL = 2;
    private static final byte TYPE_SHIELD = 3;
    private static final byte TYPE_STIMULANT = 4;
    private static final byte TYPE_PORTAL = 5;
    private static final byte TYPE_COIN = 10;
    static final String dailyAtlas = "daily.atlas";

    static final float yOff = 0;

    private static final byte[] types =
            {TYPE_BOMB, TYPE_PORTAL, TYPE_ICE, TYPE_HEAL, TYPE_SHIELD, TYPE_STIMULANT, TYPE_COIN};

    /**
     * Valid only for day 0..6, the shared length of types and nums; a larger index throws
     * ArrayIndexOutOfBoundsException.
     */
    byte bonusType(int day) {
        return types[day];
    }

    int number(int day) {
        return nums[day];
    }

    Settings settings;

    public DailyBonusLayer() {
        init3();
        handleOffline();
    }

    @Override
    protected void onEnter() {
        super.onEnter();

        BackKeyObject.push(Utils.getBaseGame().getBaseScreen(), this);
    }

    void debugInfo() {
        long time = PlatformDC.get().getStartServerTime();
        long last = getLastBonusTime(settings);
        boolean claimed = isClaimedToday();
        int day = getDayIndex(settings);
        int bc = getBonusCountDay(settings);
        System.out.printf("server time = %d, last time = %d, claimed=%b, bonusCount=%d, index = %d\n",
                time, last, claimed, bc, day);
    }

    public static long getLastBonusTime(Settings settings) {
        // Returns -1 when no claim has ever been saved, which isClaimedToday treats as not
        // claimed.
        return settings.getPreferences().getLong(TAG_BONUS_TIME, -1);
    }

    public static int getBonusCountDay(Settings settings) {
        return settings.getPreferences().getInteger(TAG_BONUS_COUNT, 0);
    }

    /**
     * Both timestamps are cut into 86400-second buckets by integer division, so "today" means the
     * same bucket. For example, last = 172800 and now = 200000 both give bucket 2, so the result
     * is true.
     */
    public static boolean isClaimedToday() {
        PlatformDC dc = PlatformDC.get();
        final Settings settings = dc.getSettings();
        long last = getLastBonusTime(settings);
        // Skips the bucket comparison when there is no stored time, so a missing value (-1) or 0
        // counts as not claimed.
        if (last <= 0) return false;

        long now = dc.getStartServerTime();
        long day = now / DAY_SECONDS;
        long lastDay = last / DAY_SECONDS;
        return day == lastDay;
    }

    final private static long DAY_MS = 86400000L;
    private static final long DAY_SECONDS = 86400L;

    public static int getDayIndex(Settings settings) {
        // The day index is the raw cumulative claim count; init3 folds it into the 7-day period.
        return getBonusCountDay(settings);
    }

    public void onClaimDailyBonus(int bonusDay) {
        // Both values are written before the single flush so they are saved together; bonusDay is
        // the count after this claim, not the tile index.
        settings.getPreferences().putLong(TAG_BONUS_TIME, PlatformDC.get().getStartServerTime());
        settings.getPreferences().putInteger(TAG_BONUS_COUNT, bonusDay);
        settings.flush();
        PlatformUtils.call0(21);
    }

    void load() {
        Utils.load(dailyAtlas, TextureAtlas.class);
        Utils.finishLoading();
        ta = Utils.getTextureAtlas(dailyAtlas);
    }

    void unload() {
        Utils.unload(dailyAtlas);
    }

    TextureAtlas ta;

    TextureRegion check;
    TextureRegion dayMask;

    void init3() {
        load();
        settings = PlatformDC.get().getSettings();

        offline = !PlatformDC.get().isNetOpen();
        maskRegion = ta.findRegion("maskPlane");
        // Keeps a single texel at (1, 1) of "maskPlane"; setSize later stretches it into the dim
        // backdrop.
        maskRegion = new TextureRegion(maskRegion, 1, 1, 1, 1);
        check = ta.findRegion("check");
        // The backdrop undoes the parent's scale, so it stays 800x480 even when the layer is
        // scaled; a parent scale of 0.5 gives a scale of 2 here. It draws nothing while detached,
        // since there is no parent scale to read.
        ScalableAnchorActor gray = new ScalableAnchorActor(maskRegion) {

            @Override
            public void draw(SpriteBatch batch, float parentAlpha) {
                Group parent = getParent();
                if (parent != null) {
                    float sx = 1 / parent.getScaleX();
                    float sy = 1 / parent.getScaleY();
                    setScale(sx, sy);
                    super.draw(batch, parentAlpha);
                }
            }
        };
        gray.setSize(800, 480);
        gray.setColor(Const.mask_color);
        add(gray, 400, 240);

        add(UI.makeSprite(Utils.load_get("shop.atlas"), "uiBg2"), 400, 240);

        add(UI.makeSprite(ta, "dailyTitle"), 400, 367);
        add(UI.makeSprite(ta, "line"), 400, 346);
        add(makeButton1(MyScaleButton.class, ta, "btnClaim", TAG_CLAIM), 400, 110);
        add(makeButton1(MyScaleButton.class, ta, "btnX", TAG_CLOSE), 646, 405);

        days = new Day[7];
        dayMask = ta.findRegion("dayMask");
        for (int i = 0; i < days.length; i++) {
            int n = i + 1;
            Day d = new Day(ta.findRegion("dbIconO" + n));
            d.state = STATE_INACTIVE;
            d.mask = ta.findRegion("mask" + n);
            d.check = check;
            days[i] = d;
            System.out.printf("day %d region size = %d x %d\n",
                    n, d.getTextureRegion().getRegionWidth(), d.getTextureRegion().getRegionHeight());
        }
        layoutDays(days, 0, 0);


        // Folds the stored count into one period of 7. A claimed-today count that is a multiple of
        // 7 (7, 14, ...) becomes 7, so every tile shows as claimed and none is active. Other
        // counts of 7 or more wrap around, so 9 becomes 2.
        dayIndex = getDayIndex(settings);
        int period = getAwardPeriod();
        boolean claimed = isClaimedToday();
        if (claimed && (dayIndex % period) == 0) {
            dayIndex = period;
        } else if (dayIndex >= period) {
            dayIndex = dayIndex % period;
        }

        for (int i = 0; i < dayIndex; i++) {
            days[i].state = STATE_GOT;
        }
        // With nothing claimed today, dayIndex is 0..6 here and its tile gets the animation;
        // bonus_day and renderer exist only in this case, which is the only case where a tile is
        // STATE_ACTIVE.
        if (claimed == false) {
            days[dayIndex].state = STATE_ACTIVE;
            final SpineData spine = PlatformDC.get().csv().getSpineData("Edaily");
            bonus_day = new SkeletonActor(PlatformDC.get().getSkeletonData(spine, true));
            AnimationState state = bonus_day.getAnimationState();
            String name = getAnimationName(spine, dayIndex);
            state.setAnimation(0, name, true);

            renderer = new SkeletonRenderer();
        }
    }

    String getAnimationName(SpineData spine, int dayIndex) {
        String name;
        // The last tile, index 6, takes the spine's "animation2" entry; the other days share
        // "animation".
        if (dayIndex == 6) {
            name = spine.s("animation2");
        } else {
            name = spine.s("animation");
        }
        return name;
    }


    SkeletonActor bonus_day;
    SkeletonRenderer renderer;

    @Override
    public void act(float delta) {
        super.act(delta);
        if (bonus_day != null) {
            AnimationState as = bonus_day.getAnimationState();
            as.update(delta);
            as.apply(bonus_day.getSkeleton());
        }
    }

    /**
     * Puts days 0-3 in a centred row 117 apart, days 4 and 5 100 units below days 0 and 1, and day
     * 6 on that lower row midway between days 2 and 3. Day 6 is also widened by 4.
     */
    private void layoutDays(AnchorActor[] days, int x1, int y1) {
        float dy_ = 100;
        addRowCenter(400, 117, 288 + y1,
                days[0], days[1], days[2], days[3]);

        AnchorActor last = days[0];
        add(days[4], last.getX(), last.getY() - dy_);
        last = days[1];
        add(days[5], last.getX(), last.getY() - dy_);
        float x = 0.5f * (days[2].getX() + days[3].getX());
        add(days[6], x - 1, days[4].getY());
        days[6].setWidth(days[6].getWidth() + 4);
    }

    /**
     * Builds an 800x480 black layer at the given alpha, anchored at its bottom-left corner with
     * its origin at the screen centre, so scaling it grows it from the middle.
     */
    static ScalableAnchorActor makeMask(TextureRegion mask, float alpha) {
        ScalableAnchorActor layer = new ScalableAnchorActor(mask);
        layer.setColor(0, 0, 0, alpha);
        layer.setSize(800, 480);
        layer.setAnchor(0, 0);
        layer.setOrigin(400, 240);
        layer.setPosition(0, 0);
        return layer;
    }

    private static final float low_ = 188;
    private static final float check_off_x = 0;
    private static final float check_off_y = -5;

    private static final int STATE_GOT = 1;
    private static final int STATE_ACTIVE = 2;
    private static final int STATE_INACTIVE = 3;

    class Day extends ScalableAnchorActor {

        int state;    //1-claimed, 2-active, 3-inactive
        TextureRegion mask;
        TextureRegion check;

        public Day(TextureRegion region) {
            super(region);
            setScale(0.9f);
        }

        /**
         * Draws sub centred on the actor position plus (x, y), using the actor's scale and
         * rotation about the region's centre.
         */
        void drawRegion(SpriteBatch batch, TextureRegion sub, float x, float y, float w, float h) {
            float dw2 = 0.5f * w, dh2 = 0.5f * h;
            batch.draw(sub, getX() + x - dw2, getY() + y - dh2,
                    w / 2, h / 2, w, h, getScaleX(), getScaleY(), getRotation());
        }

        void drawRegion(SpriteBatch batch, TextureRegion sub, float x, float y) {
            float w = sub.getRegionWidth(), h = sub.getRegionHeight();
            drawRegion(batch, sub, x, y, w, h);
        }

        @Override
        public void drawMe(SpriteBatch batch, float parentAlpha) {
            // The day icon is stretched to the actor size first; the state overlay is then drawn
            // on top of it.
            drawRegion(batch, region, 0, 0, getWidth(), getHeight());
            switch (state) {
                case STATE_GOT:
                    drawRegion(batch, check, check_off_x, check_off_y);
                    break;
                case STATE_ACTIVE:
                    // This branch needs bonus_day and renderer; init3 creates both whenever it
                    // sets a tile active, and updateClaimState switches the tile to STATE_GOT
                    // before clearing them.
                    final Skeleton sk = bonus_day.getSkeleton();
                    sk.setPosition(getX(), getY());
                    sk.updateWorldTransform();
                    renderer.draw(batch, sk);
                    break;
                case STATE_INACTIVE:
                    drawRegion(batch, mask, 0, 0);
                    break;
            }
        }
    }

    Day[] days;
    TextureRegion maskRegion;
    Group offlineG;
    boolean touch_off;

    boolean offline;

    private void handleOffline() {
        if (offline) {
            showOffline();
            return;
        }
    }

    /**
     * The dim button is 1600x960, twice the screen, and sits centred on it, so a tap anywhere
     * fires TAG_OFFLINE and dismisses the dialog. The message sprite ignores touches so that taps
     * on it also reach the button.
     */
    Group initOffline() {
        MyBaseButton gray = new MySimpleButton(maskRegion);
        Group dialog = new Group();
        dialog.setBounds(0, 0, 800, 480);
        gray.setClicker(getClicker(), TAG_OFFLINE);
        gray.setColor(0, 0, 0, 0.35f);
        gray.setAnchor(0.5f, 0.5f);
        gray.setPosition(400, 240);
        gray.setSize(1600, 960);
        gray.setOrigin(400, 240);
        dialog.addActor(gray);

        ScalableAnchorActor offline = UI.makeSprite(ta, "noConnection");
        offline.setPosition(400, 266);
        offline.setTouchable(Touchable.disabled);
        dialog.addActor(offline);
        return dialog;
    }

    void showOffline() {
        // The dialog is built once and kept, so later calls re-add the same group.
        if (offlineG == null) offlineG = initOffline();
        addActor(offlineG);
    }

    void fadeOut() {

        // Waits 0.8 s, fades to transparent over 0.8 s, then closes; the custom action returns
        // true so it runs close() only once.
        addAction(Actions.delay(0.8f, Actions.sequence(
                Actions.alpha(0, 0.8f),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        close();
                        return true;
                    }
                })));
    }

    /**
     * Coins go to the coin balance; the other types are item buffs keyed by their type byte, with
     * the same amount from nums.
     */
    void addAward(int index) {
        byte type = bonusType(index);
        int number = number(index);
        if (type == TYPE_COIN) settings.addCoin(number);
        else settings.addBuf(type, number);
    }

    /**
     * day 已经被领取
     */
    void updateClaimState() {
        // The tile is marked claimed before the spine and renderer are cleared, so drawMe no
        // longer takes the branch that uses them and act() stops updating the animation.
        Day day = days[dayIndex];
        days[dayIndex].state = STATE_GOT;
        //动画清空
        bonus_day = null;
        renderer = null;
        // A separate check sprite fades in over 0.6 s on top of the tile.
        ScalableAnchorActor action = new ScalableAnchorActor(check);
        add(action,
                day.getX() + check_off_x, day.getY() - 0.875f);
        action.setColor(1, 1, 1, 0);
        action.addAction(Actions.alpha(1, 0.6f));
    }

    void on_claim() {
        // A repeat claim on the same server day only closes the layer and grants nothing.
        if (isClaimedToday()) {
            close();
            return;
        }

        if (offline) {
            showOffline();
            return;
        }
        addAward(dayIndex);

        Day day = days[dayIndex];
        String name = "dbIconO" + (dayIndex + 1);
        day.setTextureRegion(ta.findRegion(name));

        updateClaimState();

        // The stored count becomes the next day's index, so claiming tile 6 saves 7, which the
        // next init3 treats as all claimed today and as a fresh cycle from 0 on a later day.
        dayIndex++;
        onClaimDailyBonus(dayIndex);

        // Blocks further button input while the fade-out runs, so the claim cannot be triggered
        // twice.
        touch_off = true;
        addAction(Actions.sequence(
                Actions.delay(0.5f),
                Actions.alpha(0, 0.8f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                })
        ));

        S.play(30);

    }

    boolean closing;
    int dayIndex;

    @Override
    public void onBack(BaseScreen screen) {
        close();
    }

    /**
     * The closing flag makes this run once, even if the back key, the close button and a fade-out
     * action all call it.
     */
    void close() {

        BaseScreen _s = Utils.getBaseGame().getBaseScreen();
        if (!closing) {
            closing = true;
            BackKeyObject.pop(_s, this);
            remove();
            unload();

            S.play(4);
        }
    }

    @Override
    protected void on_click(MyBaseButton which, int tag) {
        if (touch_off) return;
        switch (tag) {
            case TAG_CLAIM:
                on_claim();
                break;
            case TAG_CLOSE:
                close();
                break;

            case TAG_OFFLINE:
                if (offlineG != null) offlineG.remove();
                break;
        }
    }

    public static int getAwardPeriod() {
        // Returns 7; it must match the lengths of types and the days array, which init3 indexes
        // with values from this period.
        return nums.length;
    }
}
