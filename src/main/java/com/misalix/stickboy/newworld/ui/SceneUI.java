/*
 * Builds and drives the in-level heads-up layer: a progress bar and pause button for every level,
 * plus a per-level-type set of controls, counters and icons chosen in setup from Levels.type.
 * Callers construct it, then call setup with a Bundle whose keys (S, s0, flag, heightAlpha,
 * bulletN, timerObj, score0, scoreTarget) seed the widgets. Widgets that later updates need are
 * kept in a string-keyed map and looked up by the TAG constants. Touch input is turned into hub
 * messages to the current StickScreen. Hub messages arriving on the subscribed channels update the
 * bar, counters, bullet icons and the buf layer's pause state.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseScreen;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.Timer;

import java.util.HashMap;
import java.util.Map;

import net.misalix.hub.Hub;

/*
这是一个通用的类，用来实现不同场景的 ui，比如：滚动条/方向键/开火/进度条 ...
 */
public class SceneUI extends UI implements Hub.Listener<MessageChannels.Message> {
    /**
     * Name given to this actor in the constructor.
     */
    public static final String TAG = "scene-ui";
    /**
     * The remaining TAG constants are keys into map.
     */
    public static final String TAG_HEAD_VALUE = "headValue";        // 显示 enemy 数值的 ui
    public static final String TAG_BOSS_BAR = "bbar";               // boss 进度条
    public static final String TAG_ROBOT = "rh";                    // 机器人关卡（无尽模式）的计数显示
    public static final String TAG_SUB_SCORE = "subS";              // 潜水艇关卡显示的分数
    public static final String TAG_SUB_BULLETS = "subB";            // 潜水艇关卡，子弹 ui
    public static final String TAG_SUB_BULLETS_RED = "subBr";       // 潜水艇关卡，子弹 red ui

    /**
     * Shared y coordinate for the top row of widgets: bar, flag, pause button, coin value and head
     * value.
     */
    public static final int Y0 = 452;
    public static final int COIN_BG_X = 670, PAUSE_X = 772, COIN_X = 600, COIN_VALUE_X = 730;
    /**
     * Scale applied to the score and target strings in sub_addScore2.
     */
    private static final float scale = 0.75f;

    private static final String font_str = "font/lhf.fnt";
    /**
     * on_click compares a button's tag with these; only BTN_PAUSE is handled there.
     */
    public static final int BTN_PAUSE = 1, BTN_LEFT = 2, BTN_RIGHT = 3, BTN_FIRE = 4;
    public static final int BUF_BUTTON_BASE = 100;
    Hub.Listener<MessageChannels.Message> L;
    TextureAtlas ta;
    ProgressBar bar;

    MyBaseButton pauseButton;
    TextureString tsCoin;
    TexStringActor coinValue;
    Actor coinIcon;

    Settings settings;
    /**
     * Holds the widgets created per level type under the TAG keys; getObject reads them back, and
     * a missing key yields null.
     */
    Map<String, Object> map = new HashMap<>();
    Bundle bundle;      // 跟场景相关的对象都可以先存在这里，然后用 key 取出来用

    public Object getObject(String key) {
        return map.get(key);
    }

    /**
     * Typed lookup that returns null either when the key is absent or when the stored object is
     * not an instance of the requested class. Array classes work too, so
     * ScalableAnchorActor[].class finds the bullet arrays.
     */
    public <T> T getObject(String key, Class<T> ui) {
        Object obj = getObject(key);
        if (obj == null) return null;
        if (!ui.isAssignableFrom(obj.getClass())) return null;
        return (T) obj;
    }

    private void init() {
        // Loaded before setup runs, because init_common and the scene builders take their regions
        // from ta.
        ta = Utils.load_get("sceneui.atlas");
    }


