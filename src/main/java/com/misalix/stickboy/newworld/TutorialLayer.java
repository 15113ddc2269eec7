/*
 * Builds a tutorial overlay for one level: setup picks one of six GuideProtocol variants from
 * Levels.type(glv), and the variant places hint sprites, arrows and an animated finger over the
 * dimmed screen. Most variants then advance through numbered steps as timers run out or as the
 * user performs the gesture being shown. Every variant shares the layer's guide atlas, the skip
 * and full-screen background buttons, the arrow frame list and the tween helpers defined here.
 * Variants that show the player hide the real player actor, draw an idle Spine copy that the
 * tutorial drives, and make the real actor visible again in end(). Skip, a background click, the
 * last step and an unmatched level type all reach startGame, which ends the variant, pops the
 * back-key handler, removes the layer and unloads the atlas.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.action.PathAction;
import com.misalix.common.action.path.Bezier3;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.newworld.airplane.PlaygroundAir;
import com.misalix.stickboy.newworld.airplane.ScreenAir;
import com.misalix.stickboy.newworld.kongfu.PlayerBehavior;
import com.misalix.stickboy.newworld.kongfu.ScreenKongFu;
import com.misalix.stickboy.newworld.robot.ScreenRobot;
import com.misalix.stickboy.newworld.submarine.ScreenSubmarine;
import com.misalix.stickboy.newworld.ui.GuideLayer;
import com.misalix.stickboy.newworld.ui.ProgressBar;
import com.misalix.stickboy.newworld.ui.SceneUI;
import com.misalix.stickboy.newworld.ui.UI;

import java.util.List;

/**
 * 教学关层
 */
public class TutorialLayer extends GuideLayer implements BackKeyObject.BackKeyOp {
    /**
     * Direction codes accepted by moveArrows(ScalableAnchorActor[], byte); any other value leaves
     * the arrows untouched, because that switch has no default case.
     */
    private static final byte MOVE_RIGHT = 0x1;
    private static final byte MOVE_LEFT = 0x2;
    private static final byte MOVE_UP = 0x3;
    private static final byte MOVE_DOWN = 0x4;

    /**
     * Contract each variant follows: setup builds its actors, show starts the first hint or step,
     * and end runs from startGame just before the layer is removed.
     */
    interface GuideProtocol {
        void setup();

        void show();

        void end();
    }

    /**
     * Screen under the overlay. The variants cast it to their own screen class, so the cast throws
     * if the level type and the screen disagree.
     */
    CommonScreen screen;
    /**
     * Level id stored by setup. It drives the level type switch, the endless-level check in
     * addHPBar and the csv name in getEnemyOrder.
     */
    int glv;
    /**
     * Active variant, or null when the level type matched none of the cases.
     */
    GuideProtocol gp;
    MySimpleButton skip;
    /**
     * Latch for click(), so the fade-out and unload are queued at most once.
     */
    boolean pressed;
    /**
     * Full-screen 800x480 button. It is created untouchable, and a variant switches it on once its
     * hint is running; after that any tap on it skips the tutorial.
     */
    MySimpleButton bgButton;
    /**
     * Guide atlas. init loads it, and setup fetches it again because startGame unloads the same
     * atlas at the end of each run.
     */
    TextureAtlas ta;
    final String atlas = "guide.atlas";
    /**
     * Frames arrow0, arrow1, ... gathered in init. They serve as the frame list for moveArrowV and
     * as one sprite per frame in the arrow rows of the S and A variants.
     */
    final Array<TextureRegion> arrows = new Array<TextureRegion>(3);
    /**
     * Built with no region. moveArrowV swaps in the arrow frames through AnimateAction while it
     * moves.
     */
    ScalableAnchorActor arrow0;

    public TutorialLayer(CommonScreen screen) {
        this.screen = screen;
        init();
    }

    /**
     * Builds the parts that last as long as the layer: the skip button at (730,400), the
     * background button and the arrow frame list.
     */
    void init() {
        ta = Utils.load_get(atlas);
        skip = new MySimpleButton(ta.findRegion("skip")) {
            @Override
            public void onClick() {
                onSkip();
            }
        };
        // Keeps reading regions until findRegion returns null, so the list holds every consecutive
        // index from 0. If arrow0 is missing the list stays empty, and the arrows.first() calls in
        // the variants then throw.
        for (int i = 0; ; ++i) {
            TextureRegion r = ta.findRegion("arrow" + i);
            if (r == null) break;
            arrows.add(r);
        }
        skip.setPosition(730, 400);
        initBgButton();
        arrow0 = new ScalableAnchorActor(null);
    }

    void initBgButton() {
        // Its click goes through onClickBgButton, so every variant's final tap ends up in
        // startGame.
        bgButton = new MySimpleButton(null) {
            @Override
            public void onClick() {
                onClickBgButton();
            }
        };
        // Starts untouchable; each variant enables it when it reaches its finishing or rest stage.
        bgButton.setTouchable(Touchable.disabled);
        bgButton.setSize(800, 480);
        bgButton.setAnchor(0, 0);
    }

    /**
     * Must run after construction. It stores the level, refreshes the atlas, builds the matching
     * variant, registers this layer on the back-key stack, and then either starts the variant or
     * ends at once. It returns this so that calls can be chained.
     */
    public TutorialLayer setup(int glv) {
        this.glv = glv;
        ta = Utils.load_get(atlas);
        int type = Levels.type(glv);
        // Level types 0 to 5 each map to one variant. Any other value leaves gp unchanged, which
        // is null on a first setup, and the tutorial then closes immediately.
        switch (type) {
            case 0:
                gp = new TutorialT();
                break;
            case 3:
                gp = new TutorialS();
                break;
            case 1:
                gp = new TutorialA();
                break;
            case 2:
                gp = new TutorialK();
                break;
            case 4:
                gp = new TutorialR();
                break;
            case 5:
                gp = new TutorialB();
                break;
        }
        // Keeps the back key from pausing under the tutorial; startGame pops it.
        BackKeyObject.push(screen, this);
        // setup runs before show, because show animates actors that setup creates. Without a
        // variant, onSkip reaches startGame, which pops the back-key entry that was just pushed.
        if (gp != null) {
            gp.setup();
            gp.show();
        } else {
            onSkip();
        }
        return this;
    }

    void onClickBgButton() {
        onSkip();
    }

    /**
     * Skip, background taps and the final step of every variant land here.
     */
    void onSkip() {
        startGame();
    }

    /**
     * Variants call this before each step. After the base GuideLayer preparation it adds the
     * background and skip buttons, then lowers the mask's alpha to 0.4 while keeping its colour.
     */
    @Override
    public void prepare() {
        super.prepare();
        addActor(bgButton);
        addActor(skip);
        ScalableAnchorActor s = getMask();
        Color c = s.getColor();
        c.set(c.r, c.g, c.b, 0.4f);
    }

