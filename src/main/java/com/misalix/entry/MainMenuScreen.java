/*
 * The game's main menu screen. It draws a background and a Spine skeleton actor, then builds
 * columns of shop, settings, play, endless, more-games and seven-days buttons. Every button click
 * goes through one tag switch in on_click_button. The constructor counts this menu visit, then
 * uses first-open state and the visit count to choose between the normal menu layer and a delayed
 * first-play welcome, and whether to queue the daily bonus popup. Each show() refreshes a
 * limited-time sale button whose countdown runs in its own act loop. The back key is checked every
 * render and either closes a full-screen ad, defers to a registered back handler, or toggles an
 * exit dialog.
 */
package com.misalix.entry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.TransmitGame;
import com.misalix.stickboy.newworld.boxing.FooScreen;
import com.misalix.stickboy.newworld.ui.DailyBonusLayer;
import com.misalix.stickboy.newworld.ui.EndlessLevelEntry2;
import com.misalix.stickboy.newworld.ui.LevelScreen;
import com.misalix.stickboy.newworld.ui.LimitSale;
import com.misalix.stickboy.newworld.ui.SettingUI;
import com.misalix.stickboy.newworld.ui.ShopScreen;
import com.misalix.stickboy.newworld.ui.UI;
import com.misalix.stickboy.newworld.ui.UIEffect;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class MainMenuScreen extends BaseScreen {
    /**
     * Atlas shared by the menu buttons, the sale countdown digits and the exit dialog. init2 loads
     * it before anything else calls load_get on it, and dispose unloads it.
     */
    static final String atlas = "mainScreen.atlas";
    static final int LOOP_CNT = 5;
    /**
     * Press scale passed to each MyScaleButton through setScaleFactor.
     */
    static final float scale_factor = 1.05f;

    /**
     * Preferences key for the red badge on the more-games button. It defaults to true when absent,
     * so the badge shows until more() writes false and flushes.
     */
    private static final String RED_MORE = "RM";

    TextureRegion redhat;
    /**
     * Red badge over the more-games button. It is null when the preference is false or once more()
     * has removed it.
     */
    ScalableAnchorActor redhat_more;

    /**
     * Sale button plus an HH:MM:SS countdown label. The remaining time is recomputed from
     * wall-clock time against endTime, not by summing frame deltas, so pauses do not make it
     * drift.
     */
    private class SaleGroup extends Group {

        final StringBuilder sb = new StringBuilder();
        /**
         * Last whole-second value shown, compared each check so the label is rebuilt only when the
         * second changes.
         */
        long left_seconds;
        /**
         * Absolute end of the sale in epoch milliseconds.
         */
        long endTime;
        /**
         * Frame counter that throttles the clock check in act.
         */
        int tick;

        MyBaseButton btn;
        TexStringActor time;

        SaleGroup(long ls, long et) {
            endTime = et;
            left_seconds = ls;
            tick = 0;
            init();
        }

        /**
         * Splits total seconds into hours, minutes and seconds, zero-padding each to two digits
         * for non-negative input. Hours are not capped, so 360000 gives "100:00:00". Example: 3725
         * gives ss=5, then ls=62, mm=2, hh=1, producing "01:02:05". It returns the shared builder,
         * so its content is only valid until the next call.
         */
        StringBuilder formatTime(long ls) {
            int ss = (int) (ls % 60);
            ls /= 60;
            int mm = (int) (ls % 60);
            int hh = (int) (ls / 60);

            // Clears the previous text, since the same builder is reused on every call.
            sb.setLength(0);

            if (hh < 10) sb.append('0');
            sb.append(hh).append(':');

            if (mm < 10) sb.append('0');
            sb.append(mm).append(':');

            if (ss < 10) sb.append('0');
            sb.append(ss);

            return sb;
        }

        void init() {
            TextureAtlas t_atlas = Utils.load_get(atlas);
            MyScaleButton b = new MyScaleButton(t_atlas.findRegion("sale"))
                    .setScaleFactor(scale_factor);
            // Routed through the screen's shared clicker with M_SALE, which leads to onSale.
            b.setClicker(clicker, M_SALE);
            b.setSoundID(4);
            b.setPosition(760, 445);
            addActor(b);
            btn = b;

            TextureString ts = new TextureString();
            // Registers the digit glyphs and a colon glyph so the actor can render every character
            // formatTime produces.
            ts.addDigits(t_atlas, "lv");
            ts.add(':', t_atlas.findRegion("colon"));
            time = new TexStringActor(ts, formatTime(left_seconds));
            time.setPosition(760, 408);
            time.setScale(0.33f);
            addActor(time);

            addAnimation();
        }

        /**
         * Builds an endless shake loop: six swings between +10° and -10° at 0.06 s each, a settle
         * back to 0°, then a 3 s rest. One cycle lasts 6 × 0.12 + 0.06 + 3 = 3.78 s.
         */
        void addAnimation() {
            SequenceAction seq = sequence();
            SequenceAction alone = sequence();

            // shake a few times, then rest
            alone.addAction(repeat(6, sequence(
                    rotateTo(10, 0.06f),
                    rotateTo(-10, 0.06f)
            )));
            alone.addAction(rotateTo(0, 0.06f));
            alone.addAction(delay(3));

            seq.addAction(alone);

            // A count of -1 makes repeat run forever, so the loop lasts as long as the button
            // keeps its actions.
            btn.addAction(repeat(-1, seq));
        }

        @Override
        public void act(float delta) {
            super.act(delta);

            // Post-increment compare: tick runs 0 through 5 without passing and passes when it
            // reaches 6, so the clock is read once every seventh frame.
            if (tick++ > 5) {
                tick = 0;
                long time_now = System.currentTimeMillis();
                // Integer division truncates toward zero, so anything from 999 ms left down to 999
                // ms past the end reads as 0. diff turns negative only a full second after
                // endTime.
                long diff = (endTime - System.currentTimeMillis()) / 1000;
                if (diff != left_seconds) {
                    // The stored value is clamped at zero, while the label is formatted from the
                    // raw diff.
                    left_seconds = Math.max(0, diff);
                    time.setString(formatTime(diff));

                    // A negative diff means the sale has expired. onTimeout receives the time read
                    // at the start of this check.
                    if (diff < 0) {
                        onTimeout(time_now);
                    }
                }
            }
        }

        /**
         * Saves the timeout moment as the sale's last end time and increments its show count in
         * settings. It then detaches the group, so act is no longer called and the countdown
         * stops.
         */
        void onTimeout(long ts) {
            PlatformDC dc = PlatformDC.get();
            Settings settings = dc.getSettings();
            LimitSale.setLastEndTime(settings, ts);
            LimitSale.addShowCount(settings);

            remove();
            // remove this sale button.
        }
    }

    /**
     * Click tags shared by ui, clicker and the sale button. on_click_button switches on these
     * values.
     */
    private static final int M_SETTING = 1;
    private static final int M_7_DAYS = 2;
    private static final int M_SHOP = 3;
    private static final int M_PLAY = 4;
    private static final int M_MORE = 5;
    private static final int M_SALE = 6;
    private static final int M_ENDLESS = 7;
    private static final int M_FIRST_PLAY = 8;

    /**
     * Exit dialog Y positions: index 0 is the title, index 1 is the button row. ad_yy is used
     * while an ad is shown and spreads them to 430 and 45, instead of 300 and 180.
     */
    private static final short ad_yy[] = {430, 45}, yy[] = {300, 180};

    /**
     * Exit confirmation dialog with a dark mask, a title and a Yes/More/No row. While attached, it
     * polls ad visibility and moves the title and row when that visibility changes.
     */
    class ExitLayer extends UIEffect {
        private static final int TAG_YES = 1;
        private static final int TAG_MORE = 3;
        private static final int TAG_NO = 2;

        /**
         * pollCounter counts down from this value past -1, so a poll happens once every seven
         * frames.
         */
        private static final int POLL_COUNT = 5;

        ScalableAnchorActor mask;
        ScalableAnchorActor title;
        MyBaseButton yes, no, more;

        boolean showing;
        int pollCounter = POLL_COUNT;

        /**
         * Returns the shared menu atlas, which init2 has already loaded.
         */
        TextureAtlas init() {
            return Utils.load_get(atlas);
        }

        /**
         * Must run before show or layout, because both read title and the buttons. The mask is
         * centred at (400, 240) at 85% black, and the button row is centred horizontally at x=400.
         */
        ExitLayer setup() {
            TextureAtlas t_atlas = init();
            mask = UI.makeMask(t_atlas, "maskPlane");
            title = UI.makeSprite(t_atlas, "exTitle");

            yes = makeButton1(MyScaleButton.class, t_atlas, "exYes", TAG_YES);
            more = makeButton1(MyScaleButton.class, t_atlas, "exMore", TAG_MORE);
            no = makeButton1(MyScaleButton.class, t_atlas, "exNo", TAG_NO);

            mask.setColor(0, 0, 0, 0.85f);
            add(mask, 400, 240);
            add(title, 400, 0);
            addRowCenter(400, 240, 0, yes, more, no);

            return this;
        }

        @Override
        public void act(float delta) {
            super.act(delta);

            // Queries ad visibility only on polled frames and re-lays out only when the answer
            // differs from the cached showing flag.
            if (pollCounter-- < 0) {
                pollCounter = POLL_COUNT;
                boolean b = isShowAd();
                if (b != showing) {
                    layout(b);
                    showing = b;
                }
            }
        }

        /**
         * Picks the Y table for the current ad state and puts all three buttons on the same row
         * height.
         */
        private void layout(boolean show_ad) {
            short[] arr = show_ad ? ad_yy : yy;
            title.setY(arr[0]);
            short y = arr[1];
            MyBaseButton b1 = this.yes;
            b1.setY(y);
            more.setY(y);
            no.setY(y);
        }

        /**
         * Requests the exit ad first, then lays out for the resulting ad state before attaching to
         * the stage and scaling in over 0.4 s.
         */
        private void show() {
            PlatformUtils.showFullExitAd();
            showing = isShowAd();
            layout(showing);
            MainMenuScreen.this.stage.addActor(this);
            scale_in(0.4f);
        }

        /**
         * Closes the ad and detaches the dialog. onBack keeps the instance and uses getParent to
         * tell whether it is open, so it can be shown again.
         */
        private void hide() {
            PlatformUtils.closeFullAd();
            remove();
        }

        /**
         * Yes quits the application. More opens more games and then falls into the No case, so the
         * dialog also closes. No only closes it.
         */
        @Override
        protected void on_click(MyBaseButton b, int tag) {
            switch (tag) {
                case TAG_YES:
                    Gdx.app.exit();
                    break;

                case TAG_MORE:
                    MainMenuScreen.this.more();
                    /* no break */
                case TAG_NO:
                    hide();
                    break;
            }
        }
    }

    /**
     * LayerGroup holding ui and the sale group. prepareFirstShow attaches it to the stage on every
     * path except the first-play welcome.
     */
    Group layer;

    UI ui;
    SaleGroup saleGroup;
    MyBaseButton PLAY;
    MyBaseButton endless;
    ExitLayer exit_layer;
    ComponentActor actor;
    Settings settings;

    SpineData spineData;
    
    /**
     * Forwards clicks from buttons built outside ui to the same dispatcher that ui uses.
     */
    MyBaseButton.Clicker clicker = new MyBaseButton.Clicker() {
        @Override
        public void click(MyBaseButton b, int t) {
            on_click_button(b, t);
        }
    };

    /**
     * incMainCount runs first so prepareFirstShow and updateDaily see this visit's count. init2
     * must run before prepareFirstShow because the first-play path moves the PLAY button that
     * init2 creates.
     */
    public MainMenuScreen(BaseGame game) {
        super(game);
        layer = new LayerGroup();

        PlatformDC dc = PlatformDC.get();
        dc.incMainCount();
        settings = dc.getSettings();

        // ui's own click hook also forwards to on_click_button, so the settings button made by
        // ui.makeButton1 and the clicker-based buttons share one switch.
        ui = new UI(0) {
            @Override
            protected void on_click(MyBaseButton b, int tag) {
                on_click_button(b, tag);
            }
        };

        layer.addActor(ui);

        init2();
        prepareFirstShow();
        updateDaily();
    }

    /**
     * First open with a main count of 1 means this is the very first menu visit after install.
     * Only that case gets the welcome instead of the menu layer.
     */
    void prepareFirstShow() {
        PlatformDC dc = PlatformDC.get();
        boolean first_open = dc.isFirstOpen();
        int main_count = dc.getMainCount();
        if (first_open && main_count == 1) {
            prepareFirstShow_();
        } else {
            stage.addActor(layer);
        }
    }

    void prepareFirstShow_() {
        // Runs showFirstPlay after 0.8 s. The inner action returns true so it finishes after one
        // call and never repeats.
        stage.addAction(delay(0.8f, new Action() {
            @Override
            public boolean act(float delta) {
                showFirstPlay(); // prepare and begin first play
                return true;
            }
        }));
    }

    /**
     * Moves PLAY out of its ui column to the stage root at (400, 170) and retags it M_FIRST_PLAY,
     * so its click goes to onFirstPlay. It grows from 0.5 to 1 with a bounce in 0.2 s, waits 2 s,
     * then pulses between 1 and 1.1 every 2 s forever.
     */
    void showFirstPlay() {
        float px = 400f, py = 170f;
        MyBaseButton b = PLAY;
        b.remove();
        Group g = stage.getRoot();
        Helper.add(g, b, px, py);
        b.setScale(0.5f);
        SequenceAction start = sequence(scaleTo(1, 1, 0.2f, Interpolation.bounceOut), delay(2), repeat(-1, sequence(
                scaleTo(1, 1, 2),
                scaleTo(1.1f, 1.1f, 2)
        )));
        b.addAction(start);
        b.setClicker(clicker, M_FIRST_PLAY);

        // hello.atlas is only used by this welcome, and onFirstPlay unloads it.
        TextureAtlas t_atlas = Utils.load_get("hello.atlas");
        ScalableAnchorActor welcome = new ScalableAnchorActor(t_atlas.findRegion("welcome"));
        ScalableAnchorActor msg = new ScalableAnchorActor(t_atlas.findRegion("message"));
        // The welcome and message sprites sit 65 and 120 units below the button.
        Helper.add(g, welcome, px, py - 65);
        Helper.add(g, msg, px, py - 120);
        welcome.setScale(0.5f);
        msg.setScale(0.5f);
        welcome.setAlpha(0.2f);
        msg.setAlpha(0.2f);
        // Two separate action instances are built because a scene2d action is attached to a single
        // actor. Each sprite fades from 0.2 to 1 and scales from 0.5 to 1 over 0.2 s.
        ParallelAction p2 = parallel(alpha(1, 0.2f), scaleTo(1, 1, 0.2f));
        ParallelAction p3 = parallel(alpha(1, 0.2f), scaleTo(1, 1, 0.2f));
        welcome.addAction(p2);
        msg.addAction(p3);
    }

    @Override
    public void show() {
        // Runs every time the screen becomes current, so the sale button is added or removed
        // according to the stored sale time.
        super.show();
        PlatformUtils.call0(30);
        PlatformUtils.closeFeatureView();

        updateSaleStatus();
    }

    /**
     * Ad visibility flag from the platform. Both ExitLayer.show and its polling use it.
     */
    private static boolean isShowAd() {
        return PlatformUtils.query(6).b;
    }

    private void init2() {
        // Queues both atlases for loading and then fetches them with load_get. The background is
        // anchored at its corner at the origin, and the skeleton built from the "EEMain" spine
        // data is centred at (400, 220).
        Utils.load("bgs/bgMain.atlas", TextureAtlas.class);
        Utils.load(atlas, TextureAtlas.class);
        TextureAtlas bgTa = Utils.load_get("bgs/bgMain.atlas");
        TextureAtlas t_atlas = Utils.load_get(atlas);

        ScalableAnchorActor bgTr = UI.makeSprite(bgTa, "mainBg");
        bgTr.setAnchor(0, 0);
        Group g = stage.getRoot();
        Helper.add(g, bgTr, 0, 0);

        spineData = PlatformDC.get().csv().getSpineData("EEMain");
        SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData, true);
        actor = Objects.getCA();
        SkeletonComponent skeletonRC = Objects.skeletonDataToComponent(skeletonData);
        skeletonRC.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        actor.addComponent(skeletonRC);
        Helper.add(g, actor, 400, 220);
        redhat = t_atlas.findRegion("redhat");

        int grip = 75;
        int size = 70;
        MyBaseButton b = ui.makeButton1(MyScaleButton.class, t_atlas, "shezhi", M_SETTING)
                .setScaleFactor(scale_factor)
                .setSoundID(4);
        MyBaseButton b2 = new MyScaleButton(t_atlas.findRegion("sevenDays"))
                .setScaleFactor(scale_factor)
                .setClicker(clicker, M_7_DAYS)
                .setSoundID(4);
        MyBaseButton b3 = new MyScaleButton(t_atlas.findRegion("shop"))
                .setScaleFactor(scale_factor)
                .setClicker(clicker, M_SHOP)
                .setSoundID(4);

        // Shop is placed first and settings second in this column.
        ui.addCol(size, size, grip, b3, b);

        PLAY = new MyScaleButton(t_atlas.findRegion("play"))
                .setScaleFactor(scale_factor)
                .setClicker(clicker, M_PLAY)
                .setSoundID(4);
        MyBaseButton more = new MyScaleButton(t_atlas.findRegion("moregames"))
                .setScaleFactor(scale_factor)
                .setClicker(clicker, M_MORE)
                .setSoundID(4);
        endless = new MyScaleButton(t_atlas.findRegion("endless"))
                .setScaleFactor(scale_factor)
                .setClicker(clicker, M_ENDLESS)
                .setSoundID(4);

        ui.addCol(400, 45, 70, endless, PLAY);
        ui.addCol(800 - size, size, grip, more, b2);

        // Must follow addCol, because it reads the endless button's final position.
        tryLockEndless(t_atlas);

        if (settings.getPreferences().getBoolean(RED_MORE, true)) {
            final MyBaseButton _more = more;
            // Copies the more button's scale every frame, so the badge grows and shrinks with the
            // button's press scaling.
            redhat_more = new ScalableAnchorActor(redhat) {
                @Override
                public void act(float delta) {
                    super.act(delta);
                    setScale(_more.getScaleX(), _more.getScaleY());
                }
            };
            // The badge point is 6 units left of and 8 units below the more button's centre.
            float cx = more.getX() + more.getWidth() / 2 - 6;
            float cy = more.getY() + more.getHeight() / 2 - 8;
            ui.add(redhat_more, cx, cy);
            // The origin is the button's position relative to the badge point, so the copied scale
            // is applied about that offset.
            redhat_more.setOrigin(more.getX() - cx, more.getY() - cy);
        }
    }

    /**
     * Auto-opens the daily bonus only when the network is open and today's bonus is unclaimed. On
     * first install it waits for main count 2, because visit 1 is the first-play welcome, and
     * opens without delay. Otherwise it opens only at main count 1, after 1.1 s.
     */
    void updateDaily() {
        PlatformDC dc = PlatformDC.get();
        if (!dc.isNetOpen()) return;
        if (DailyBonusLayer.isClaimedToday()) return;

        float delay = 0;
        if (dc.isFirstOpen()) {
            if (dc.getMainCount() != 2) return;
        } else {
            if (dc.getMainCount() != 1) return;
            delay = 1.1f;
        }

        stage.addAction(delay(delay, new Action() {
            @Override
            public boolean act(float delta) {
                openDailyBonus_(false);
                return true;
            }
        }));
    }

    /**
     * force skips the network and claimed-today checks. The seven-days button uses it. Every
     * opened popup also sets hasClickDaily.
     */
    void openDailyBonus_(boolean force) {
        if (force || PlatformDC.get().isNetOpen() && !DailyBonusLayer.isClaimedToday()) {
            DailyBonusLayer l = new DailyBonusLayer();
            l.scale_in(0.2f);
            stage.addActor(l);
            PlatformDC.get().hasClickDaily = true;
        }
    }

    /**
     * When locked, a touchable mask is added over the endless button and takes its touches, and a
     * lock icon at 0.65 scale is added near the mask's centre. isEndlessLocked returns false, so
     * neither is added.
     */
    void tryLockEndless(TextureAtlas t_atlas) {
        if (isEndlessLocked()) {
            final ScalableAnchorActor mask = new ScalableAnchorActor(t_atlas.findRegion("endlessMask"));
            ScalableAnchorActor lock = new ScalableAnchorActor(t_atlas.findRegion("lock"));
            mask.setTouchable(Touchable.enabled);
            lock.setScale(0.65f);
            ui.add(mask, endless.getX(), endless.getY());
            ui.add(lock, mask.getX() + mask.getWidth()/2 - 2,
                    mask.getY() + mask.getHeight() / 2 - 4);
        }
    }

    boolean isEndlessLocked() {
        return false;
    }

    SaleGroup createSaleGroup(long l, long e) {
        return new SaleGroup(l, e);
    }

    /**
     * getLeftTime is treated as seconds, because endTime becomes now + l × 1000. For example, l=90
     * starts the label at "00:01:30".
     */
    void updateSaleStatus() {
        PlatformDC dc = PlatformDC.get();
        final long l = LimitSale.getLeftTime(dc.getSettings(), System.currentTimeMillis());
        // Removes the sale button when no time is left, else puts one up if there is none.
        if (l <= 0) {
            if (this.saleGroup != null) { // remove sale button
                this.saleGroup.remove();
                this.saleGroup = null;
            }
        } else if (saleGroup == null) {
            // Only one sale group exists at a time. It is created only while the field is null.
            layer.addActor(saleGroup = createSaleGroup(l, System.currentTimeMillis() + l * 1000));
        }
    }
    
    /**
     * Central dispatcher for every menu button tag.
     */
    void on_click_button(MyBaseButton b, int tag) {
        switch (tag) {
            case M_SETTING:
                stage.addActor(new SettingUI().setup());
                break;

            case M_PLAY:
                // PLAY opens the level screen at the last played level.
                game.setScreen(new LevelScreen(game).setup(PlatformDC.get().last_played_glv()));
                break;
            case M_7_DAYS:
                openDailyBonus_(true);
                break;
            case M_SHOP:
                com.misalix.common.ShopScreen.pushShop(new ShopScreen(game).setup(true));
                break;

            case M_FIRST_PLAY:
                onFirstPlay();
                break;

            case M_MORE:
                more();
                break;

            case M_ENDLESS:
                openEndless();
                break;
            case M_SALE:
                onSale();
                break;
        }
    }

    void stick_fight_demo() {
        FooScreen fooScreen = new FooScreen(game);
        fooScreen.setup(1);
        game.setScreen(fooScreen);
    }

    /**
     * Calls the platform hook. On first use it also removes the badge and persists RED_MORE=false
     * with a flush, so the badge stays hidden after relaunch.
     */
    void more() {
        PlatformUtils.call0(8);
        if (redhat_more != null) {
            redhat_more.remove();
            redhat_more = null;
            settings.getPreferences().putBoolean(RED_MORE, false);
            settings.flush();
        }
    }

    /**
     * Resets slots to the setup pose, then either jumps or plays. With fast false, it advances the
     * animation in 0.4 s steps to its end pose: for a 1.0 s animation the loop runs at t=0, 0.4
     * and 0.8, three updates covering 1.2 s. With fast true, it starts normal playback, and on the
     * first visit it also plays sound 56 through a hook and adds a listener that removes itself on
     * completion.
     */
    public void showAnimation(boolean fast) {

        ComponentActor actor = this.actor;
        SkeletonComponent rc = (SkeletonComponent)
                actor.getComponent(Subsystem.RENDER);
        Skeleton sk = rc.getSkeleton();
        final AnimationState state = rc.getAnimationState();
        sk.setSlotsToSetupPose();

        SpineData d = spineData;
        String ani_name = d.s("animation");

        if (!fast) {
            // step through the whole animation to reach its final pose
            float dest_time = sk.getData().findAnimation(ani_name).getDuration();
            state.setAnimation(0, ani_name, false);
            for (float t = 0; t < dest_time; t += 0.4f) {
                state.update(0.4f);
                state.apply(sk);
            }
            // World transforms are recomputed once after the loop, so the final pose is what gets
            // drawn.
            sk.updateWorldTransform();
        } else {
            state.setAnimation(0, ani_name, false);
            if (PlatformDC.get().getMainCount() == 1) {
                state.addListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void complete(int trackIndex, int loopCount) {
                        state.removeListener(this);
                    }
                });
                state.getHook().register(new MyUevent(ani_name, 0, null) {
                    @Override
                    public boolean invoke(int c, Object o) {
                        S.play(56);
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Reads saleGroup.endTime, so it requires a live sale group. Its only trigger is the sale
     * button inside that group.
     */
    void onSale() {
        LimitSale s = new LimitSale(saleGroup.endTime);
        s.setup();
        s.scale_in(0.2f);
        layer.addActor(s);
    }

    /**
     * Detaches the group but keeps the field set, so updateSaleStatus will not add a new one until
     * no time is left.
     */
    public void tryRemoveSale() {
        if (saleGroup != null) saleGroup.remove();
    }

    void openEndless() {
        EndlessLevelEntry2 entry = new EndlessLevelEntry2(game);
        entry.setup();
        game.setScreen(entry);
    }

    /**
     * Marks first open, switches to TransmitGame level 1, then queues a one-shot action on the new
     * stage. That action unloads hello.atlas on the new stage's first act.
     */
    void onFirstPlay() {
        settings.tryFirstOpen(true);
        TransmitGame s = new TransmitGame(game, 1);
        game.setScreen(s);
        s.getStage().addAction(new Action() {
            @Override
            public boolean act(float delta) {
                Utils.unload("hello.atlas");
                return true;
            }
        });
    }

    @Override
    public void dispose() {
        // Unloads the two atlases that init2 loaded. hello.atlas is unloaded in onFirstPlay
        // instead.
        super.dispose();
        Utils.unload("bgs/bgMain.atlas");
        Utils.unload(atlas);
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // The back key is checked once per frame, after drawing.
        if (InputUtils.isBackKeyOK()) {
            handleBack();
        }
    }

    /**
     * Back priority: close a full ad that the exit dialog does not own, then the top registered
     * back handler, then the screen's own exit toggle.
     */
    void handleBack() {
        if (PlatformUtils.isShowingFullAd() &&
                (exit_layer == null || exit_layer.getParent() == null)) {
            PlatformUtils.closeFullAd();
        } else if (backOp.size > 0) {
            backOp.peek().onBack(this);
        } else {
            onBack();
        }
    }

    /**
     * Ignored during the first-play welcome. Otherwise it creates the exit layer once and toggles
     * it open or closed based on whether it is attached.
     */
    void onBack() {
        PlatformDC dc = PlatformDC.get();
        boolean first_open = dc.isFirstOpen();
        int main_count = dc.getMainCount();
        if (first_open && main_count == 1) {
            // first open before touch PLAY button.
        } else {
            if (exit_layer == null) {
                exit_layer = new ExitLayer().setup();
            }
            if (exit_layer.getParent() == null) {
                exit_layer.show();
            } else {
                exit_layer.hide();
            }
        }
    }
}