    /**
     * Sends a message with no payload on the given channel; does nothing if no StickScreen is
     * current.
     */
    void sendMessage(int message) {
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) ss.getHub().sendMessage(null, message);
    }

    /**
     * Only loads the atlas and queues the on_enter hook; the widgets are built later, when setup
     * supplies the bundle.
     */
    public SceneUI(int glv) {
        super(glv);
        setName(TAG);
        init();             // 初始化所需要的静态资源
        init_enter();       // 第一帧时调用 on_enter
    }

    /**
     * The bundle must be set before init_common, which reads S, s0 and flag from it. Common
     * widgets are added first, then the builder for this level's type; a type outside 0 to 5
     * throws.
     */
    public SceneUI setup(Bundle data) {
        this.bundle = data;
        this.settings = PlatformDC.get().getSettings();
        init_common();
        switch (Levels.type(glv)) {
            case 0:
                init_scene_tower();
                break;
            case 1:
                init_scene_air();
                break;
            case 2:
                init_scene_kongfu();
                break;
            case 3:
                init_scene_submarine();
                break;
            case 4:
                init_scene_robot();
                break;
            case 5:
                init_scene_box();
                break;
            default:
                throw new IllegalStateException("unknown type for glv=" + glv);
        }
        return this;
    }

    public Actor getCoinIcon() {
        return coinIcon;
    }

    void init_enter() {
        // An Action whose act returns true is finished after one call, so on_enter runs exactly
        // once, on the first frame this group acts.
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                on_enter();
                return true;
            }
        });
    }

    void on_enter() {
    }

    BufLayer bufLayer;

    public BufLayer getBufLayer() {
        return bufLayer;
    }

    public void setBufLayer(BufLayer bufLayer) {
        this.bufLayer = bufLayer;
    }

    /**
     * The bar is 300 wide and anchored on its left edge so that it grows rightwards from x 35.
     */
    void init_common() {
        bar = new ProgressBar(300, 1);
        bar.setAnchorX(0);
        bar.setCut(true);
        set_default_bar(bar);

        boolean show_progress = true;
        // Endless levels of types 3 and 4 keep the bar object but do not add it to the stage. The
        // submarine and robot builders still drive it and borrow its background patch.
        if (Levels.isEndlessLv(glv()) && (Levels.type(glv()) == 3 || Levels.type(glv()) == 4)) {
            show_progress = false;
        }
        if (show_progress) {
            add(bar, 35, Y0);
        }

        // The initial fill is s0 divided by S. For example, s0 25 with the default S of 100 gives
        // 0.25, so a quarter of the bar is filled at once.
        int S = bundle.get("S", 100);
        float scale = 1f / S * bar.getWidth();
        int s0 = bundle.get("s0", 0);
        bar.setDestPercentNow((float) s0 / S);

        String flag = bundle.get("flag", null);
        if (flag != null) {
            // The flag sprite is anchored at 35% of its width on the bar's origin and is only
            // shown when the bar is.
            ScalableAnchorActor fa = makeSprite(ta, flag);
            fa.setAnchorX(0.35f);
            if (show_progress) add(fa, 35, Y0);
        }
        pauseButton = makeButton1(MyScaleButton.class, ta, "pause", 1);
        add(pauseButton, PAUSE_X, Y0);
    }

    /**
     * Shows the coin count and then animates it toward the settings value whenever that value
     * changes.
     */
    void addCoinValue() {
        coinValue = Helper.addCoinValueSmall(this, ta, COIN_VALUE_X, Y0);
        coinValue.setString(Helper.formatNumberThousandSeparator(settings.getCoin()));

        // Runs every frame, since act returns false and the action is never removed. Both fields
        // start at the coin count at creation time.
        final Action temp = new Action() {
            long oldCoinValue = settings.getCoin();
            double currentCoinValue = settings.getCoin();

            @Override
            public boolean act(float delta) {
                update(delta);
                return false;
            }

            void update(float dt) {
                long destCoinValue = settings.getCoin();
                if (oldCoinValue != destCoinValue) {
                    long old = oldCoinValue;
                    // Each frame closes 10% of the gap. From 100 toward 200 the display shows 110,
                    // then 119, then 127, and so on. Once a step moves the shown whole value by 2
                    // or less, it snaps to the exact target, so the count cannot creep forever.
                    currentCoinValue = currentCoinValue * 0.9f + destCoinValue * 0.1f;
                    oldCoinValue = (long) currentCoinValue;
                    if (Math.abs(old - oldCoinValue) <= 2)
                        oldCoinValue = destCoinValue;
                    // 格式：显示分隔符
                    coinValue.setString(Helper.formatNumberThousandSeparator(oldCoinValue));
                }
            }
        };
        addAction(temp);
    }

    // （创建）显示 enemy 数值的 ui
    void addHeadIconValue(float x, float y, float w) {
        // Created at zero and registered under TAG_HEAD_VALUE; messages on channel 121 later
        // replace its text through setHeadValue.
        TexStringActor headValue = Helper.addEnemyValue(this, ta, x, y, w, 0.72f);
        headValue.setString("0");
        map.put(TAG_HEAD_VALUE, headValue);
    }

    /**
     * Builds the background and foreground nine-patch-style bars with fixed border sizes and
     * offsets and returns the same bar.
     */
    private static ProgressBar set_default_bar(ProgressBar bar) {
        TextureAtlas ta = Utils.load_get("sceneui.atlas");
        Xpatch bg = Xpatch.create(ta.findRegion("progressBg"), 18, 18);
        Xpatch fg = Xpatch.create(ta.findRegion("progressFg"), 14, 14);
        bar.setBars(bg, fg);
        bar.setOffset(3.7f, 0.1f, -7f); // TODO hardcode
        return bar;
    }

    /**
     * Does nothing if the region is already shown. Otherwise it clears the actor's pending
     * actions, fades to alpha over half the duration, swaps the region, and fades back to full
     * over the other half.
     */
    static void switch_region(final ScalableAnchorActor anchorActor, final TextureRegion region, float alpha, float duration) {
        if (anchorActor.getTextureRegion() != region) {
            anchorActor.clearActions();
            Action a1 = Actions.alpha(alpha, duration / 2f);
            Action a2 = Actions.alpha(1, duration / 2f);
            Action seq = Actions.sequence(a1, new Action() {
                @Override
                public boolean act(float delta) {
                    anchorActor.setTextureRegion(region);
                    return true;
                }
            }, a2);
            anchorActor.addAction(seq);
        }
    }

    static void switch_region(ScalableAnchorActor actor, TextureRegion region) {
        // Default cross-fade: dips to alpha 0.2, taking 0.2 seconds each way.
        switch_region(actor, region, 0.2f, 0.4f);
    }

    // 注册来自 StickScreen 的驱动消息
    void registerMessages(int ... channels) {
        StickScreen ss = StickScreen.tryGet();
        System.out.println("register scene ui ss = " + ss);
        if (ss != null) ss.getHub().subscribe(this, channels);
    }

    /**
     * Each scene builder defers registerMessages to a one-shot action, so subscription happens on
     * the first frame rather than during setup.
     */
    void init_scene_tower() {
        addCoinValue();
        addHeadIconValue(400, Y0, 200);
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                registerMessages(2, 160, 121, 8, 9, 1, 131, 120);
                return true;
            }
        });
    }

    void init_scene_air() {
        final ScalableAnchorActor scrollBg = makeSprite(ta, "controlBg");
        final ScalableAnchorActor fireBtn = makeSprite(ta, "controlFire");

        // The hit box is a fixed rectangle of 120 either side horizontally and 80 vertically
        // around the actor's local origin, independent of the region's size.
        final ScalableAnchorActor scrollBar = new ScalableAnchorActor(ta.findRegion("controlBall")) {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                if (touchable) {
                    boolean ok = (x >= -120f && x <= 120f) && (y >= -80f && y <= 80f);
                    return ok ? this : null;
                } else {
                    return null;
                }
            }
        };
        float x = 40, y = 240;
        float H = scrollBg.getHeight();
        // The knob's travel is limited so that it stays inside the track. With y 240, a track 200
        // high and 60 wide, y0 is 240 - 100 + 30 + 5 = 175, y1 is 175 + 140 + 5 = 320, and
        // y_length is 145.
        final float y0 = y - H / 2 + scrollBg.getWidth() / 2 + 5;
        final float y1 = y0 + H - scrollBg.getWidth() + 5;
        final float y_length = y1 - y0;

        scrollBar.addListener(new InputListener() {
            // Remembers which pointer grabbed the knob, so that drags from other fingers are
            // ignored; touchUp resets it to -1.
            int pointer = -1;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                this.pointer = pointer;
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (this.pointer == pointer) {
                    StickScreen ss = StickScreen.tryGet();
                    if (ss != null) {
                        // The stage y is clamped into the travel range and turned into a fraction.
                        // With the numbers above, stage y 247.5 gives (247.5 - 175) / 145 = 0.5.
                        float yy = MathUtils.clamp(event.getStageY(), y0, y1);
                        float alpha = (yy - y0) / y_length;
                        scrollBar.setY(yy);
                        // 把滚动条位置以 [0, 1] 的比例发送出去
                        MessageChannels.Message message = ss.getShareMessage();
                        message.f = alpha;
                        ss.getHub().sendMessage(message, 100);
                    }
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                this.pointer = -1;
            }
        });
        // Sends channel 10 on press and channel 11 on release, but only when the released button
        // is the one that started the press.
        fireBtn.addListener(new InputListener() {
            int btn;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                btn = button;
                StickScreen ss = StickScreen.tryGet();
                if (ss != null) ss.getHub().sendMessage(null, 10);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (button == btn) {
                    StickScreen ss = StickScreen.tryGet();
                    if (ss != null) ss.getHub().sendMessage(null, 11);
                }
            }
        });

        scrollBg.setTouchable(Touchable.disabled);
        scrollBar.setTouchable(Touchable.enabled);
        fireBtn.setTouchable(Touchable.enabled);

        scrollBg.setPosition(x, y);
        // heightAlpha is stored in thousandths. For example, 500 puts the knob at y0 plus half the
        // travel.
        float alpha = bundle.get("heightAlpha", 0) / 1000f;
        scrollBar.setPosition(x, alpha * y_length + y0);
        fireBtn.setPosition(650, 70);

        addActor(scrollBg);
        addActor(scrollBar);
        addActor(fireBtn);

        addCoinValue();
        addHeadIconValue(400, Y0, 200);
        // 在下一帧再注册消息
        this.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                registerMessages(2, 160, 8, 9, 1, 131, 120, 121);
                return true;
            }
        });
    }

    // 潜艇场景：更新子弹图标
    private void update_bullet_icon(int shootOn) {
        ScalableAnchorActor[] bullets = getObject(TAG_SUB_BULLETS, ScalableAnchorActor[].class);
        if (bullets != null) {
            TextureAtlas ta = Utils.load_get("submarine.atlas");
            TextureRegion light = ta.findRegion("subIcon1");
            TextureRegion dark = ta.findRegion("subIcon2");
            int i = 0;
            if (shootOn > bullets.length) shootOn = bullets.length;
            for (; i < shootOn; i++) bullets[i].setTextureRegion(light);
            for (; i < bullets.length; i++) bullets[i].setTextureRegion(dark);
        }
    }

    /**
     * Only has an effect in scenes that stored a score number under TAG_SUB_SCORE.
     */
    void updateSubScores(int score) {
        SingleTextureNumber score1 = getObject(TAG_SUB_SCORE, SingleTextureNumber.class);
        if (score1 != null) score1.setValue(score);
    }

    /**
     * Each red overlay is shown for 0.06 s and hidden for 0.06 s, twice, then stays hidden. It is
     * added to this group only when the warning fires, since the submarine builder creates the
     * overlays without adding them.
     */
    void S_addBulletWarning() {
        final ScalableAnchorActor[] reds = getObject(TAG_SUB_BULLETS_RED, ScalableAnchorActor[].class);
        for (int i = 0; i < reds.length; i++) {
            Action a1 = Actions.visible(true), a2 = Actions.visible(false);
            float delay = 0.06f;
            Action seq = Actions.sequence(a1, Actions.delay(delay), a2, Actions.delay(delay));
            reds[i].addAction(Actions.repeat(2, seq));
            addActor(reds[i]);
        }
    }

    /**
     * Empty hook; nothing in this class calls it.
     */
    void updateStar(ScalableAnchorActor[] stars, int star) {
    }

    // 显示：分数 / 目标
    SingleTextureNumber sub_addScore2(XpatchActor coinBg) {
        int i0 = bundle.get("score0", 0);
        // scoreTarget defaults to 1 and score0 to 0 when the bundle lacks them.
        int target = bundle.get("scoreTarget", 1);
        final TextureString ts = new TextureString();
        ts.addDigits(ta, "coin");
        ts.add('/', ta.findRegion("coinSlash"));
        ts.add(',', ta.findRegion("coinComma"));

        SingleTextureNumber d = new SingleTextureNumber(ts, i0, -1);
        d.setScale(scale);
        d.setColor(Const.coin_color);
        d.setAnchorX(1);
        TexStringActor total = new TexStringActor(ts, "/" + Helper.formatNumberThousandSeparator(target));
        total.setScale(scale);
        total.setAnchorX(1.f);
        total.setColor(Const.coin_color);
        float y = Y0;
        float x = coinBg.getX() + coinBg.getWidth() * coinBg.getScaleX() - 15;
        if (!Levels.isEndlessLv(glv())) {
            add(total, x, y);
            x -= total.getWidth() * total.getScaleX();
        }
        add(d, x, y);
        // The target text is stored under "subScoreTarget" even when it was not added on endless
        // levels.
        map.put("subScoreTarget", total);
        return d;
    }

    /**
     * Resets both arrows to scale 1, then enlarges the left one for -1 or the right one for +1.
     * Zero leaves both at normal size.
     */
    private void select_button(ScalableAnchorActor left, ScalableAnchorActor right, int direction) {
        left.setScale(1);
        right.setScale(1);
        if (direction == -1) left.setScale(1.1f);
        else if (direction == +1) right.setScale(1.1f);
    }

    void init_scene_submarine() {
        // The timer drives the bar every frame. Its left percentage is copied in by an action that
        // never finishes, because act returns false.
        final Timer timer = bundle.getObject("timerObj", Timer.class);
        bar.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                bar.setDestPercent(timer.getLeftPercent());
                return false;
            }
        });

        // The score background reuses the progress bar's background patch, stretched to 170 wide.
        XpatchActor score_bg = new XpatchActor(bar.bg);
        score_bg.setSize(170, score_bg.getXpatch().getHeight());
        float score_x = 380, score_y = 452;
        add(score_bg, score_x, score_y);

        TextureAtlas ta = Utils.load_get("submarine.atlas");
        add(makeSprite(ta, "bonusIcon"), score_x, score_y);
        int bulletN = bundle.get("bulletN", 3);
        ScalableAnchorActor[] bullets = new ScalableAnchorActor[bulletN];
        for (int i = 0; i < bulletN; i++)
            bullets[i] = makeSprite(ta, "subIcon1");
        // Endless levels put the bullet row up in the top row at y 452. Other levels put it lower,
        // at 400, presumably because the progress bar occupies the top row there.
        if (Levels.isEndlessLv(glv())) {
            addRow(30, 24, 452, bullets);
        } else {
            addRow(30, 24, 400, bullets);
        }
        TextureRegion red = ta.findRegion("subIconRed");
        // One red overlay per bullet, placed on top of it. They stay detached until
        // S_addBulletWarning adds them.
        final ScalableAnchorActor reds[] = new ScalableAnchorActor[bullets.length];
        for (int i = 0; i < reds.length; i++) {
            reds[i] = new ScalableAnchorActor(red);
            reds[i].setPosition(bullets[i].getX(), bullets[i].getY());
        }

        final ScalableAnchorActor dirL = makeSprite(ta, "dirL"); // L
        final ScalableAnchorActor dirR = makeSprite(ta, "dirR");
        ScalableAnchorActor shoot = makeSprite(ta, "subFire");
        addRow(60, 150, 50, dirL, dirR);
        add(shoot, 700, 70);
        shoot.setTouchable(Touchable.enabled);
        shoot.addListener(new InputListener() {
            // -1 means no press is active. A second press while one is held is refused by
            // returning false, and only the release of the same button sends 11 and frees it.
            int btn = -1;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (btn != -1) {
                    return false;
                }
                btn = button;
                sendMessage(10);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (btn == button) {
                    sendMessage(11);
                    btn = -1;
                }
            }
        });
        // An invisible actor spanning both arrow sprites takes the touches for them. Its hit test
        // checks only the upper bounds of width and height.
        Actor direction = new Actor() {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                float w = getWidth(), h = getHeight();
                boolean ok = touchable && x <= w && y <= h;
                return ok ? this : null;
            }
        };
        addActor(direction);
        direction.setBounds(135, 50, 135, 110);
        direction.setTouchable(Touchable.enabled);
        direction.addListener(new InputListener() {
            int btn = -1;
            // Stops repeated sends: a direction message goes out only when the direction changes,
            // and release clears it.
            int last_message = -1;

            // x > 0 向右（13），x < 0 向左（12）
            void sendx(float x) {
                // x in (0, 135] sends 13 and highlights the right arrow; x in [-135, 0) sends 12
                // and highlights the left one. x of exactly 0, or beyond 135 either way, sends
                // nothing.
                if (x > 0 && x <= 135) {
                    if (last_message != 13) {
                        last_message = 13;
                        sendMessage(13);
                        select_button(dirL, dirR, +1);
                    }
                } else if (x < 0 && x >= -135) {
                    if (last_message != 12) {
                        last_message = 12;
                        sendMessage(12);
                        select_button(dirL, dirR, -1);
                    }
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (btn != -1) return false;
                btn = button;
                sendx(x);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                sendx(x);
            }

            // Releasing the held button sends 14, un-highlights both arrows and resets the state,
            // so the next press resends its direction.
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (button == btn) {
                    sendMessage(14);
                    select_button(dirL, dirR, 0);
                    btn = -1;
                    last_message = -1;
                }
            }
        });

        // The score widget is built against score_bg, so score_bg must already be positioned. The
        // stored arrays are what update_bullet_icon and S_addBulletWarning look up later.
        SingleTextureNumber score = sub_addScore2(score_bg);
        map.put(TAG_SUB_SCORE, score);
        map.put(TAG_SUB_BULLETS, bullets);
        map.put(TAG_SUB_BULLETS_RED, reds);
        addCoinValue();
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                registerMessages(2, 160, 110, 111, 4, 8, 9, 131, 120, 1);
                return true;
            }
        });
    }

    void init_scene_robot() {
        // Stored under "moveBack" for later lookup; nothing in this class reads it.
        ScalableAnchorActor moveBack = new ScalableAnchorActor(ta.findRegion("moveBack"));
        Helper.add(this, moveBack, 690, 50);
        map.put("moveBack", moveBack);
        // Same per-frame timer-to-bar binding as in the submarine scene. The robot counter is
        // created only on endless levels.
        final Timer timer = bundle.getObject("timerObj", Timer.class);
        bar.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                bar.setDestPercent(timer.getLeftPercent());
                return false;
            }
        });

        if(Levels.isEndlessLv(glv())) {
            TexStringActor digi = Helper.addInfo(this, ta, "robotIcon", 400, Y0, 220, 0.72f);
            map.put(TAG_ROBOT, digi);
        }
        addCoinValue();
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                registerMessages(2, 160, 3, 8, 9, 1, 131, 120);
                return true;
            }
        });
    }

    void init_scene_kongfu() {
        addCoinValue();
        addHeadIconValue(400, Y0, 200);
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                registerMessages(2, 160, 8, 9, 1, 131, 120);
                return true;
            }
        });
    }

    /**
     * The box scene shows the head value only on endless levels, yet still subscribes to channel
     * 121. setHeadValue ignores that channel when no head value is stored.
     */
    void init_scene_box() {
        addCoinValue();
        if(Levels.isEndlessLv(glv)) {
            addHeadIconValue(400, Y0, 200);
        }
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                registerMessages(2, 160, 121, 8, 9, 1, 131, 120);
                return true;
            }
        });
    }

    void onPause() {
        on_pause(glv());
    }

    /**
     * Static so it can be reached without an instance. It returns early without effect when the
     * current screen is a CommonScreen whose enablePause is false.
     */
    public static void on_pause(int glLevel) {
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            if (ss instanceof CommonScreen) {
                CommonScreen cs = (CommonScreen) ss;
                if (!cs.enablePause) return;
            }
            PauseUI pauseUI = new PauseUI(glLevel);
            Bundle bundle = PlatformDC.get().getBundle();
            MessageChannels.Message message = ss.getShareMessage();
            message.object = bundle;
            // The platform bundle is broadcast on channel 150 before the star evaluation data is
            // put into it. Receivers get the same bundle object, so they see that entry only if
            // they read it later.
            ss.getHub().sendMessage(message, 150);

            BaseScreen cs = Utils.getBaseGame().getBaseScreen();
            if(cs instanceof CommonScreen) {
                bundle.putObject("starEvaluator", ((CommonScreen) cs).getStarEvaluateData());
            }

            // The pause UI is set up with the bundle and added to the screen's UI stage. Channel 8
            // is then sent, which this class handles by pausing the buf layer.
            pauseUI.scale_in();
            ss.getUi_stage().addActor(pauseUI.setup(bundle));
            ss.getHub().sendMessage(null, 8);
            PlatformUtils.showFeatureView();
        }
    }

    /**
     * Called from channel 9 to undo the feature view shown by on_pause.
     */
    void on_resume() {
        PlatformUtils.closeFeatureView();
    }

    // 按钮回调，子类可重写
    @Override
    protected void on_click(MyBaseButton button, int tag) {
        // Every click plays sound 4; only the pause tag triggers further action.
        S.play(4);
        switch (tag) {
            case BTN_PAUSE:
                onPause();
                break;
        }
    }

    /**
     * A CharSequence payload in message.object takes priority over message.s. When neither is
     * present, or no head value widget exists, the text is left unchanged.
     */
    void setHeadValue(MessageChannels.Message message) {
        Object obj = getObject(TAG_HEAD_VALUE);
        if (obj instanceof TexStringActor) {
            TexStringActor actor = (TexStringActor) obj;
            if (message.object instanceof CharSequence)
                actor.setString((CharSequence) message.object);
            else if(message.s != null)
                actor.setString(message.s);
        }
    }

    @Override
    public boolean receiveMessage(int channel, MessageChannels.Message message) {
        switch (channel) {
            case 1:
            case 120:
                break;
            case 2:
                // Channel 2 sets the main bar's target fill from message.f; channel 3 does the
                // same for a boss bar, if one is stored under TAG_BOSS_BAR.
                if (bar != null) bar.setDestPercent(message.f);
                break;
            case 8:
                if (bufLayer != null) bufLayer.setPause(true);
                break;
            case 9:
                if (bufLayer != null) bufLayer.setPause(false);
                on_resume();
                return false;
            case 3:
                ProgressBar barbar = getObject(TAG_BOSS_BAR, ProgressBar.class);
                if (barbar != null)
                    barbar.setDestPercent(message.f);
                break;
            case 4:
                updateSubScores(message.i);
                break;
            case 110:
                update_bullet_icon(message.i);
                break;
            case 111:
                S_addBulletWarning();
                break;
            case 160:
                if (bufLayer != null) bufLayer.updateBufNumber();
                break;
            case 131:
                // A nonzero message.i enables the buf layer and unpauses it; zero disables it and
                // pauses it.
                if(bufLayer != null) {
                    bufLayer.setEnable(message.i != 0);
                    bufLayer.setPause(message.i == 0);
                }
                break;
            case 121:
                setHeadValue(message);
                break;
            default:
                return false;
        }
        return true;
    }
}