    /**
     * Sends message 8 through the hub of the current StickScreen; if no StickScreen is active,
     * nothing is sent.
     */
    void onEnter() {
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            ss.getHub().sendMessage(null, 8);
        }
    }

    /**
     * One-shot action that unloads the guide atlas and runs startGame. It returns true, so it
     * finishes after a single act call.
     */
    Action unload() {
        Action action = new Action() {
            @Override
            public boolean act(float v) {
                Utils.unload("guide.atlas");
                startGame();
                return true;
            }
        };
        return action;
    }

    /**
     * Fades the whole layer, children included, to transparent over 0.5 s and then runs the unload
     * action. The pressed flag stops a second call from queuing another teardown.
     */
    void click() {
        if (!pressed) {
            pressed = true;
            addAction(Actions.sequence(Actions.alpha(0, 0.5f), unload()));
        }
    }

    /**
     * Loops forever: over dt the actor moves by (dx,dy), scales to scale and fades to 0.7 alpha,
     * then snaps back to its start, scale 1 and full alpha. The start point is read once, so the
     * actor must already be in place. For example, an actor at (400,400) with dy 20 bobs between
     * 400 and 420.
     */
    void moveArrow(Actor a, float dx, float dy, float dt, float scale) {
        float x0 = a.getX();
        float y0 = a.getY();
        float x1 = x0 + dx;
        float y1 = y0 + dy;
        Action move = Actions.moveTo(x1, y1, dt);
        Action s = Actions.scaleTo(scale, scale, dt);
        Action alpha = Actions.alpha(0.7f, dt);
        Action p1 = Actions.parallel(move, s, alpha);
        Action reset = Actions.parallel(Actions.moveTo(x0, y0), Actions.scaleTo(1, 1), Actions.alpha(1));
        Action seq = Actions.sequence(p1, reset);
        a.addAction(Actions.repeat(-1, seq));
    }

    /**
     * Shortcut for the forever loop; a repeat count of -1 is libgdx's forever value.
     */
    void moveArrow2(Actor a, float dx, float dy, float dt, float scale) {
        moveArrow2(a, dx, dy, dt, scale, -1);
    }

    /**
     * Standard hint-arrow bob: 20 px up while shrinking to 0.6 over 1 s, repeated forever.
     */
    void moveArrowUpHelper(Actor a) {
        moveArrow2(a, 0, 20, 1, 0.6f);
    }

    /**
     * Same loop as moveArrow but with no fade while moving, repeated rep times (-1 means forever).
     * The snap-back still forces alpha to 1.
     */
    void moveArrow2(Actor a, float dx, float dy, float dt, float scale, int rep) {
        float x0 = a.getX();
        float y0 = a.getY();
        float x1 = x0 + dx;
        float y1 = y0 + dy;
        Action move = Actions.moveTo(x1, y1, dt);
        Action s = Actions.scaleTo(scale, scale, dt);
        Action p1 = Actions.parallel(move, s);
        Action reset = Actions.parallel(Actions.moveTo(x0, y0), Actions.scaleTo(1, 1), Actions.alpha(1));
        Action seq = Actions.sequence(p1, reset);
        a.addAction(Actions.repeat(rep, seq));
    }

    /**
     * Single pass for arrow0: it moves vertically by dy while stepping through the arrow frames
     * and fading to 0.6, then snaps back to its start. Nothing repeats it.
     */
    void moveArrowV(float dy, float dt) {
        Actor a = arrow0;
        float x0 = a.getX();
        float y0 = a.getY();
        float y1 = y0 + dy;
        Action move = Actions.moveTo(x0, y1, dt);
        Action ani = new AnimateAction(dt, arrows);
        Action alpha = Actions.alpha(0.6f, dt);
        Action p1 = Actions.parallel(move, ani, alpha);
        Action reset = Actions.parallel(Actions.moveTo(x0, y0), Actions.scaleTo(1, 1), Actions.alpha(1));
        Action seq = Actions.sequence(p1, reset);
        a.addAction(seq);
    }

    /**
     * Teardown shared by every exit. It lets the variant restore the real player, pops this layer
     * from the back-key stack of the current CommonScreen, lets that screen add its warning layer,
     * detaches the layer and unloads the guide atlas.
     */
    void startGame() {
        if (gp != null) {
            gp.end();
        }
        // The screen comes from CommonScreen.tryGet() here, not from the screen field; the cast
        // expects a CommonScreen.
        CommonScreen ss = (CommonScreen) CommonScreen.tryGet();
        BackKeyObject.pop(ss, this);
        ss.tryAddWarningLayer();
        remove();
        Utils.unload(atlas);
    }

    @Override
    public void onBack(BaseScreen bs) {
    }

    /**
     * Fits the bar with the progress background and foreground nine-patches from the scene UI
     * atlas and the standard offset, and returns the same bar for chaining.
     */
    private static ProgressBar set_default_bar(ProgressBar bar) {
        TextureAtlas ta = Utils.load_get("sceneui.atlas");
        Xpatch bg = Xpatch.create(ta.findRegion("progressBg"), 18, 18);
        Xpatch fg = Xpatch.create(ta.findRegion("progressFg"), 14, 14);
        bar.setBars(bg, fg);
        bar.setOffset(3.7f, 0.1f, -7);
        return bar;
    }

    /**
     * Builds a 300-wide, full bar with its left edge as the anchor, plus an optional flag sprite.
     * Both are placed at (35,452). The bar is returned even when it is never attached, so a caller
     * can still reuse its textures; TutorialS takes its background patch.
     */
    ProgressBar addHPBar(Group g, String flag) {
        TextureAtlas ta = Utils.load_get("sceneui.atlas");
        ProgressBar bar = new ProgressBar(300, 1);
        bar.setAnchorX(0);
        bar.setCut(true);
        set_default_bar(bar);
        boolean needHP = true;
        // Endless levels of type 3 or 4 show no bar. For example, an endless type-4 level sets
        // needHP to false, so neither the bar nor the flag is added to the group.
        if (Levels.isEndlessLv(glv) && (Levels.type(glv) == 3 || Levels.type(glv) == 4)) {
            needHP = false;
        }
        if (needHP) {
            Helper.add(g, bar, 35, 452);
        }
        bar.setDestPercentNow(1);
        if (flag != null) {
            ScalableAnchorActor fa = UI.makeSprite(ta, flag);
            fa.setAnchorX(0.35f);
            if (needHP) {
                Helper.add(g, fa, 35, 452);
            }
        }
        return bar;
    }

    /**
     * Jumps to (x1,y1), then tweens to (x2,y2) over duration. The jump makes every repeat start
     * from the same point.
     */
    Action move(float x1, float y1, float x2, float y2, float duration) {
        Action a = Actions.moveTo(x1, y1);
        Action m = Actions.moveTo(x2, y2, duration);
        Action seq = Actions.sequence(a, m);
        return seq;
    }

    /**
     * Out and back: a tween to (x2,y2), then back to (x1,y1), each leg taking duration, so one
     * cycle lasts twice duration.
     */
    Action swipe(float x1, float y1, float x2, float y2, float duration) {
        Action to = Actions.moveTo(x2, y2, duration);
        Action to2 = Actions.moveTo(x1, y1, duration);
        Action seq = Actions.sequence(to, to2);
        return seq;
    }

    /**
     * Adds the enemy counter text at (400,452) using the scene UI atlas; 200 and 0.72 are passed
     * to Helper unchanged.
     */
    TexStringActor addEnemyLeft(Group g) {
        return Helper.addEnemyValue(g, Utils.load_get("sceneui.atlas"),
                400, 452, 200, 0.72f);
    }

    /**
     * Loads the enemy order for a level from cs/lv plus the type name plus llv plus .csv. The
     * parts come from the GlvObj that the platform csv store returns for glv. Callers show
     * size()-1 as the enemy count.
     */
    List<EnemyOrderItem> getEnemyOrder(int glv) {
        Class<EnemyOrderItem> c = EnemyOrderItem.class;
        GlvObj obj = PlatformDC.get().csv().getGlvObj(glv);
        String type = Levels.levelTypeToName(obj.getType().getType());
        String name = "cs/lv" + type + obj.getLlv() + ".csv";
        return Helper.loadCSV(c, name);
    }

    /**
     * Each cycle first snaps the actor back to the position and scale it had at call time, then
     * tweens it by (dx,dy) while scaling from scale1 to scale2. Cycles repeat repN times, -1
     * meaning forever.
     */
    void moveArrows(ScalableAnchorActor a, float dx, float dy, float scale1, float scale2, float duration, int repN) {
        float x = a.getX();
        float y = a.getY();
        Action move = Actions.sequence(Actions.moveTo(x, y), Actions.moveTo(x + dx, y + dy, duration));
        Action scale = Actions.sequence(Actions.scaleTo(scale1, scale1), Actions.scaleTo(scale2, scale2, duration));
        Action rep = Actions.repeat(repN, Actions.parallel(move, scale));
        a.addAction(rep);
    }

    void moveArrows(ScalableAnchorActor a, float dx, float dy, float scale1, float scale2, float duration) {
        moveArrows(a, dx, dy, scale1, scale2, duration, -1);
    }

    /**
     * Applies the same finite-repeat animation to every actor in the array.
     */
    void moveArrows(ScalableAnchorActor[] as, float dx, float dy, float scale1, float scale2, float duration, int repN) {
        for (ScalableAnchorActor a : as)
            moveArrows(a, dx, dy, scale1, scale2, duration, repN);
    }

    /**
     * Forever variant for every actor in the array.
     */
    void moveArrows(ScalableAnchorActor[] as, float dx, float dy, float scale1, float scale2, float duration) {
        for (ScalableAnchorActor a : as)
            moveArrows(a, dx, dy, scale1, scale2, duration);
    }

    /**
     * Fixed arrow-row style: 10 px toward dir while shrinking from 1.0 to 0.8 over 1.2 s, repeated
     * forever. For example, MOVE_LEFT becomes dx -10, dy 0.
     */
    void moveArrows(ScalableAnchorActor[] as, byte dir) {
        float d = 10;
        float scale1 = 1.0f, scale2 = 0.8f;
        float duration = 1.2f;
        switch (dir) {
            case MOVE_RIGHT:
                moveArrows(as, +d, 0, scale1, scale2, duration);
                break;
            case MOVE_LEFT:
                moveArrows(as, -d, 0, scale1, scale2, duration);
                break;
            case MOVE_UP:
                moveArrows(as, 0, +d, scale1, scale2, duration);
                break;
            case MOVE_DOWN:
                moveArrows(as, 0, -d, scale1, scale2, duration);
                break;
        }
    }

    /**
     * Variant with no steps. It shows the enemy-left, attack and hp hints with bobbing arrows and
     * a finger that taps left and then right. The background button is enabled 0.2 s after show,
     * and one tap on it ends the tutorial.
     */
    class TutorialT implements GuideProtocol {
        ScalableAnchorActor arrow, hpArrow;

        /**
         * Lays out the static hints: the texts, the enemy count, the hp bar with its icon, and two
         * arrows above the counter and the bar.
         */
        public void setup() {
            prepare();
            TutorialLayer g = TutorialLayer.this;
            Helper.add(g, UI.makeSprite(ta, "enemyLeft"), 400, 375);
            Helper.add(g, UI.makeSprite(ta, "tAttack"), 400, 200);
            Helper.add(g, UI.makeSprite(ta, "hp"), 45, 380);
            TexStringActor headValue = addEnemyLeft(g);
            // The number shown is the csv row count minus one; for example, a list of 6 rows shows
            // 5.
            int n = getEnemyOrder(glv).size() - 1;
            headValue.setString("" + n);
            addHPBar(g, "hpIcon");
            arrow = new ScalableAnchorActor(arrows.first());
            hpArrow = new ScalableAnchorActor(arrows.first());
            Helper.add(g, arrow, 400, 400);
            Helper.add(g, hpArrow, 40, 405);
        }

        /**
         * Loops the finger along a Bezier path from (182,166) to (304,287) with control point
         * (203,256), taking 2 s per pass.
         */
        void tapFinger() {
            Bezier3 path = new Bezier3();
            path.setStart(182, 166).setEnd(304, 287).
                    setControl(203, 256);
            Actor finger = getFinger();
            addActor(finger);
            finger.addAction(Actions.repeat(-1, new PathAction(path, 2)));
        }

        /**
         * Jumps the finger to (x,y), slides it by (dx,dy) over duration, then plays the 0.4 s tap
         * action from tapAction.
         */
        Action tapFinger(float x, float y, float dx, float dy, float duration) {
            Action a0 = Actions.moveTo(x, y);
            Action move = Actions.moveBy(dx, dy, duration);
            Action tap = tapAction(0.4f);
            Action seq = Actions.sequence(a0, move, tap);
            return seq;
        }

        /**
         * One cycle is two taps at (280,120), a 1 s pause, two taps at (560,120) and a 2 s pause,
         * repeated forever. The separate 0.2 s delayed action enables the background button
         * without waiting for the loop.
         */
        void tapFinger2() {
            float dx = 0, dy = -20;
            float duration = 0.3f;
            Action left = tapFinger(280, 120, dx, dy, duration);
            Action right = tapFinger(560, 120, dx, dy, duration);
            Action complete = new Action() {
                @Override
                public boolean act(float v) {
                    onComplete();
                    return true;
                }
            };
            Action seq = Actions.sequence(
                    Actions.repeat(2, left), Actions.delay(1),
                    Actions.repeat(2, right), Actions.delay(2));
            Actor finger = getFinger();
            finger.addAction(Actions.repeat(-1, seq));
            finger.addAction(Actions.delay(0.2f, complete));
            addActor(finger);
        }

        void onComplete() {
            bgButton.setTouchable(Touchable.enabled);
        }

        @Override
        public void show() {
            moveArrowUpHelper(arrow);
            moveArrowUpHelper(hpArrow);
            tapFinger2();
            addActor(bgButton);
        }

        @Override
        public void end() {
        }
    }

    /**
     * Variant for ScreenKongFu. A Spine copy of the player stands in the middle and demonstrates
     * each move, while the user has to perform it on the full-screen touchProxy. The steps are 0
     * tap left, 1 tap right, 2 swipe up, 3 swipe down, 4 a short rest with the background button
     * enabled, and 5 exit. A correct gesture advances once its animation reaches the registered
     * hook point or completes; a swipe that is too short replays the current step.
     */
    class TutorialK implements GuideProtocol {
        /**
         * Step currently shown; the swipe handlers replay it when a swipe is too short.
         */
        int step_id;
        /**
         * Tutorial copy of the player. old is the real actor, hidden by initPlayer and shown again
         * in end().
         */
        ComponentActor player = new ComponentActor();
        ComponentActor old;
        SkeletonComponent skeletonComponent;
        ScalableAnchorActor
                up, down,
                attack1, attack2,
                arrowUp, arrowDown;
        SpineData pSpineData;

        @Override
        public void setup() {
            up = UI.makeSprite(ta, "tJump");
            down = UI.makeSprite(ta, "tDown");
            attack1 = UI.makeSprite(ta, "tAttack");
            attack2 = UI.makeSprite(ta, "tAttack");
            arrowUp = UI.makeSprite(ta, "arrowB");
            arrowDown = UI.makeSprite(ta, "arrowB");
            arrowDown.setFlipY(true);
            initPlayer();
            touchProxy.setSize(800, 480);
            addActor(touchProxy);
            touchProxy.setPosition(0, 0);
            touchProxy.setTouchable(Touchable.enabled);
        }

        /**
         * Builds a Spine player from the real player's data. It idles at (400,120) with the real
         * actor's x scale, and the real actor is hidden.
         */
        void initPlayer() {
            ScreenKongFu ss = (ScreenKongFu) screen;
            PlayerBehavior p =
                    ss.getPg().getPlayerBehavior();
            old = p.getActor();
            pSpineData = p.getSpineData();
            SkeletonData skeletonData = PlatformDC.get().getSkeletonData(pSpineData, false);
            skeletonComponent = new SkeletonComponent();
            skeletonComponent.setup(skeletonData);
            skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
            player.addComponent(skeletonComponent);
            skeletonComponent.getSkeleton().setToSetupPose();
            skeletonComponent.getAnimationState().setAnimation(0, pSpineData.s("idle"), true);
            player.setPosition(400, 120);
            player.setScale(old.getScaleX());
            old.setVisible(false);
        }

        /**
         * Base preparation plus the player copy; each step calls this before adding its own hints.
         */
        void prepare() {
            TutorialLayer.this.prepare();
            addActor(player);
        }

        /**
         * Plain actor sized by setup; Actor.hit accepts points inside its bounds when it is
         * touchable.
         */
        final Actor touchProxy = new Actor() {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                Actor a = super.hit(x, y, touchable);
                return a;
            }
        };

        /**
         * Dispatches the step; each case receives the id of the step that follows it. Afterwards
         * the id is recorded, the proxy is re-added, and skip is brought to the front so it stays
         * clickable over the new hints.
         */
        void step(int id) {
            switch (id) {
                case 0:
                    showTap(1, true);
                    break;
                case 1:
                    showTap(2, false);
                    break;
                case 2:
                    show_up(3);
                    break;
                case 3:
                    show_down(4);
                    break;
                case 4:
                    have_a_rest(5);
                    break;
                case 5:
                    onSkip();
                    break;
            }
            step_id = id;
            addActor(touchProxy);
            skip.toFront();
        }

        /**
         * Wraps step(id) in a run action so that a step can be chained after a delay or a tween.
         */
        Action toStep(final int id) {
            Action run = Actions.run(new Runnable() {
                @Override
                public void run() {
                    step(id);
                }
            });
            return run;
        }

        /**
         * Places the pulsing attack hint at (x,240). It scales 0.8 to 1.2 and back, 0.8 s per
         * cycle. The finger points at (x,160), and the copy plays one punch before returning to
         * idle.
         */
        void showTap(int next, float x, ScalableAnchorActor attack) {
            Group g = TutorialLayer.this;
            prepare();
            Helper.add(g, attack, x, 240);
            attack.clearActions();
            float time = 0.4f;
            attack.setScale(0.8f);
            attack.addAction(Actions.repeat(-1, Actions.sequence(
                    Actions.scaleTo(1.2f, 1.2f, time),
                    Actions.scaleTo(.8f, .8f, time))));
            getFinger();
            hintTapPoint(x, 160);
            skeletonComponent.getAnimationState().setAnimation(0, pSpineData.s("punch1"), false);
            skeletonComponent.getAnimationState().addAnimation(0, pSpineData.s("idle"), true, 0);
            skeletonComponent.getSkeleton().setSlotsToSetupPose();
        }

        // dir=>left = true
        void showTap(final int next, final boolean left) {
            // Turns the copy toward the tap side and shows the hint at x 250 for left or x 550 for
            // right. The listener added below is what advances the step.
            if (left) {
                skeletonComponent.getSkeleton().setFlipX(true); // face left
                showTap(next, 250, attack1);
            } else {
                skeletonComponent.getSkeleton().setFlipX(false);
                showTap(next, 550, attack2);
            }
            // A touch is accepted only on the required half of the screen: the left step needs
            // stage x < 400, the right step needs x >= 400. For example, a tap at x 520 during the
            // left step is rejected and nothing happens.
            touchProxy.addListener(new InputListener() {
                float xx, yy;
                int button = -1;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    boolean ok = false;
                    if (this.button == -1) {
                        xx = event.getStageX();
                        yy = event.getStageY();
                        ok = left == xx < 400;
                    }
                    return ok;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    ComponentActor finger = getFinger();
                    finger.clearActions();
                    finger.remove();
                    if (left) {
                        attack1.remove();
                    } else {
                        attack2.remove();
                    }
                    Skeleton skeleton = skeletonComponent.getSkeleton();
                    skeleton.setFlipX(left);
                    skeleton.setToSetupPose();
                    final String name = pSpineData.s("punch1");
                    skeletonComponent.getAnimationState().setAnimation(0, name, false);
                    skeletonComponent.getAnimationState().addAnimation(0,
                            pSpineData.s("idle"), true, 0);
                    skeletonComponent.getAnimationState().getHook().register(
                            new MyUevent(name, 0.95f, null) {
                                @Override
                                public boolean invoke(int trackIndex, Object payload) {
                                    // Clearing the listeners before step(next) keeps this tap
                                    // listener from firing during the following step.
                                    touchProxy.clearListeners();
                                    step(next);
                                    System.out.println("run hook alpha=1");
                                    return true;
                                }
                            });
                }
            });
        }

        /**
         * Replaces the proxy's listener with an upward-swipe check. The first pointer down records
         * its stage position, and on release dy = end y minus start y must be at least 30. For
         * example, 200 to 225 (dy 25) replays the step, while 200 to 260 (dy 60) plays jump,
         * facing the side where the swipe began, and advances at the hook. The listener removes
         * itself on release; a replay installs a fresh one through show_up.
         */
        void handleUp(final int next) {
            touchProxy.clearListeners();
            touchProxy.addListener(new InputListener() {
                float initX, initY;
                int btn = -1;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    boolean ok = true;
                    // btn accepts only the first pointer; later pointers are refused until the
                    // listener is replaced.
                    if (btn != -1) {
                        ok = false;
                    } else {
                        btn = button;
                        initX = event.getStageX();
                        initY = event.getStageY();
                    }
                    return ok;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    float dy = event.getStageY() - initY;
                    touchProxy.removeListener(this);
                    ComponentActor finger = getFinger();
                    finger.clearActions();
                    finger.remove();
                    if (dy < 30) {  // 上滑手指长度不够
                        btn = -1;
                        step(step_id);
                        return;
                    }
                    Skeleton skeleton = skeletonComponent.getSkeleton();
                    skeleton.setFlipX(initX < 400); // face left
                    skeleton.setToSetupPose();
                    final String name = pSpineData.s("jump");
                    skeletonComponent.getAnimationState().setAnimation(0, name, false);
                    skeletonComponent.getAnimationState().addAnimation(0,
                            pSpineData.s("idle"), true, 0);
                    skeletonComponent.getAnimationState().getHook().register(
                            new MyUevent(name, 0.95f, null) {
                                @Override
                                public boolean invoke(int trackIndex, Object payload) {
                                    touchProxy.clearListeners();
                                    step(next);
                                    return true;
                                }
                            });
                }
            });
        }

        /**
         * Downward counterpart of handleUp. dy must be -30 or less: for example, 300 to 280 (dy
         * -20) replays, while 300 to 250 (dy -50) plays down. It advances on the completion event
         * of the down animation through an AnimationState listener rather than a hook.
         */
        void handleDown(final int next) {
            touchProxy.clearListeners();
            touchProxy.addListener(new InputListener() {
                float initX, initY;
                int btn = -1;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    boolean ok = true;
                    if (btn != -1) {
                        ok = false;
                    } else {
                        btn = button;
                        initX = event.getStageX();
                        initY = event.getStageY();
                    }
                    return ok;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    float dy = event.getStageY() - initY;
                    touchProxy.removeListener(this);
                    ComponentActor finger = getFinger();
                    finger.clearActions();
                    finger.remove();
                    System.out.printf("down dy = %f\n", dy);
                    if (dy > -30) {
                        btn = -1;
                        step(step_id);
                        return;
                    }
                    Skeleton skeleton = skeletonComponent.getSkeleton();
                    skeleton.setFlipX(initX < 400); // face left
                    skeleton.setToSetupPose();
                    final String name = pSpineData.s("down");
                    final AnimationState state = skeletonComponent.getAnimationState();
                    state.setAnimation(0, name, false);
                    state.addListener(new AnimationState.AnimationStateAdapter() {
                        @Override
                        public void complete(int trackIndex, int loopCount) {
                            AnimationState.TrackEntry te = state.getCurrent(trackIndex);
                            // Only completion of the down animation advances, which the name check
                            // on the current track entry enforces.
                            if (te.getAnimation().getName().equals(name)) {
                                touchProxy.clearListeners();
                                step(next);
                                // The state's listeners are cleared by a one-shot layer action on
                                // a later act, not inside the callback that is running.
                                addAction(new Action() {
                                    @Override
                                    public boolean act(float v) {
                                        skeletonComponent.getAnimationState().clearListeners();
                                        return true;
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }

        /**
         * Jump hint: an up arrow at (300,240) and the text at (400,340). A finger loops from
         * (300,100) to (300,300) in 0.5 s and then rests 1.5 s, and the copy jumps facing left at
         * the start of each pass. Real input is handled by handleUp.
         */
        void show_up(final int next) {
            prepare();
            Group g = TutorialLayer.this;
            float x = 300;
            Helper.add(g, arrowUp, x, 240);
            Helper.add(g, up, 400, 340);
            ComponentActor finger = getFinger();
            Helper.add(g, finger, x, 100);
            setSlideFinger();
            float moveTime = 0.5f, delay = 1.5f;
            Action action = new Action() {
                @Override
                public boolean act(float v) {
                    AnimationState state = skeletonComponent.getAnimationState();
                    Skeleton skeleton = skeletonComponent.getSkeleton();
                    state.setAnimation(0, pSpineData.s("jump"), false);
                    state.addAnimation(0, pSpineData.s("idle"), true, 0);
                    skeleton.setFlipX(true);
                    skeleton.setToSetupPose();
                    return true;
                }
            };
            Action m = Actions.sequence(Actions.moveTo(x, 100),
                    action,
                    Actions.moveTo(x, 300, moveTime),
                    Actions.delay(delay));
            Action seq = Actions.sequence(Actions.repeat(-1, m));
            finger.addAction(seq);
            handleUp(next);
        }

        /**
         * Crouch hint: a flipped arrow at (500,180) and the text at (400,340). A finger loops from
         * (500,300) to (500,100) in 0.4 s with a 1 s rest, and the copy plays down facing right
         * each pass. Input is handled by handleDown.
         */
        void show_down(final int next) {
            prepare();
            Group g = TutorialLayer.this;
            float x = 500;
            Helper.add(g, arrowDown, x, 180);
            Helper.add(g, down, 400, 340);
            ComponentActor finger = getFinger();
            Helper.add(g, finger, x, 300);
            setSlideFinger();
            float moveTime = 0.4f, delay = 1;
            Action action = new Action() {
                @Override
                public boolean act(float v) {
                    AnimationState state = skeletonComponent.getAnimationState();
                    state.setAnimation(0, pSpineData.s("down"), false);
                    Skeleton skeleton = skeletonComponent.getSkeleton();
                    skeleton.setToSetupPose();
                    skeleton.setFlipX(false);
                    return true;
                }
            };
            Action m = Actions.sequence(Actions.moveTo(x, 300),
                    action,
                    Actions.moveTo(x, 100, moveTime),
                    Actions.delay(delay));
            Action seq = Actions.sequence(Actions.repeat(-1, m));
            finger.addAction(seq);
            handleDown(next);
        }

        /**
         * Stops both attack pulses, re-prepares the layer, removes the finger, enables the
         * background button and moves on after 0.5 s; with next 5 this ends the tutorial.
         */
        void have_a_rest(final int next) {
            attack1.clearActions();
            attack2.clearActions();
            prepare();
            getFinger().remove();
            bgButton.setTouchable(Touchable.enabled);
            addAction(Actions.delay(0.5f, toStep(next)));
        }

        @Override
        public void show() {
            step(0);
        }

        @Override
        public void end() {
            old.setVisible(true);
        }
    }

    /**
     * Variant for ScreenRobot. Step 0 points at the target and headshot hints for 2 s, step 1
     * teaches holding the moveBack button, step 2 demonstrates aiming by dragging from the player
     * while a dotted trajectory follows the drag, step 3 rests and step 4 exits. The Spine copy, a
     * copied bar and a moveBack clone live in their own layer. A skeleton hook turns the aim bone
     * toward touchPoint while the trajectory is visible.
     */
    class TutorialR implements GuideProtocol {
        ScalableAnchorActor arrow, headshot_arrow;
        Actor fire;
        /**
         * fire and moveBack both refer to the same cloned button.
         */
        ScalableAnchorActor moveBack;
        SpineData spineData;
        SkeletonComponent skeletonComponent;
        ComponentActor old, player;
        com.misalix.stickboy.newworld.robot.PlayerBehavior pb;
        /**
         * Height above the player's origin where the aim demo finger starts: 80% of the scaled hit
         * height.
         */
        float h;
        /**
         * Player x captured at setup; calculateSpeed measures horizontal drag from this fixed
         * point.
         */
        float initScreenX;
        /**
         * Slot named by the character's emitSlot setting. Its region attachment is where the
         * trajectory starts, and the aim hook rotates it toward the touch.
         */
        Slot emit;

        ShootingLine path;
        SkeletonComponent.Hook hook;
        TextureRegion point;

        /**
         * Draws the trajectory preview. Each act recomputes the launch speed from touchPoint, and
         * draw renders the dotted arc only while the actor is visible. The batch is cast to
         * SpriteBatch, so the stage has to draw with one.
         */
        class ShootingLine extends Actor {
            @Override
            public void act(float delta) {
                super.act(delta);
                V = tutorial.calculateSpeed();
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                if (isVisible())
                    tutorial.drawPath((SpriteBatch) batch, tutorial.point, V);
            }

            float V;
            TutorialR tutorial;
        }

        /**
         * Gravity in stage units per second squared for the preview; the negative value pulls the
         * dots down.
         */
        float getGy() {
            return -1600;
        }

        /**
         * Speed for the current touch point.
         */
        float calculateSpeed() {
            return calculateSpeed(touchPoint.x, touchPoint.y);
        }

        // 根据触点到玩家的距离(h)计算速度大小
        // h=0 时返回最小速度
        // h>=100 时返回最大速度
        float calculateSpeed(float screenX, float screenY) {
            // Worked example with player y 100 and initScreenX 300: touch (360,230) gives dx 60,
            // dy 230-100-50 = 80, h 100 and speed 1100; touch (330,190) gives dx 30, dy 40, h 50
            // and speed 200+450 = 650. Without a player the speed is 0.
            ComponentActor pa = player;
            if (pa != null) {
                float dx = screenX - initScreenX;
                float dy = screenY - pa.getY() - 50;
                float h = (float) Math.sqrt(dx * dx + dy * dy);
                float alpha = Math.min(h / 100, 1.0f);
                return 200 + 900 * alpha;
            }
            return 0;
        }

        /**
         * Angle in degrees of the vector from the touch back to the player's mid-body, plus 10,
         * normalised by wrap_degree. Dragging below-left therefore aims above-right. For example,
         * a touch 100 left of and 100 below the body centre gives atan2(100,100) = 45, so 55
         * before wrapping.
         */
        float calculateAngle(float screenX, float screenY) {
            CharacterData characterData = pb.getCharacterData();
            float dx = screenX - player.getX();
            float dy = screenY - (player.getY() + characterData.hit_height * player.getScaleY() / 2);
            float theta = (float) (Math.atan2(-dy, -dx) * 180 / Math.PI);
            return com.misalix.stickboy.newworld.robot.PlayerBehavior.wrap_degree(theta + 10);
        }

        /**
         * Scratch vector reused by every drawPath call.
         */
        final Vector2 v2 = new Vector2();

        // dy = h + v0*t + 1/2 * g * t^2
        // g<0
        void drawPath(SpriteBatch batch, TextureRegion point, float V) {
            // Locates the muzzle. Point (100,5) in the emit attachment's space is scaled, rotated
            // and offset by the attachment, taken to world space by its bone, and then shifted by
            // the actor's position. The root bone scale is set to the actor's scale first so that
            // the bone transform matches the drawn player. If the slot has no attachment, nothing
            // is drawn.
            ComponentActor actor = player;
            Skeleton skeleton = skeletonComponent.getSkeleton();
            skeleton.getRootBone().setScale(actor.getScaleX(), actor.getScaleY());
            skeleton.updateWorldTransform();
            final Slot dd = emit;
            final RegionAttachment ra = (RegionAttachment) dd.getAttachment();
            if (ra == null) return;
            Bone bone = dd.getBone();
            v2.set(100, 5).scl(ra.getScaleX(), ra.getScaleY())
                    .rotate(ra.getRotation()).add(ra.getX(), ra.getY());
            bone.localToWorld(v2);
            v2.add(actor.getX(), actor.getY());
            float x = v2.x, y = v2.y, G = getGy();
            // The launch direction is the attachment rotation plus the bone's world rotation; V is
            // split along it into vx and vy.
            float rot = ra.getRotation() + bone.getWorldRotation();
            float vx = V * MathUtils.cosDeg(rot);
            float vy = V * MathUtils.sinDeg(rot);
            int rw = point.getRegionWidth(), rh = point.getRegionHeight();
            int rw2 = rw / 2, rh2 = rh / 2;
            // Samples up to 20 dots at t = 0.01, 0.03, 0.05 s and so on, and stops once a dot
            // would sit at or below y 120. For example, with V 1100 straight up from y 200, all 20
            // dots are drawn, the last at t 0.39 and y of about 507.
            float t = 0.01f;
            int dots = 20;
            batch.setColor(Color.WHITE);
            while (t < 20 && dots-- > 0) {
                float x1 = x + vx * t;
                float y1 = y + vy * t + 0.5f * G * t * t;
                if (y1 <= 120)
                    break;
                // The negative origin with scale 1 and no rotation draws each dot centred on its
                // sample point.
                batch.draw(point, x1 - rw2, y1 - rh2, -rw2, -rh2, rw, rh, 1, 1, 0);
                t += 0.02f;
            }
        }

        /**
         * Stage point of the live drag or of the demo finger; the speed, the angle and the aim
         * hook all read it.
         */
        final Vector2 touchPoint = new Vector2();
        final Actor touchProxy = new Actor() {// 代理player的触屏事件

            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return hitPlayer(x, y, touchable);
            }
        };

        /**
         * Hit test in the proxy's local space: within 80 on either side of its origin, and from 0
         * up to the unscaled hit height. For example, with hit height 150, (-60,100) hits and
         * (90,100) misses. The proxy is never given a size, so this test is what lets it receive
         * touches.
         */
        Actor hitPlayer(float x, float y, boolean touchable) {
            CharacterData characterData = pb.getCharacterData();
            float w = 80;
            boolean ok = ((Math.abs(x) <= w) && y >= 0 && y <= characterData.hit_height);
            return touchable && ok ? touchProxy : null;
        }

        /**
         * Holds the player copy, the bar copy, the moveBack clone and the trajectory; prepare
         * re-adds it at every step.
         */
        Group layer = new LayerGroup();

        /**
         * Adds a timer-icon bar to the layer and clones the screen's moveBack button into it. The
         * clone is the step-1 target and is also stored as fire.
         */
        void copy() {
            addHPBar(layer, "timerIcon");
            ScreenRobot sr = (ScreenRobot) screen;
            moveBack = GuideLayer.cloneActor(sr.getUi().getObject("moveBack", ScalableAnchorActor.class));
            layer.addActor(moveBack);
            fire = moveBack;
        }

        /**
         * Copies the real player's position, scale and Spine data into an idle copy, hides the
         * real actor and caches the aim parameters. While the trajectory is shown, the hook
         * compares the muzzle angle (bone world rotation plus attachment rotation) with
         * calculateAngle for touchPoint and turns rotateBone by the difference. For example, a
         * muzzle at 30 with a target of 55 adds 25 to the bone.
         */
        void initPlayer() {
            ScreenRobot ss = (ScreenRobot) screen;
            pb = ss.getPg().getPlayer();
            old = pb.getActor();
            player = new ComponentActor();
            spineData = pb.getSpineData();
            SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData, false);
            skeletonComponent = new SkeletonComponent();
            skeletonComponent.setup(skeletonData);
            skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
            player.addComponent(skeletonComponent);
            Skeleton skeleton = skeletonComponent.getSkeleton();
            skeleton.setToSetupPose();
            skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idle"), true);

            player.setPosition(old.getX(), old.getY());
            player.setScale(old.getScaleX());
            old.setVisible(false);
            layer.addActor(player);
            initScreenX = player.getX();
            h = pb.getCharacterData().hit_height * old.getScaleY() * 0.8f;
            String emit_slot_name = pb.getCharacterData().getString("emitSlot", "");
            emit = skeletonComponent.getSkeleton().findSlot(emit_slot_name);
            final Bone rotate_bone = skeleton.findBone(pb.getCharacterData().getString("rotateBone", ""));
            hook = new SkeletonComponent.Hook() {
                @Override
                public void update(Skeleton skeleton) {
                    if (path.isVisible()) {
                        skeleton.updateWorldTransform();
                        final Slot gun = emit;
                        if (gun != null && gun.getBone() != null &&
                                gun.getAttachment() instanceof RegionAttachment) {
                            RegionAttachment ra = (RegionAttachment) gun.getAttachment();
                            float old = gun.getBone().getWorldRotation() + ra.getRotation();
                            float gunRotate = calculateAngle(touchPoint.x, touchPoint.y);
                            float delta = gunRotate - old;
                            float dest = rotate_bone.getRotation() + delta;
                            rotate_bone.setRotation(dest);
                        }
                    }
                }
            };
            skeletonComponent.setHook(hook);

            path = new ShootingLine();
            path.tutorial = this;
            layer.addActor(path);
            path.setVisible(false);
            point = Utils.load_get("robot.atlas").findRegion("point");
        }

        ScalableAnchorActor tTarget, tSlide, tBack, tHeadshot;

        /**
         * Builds the hint sprites and tilts the flipped headshot arrow by 55. The order matters:
         * touchProxy is placed at the player, which initPlayer creates, and handleTouchPlayer
         * attaches the drag listener once.
         */
        public void setup() {
            arrow = UI.makeSprite(ta, "arrow0");
            tTarget = UI.makeSprite(ta, "tRobotTarget");
            tSlide = UI.makeSprite(ta, "tSlideShoot");
            tBack = UI.makeSprite(ta, "tBack");
            tHeadshot = UI.makeSprite(ta, "tHheadshot");
            headshot_arrow = UI.makeSprite(ta, "arrowB");
            headshot_arrow.setFlipY(true);
            headshot_arrow.setRotation(55);
            copy();
            initPlayer();
            touch.setSize(800, 480);
            touch.setAnchor(0, 0);
            touchProxy.setPosition(player.getX(), player.getY());
            touchProxy.setTouchable(Touchable.enabled);
            handleTouchPlayer();
        }

        int step_id;
        /**
         * Full-screen button added by every step; its click lets the user cut step 0 short.
         */
        final MyBaseButton touch = new MySimpleButton(null) {
            @Override
            public void onClick() {
                earlyClick();
            }
        };

        Action toStep(final int id) {
            Action run = Actions.run(new Runnable() {
                @Override
                public void run() {
                    step(id);
                }
            });
            return run;
        }

        /**
         * Only step 0 can be cut short. Clearing the arrow's actions also drops its pending 2 s
         * advance, so step 1 is not entered twice; clicks during other steps do nothing.
         */
        void earlyClick() {
            switch (step_id) {
                case 0:
                    arrow.clearActions();
                    step(step_id + 1);
                    break;
            }
        }

        /**
         * After dispatch the id is recorded and touch is re-added. In step 2 touchProxy is brought
         * to the front so drags starting on the player reach it instead of touch, and skip is put
         * on top last.
         */
        void step(int id) {
            switch (id) {
                case 0:
                    show0(1);
                    break;
                case 1:
                    showBack(2);
                    break;
                case 2:
                    show1(3);
                    break;
                case 3:
                    have_a_rest(4);
                    break;
                case 4:
                    onSkip();
                    break;
            }
            step_id = id;
            addActor(touch);
            if (id == 2)
                touchProxy.toFront();
            skip.toFront();
        }

        /**
         * Drag handler for the aim demo. The first pointer down hides the finger and starts
         * tracking, drags keep touchPoint under the pointer, and release stores the final point
         * and goes to step 3. The button field refuses extra pointers until release.
         */
        void handleTouchPlayer() {
            touchProxy.addListener(new InputListener() {
                int button = -1;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    boolean ok = true;
                    if (this.button != -1) {
                        ok = false;
                    } else {
                        this.button = button;
                        ComponentActor finger = getFinger();
                        finger.clearActions();
                        finger.remove();
                        touchPoint.set(event.getStageX(), event.getStageY());
                    }
                    return ok;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    touchPoint.set(event.getStageX(), event.getStageY());
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    touchPoint.set(event.getStageX(), event.getStageY());
                    this.button = -1;
                    step(3);
                }
            });
        }

        /**
         * Base preparation, then the player layer, with the trajectory hidden; show1 turns it back
         * on after calling this.
         */
        void prepare() {
            TutorialLayer.this.prepare();
            addActor(layer);
            path.setVisible(false);
        }

        /**
         * Step 0: the target text with an arrow bobbing 35 px over 1 s, advancing after 2 s. The
         * headshot arrow nudges 20 px along its tilted axis four times. With rotation 55 the axis
         * is 145 degrees, cos about -0.82 and sin about 0.57, so it slides from (600,340) toward
         * about (616,329) and snaps back.
         */
        void show0(final int next) {
            prepare();
            Group g = TutorialLayer.this;
            Helper.add(g, tTarget, 200, 365);
            Helper.add(g, arrow, 40, 400);
            float time = 1;
            moveArrow2(arrow, 0, 35, time, 0.6f);
            // The delayed advance lives on the arrow, so clearing the arrow's actions cancels it.
            arrow.addAction(Actions.delay(2 * time, toStep(next)));

            Helper.add(g, tHeadshot, 450, 400);
            float rot = headshot_arrow.getRotation() + 90;
            float c = MathUtils.cosDeg(rot);
            float s = MathUtils.sinDeg(rot);
            float d = 20f;
            float x0 = 600 - c * d;
            float y0 = 340 - s * d;
            Helper.add(g, headshot_arrow, 600, 340);
            Action move = Actions.moveTo(x0, y0, 0.5f);
            Action seq = Actions.sequence(move, Actions.moveTo(600, 340));
            Action rep = Actions.repeat(4, seq);
            headshot_arrow.addAction(rep);
        }

        /**
         * Step 2: shows the trajectory and a holding finger that starts h above the player. It
         * sweeps 90 left and 120 down in 3 s, then moves to 70 left of its start at the start
         * height in 3 s, twice (12 s), before advancing. An action that never finishes copies the
         * finger's position into touchPoint each frame, so the preview and the aim follow the
         * demo.
         */
        void show1(final int next) {
            prepare();
            path.setVisible(true);
            ComponentActor finger = getFinger();
            float x1 = player.getX();
            float y1 = player.getY() + h;
            float moveTime = 3;
            Helper.add(layer, finger, x1, y1);
            holdFinger();
            Action seq = Actions.sequence(Actions.moveTo(x1, y1), Actions.moveTo(x1 + (-90), -120 + y1, moveTime),
                    Actions.moveTo(x1 + (-90) + 20, y1, moveTime));
            Action rep = Actions.repeat(2, seq);
            finger.addAction(Actions.sequence(rep, toStep(next)));
            finger.addAction(new Action() {
                @Override
                public boolean act(float v) {
                    touchPoint.set(finger.getX(), finger.getY());
                    return false;
                }
            });
            addActor(touchProxy);
        }

        /**
         * Step 1: the drag proxy is taken out, and the moveBack clone is shown with a back hint
         * and a holding finger that advances after 2 s. A 100x100 box centred on the clone plays
         * the back loop while held and on release returns to idle and goes to step 2. Clearing the
         * finger's actions on touch cancels its timed advance.
         */
        void showBack(final int next) {
            touchProxy.clearActions();
            touchProxy.remove();
            prepare();
            Group g = TutorialLayer.this;
            Helper.add(g, tBack, 700, 110);
            Helper.add(g, fire, fire.getX(), fire.getY());
            holdFinger();
            final ComponentActor finger = getFinger();
            Helper.add(g, finger, fire.getX(), fire.getY());
            finger.addAction(Actions.delay(2, toStep(next)));
            final Actor moveProxy = new Actor() {
                @Override
                public Actor hit(float x, float y, boolean touchable) {
                    Actor o = this;
                    boolean ok = touchable && Math.abs(x) <= 50 && Math.abs(y) <= 50;
                    o = ok ? o : null;
                    return o;
                }
            };
            moveProxy.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    skeletonComponent.getAnimationState().setAnimation(0, spineData.s("back"), true);
                    finger.clearActions();
                    finger.remove();
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Clearing the tracks and resetting to the setup pose drops the back pose
                    // before idle resumes.
                    skeletonComponent.getAnimationState().clearTracks();
                    skeletonComponent.getSkeleton().setToSetupPose();
                    skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idle"), true);
                    step(2);
                }
            });
            // step adds touch after this method returns, so the deferred toFront puts the press
            // box above it.
            addAction(new Action() {
                @Override
                public boolean act(float v) {
                    moveProxy.toFront();
                    return true;
                }
            });
            Helper.add(g, moveProxy, moveBack.getX(), moveBack.getY());
        }

        /**
         * Same headshot nudge as in show0, but the move to next waits for the four nudges to
         * finish.
         */
        void hintHeadShot(int next) {
            prepare();
            Group g = TutorialLayer.this;
            Helper.add(g, tHeadshot, 450, 400);
            float rot = headshot_arrow.getRotation() + 90;
            float c = MathUtils.cosDeg(rot);
            float s = MathUtils.sinDeg(rot);
            float d = 20f;
            float x0 = 600 - c * d;
            float y0 = 340 - s * d;
            Helper.add(g, headshot_arrow, 600, 340);
            Action move = Actions.moveTo(x0, y0, 0.5f);
            Action seq = Actions.sequence(move, Actions.moveTo(600, 340));
            Action rep = Actions.repeat(4, seq);
            headshot_arrow.addAction(Actions.sequence(rep, toStep(next)));
        }

        /**
         * Enables the background button, re-prepares, stops the arrow and moves on after 0.5 s;
         * step 4 then ends the tutorial.
         */
        void have_a_rest(final int next) {
            bgButton.setTouchable(Touchable.enabled);
            prepare();
            arrow.clearActions();
            addAction(Actions.delay(0.5f, toStep(next)));
        }

        @Override
        public void show() {
            step(0);
        }

        @Override
        public void end() {
            old.setVisible(true);
        }
    }

    /**
     * Variant for ScreenSubmarine. Step 0 bobs two arrows over the target hint for 3 s. Step 1
     * shows the left and right controls with arrow rows and a finger sliding between them, while
     * the copy drifts 140 px each way. Step 2 hints the fire button for 2 s, step 3 rests 0.5 s
     * and step 4 exits. During step 1 the user can drive the copy through moveProxy, and
     * touch_next lets any step be cut short.
     */
    class TutorialS implements GuideProtocol {
        ScalableAnchorActor[] arrow;
        ScalableAnchorActor[] arrowLeft, arrowRight;
        ScalableAnchorActor target;
        ComponentActor old, player;
        SpineData spineData;
        SkeletonComponent skeletonComponent;
        int step_id;
        /**
         * Positions of the left and right controls and of the fire button, copied in addUI; speed
         * and clampWidth come from the real player.
         */
        float controlX1, controlY, controlX2, speed, clampWidth, fireX, fireY;
        MyBaseButton touch_next = new MySimpleButton(null) {
            @Override
            public void onClick() {
                earlyClick();
            }
        };

        /**
         * Cleans up what the current step left running, then advances one step. Case 1 falls
         * through into case 2, so the finger is removed in both. Case 0 clears the layer's own
         * actions, which cancels show0's pending 3 s advance so it cannot fire after the early
         * one.
         */
        void earlyClick() {
            switch (step_id) {
                case 0:
                    clearActions();
                    break;
                case 1:
                    arrow[0].remove();
                    arrow[1].remove();
                    target.remove();
                    player.clearActions();
                case 2:
                    ComponentActor ca = getFinger();
                    ca.clearActions();
                    ca.remove();
                    break;
            }
            step(step_id + 1);
        }

        /**
         * After dispatch it re-adds touch_next and the background button, adds moveProxy only for
         * step 1, records the id and keeps skip on top.
         */
        void step(int id) {
            switch (id) {
                case 0:
                    show0(1);
                    break;
                case 1:
                    show1(2);
                    break;
                case 2:
                    show2(3);
                    break;
                case 3:
                    have_a_rest(4, 0.5f);
                    break;
                case 4:
                    onSkip();
                    break;
            }
            addActor(touch_next);
            addActor(bgButton);
            if (id == 1) addActor(moveProxy);
            step_id = id;
            skip.toFront();
        }

        /**
         * Idle Spine copy at the real player's position and scale, added directly to this layer.
         * The real player's move speed and hit width drive moveProxy and clampX.
         */
        private void initPlayer() {
            ScreenSubmarine ss = (ScreenSubmarine) screen;
            com.misalix.stickboy.newworld.submarine.PlayerBehavior pb =
                    ss.getPg().getPlayerBehavior();
            old = pb.getActor();
            player = new ComponentActor();
            spineData = pb.getSpineData();
            SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData, false);
            skeletonComponent = new SkeletonComponent();
            skeletonComponent.setup(skeletonData);
            skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
            player.addComponent(skeletonComponent);
            skeletonComponent.getSkeleton().setToSetupPose();
            skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idle"), true);
            player.setPosition(old.getX(), old.getY());
            old.setVisible(false);
            addActor(player);
            player.setScale(old.getScaleX());
            speed = pb.getMoveSpeed();
            clampWidth = pb.getHitWidth();
            System.out.printf("move speed = %f, clampWidth=%f\n", speed, clampWidth);
        }

        /**
         * Lays out a row starting at x_Big with spacing dx, all at height y; for example, three
         * arrows from 100 with dx 16 land at 100, 116 and 132.
         */
        void setArrowsPosition(ScalableAnchorActor[] as, float x_Big, float dx, float y) {
            float x = x_Big;
            for (int i = 0; i < as.length; ++i) {
                as[i].setPosition(x, y);
                x += dx;
            }
        }

        /**
         * The left row starts 52 left of the left control and steps right by 16. The right row
         * starts 52 right of the right control and steps left, so frame 0 of each row sits
         * outermost.
         */
        void setArrowsPosition() {
            float dx = 16;
            float w = 52;
            setArrowsPosition(arrowLeft, controlX1 - w, dx, controlY);
            setArrowsPosition(arrowRight, controlX2 + w, -dx, controlY);
        }

        void addArrows() {
            for (ScalableAnchorActor a : arrowLeft)
                addActor(a);
            for (ScalableAnchorActor a : arrowRight)
                addActor(a);
        }

        /**
         * Positions the rows, starts their outward bobs (left row toward the left, right row
         * toward the right) and adds them.
         */
        void startArrowsAnimation() {
            setArrowsPosition();
            moveArrows(arrowLeft, MOVE_LEFT);
            moveArrows(arrowRight, MOVE_RIGHT);
            addArrows();
        }

        /**
         * Step 0: removes the finger and shows the target hint with two arrows above it, each
         * bobbing 20 px up over 1 s. The layer advances after 3 s.
         */
        void show0(final int next) {
            Group g = TutorialLayer.this;
            getFinger().remove();
            Helper.add(g, target, 260, 380);
            Helper.add(g, arrow[0], 120, 400);
            Helper.add(g, arrow[1], 420, 400);
            arrow[0].clearActions();
            arrow[1].clearActions();
            float dt = 1;
            float scale = 0.6f;
            moveArrow2(arrow[0], 0, 20, dt, scale);
            moveArrow2(arrow[1], 0, 20, dt, scale);
            addAction(Actions.delay(dt * 3, new Action() {
                @Override
                public boolean act(float v) {
                    step(next);
                    return true;
                }
            }));
        }

        /**
         * Step 1: hides step 0's hints, starts the arrow rows and shows a holding finger that
         * slides from the left control to the right one, back and across again, 1 s per leg,
         * before advancing. Meanwhile the copy moves +140, -140 and +140 in step with it.
         */
        void show1(final int next) {
            arrow[0].remove();
            arrow[1].remove();
            target.remove();
            startArrowsAnimation();
            holdFinger();
            ComponentActor finger = getFinger();
            finger.setPosition(controlX1, controlY);
            addActor(finger);
            float time = 1;
            Action a = new Action() {
                @Override
                public boolean act(float v) {
                    step(next);
                    return true;
                }
            };
            Action move = Actions.sequence(Actions.moveTo(controlX2, controlY, time),
                    Actions.moveTo(controlX1, controlY, time),
                    Actions.moveTo(controlX2, controlY, time), a);
            finger.addAction(move);
            Action move2 = Actions.sequence(Actions.moveBy(140, 0, time),
                    Actions.moveBy(-140, 0, time), Actions.moveBy(140, 0, time));
            player.addAction(move2);
        }

        /**
         * Step 2: stops the copy's demo motion and the arrow rows, shows the tap hint on the fire
         * button, and advances after 2 s through an action on the finger.
         */
        void show2(final int next) {
            player.clearActions();
            for (ScalableAnchorActor a : arrowLeft) {
                a.clearActions();
                a.remove();
            }
            for (ScalableAnchorActor a : arrowRight) {
                a.clearActions();
                a.remove();
            }
            ComponentActor finger = getFinger();
            hintTapPoint(fireX, fireY);
            Action a = Actions.delay(2, new Action() {
                @Override
                public boolean act(float v) {
                    step(next);
                    return true;
                }
            });
            finger.addAction(a);
        }

        /**
         * Enables the background button, removes the finger and moves to next after time seconds.
         */
        void have_a_rest(final int next, float time) {
            bgButton.setTouchable(Touchable.enabled);
            getFinger().clearActions();
            getFinger().remove();
            addAction(Actions.delay(time, new Action() {
                @Override
                public boolean act(float v) {
                    step(next);
                    return true;
                }
            }));
        }

        /**
         * Rebuilds the HUD: the timer bar, a 170-wide score background made from the bar's
         * background patch at x 380, the bonus icon, the direction pads in a row and the fire
         * button. It then records the control positions. The score text is cloned from the
         * screen's subScoreTarget and reads "0/" plus the level target grouped with thousands
         * separators; a missing target gives 0.
         */
        void addUI() {
            Group g = TutorialLayer.this;
            ProgressBar bar = addHPBar(g, "timerIcon");
            XpatchActor score_bg = new XpatchActor(bar.getBg());
            score_bg.setSize(170, score_bg.getXpatch().getHeight());
            float score_x = 380;
            Helper.add(g, score_bg, score_x, 452);
            TextureAtlas ta = Utils.load_get("submarine.atlas");
            Helper.add(g, UI.makeSprite(ta, "bonusIcon"), score_x, 452);
            ScalableAnchorActor
                    dirL = UI.makeSprite(ta, "dirL"),
                    dirR = UI.makeSprite(ta, "dirR"),
                    shoot = UI.makeSprite(ta, "subFire");
            Helper.addRow(g, 60, 150, 50, dirL, dirR);
            Helper.add(g, shoot, 700, 70);
            controlX1 = dirL.getX();
            controlX2 = dirR.getX();
            controlY = dirL.getY();
            fireX = shoot.getX();
            fireY = shoot.getY();

            ScreenSubmarine ss = (ScreenSubmarine) screen;
            SceneUI ui = ss.getUi();
            TexStringActor s = GuideLayer.cloneActor(ui.getObject("subScoreTarget", TexStringActor.class));
            int n = ss.lvObj.getInt("target", 0);
            String scoreTarget = "0/" + Helper.formatNumberThousandSeparator(n);
            s.setString(scoreTarget);
            addActor(s);
        }

        /**
         * prepare and addUI must come first, because the arrows, the finger and moveProxy rely on
         * the control positions that addUI records. The arrow rows hold one sprite per frame,
         * rotated by +90 for the left row and -90 for the right.
         */
        public void setup() {
            prepare();
            addUI();
            initPlayer();
            arrow = new ScalableAnchorActor[2];
            arrow[0] = new ScalableAnchorActor(arrows.first());
            arrow[1] = new ScalableAnchorActor(arrows.first());
            arrowLeft = new ScalableAnchorActor[arrows.size];
            for (int i = 0; i < arrowLeft.length; ++i) {
                ScalableAnchorActor a = arrowLeft[i] = new ScalableAnchorActor(arrows.get(i));
                a.setRotation(90);
            }
            arrowRight = new ScalableAnchorActor[arrows.size];
            for (int i = 0; i < arrowRight.length; ++i) {
                ScalableAnchorActor a = arrowRight[i] = new ScalableAnchorActor(arrows.get(i));
                a.setRotation(-90);
            }
            target = new ScalableAnchorActor(ta.findRegion("subTarget"));
            bgButton.setTouchable(Touchable.disabled);
            touch_next.setSize(800, 480);
            touch_next.setAnchor(0, 0);
            // moveProxy sits midway between the two direction controls; its hit test below uses
            // this position.
            moveProxy.setPosition((controlX1 + controlX2) / 2, controlY);
            handleMove();
        }

        /**
         * -1, 0 or 1: the direction moveProxy pushes the copy each frame.
         */
        int moveState = 0;
        /**
         * Each act moves the copy by moveState times speed times delta and clamps it; for example,
         * speed 200, delta 0.016 and moveState -1 move it 3.2 px left. The hit test uses the
         * proxy's own position as its half-extent: a proxy at (300,70) accepts local points with
         * |x| up to 300 and |y| up to 70.
         */
        Actor moveProxy = new Actor() {
            @Override
            public void act(float delta) {
                super.act(delta);
                float xx = moveState * delta * speed + player.getX();
                xx = clampX(xx);
                player.setX(xx);
            }

            @Override
            public Actor hit(float x, float y, boolean touchable) {
                Actor o = this;
                float w = getX();
                float h = getY();
                boolean ok = touchable && Math.abs(x) <= w && Math.abs(y) <= h;
                o = ok ? o : null;
                return o;
            }
        };

        /**
         * Keeps the copy's centre half its hit width away from each edge of the 800-wide stage;
         * for example, width 100 limits x to 50 to 750.
         */
        float clampX(float x) {
            float w2 = clampWidth / 2;
            return MathUtils.clamp(x, w2, 800 - w2);
        }

        /**
         * Turns the touch position into moveState: left of the proxy's x moves left, anything else
         * moves right. Release zeroes the movement, advances to step 2 and takes the proxy off the
         * screen; the button field refuses extra pointers until then.
         */
        void handleMove() {
            moveProxy.addListener(new InputListener() {
                int button = -1;

                void updateMoveState(InputEvent event) {
                    moveState = event.getStageX() < moveProxy.getX() ? -1 : 1;
                    if (event.getStageY() > controlY * 2) moveState = 0; // 手指离控制区过高时停止移动
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    boolean ok = true;
                    if (this.button != -1) {
                        ok = false;
                    } else {
                        this.button = button;
                        updateMoveState(event);
                        ComponentActor finger = getFinger();
                        finger.clearActions();
                        finger.remove();
                    }
                    return ok;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    updateMoveState(event);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    moveState = 0;
                    this.button = -1;
                    step(2);
                    moveProxy.remove();
                }
            });
        }

        @Override
        public void show() {
            step(0);
        }

        @Override
        public void end() {
            old.setVisible(true);
        }
    }

    /**
     * Variant for ScreenAir. Step 0 demonstrates the vertical slider moving the copy between the
     * two flight heights, step 1 hints holding fire for 2 s, step 2 rests and step 3 exits.
     * Dragging on scrollProxy moves the knob and the copy directly and goes to step 1 on release;
     * touch lets a click cut step 0 short.
     */
    class TutorialA implements GuideProtocol {
        ScalableAnchorActor slide, hold, arrow;
        ScalableAnchorActor[] arrowsUp, arrowsDown;
        ScalableAnchorActor fireButton, scrollBar, enemyLeft;
        ComponentActor player, old;
        SkeletonComponent skeletonComponent;
        SpineData spineData;
        int step_id;
        Group layer = new LayerGroup();
        final Actor scrollProxy = new Actor() {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return hitScroll(x, y, touchable);
            }
        };
        /**
         * y0 and y1 bound the copy's flight heights; barY to barY2 is the knob's travel, fixed at
         * 177 px above its start.
         */
        float y0, y1, barX, barY, barY2;
        /**
         * Pointer currently dragging the slider, or -1 when none.
         */
        int button = -1;

        public void setup() {
            slide = UI.makeSprite(ta, "tSlide");
            hold = UI.makeSprite(ta, "tFire");
            enemyLeft = UI.makeSprite(ta, "enemyLeft");
            arrow = new ScalableAnchorActor(arrows.first());
            arrowsUp = new ScalableAnchorActor[arrows.size];
            for (int i = 0; i < arrowsUp.length; ++i)
                arrowsUp[i] = new ScalableAnchorActor(arrows.get(i));
            arrowsDown = new ScalableAnchorActor[arrows.size];
            for (int i = 0; i < arrowsDown.length; ++i) {
                ScalableAnchorActor a = arrowsDown[i] = new ScalableAnchorActor(arrows.get(i));
                a.setFlipY(true);
            }
            copy();
            initPlayer();
            touch.setSize(800, 480);
            touch.setAnchor(0, 0);
            handleScroll();
        }

        /**
         * Unlike the other variants, the Spine data is looked up under the key pAirPlayer in the
         * csv store rather than taken from the real player.
         */
        void initPlayer() {
            ScreenAir ss = (ScreenAir) screen;
            old = ss.getPg().getPlayer();
            spineData = PlatformDC.get().csv().getSpineData("pAirPlayer");
            SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData, false);
            skeletonComponent = new SkeletonComponent();
            skeletonComponent.setup(skeletonData);
            skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
            player = new ComponentActor();
            player.addComponent(skeletonComponent);
            skeletonComponent.getSkeleton().setToSetupPose();
            skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idle"), true);
            skeletonComponent.getSkeleton().setFlipX(true); // 面朝屏幕左
            player.setPosition(old.getX(), old.getY());
            player.setScale(old.getScaleX());
            old.setVisible(false);
            layer.addActor(player);

            // 飞行高度范围
            y0 = PlaygroundAir.heightAlphaToY(0);
            y1 = PlaygroundAir.heightAlphaToY(1);
        }

        /**
         * Up arrows stack downward from y 375 and down arrows upward from y 100, 16 px apart, at
         * the knob's x.
         */
        void setArrowPostion() {
            float dy = 16;
            setArrowPosition(arrowsUp, barX, 375, -dy);
            setArrowPosition(arrowsDown, barX, 100, +dy);
        }

        void setArrowPosition(ScalableAnchorActor[] as, float x, float y_Big, float dy) {
            float y = y_Big;
            for (int i = 0; i < as.length; ++i) {
                as[i].setPosition(x, y);
                y += dy;
            }
        }

        /**
         * Hit box centred on the proxy: 120 px on either side horizontally, and half the flight
         * range plus 60 above and below. For example, y0 100 and y1 380 give l2 = 200, so local
         * |y| up to 200 counts.
         */
        Actor hitScroll(float x, float y, boolean touchable) {
            float l2 = (y1 - y0) / 2;
            l2 += (60);
            boolean ok = x >= -(60 * 2) && x <= 60 * 2 && y >= -l2 && y <= l2;
            return ok && touchable ? scrollProxy : null;
        }

        /**
         * Linear map: percent 0 puts the knob at barY and the copy at the lowest flight height, 1
         * puts them at barY2 and the highest. For example, 0.5 with barY 120 places the knob at
         * 208.5.
         */
        void updatePositionByPercent(float percent) {
            float scrollY = (1 - percent) * barY + barY2 * percent;
            scrollBar.setY(scrollY);
            player.setY(PlaygroundAir.heightAlphaToY(percent));
        }

        // return Percent = [0.0f, 1.0f]
        float calHeightPercent(float stageY) {
            // For example, with barY 120 and barY2 297, stage y 200 gives 80/177, about 0.45, and
            // anything below 120 gives 0.
            return MathUtils.clamp((stageY - barY) / (barY2 - barY), 0, 1);
        }

        /**
         * The first pointer down removes the demo finger and stops the knob, copy and arrow demos,
         * removes the enemy hint and arrow, then follows the stage y. Drags keep updating, and
         * release goes to step 1.
         */
        void handleScroll() {
            scrollProxy.addListener(new InputListener() {
                void update(float stageY) {
                    updatePositionByPercent(calHeightPercent(stageY));
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    boolean ok = false;
                    if (TutorialA.this.button == -1) {
                        ok = true;
                        TutorialA.this.button = button;
                        ComponentActor finger = getFinger();
                        finger.clearActions();
                        finger.remove();
                        scrollBar.clearActions();
                        player.clearActions();
                        enemyLeft.clearActions();
                        enemyLeft.remove();
                        arrow.clearActions();
                        arrow.remove();
                        update(event.getStageY());
                    }
                    return ok;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    update(event.getStageY());
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    update(event.getStageY());
                    TutorialA.this.button = -1;
                    step(1);
                }
            });
        }

        /**
         * addActorBefore puts the player layer just beneath skip, so skip stays clickable over it.
         */
        void prepare() {
            TutorialLayer.this.prepare();
            addActorBefore(skip, layer);
        }

        /**
         * Rebuilds the controls at x 40. The slider background is centred on y 240. The knob sits
         * at the bottom of its track, half the background's width plus 5 above its lower edge; for
         * example, height 220 and width 40 give 155. The fire button goes at (650,70), and an
         * enemy counter shows the csv order size minus one. barY2 is then set 177 px above the
         * knob.
         */
        void copy() {
            TextureAtlas ta = Utils.load_get("sceneui.atlas");
            ScalableAnchorActor
                    scrollBg = UI.makeSprite(ta, "controlBg"),
                    scrollBar = UI.makeSprite(ta, "controlBall"),
                    fireBtn = UI.makeSprite(ta, "controlFire");
            float x = 40, y = 240;
            float H = scrollBg.getHeight();
            float y0 = y - H / 2 + scrollBg.getWidth() / 2 + 5;
            float y1 = y0 + H - scrollBg.getWidth() + 5;
            float f = y1 - y0;
            scrollBg.setPosition(x, y);
            scrollBar.setPosition(x, y0);
            fireBtn.setPosition(650, 70);
            layer.addActor(scrollBg);
            layer.addActor(scrollBar);
            layer.addActor(fireBtn);
            TexStringActor value = Helper.addEnemyValue(layer, ta, 400, 452, 200, 0.72f);
            int n = getEnemyOrder(glv).size() - 1;
            String s = n + "";
            value.setString(s);
            fireButton = fireBtn;
            this.scrollBar = scrollBar;
            barX = scrollBar.getX();
            barY = scrollBar.getY();
            barY2 = barY + 177;
            scrollProxy.setPosition(scrollBg.getX(), scrollBg.getY());
        }

        Action toStep(final int id) {
            Action run = Actions.run(new Runnable() {
                @Override
                public void run() {
                    step(id);
                }
            });
            return run;
        }

        /**
         * In step 0 it stops the knob demo and removes the finger, whose sequence holds the timed
         * advance, before moving on; in any other step a click simply moves one step on.
         */
        void earlyClick() {
            ComponentActor finger = getFinger();
            switch (step_id) {
                case 0:
                    scrollBar.clearActions();
                    finger.clearActions();
                    finger.remove();
                    break;
            }
            step(step_id + 1);
        }

        /**
         * After dispatch the id is recorded, touch is re-added inside the player layer,
         * scrollProxy is added only for step 0, and skip is kept on top.
         */
        void step(int id) {
            switch (id) {
                case 0:
                    show0(1);
                    break;
                case 1:
                    showFire(2);
                    break;
                case 2:
                    have_a_rest(3);
                    break;
                case 3:
                    onSkip();
                    break;
            }
            step_id = id;
            layer.addActor(touch);
            if (id == 0) addActor(scrollProxy);
            skip.toFront();
        }

        void addArrows() {
            for (ScalableAnchorActor a : arrowsUp)
                addActor(a);
            for (ScalableAnchorActor a : arrowsDown)
                addActor(a);
        }

        /**
         * Positions the rows, starts the up and down bobs and adds both rows to the layer.
         */
        void startArrowAnimations() {
            setArrowPostion();
            moveArrows(arrowsUp, MOVE_UP);
            moveArrows(arrowsDown, MOVE_DOWN);
            addArrows();
        }

        final MyBaseButton touch = new MySimpleButton(null) {
            @Override
            public void onClick() {
                earlyClick();
            }
        };

        // init state
        void show0(final int next) {
            // Step 0: the slide hint, the arrow rows and the arrow over the enemy-left hint. A
            // finger runs 190 px up and back twice (0.8 s each way with 0.4 s pauses, 4.8 s in
            // all), with the knob and copy mirroring it, and then advances. The advance is part of
            // the finger's sequence, so clearing the finger on touch cancels it.
            prepare();
            setSlideFinger();
            Group g = TutorialLayer.this;
            Helper.add(g, slide, 150, 240);
            startArrowAnimations();
            Helper.add(g, arrow, 400, 405);
            moveArrowUpHelper(arrow);
            Helper.add(g, enemyLeft, 400, 380);

            // scrollBar
            ComponentActor finger = getFinger();
            Helper.add(g, finger, 40, 145);
            Action m = Actions.sequence(
                    Actions.moveTo(40, 145 + 190, 0.8f),
                    Actions.delay(0.4f),
                    Actions.moveTo(40, 145, 0.8f),
                    Actions.delay(0.4f));
            Action seq = Actions.sequence(Actions.repeat(2, m), toStep(next));
            finger.addAction(seq);
            scrollBar.setPosition(barX, barY);
            float xx = barX;
            Action m2 = Actions.sequence(
                    Actions.moveTo(xx, barY2, 0.8f),
                    Actions.delay(0.4f),
                    Actions.moveTo(xx, barY, 0.8f),
                    Actions.delay(0.4f));
            scrollBar.addAction(Actions.sequence(Actions.repeat(2, m2)));

            // player move
            float px = player.getX();
            Action ma = Actions.sequence(
                    Actions.moveTo(px, 145 + 190, 0.8f),
                    Actions.delay(0.4f),
                    Actions.moveTo(px, 145, 0.8f),
                    Actions.delay(0.4f))
                    ;
            player.addAction(Actions.sequence(Actions.repeat(2, ma)));
        }

        /**
         * Step 1: the fire hint text at (615,155) and a tap hint on the fire button; the move to
         * next runs 2 s later as an action on the finger.
         */
        void showFire(final int next) {
            prepare();
            Group g = TutorialLayer.this;
            Helper.add(g, hold, 615, 155);
            hintTapPoint(fireButton.getX(), fireButton.getY());
            final ComponentActor finger = getFinger();
            finger.addAction(Actions.delay(2, toStep(next)));
        }

        /**
         * Enables the background button and clears the hints and arrow loops. The finger is
         * removed 0.2 s later, and only if it is still attached; the move to next follows after
         * 0.5 s.
         */
        void have_a_rest(final int next) {
            bgButton.setTouchable(Touchable.enabled);
            hold.remove();
            enemyLeft.remove();
            arrow.remove();
            arrow.clearActions();
            for (ScalableAnchorActor a : arrowsUp) a.clearActions();
            for (ScalableAnchorActor a : arrowsDown) a.clearActions();
            setSlideFinger();
            ComponentActor finger = getFinger();
            if (finger.getParent() != null)
                finger.addAction(Actions.delay(0.2f, Actions.removeActor()));
            addAction(Actions.delay(0.5f, toStep(next)));
        }

        @Override
        public void show() {
            step(0);
        }

        @Override
        public void end() {
            old.setVisible(true);
        }
    }

    /**
     * Variant with no steps. The boxing text pulses between 102% and 98%, 2 s per cycle, and a
     * finger circles over the ball background at (700,80). The background button is enabled 0.2 s
     * after setup, so any tap ends the tutorial; show and end do nothing.
     */
    class TutorialB implements GuideProtocol {
        ScalableAnchorActor text, ballBg;

        public void setup() {
            prepare();
            TutorialLayer g = TutorialLayer.this;
            text = UI.makeSprite(ta, "tBoxing");
            Helper.add(g, text, 435, 55);
            Action s1 = Actions.scaleTo(1.02f, 1.02f, 1);
            Action s2 = Actions.scaleTo(0.98f, 0.98f, 1);
            Action seq = Actions.sequence(s1, s2);
            Action rep = Actions.repeat(-1, seq);
            text.addAction(rep);

            ballBg = UI.makeSprite(Utils.load_get("sceneui.atlas"), "ballBg");
            Helper.add(g, ballBg, 700, 80);

            ComponentActor finger = getFinger();
            finger.setPosition(ballBg.getX(), ballBg.getY());
            circle();
            g.addActor(finger);
            Action complete = new Action() {
                @Override
                public boolean act(float delta) {
                    onComplete();
                    return true;
                }
            };
            g.addAction(Actions.delay(0.2f, complete));
        }

        void onComplete() {
            bgButton.setTouchable(Touchable.enabled);
        }

        public void show() {
        }

        public void end() {
        }
    }
}
