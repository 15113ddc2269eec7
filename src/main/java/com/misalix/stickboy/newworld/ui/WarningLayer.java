/*
 * Shows a full-screen warning overlay. A Spine animation plays "start" and then loops "running".
 * On non-endless levels, one row per star evaluator also slides in, showing whether that condition
 * is met. setup must be called after construction; it builds the animation, the rows and a
 * self-dismiss timer. The layer is dismissed either by a tap on a full-size button added shortly
 * after setup or by the timer; both go through disappear, which slides the rows out and plays
 * "end". Each finished piece decrements a shared countdown in wait_remove, and the last one
 * restores music, notifies the game screen, removes the layer and unloads its atlas.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;

public class WarningLayer extends BackKeyObject.BackKeyLayer {
    StarEvaluateData starEvaluateData;
    StarItem[] starItems;
    Xpatch bgPatch;
    SpineData spineData;
    ComponentActor warningAnimationActor;
    SkeletonComponent skeletonComponent;
    ScalableAnchorActor mask;
    BitmapFont fnt;
    TextureRegion starO, starX, light;
    /**
     * Set by the first disappear call, so a later tap or the timer firing does nothing.
     */
    boolean disappearing;
    /**
     * Loaded in init0 and unloaded in wait_remove once the layer has been removed.
     */
    final String atlas = "warning.atlas";
    int glv;
    /**
     * Countdown shared by the rows' slide-out ends and the completion of "end"; with three rows,
     * those four calls take it from 4 to 0. When starItems is null, as on endless levels, the
     * first call closes the layer whatever the count.
     */
    int remainingCount = 4;

    /**
     * Only fixed resources are prepared here; setup supplies the evaluation data and starts the
     * animation, rows and timer.
     */
    public WarningLayer(int glv) {
        this.glv = glv;
        setTransform(false);
        init0();
    }

    // 这里设置不变的值
    void init0() {
        fnt = PlatformDC.get().tryGetBMF("font/font.fnt");
        // The local variable shadows the field of the same name, so the file name has to be read
        // through this.atlas.
        TextureAtlas atlas = Utils.load_get(this.atlas);
        TextureAtlas.AtlasRegion starBg = atlas.findRegion("starBg");
        starO = atlas.findRegion("starO");
        starX = atlas.findRegion("starX");
        light = atlas.findRegion("light");
        bgPatch = Xpatch.create(starBg, 110, 110);

        setTouchable(Touchable.enabled);

        // The rows, the centred animation and the touch button all assume this 800x480 layout.
        setSize(800, 480);
    }

    public WarningLayer setup(StarEvaluateData starEvaluateData) {
        this.starEvaluateData = starEvaluateData;
        initAnimation();
        initStarItems();
        addTimer();
        return this;
    }

    /**
     * Seconds after setup before the layer dismisses itself if nobody taps.
     */
    float time = 4.f;

    void addTouchLayer() {
        // Its click starts the dismissal. It is added after the rows and the animation, so it sits
        // above them and receives taps anywhere on the layer.
        MySimpleButton touchLayer = new MySimpleButton(null) {
            @Override
            public void onClick() {
                disappear();
            }
        };
        touchLayer.setAnchor(0, 0);
        touchLayer.setSize(800, 480);
        addActor(touchLayer);
    }

    void initStarItems() {
        // Endless levels get no rows: the animation is lowered from 240 to y=200 and starItems
        // stays null, which wait_remove treats as nothing else to wait for.
        if (Levels.isEndlessLv(glv)) {
            warningAnimationActor.setY(200);
            addAction(Actions.delay(0.2f, new Action() {
                @Override
                public boolean act(float delta) {
                    addTouchLayer();
                    return true;
                }
            }));
            return;
        }
        int evaluatorNumber = starEvaluateData.getEvaluatorNumber();
        starItems = new StarItem[evaluatorNumber];
        for (int i = 0; i < evaluatorNumber; i++) {
            StarItem starItem = new StarItem(starEvaluateData.getEvaluatorAt(i));
            addActor(starItem);
            showStarItem(starItem, i);
            starItems[i] = starItem;
        }

        // The button is added only after this delay, so a tap in the first moments cannot start
        // the dismissal.
        addAction(Actions.delay(0.3f, new Action() {
            @Override
            public boolean act(float delta) {
                addTouchLayer();
                return true;
            }
        }));
    }

    void showStarItem(StarItem starItem, int i) {
        // Rows stack downward 65 apart: i=0 at y=200, i=1 at 135, i=2 at 70. Each starts at
        // x=-400, off the left edge, and bounces in to x=420; the 0.3s-per-index delay makes them
        // arrive one after another.
        float y = 200 - i * 65;
        starItem.setPosition(-400, y);

        starItem.addAction(Actions.sequence(
                Actions.delay(i * 0.3f),
                Actions.moveTo(420, y, 0.3f, Interpolation.bounce)
        ));
    }

    void initAnimation() {
        PlatformDC dc = PlatformDC.get();
        spineData = dc.csv().getSpineData("warning");
        SkeletonData skeletonData = dc.getSkeletonData(spineData, true);
        skeletonComponent = new SkeletonComponent();
        skeletonComponent.setup(skeletonData);
        skeletonComponent.setPolygonSpriteBatch(dc.getPolygonSpriteBatch());
        warningAnimationActor = new ComponentActor();
        warningAnimationActor.addComponent(skeletonComponent);
        addActor(warningAnimationActor);
        // Centre of the 800x480 layer, (400, 240).
        warningAnimationActor.setPosition(800 / 2, 480 / 2);

        skeletonComponent.getSkeleton().setToSetupPose();
        // "start" plays once; "running" is queued on the same track to loop after it.
        skeletonComponent.getAnimationState().setAnimation(0, spineData.s("start"), false);
        skeletonComponent.getAnimationState().addAnimation(0, spineData.s("running"), true, 0);
        // Music stays off while the warning shows; wait_remove starts it again with playBGM(0).
        PlatformDC.get().getPlayer().stopMusic();
        // When this hook for "running" on track 0 is invoked, a sound effect is played.
        skeletonComponent.getAnimationState().getHook().register(new MyUevent(spineData.s("running"), 0, null) {
            @Override
            public boolean invoke(int trackIndex, Object event) {
                S.play(59);
                return false;
            }
        });
    }

    void addTimer() {
        addAction(Actions.delay(time, new Action() {
            @Override
            public boolean act(float delta) {
                disappear();
                return true;
            }
        }));
    }

    /**
     * Rows leave in index order 0.2s apart, each sliding 800 to the left over 0.4s, and each
     * counts one completion in wait_remove.
     */
    void disappear(StarItem starItem, int i) {
        starItem.addAction(Actions.sequence(
                Actions.delay(0.2f * i),
                Actions.moveBy(-800, 0, 0.4f, Interpolation.bounce),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        wait_remove();
                        return true;
                    }
                }
        ));
    }

    void disappearStarItem() {
        // Null on endless levels, where there are no rows to move.
        if (starItems != null) {
            for (int i = 0; i < starItems.length; i++) {
                disappear(starItems[i], i);
            }
        }
    }

    void disappearWarning() {
        final AnimationState state = skeletonComponent.getAnimationState();
        // Looping is switched off on whatever runs on track 0 before "end" is set in its place;
        // the entry is null if nothing is playing.
        AnimationState.TrackEntry trackEntry = state.getCurrent(0);
        if (trackEntry != null) {
            trackEntry.setLoop(false);
        }
        state.setAnimation(0, spineData.s("end"), false);
        // The name check makes only the completion of "end" count toward closing the layer.
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(int trackIndex, int loopCount) {
                if (state.getCurrent(trackIndex).getAnimation().getName().equals(spineData.s("end"))) {
                    wait_remove();
                }
            }
        });
        skeletonComponent.getSkeleton().setSlotsToSetupPose();
    }

    void notifyGameStart() {
        StickScreen parent = StickScreen.tryGet();
        if (parent != null) {
            parent.getHub().sendMessage(null, 9);
        }
    }

    /**
     * Closing order: music back on, then the base class onBack (the override below ignores back
     * presses, so it is called through super), then the game screen is notified, the actor removed
     * and the atlas unloaded.
     */
    synchronized void wait_remove() {
        remainingCount--;
        if (remainingCount <= 0 || (starItems == null)) {
            PlatformDC.get().getPlayer().playBGM(0);
            super.onBack(Utils.getBaseGame().getBaseScreen());
            notifyGameStart();
            remove();
            Utils.unload(atlas);
        }
    }

    /**
     * Rows start leaving at once and the warning animation switches to "end" 0.3s later; repeated
     * calls return early because of disappearing.
     */
    public void disappear() {
        if (disappearing) return;
        disappearing = true;
        disappearStarItem();
        addAction(Actions.delay(0.3f, new Action() {
            @Override
            public boolean act(float delta) {
                disappearWarning();

                return true;
            }
        }));
    }

    /**
     * The back key is ignored while the warning shows; the layer closes only through wait_remove.
     */
    @Override
    public void onBack(BaseScreen screen) {
    }

    /**
     * One evaluator row: a 500-wide patch background anchored at its horizontal centre, a light,
     * and a star image, all added through Helper.add along with the checkout message text. The
     * star is starO when the evaluator reports complete for starEvaluateData and starX otherwise.
     */
    class StarItem extends Group {
        XpatchActor starBg;
        FontActor text;
        ScalableAnchorActor starA;

        public StarItem(StarEvaluateData.CalculateStar c) {
            starBg = new XpatchActor(bgPatch);
            starBg.setWidth(500);
            starBg.setAnchorX(.5f);
            starA = new ScalableAnchorActor(c.isComplete(starEvaluateData) ? starO : starX);
            text = new FontActor(fnt, c.getCheckoutMessage());
            text.setAnchorX(0);
            addActor(starBg);
            ScalableAnchorActor scaleStarLight = new ScalableAnchorActor(light);
            Helper.add(this, scaleStarLight, -180, 2);
            scaleStarLight.setAnchorX(0);
            Helper.add(this, starA, -180, 6);
            Helper.add(this, text, -140, 6);
        }
    }
}
