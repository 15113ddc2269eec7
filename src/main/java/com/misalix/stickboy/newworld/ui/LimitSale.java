/*
 * Shows a two-day limited-time sale popup and keeps its schedule in saved preferences. The static
 * methods read and write the window's start time, end time and an offer counter, decide whether
 * the sale should appear, and compute the seconds left. setup builds the popup for one of two
 * offers picked from the counter, and act then counts down to the endTime given to the
 * constructor. onSuccess grants the purchase reward, closes the window and removes the popup.
 * onEnter registers the back key, and close unregisters it and unloads the atlas.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.common.BaseScreen;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.SpineData;

import java.util.Date;
import java.util.TimeZone;

public class LimitSale extends UIEffect implements BackKeyObject.BackKeyOp {
    static final String atlas = "sale.atlas";
    private static final String TAG = "LimitSale";
    public static final int TAG_X = 1;
    public static final int TAG_BUY = 2;
    private static final int HOUR_IN_SECONDS = 3600;
    /**
     * Length of one sale window: 2 * 24 * 3600 = 172800 seconds.
     */
    public static final int TIME_IN_SECONDS = 2 * 24 * HOUR_IN_SECONDS;
    private static final float yOff = 0;

    public static final long DAY = 24 * 3600 * 1000;

    private static final short COIN_NUMBER = 5000;
    private static final short BUF_COUNT = 20;
    /**
     * One row per offer; onSuccess grants each of a row's three buff ids BUF_COUNT times, so id
     * must be 0 or 1.
     */
    private static final int[][] BUF_TYPE = {
            {2, 3, 1},
            {0, 4, 5},
    };

    private static final String START_TIME = "lsS";
    private static final String END_TIME = "lsE";
    private static final String BUY_CNT = "BuyLimitCount";

    int tickCounter;
    TexStringActor time;
    final StringBuilder sb = new StringBuilder(8);
    long endTime;
    long left_sec;
    int id;
    Settings settings;
    TextureAtlas textureAtlas;
    ComponentActor animation;
    SpineData spineData;

    /**
     * left_sec starts as whole seconds until endTime and is negative if endTime has already
     * passed.
     */
    public LimitSale(long endTime) {
        this.endTime = endTime;
        long diff = endTime - System.currentTimeMillis();
        left_sec = diff / 1000;
        settings = PlatformDC.get().getSettings();
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        BackKeyObject.push(Utils.getBaseGame().getBaseScreen(), this);
    }

    TextureAtlas init() {
        return Utils.load_get(atlas);
    }

    public static long getLastStartTime(Settings s) {
        if (s == null) s = PlatformDC.get().getSettings();
        return s.getPreferences().getLong(START_TIME, -1L);
    }

    public static long getLastEndTime(Settings s) {
        if (s == null) {
            s = PlatformDC.get().getSettings();
        }
        return s.getPreferences().getLong(END_TIME, -1L);
    }

    public static void setLastStartTime(Settings s, long time) {
        if (s == null) s = PlatformDC.get().getSettings();
        s.getPreferences().putLong(START_TIME, time);
    }

    public static void setLastEndTime(Settings s, long time) {
        if (s == null) s = PlatformDC.get().getSettings();
        s.getPreferences().putLong(END_TIME, time);
    }

    /**
     * s must not be null here, unlike in the other helpers. The first call stores a random 0 or 1,
     * so users start on different offers.
     */
    public static int getShowCount(Settings s) {
        int v = s.getPreferences().getInteger(BUY_CNT, -1);
        if (v >= 0) {
            return v;
        } else {
            v = MathUtils.random(0, 1);
            s.getPreferences().putInteger(BUY_CNT, v);
            return v;
        }
    }

    /**
     * Reads with a default of 0, so after a purchase the offer picked by getShowCount switches to
     * the other one.
     */
    public static void addShowCount(Settings s) {
        if (s == null) s = PlatformDC.get().getSettings();
        int v = s.getPreferences().getInteger(BUY_CNT, 0);
        s.getPreferences().putInteger(BUY_CNT, v + 1);
    }


    /**
     * Day 0 of the epoch was a Thursday, so the +4 maps local days to 0 = Sunday through 6 =
     * Saturday. Daylight saving is ignored because only the raw offset is used.
     */
    public static int dayOfWeak(long time) {
        int offset = TimeZone.getDefault().getRawOffset();
        long offDay = (time + offset) / DAY;
        int week = (int) ((offDay + 4) % 7);
        return week;
    }

    /**
     * Same decision as getLeftTime but without writing anything: first run shows, a window shows
     * until bought (end < start), and after it ends the sale shows again only on Sunday or Monday.
     */
    public static boolean shouldShow(Settings s, long time) {
        long start = getLastStartTime(s);
        long end = getLastEndTime(s);
        if (start <= 0) return true;
        if (time <= start) return false;
        if (time < start + TIME_IN_SECONDS * 1000) {
            return end < start;
        }
        int week = dayOfWeak(time);
        return week <= 1;
    }

    public static long getLeftTime(Settings s, long time) {
        long start = getLastStartTime(s);
        long end = getLastEndTime(s);
        // First run: end is set just below start, so end < start marks the new window as not yet
        // bought.
        if (start <= 0) {
            setLastStartTime(s, time);
            setLastEndTime(s, time - 1);
            s.flush();
            return TIME_IN_SECONDS;
        } else if (time <= start) {
            return -1;
        } else if (time < start + TIME_IN_SECONDS * 1000) {
            // Example: 30 hours into the window with no purchase, 172800 - 108000 = 64800 seconds
            // remain.
            return end < start ? (start + TIME_IN_SECONDS * 1000 - time) / 1000 : -1;
        } else if (time < end) {
            //已经换过时间
            return -1;
        } else {
            // correct startTime
            int week = dayOfWeak(time);
            if (week == 0 || week == 6) {
                // A new window opens only on Saturday or Sunday, and only if at least three whole
                // days have passed since the last end time.
                long deltaDay = (time - end) / DAY;
                if (deltaDay < 3) return -1;
                Date date = new Date(time);
                // Seconds since local midnight; on Sunday a day is added so the new start falls
                // back to Saturday 00:00. Example: Sunday 10:00 gives 36000 + 86400 = 122400,
                // leaving 172800 - 122400 = 50400 seconds. Since at least three days passed and
                // onDay is below two, the new start stays above end and reads as unbought.
                long onDay = HOUR_IN_SECONDS * date.getHours() + 60 * date.getMinutes() + date.getSeconds();
                if (week == 0) {
                    onDay += 24 * HOUR_IN_SECONDS;
                }
                setLastStartTime(s, time - 1000 * onDay);
                return TIME_IN_SECONDS - onDay;
            } else {
                return -1;
            }
        }
    }

    /**
     * id picks the BUF_TYPE row and must match the offer that was shown.
     */
    public static void onSuccess(int id) {
        Settings s = PlatformDC.get().getSettings();
        s.addCoin(COIN_NUMBER);//钱
        if (!s.isAdFree()) { //去广告
            PlatformUtils.forceCloseAd();
            s.adFree();
        }
        int[] bufs = BUF_TYPE[id]; //道具
        for (int buf : bufs) {
            s.addBuf(buf, BUF_COUNT);
        }
        addShowCount(s);
        // Setting end to now makes end >= start, so shouldShow and getLeftTime hide the sale for
        // the rest of this window.
        setLastEndTime(s, System.currentTimeMillis());
        s.flush();
        BaseScreen mainScreen = Utils.getBaseGame().getBaseScreen();
        // Finds the popup by the name setup gives it, so it is removed even though this method is
        // static.
        Actor yes = mainScreen.getStage().getRoot().findActor("LimitSale");
        if (yes != null) {
            yes.remove();
        }
        if (mainScreen instanceof MainMenuScreen) {
            ((MainMenuScreen) mainScreen).tryRemoveSale();
        }
    }

    public void setup() {
        setName("LimitSale");
        // Alternates between the two offers as addShowCount advances the stored counter.
        id = getShowCount(settings) % BUF_TYPE.length;
        TextureAtlas atlas = init();
        ScalableAnchorActor mask = UI.makeMask(atlas, "maskPlane");
        // Positions use an 800x480 layout, with (400, 240) as its center.
        add(mask, 800 / 2, 480 / 2 + yOff);

        ScalableAnchorActor bg = UI.makeSprite(atlas, "saleBg");
        add(bg, 800 / 2, 480 / 2 + yOff);

        addEffect(atlas, id);

        ScalableAnchorActor title = UI.makeSprite(atlas, "saleTitle");
        add(title, 400, 365 + yOff);

        ScalableAnchorActor line = UI.makeSprite(atlas, "line");
        add(line, 400, 338 + yOff);

        ScalableAnchorActor adfree = UI.makeSprite(atlas, "adfree");
        add(adfree, 592, 366 + yOff);

        ScalableAnchorActor off = UI.makeSprite(atlas, "off");
        add(off, 530, 280 + yOff);

        ScalableAnchorActor timeicon = UI.makeSprite(atlas, "timerIcon");
        add(timeicon, 475, 205 + yOff);

        ScalableAnchorActor timebg = UI.makeSprite(atlas, "timeBg");
        add(timebg, 545, 205 + yOff);

        MyBaseButton bt = makeButton1(MySimpleButton.class, atlas, "btnX", TAG_X);
        bt.setSoundID(4);
        add(bt, 646, 405 + yOff);

        MyBaseButton mbt = makeButton1(MyScaleButton.class, atlas, "buy", TAG_BUY);
        mbt.setSoundID(4);
        add(mbt, 530, 130 + yOff);

        setupItems(atlas);
        TextureString s = new TextureString();
        s.addDigits(atlas, "ls");
        s.add(':', atlas.findRegion("lsColon"));
        // The digit glyphs come from atlas regions prefixed "ls", plus a colon region. The timer
        // is drawn over timeBg at the same position.
        time = new TexStringActor(s, formatTime(sb));
        time.setScale(0.5f);
        add(time, 545, 205 + yOff);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Refreshes about once every seven frames, not every frame.
        if (tickCounter-- < 0) {
            tickCounter = 5;
            long diff = (endTime - System.currentTimeMillis()) / 1000;
            if (diff != left_sec) {
                // Clamped at zero so the label stops at 00:00:00 instead of going negative.
                left_sec = Math.max(0, diff);
                time.setString(formatTime(sb));
            }
            if (diff < 0) {
                // Once time has run out, the large counter stops further refreshes.
                tickCounter = 1000000;
            }
        }
    }

    /**
     * Reuses the given builder and fills it as HH:MM:SS. Example: 3725 seconds gives 01:02:05.
     * Hours are not wrapped, so a full window shows 48:00:00.
     */
    StringBuilder formatTime(StringBuilder sb) {
        long time = left_sec;
        long sec = time % 60;
        long min = time / 60 % 60;
        long hour = time / 3600;
        sb.setLength(0);
        if (hour < 10) sb.append('0');
        sb.append(hour);
        sb.append(':');
        if (min < 10) sb.append('0');
        sb.append(min);
        sb.append(':');
        if (sec < 10) sb.append('0');
        sb.append(sec);
        return sb;
    }

    void addEffect(TextureAtlas atlas, int id) {
        PlatformDC dc = PlatformDC.get();
        SpineData data = dc.csv().getSpineData("Lsale");
        ComponentActor actor = new ComponentActor();
        SkeletonComponent sp = new SkeletonComponent();
        sp.setup(dc.getSkeletonData(data, true));
        sp.setPolygonSpriteBatch(dc.getPolygonSpriteBatch());
        actor.addComponent(sp);
        add(actor, 280, 100);
        AnimationState state = sp.getAnimationState();
        // Key names join the id and a digit, e.g. "ani10" and "ani11" for offer 1.
        String s0 = data.s("ani" + id + 0);
        String s1 = data.s("ani" + id + 1);
        // Plays the first animation for 4 seconds, then the second for 2 seconds, repeating for as
        // long as the actor lives.
        Action all = Actions.repeat(-1, Actions.sequence(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        state.setAnimation(0, s0, true);
                    }
                }), Actions.delay(4),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        state.setAnimation(0, s1, true);
                    }
                }), Actions.delay(2)));
        actor.addAction(all);
        animation = actor;
        spineData = data;
    }

    void addM(TextureAtlas atlas) {
        ScalableAnchorActor light = UI.makeSprite(atlas, "light");
        add(light, 280, 170);
        ScalableAnchorActor box = UI.makeSprite(atlas, "baoxiang");
        add(box, 280 + 60, 170 + 80);
        // The light turns once every 8 seconds, forever, behind the chest sprite.
        light.addAction(Actions.repeat(-1, Actions.rotateBy(360, 8)));
    }

    void setupItems(TextureAtlas atlas) {
        // Icon regions are named by offer then index (e.g. saleIcon03), while the four number
        // sprites are the same for both offers.
        String item = "saleIcon" + id;
        ScalableAnchorActor[] icons = new ScalableAnchorActor[4];
        for (int i = 0; i < icons.length; i++) {
            ScalableAnchorActor item0 = UI.makeSprite(atlas, item + i);
            icons[i] = item0;
            addActor(item0);
        }
        layoutIcons(icons);
        ScalableAnchorActor[] numbers = new ScalableAnchorActor[4];
        for (int i = 0; i < numbers.length; i++) {
            ScalableAnchorActor number = UI.makeSprite(atlas, "number" + i);
            numbers[i] = number;
            addActor(number);
        }
        layoutNumbers(numbers);
    }

    void layoutIcons(ScalableAnchorActor[] icons) {
        // Entry i of rows and cols is the position of icon i, so both arrays must stay as long as
        // the icon array.
        float[] rows = {292.5f + yOff, 295 + yOff, 234.5f + yOff, 188.5f + yOff};
        float[] cols = {225, 333, 268, 306.5f};
        for (int i = 0; i < icons.length; i++) {
            icons[i].setPosition(cols[i], rows[i]);
        }
    }

    void layoutNumbers(ScalableAnchorActor[] numbers) {
        float[] cols = {270, 384, 310, 350};
        float[] rows = {275 + yOff, 275 + yOff, 220 + yOff, 176 + yOff};
        for (int i = 0; i < numbers.length; i++) {
            numbers[i].setPosition(cols[i], rows[i]);
        }
    }


    void buy() {
        // The store product id is the offer id offset by 6, so offers 0 and 1 map to 6 and 7.
        PlatformUtils.buyGoods(id + 6);
    }

    void close() {
        // Pops the handler pushed in onEnter before removing the actor, so the back key no longer
        // reaches a detached popup. The atlas is unloaded last, once nothing on screen uses it.
        BackKeyObject.pop(Utils.getBaseGame().getBaseScreen(), this);
        remove();
        Utils.unload(atlas);
    }

    @Override
    public void onBack(BaseScreen current) {
        close();
    }

    @Override
    protected void on_click(MyBaseButton button, int tag) {
        switch (tag) {
            case TAG_X:
                close();
                break;
            case TAG_BUY:
                buy();
                break;
            default:
        }
    }
}
