/*
 * Builds and runs the end-of-level panel shown after a level is won or lost, or after an endless
 * run ends. setup and setupEndless start music at once, then wait 1.2 seconds before running
 * setup2 or setupEndless2. Those save progress, add the mask, background, blocks and buttons, and
 * start a bouncing scale-in; onEnterFunc then registers the back key and, after a failure, the
 * shop guide. When scale-in ends, onScaleInDone plays the star or fail Spine animation and pays
 * coins for newly earned stars, while touch input stays off until the animation finishes or fails.
 * Clicks reach on_click, which maps each button id to a screen change.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.TransmitGame;

import java.util.Set;

/**
 * Implements BackKeyOp so onEnterFunc can push it onto the screen's back-key stack; onBack has an
 * empty body, so this panel takes no action on back.
 */
public class GameOverUI
        extends
        UIEffect
        implements
        BackKeyObject.BackKeyOp {

    public static final String TAG = "Game-Over";

    /**
     * Button ids handed to makeButton1 and switched on in on_click.
     */
    public static final int B_MENU = 1;
    public static final int B_RETRY = 2;
    public static final int B_NEXT = 3;
	public static final int B_SHOP = 4;

    /**
     * Values of overState; they decide whether progress is saved, whether a coin bonus is paid and
     * where the menu button leads.
     */
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_FAIL = 2;
	private static final int STATE_ENDLESS = 3;

    private static final short yLv = 326;

    private static final short button_dx = 112;
    private static final float yOff = 16;
    /**
     * Must be set before try_update_data and before any button can be pressed, since both read it.
     */
    int overState;

    TextureAtlas ta;

    /**
     * Cropped by init to a single pixel so stretching it gives a flat mask fill.
     */
    TextureRegion maskRegion;

    TextureString digits;

    /**
     * Source of the starN, eScore and starEvaluator entries read by the builders.
     */
    Bundle bundle;

	/**
	 * Kept by initAnimation so playAnimation can map short names to this skeleton's animation
	 * names.
	 */
	SpineData starSpineData;

    public GameOverUI(int init_level) {
        super(init_level);
		setName(TAG);
    }

    /**
     * Loads ui.atlas, takes the 1x1 pixel at (1,1) of maskPlane as the mask and builds the digit
     * glyph set; the caller stores the returned atlas in ta.
     */
    private TextureAtlas init() {

        final TextureAtlas ta = Utils.load_get("ui.atlas");

        maskRegion = ta.findRegion("maskPlane");
        maskRegion = new TextureRegion(maskRegion, 1, 1, 1, 1);

        digits = new TextureString();

        digits.addDigits(ta, "lv");
        digits.add('/', ta.findRegion("lvSlash"));

        return ta;
    }

    /**
     * Music starts now (track 3 on a win, 1 on a loss), but the panel is only built when the
     * delayed action runs on this actor, so it must be on a stage that acts; returning true ends
     * that action after one run.
     */
    public GameOverUI setup(final Bundle bundle, final boolean success) {

        final PlatformDC dc = PlatformDC.get();
        dc.getPlayer().playBGM(success ? 3 : 1);
		addAction(Actions.delay(1.2f, new Action() {
			@Override
			public boolean act(float delta) {
				setup2(bundle, success);
				onEnterFunc();
				return true;
			}
		}));

        return this;
    }

    /**
     * Order matters: overState must be set before try_update_data, which skips saving on failure,
     * and initCommon must load ta before initSuccess or initFailed use it. Touch is turned off
     * here and turned back on only after scale-in and the animation.
     */
    public GameOverUI setup2(final Bundle bundle, final boolean success) {

        this.bundle = bundle;
        overState = success ? STATE_SUCCESS : STATE_FAIL;

        try_update_data();

		initCommon();

		if (success)
			initSuccess(bundle);
		else
			initFailed(bundle);
        setTouchable(Touchable.disabled);
		scale_in();

		return this;
    }

    /**
     * @param bundle with entry eScore
     */
    public GameOverUI setupEndless(final Bundle bundle, final int type) {

		PlatformDC.get().getPlayer().playBGM(1);

		addAction(Actions.delay(1.2f, new Action() {
			@Override
			public boolean act(float delta) {
				setupEndless2(bundle, type);
				onEnterFunc();
				return true;
			}
		}));

		return this;
	}

	public GameOverUI setupEndless2(final Bundle bundle, final int type) {

		this.bundle = bundle;
		overState = STATE_ENDLESS;

		// The score is stored as text; a missing entry reads "0" and gives 0.
		final long eScore = Long.valueOf(bundle.get("eScore", "0"));
		final long bestScore = try_update_score(eScore, type);

		init_endless(type, eScore, bestScore);

		scale_in();

		return this;
    }

    /**
     * Passes the run's score to Settings.pushHighScore under the given type and returns its
     * result, which the caller treats as the best score.
     */
    long try_update_score(final long eScore, final int type) {

        final Settings settings = PlatformDC.get().getSettings();

        final long bestScore = settings.pushHighScore(type, eScore);
        return bestScore;
    }

    /**
     * Runs only on success: records the star count for the current level, marks it finished and
     * flushes the settings.
     */
    private void try_update_data() {

        if (overState == STATE_FAIL)
            return;

        final Settings settings = PlatformDC.get().getSettings();
        settings.updateLvStar(glv(), getStars());
        settings.finish(glv());

		settings.flush();
    }

    /**
     * The three half-circle blocks use the same centre x 400 and spacing 112 as the button row in
     * add_buttons, so each block sits under one button.
     */
    private void initCommon() {
        ta = init();

		// mask BG
        add(UI.makeMask(maskRegion), 400, 240);
		// UI BG
        add(UI.makeSprite(Utils.load_get("shop.atlas"), "uiBg2"), 400, 256);
		// common three blocks
        TextureAtlas.AtlasRegion blockBg = ta.findRegion("halfCycle");
		Helper.addRowCenter(this, 400, 112, 66.5f, new ScalableAnchorActor(
                blockBg), new ScalableAnchorActor(blockBg),
                new ScalableAnchorActor(blockBg));
    }

    /**
     * Uses the glv field, not glv(), and tints the text brown.
     */
    FontActor makeLevel() {

        final FontActor fa = new FontActor(PlatformDC.get().tryGetBMF("font/font.fnt"), "LEVEL  " + glv);
        fa.setColor(0.5176470588235294f, 0.3137254901960784f, 0.11372549019607843f, 1);
        return fa;
    }

    /**
     * Calls initCommon itself because setupEndless2 does not; the endless details come from
     * PauseUI.addEndless with the endless atlas and the yOff shift.
     */
    private void init_endless(final int type, final long eScore, final long bestScore) {

		initCommon();

		add(UI.makeSprite(ta, "endTitle"), 398, 371.5f);

		add_buttons("btnShop", B_SHOP);

        final TextureAtlas ta_endless = Utils.load_get("endui.atlas");

		PauseUI.addEndless(this, ta_endless, glv, bundle, yOff);
	}

	/**
	 * addStars only records the animation name "s" plus the star count; it plays later in
	 * onScaleInDone.
	 */
	private void initSuccess(final Bundle bundle) {

		add(UI.makeSprite(ta, "successTitle"), 397, 371.5f);

		addStars(bundle.get("starN", 0));
		add(UI.makeSprite(ta, "titleComplete"), 400, 316);
		add_buttons("btnNext", B_NEXT);

		addStarEvaluations();

        final FontActor lv = makeLevel();
        lv.setScale(0.8f);
        add(lv, 400, 282);
    }

    /**
     * Add the star evaluations to GameOverUI
     * <p>
     * y1 (display evaluation)
     * y2 (display result)
     */
    private void addStarEvaluations() {

        // The bundle must hold a StarEvaluateData under starEvaluator.
        final StarEvaluateData set = bundle.getObject("starEvaluator",
                StarEvaluateData.class);
		final int count = set.getEvaluatorNumber();

		float y1 = 238;
        float y2 = 238;

        final float dy = 42;

		Xpatch bg = Xpatch.create(ta.findRegion("starMsgBg"), 7, 7);

		for (int i = 0; i < count; ++i, y1 -= dy) {

			XpatchActor xp = new XpatchActor(bg);
			xp.setWidth(411);
			xp.setAnchorX(0.5f);

			Helper.add(this, xp, 400, y1);
		}

		{

			TextureAtlas.AtlasRegion blockBg = ta.findRegion("blockBg");
			// This column always has three blockBg squares at x 568, whatever the evaluator count.
			Helper.addCol(this, 568, 238, -42, new ScalableAnchorActor(blockBg), new ScalableAnchorActor(blockBg),
					new ScalableAnchorActor(blockBg));
		}

        TextureAtlas.AtlasRegion chk_o = ta.findRegion("starO");
        TextureAtlas.AtlasRegion chk_x = ta.findRegion("starX");
        TextureAtlas.AtlasRegion check = ta.findRegion("check");

		for (int i = 0; i < count; ++i, y2 -= dy) {
			// A met goal gets a starO at x 220 and a check mark on the block at x 568; an unmet
			// one gets starX and no check.
			boolean complete = set.getEvaluatorAt(i).isComplete(set);

			TextureAtlas.AtlasRegion chk = complete ? chk_o : chk_x;
			ScalableAnchorActor starActor = new ScalableAnchorActor(chk);
			ScalableAnchorActor checkActor = complete ? new ScalableAnchorActor(check) : null;

			Helper.add(this, starActor, 220, y2);
			if (checkActor != null)
				Helper.add(this, checkActor, 568, y2);
		}

        // Resets both row cursors so the message pass starts again from the top row.
        y1 = y2 = 238;

		for (int i = 0; i < count; ++i, y1 -= dy) {

			set.getEvaluatorAt(i).addCheckoutMessage(this, 400, y1);
		}
    }

    ComponentActor aniActor;
    SkeletonComponent skeletonComponent;
    String animation = null;

    /**
     * Builds a Spine actor from the Estars data at 80% scale and sets the setup pose so it shows a
     * still frame until playAnimation starts it.
     */
    void initAnimation(final String name) {

        aniActor = new ComponentActor();
        aniActor.setScale(0.8f);

        final SpineData sd = starSpineData = PlatformDC.get().csv().getSpineData("Estars");
		SkeletonData skeletonData = PlatformDC.get().getSkeletonData(sd, true);
        SkeletonComponent skeletonComponent = new SkeletonComponent();
        this.skeletonComponent = skeletonComponent;
        skeletonComponent.setup(skeletonData);
        skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        aniActor.addComponent(skeletonComponent);

        skeletonComponent.getSkeleton().setToSetupPose();
        add(aniActor, 400, 351);
    }

    /**
     * Plays the animation once on track 0. On success the listener plays sounds 47 to 49 as the
     * star1 to star3 events fire, and on completion plays sound 7 and calls onAnimationDone, which
     * turns touch back on. On failure touch is turned on at once without waiting.
     */
    void playAnimation(final String name) {

        final AnimationState as = skeletonComponent.getAnimationState();
		as.setAnimation(0, starSpineData.s(name), false);

        if (overState != STATE_FAIL) {
            as.addListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void complete(int trackIndex, int loopCount) {
                    super.complete(trackIndex, loopCount);
                    S.play(7);
                    onAnimationDone();
                }

                @Override
                public void event(int trackIndex, Event event) {

                    final String name = event.getData().getName();
                    if (name.equals("star1"))
                        S.play(47);
                    else if (name.equals("star2"))
                        S.play(48);
                    else if (name.equals("star3"))
                        S.play(49);
                }
            });
        } else {
            setTouchable(Touchable.enabled);
        }
    }

    /**
     * Offers the rate dialog until the rate flag is set, and that flag is only set when the dialog
     * exits, so if there is no StickScreen the offer comes back next time.
     */
    void try_show_rate() {

        final Settings settings = PlatformDC.get().getSettings();
        if (settings.hasRate())
            return;

        RateUI rd = new RateUI() {
            @Override
            protected void onExit() {
                super.onExit();
                settings.setRate();
            }
        };

        final StickScreen screen = StickScreen.tryGet();
        if (screen == null)
            return;
        rd.scale_in();
        screen.getUi_stage().addActor(rd.setup());
    }

    /**
     * The unlock panel appears only when Levels.triggerEndless returns true; touch is turned on
     * last.
     */
    void onAnimationDone() {

        if (Levels.triggerEndless()) {
            final UnlockPanel panel = new UnlockPanel();
			addActor(panel);
			panel.show();
        }

        try_show_rate();

        setTouchable(Touchable.enabled);
    }

    /**
     * Endless runs have no animation, so touch comes back as soon as scale-in ends. The coin bonus
     * is paid only on success.
     */
    @Override
    protected void onScaleInDone() {

        if (animation != null)
            playAnimation(animation);
        else
            setTouchable(Touchable.enabled);

		if (overState == STATE_SUCCESS) {
			addBonus();
		}
    }

	/**
	 * Example: a screen last star count of 1 and a new count of 3 give 2 new stars, so 200 coins.
	 * The message carries the coin total before (l) and after (l2) the payment and is sent through
	 * the hub with 1.
	 */
	void addBonus() {

		CommonScreen s = (CommonScreen) StickScreen.tryGet();
		if (s == null)
			return;
		/* only newly earned stars give a bonus */
		final int dStar = bundle.get("starN", 0) - s.getLastStar();
		if (dStar < 1)
			return;

		final int dCoin = starN_to_bonus(dStar);

		final MessageChannels.Message msg = s.getShareMessage();

		final Settings settings = PlatformDC.get().getSettings();
		final long coin = settings.getCoin();
		msg.l = coin;

		settings.addCoin(dCoin);
		msg.l2 = settings.getCoin();
		s.getHub().sendMessage(msg, 1);
	}

    /**
     * Only names the animation and builds its actor; playback waits for onScaleInDone.
     */
    void addStars(final int nStar) {

        animation = "s" + nStar;
        initAnimation(animation);
    }

    /**
     * Failure swaps the next button for a shop button, which tryAddShopGuide later looks up by
     * name.
     */
    void initFailed(final Bundle bundle) {

        add(UI.makeSprite(ta, "failedTitle"), 397, 373);
        add(UI.makeSprite(ta, "titleFailed"), 400, 303);
        add(UI.makeSprite(ta, "failedMsg"), 400, 196);

		add_buttons("btnShop", B_SHOP);

        animation = "fail";
        initAnimation(animation);

        final FontActor lv = makeLevel();
        lv.setScale(0.8f);
        add(lv, 400, 261);
    }

	/**
	 * Kept between calls so tryAddShopGuide reuses one layer; guideStep1 removes it and clears it.
	 */
	GuideLayer guideLayer = null;
	MyBaseButton.Clicker guide_clicker = null;

	/**
	 * Only id 0 is handled, the id given to the cloned shop button.
	 */
	void onGuideClick(MyBaseButton b, int id) {
		switch (id) {
			case 0:
				guideStep1();
				break;
		}
	}

	/**
	 * Shown once: the guide flag is set when the layer is added after a one-second delay. It needs
	 * the btnShop actor from initFailed, so it must run after setup2. The clone is shrunk to 90%
	 * and its x pulled toward 400 by the same factor, so an x of 512 becomes 400 + 112 * 0.9 =
	 * 500.8, at a y of 105.
	 */
	void tryAddShopGuide() {

		final Settings settings = PlatformDC.get().getSettings();
		if (settings.hasGuideShopping())
			return;

		PlatformUtils.closeFeatureView();

		if (guideLayer == null)
			guideLayer = new GuideLayer();
		final GuideLayer layer = guideLayer;

		final StickScreen s = StickScreen.tryGet();
		if (s == null)
			return;

		final Stage stage = s.getUi_stage();
		stage.addAction(Actions.delay(1, new Action() {

			@Override
			public boolean act(float delta) {
				stage.addActor(layer);    // add after short delay

				settings.setGuideShopping();
				return true;
			}
		}));

		layer.prepare();

		if (guide_clicker == null) {
			guide_clicker = new MyBaseButton.Clicker() {
				@Override
				public void click(MyBaseButton button, int id) {
					onGuideClick(button, id);
				}
			};
		}

		MyScaleButton b = (MyScaleButton) findActor("btnShop");
		{
			MyBaseButton clone = GuideLayer.cloneButton(b);
			clone.setClicker(guide_clicker, 0);
			System.out.println("shop y = " + clone.getY());
			clone.setScale(0.9f);
			clone.setPosition(400 + (clone.getX() - 400) * 0.9f, 105);
			layer.addActor(clone);

			layer.hintTapPoint(clone.getX(), clone.getY());
		}
	}

	/* a random one of the selected buf ids is used */
	int decideGuideBufIndex() {

		final StickScreen tryGet = StickScreen.tryGet();
		final CommonScreen s = (CommonScreen) tryGet;
		final Set<Integer> bufIds = s.getSelectedBufIds();

		final Array<Integer> xx = new Array<>(bufIds.size());
		for (Integer b : bufIds) {
			xx.add(b);
		}

		final Integer bufId = xx.get( MathUtils.random(0, xx.size - 1) );
		return ShopScreen.bufIdToIndex(bufId);
	}

	/**
	 * Opens a shop in guide mode on the chosen item, pushes it, then removes the guide layer.
	 */
	void guideStep1() {

		BaseGame game = Utils.getBaseGame();
		ShopScreen ss = new ShopScreen(game).setup(false);
		ss.guideStep0(decideGuideBufIndex());

		com.misalix.common.ShopScreen.pushShop(ss);

		if (guideLayer == null)
			return;

		guideLayer.remove();
		guideLayer = null;
	}

	/**
	 * Adds menu, retry and the given button in a row centred on 400 with spacing 112 (x 288, 400,
	 * 512) at y 89.5; only the given button is named, so findActor can find it.
	 */
	void add_buttons(final String btnName, int b_id) {

		final MyScaleButton b = makeButton1(MyScaleButton.class, ta, btnName, b_id);
		b.setName(btnName);

		final float y = 89.5f;
		final float x = 400f;

		MyScaleButton menuBtn = makeButton1(MyScaleButton.class, ta, "btnMenu", B_MENU);
		MyScaleButton retryBtn = makeButton1(MyScaleButton.class, ta, "btnRetry", B_RETRY);
		addRowCenter(x, 112, y, menuBtn, retryBtn, b);
	}

    void addLv() {
        add(new FontActor(PlatformDC.get().tryGetBMF("font/font.fnt"),
                "LEVEL " + glv()), 400, 342);
    }

    /**
     * Star count from the bundle, 0 when the entry is missing.
     */
    int getStars() {
        return bundle.get("starN", 0);
    }

    void addStars() {

        final TextureAtlas ta = this.ta;

        final int nStar = 3;
        ScalableAnchorActor[] stars = new ScalableAnchorActor[nStar];

        int starN = getStars();
        int i = 0;
        for (; i < starN; i++)
            stars[i] = UI.makeSprite(ta, "star" + 3);
        for (; i < nStar; i++)
            stars[i] = UI.makeSprite(ta, "star" + 2);

        stars[0].setFlipX(true);
        stars[0].setScale(0.9f);
        stars[0].setRotation(6);
        stars[1].setScale(1f);
        stars[2].setScale(0.9f);
        stars[2].setRotation(-6);

        add(stars[0], 290, 452);
        add(stars[1], 400, 452);
        add(stars[2], 510, 452);
    }

    /**
     * Scales in over 0.4 seconds with a bounce; onScaleInDone runs when it finishes.
     */
    @Override
    public GameOverUI scale_in() {
        scale_in(0.4f, Interpolation.bounceOut);
        return this;
    }

    /**
     * Returns this when no child is hit, so touches on empty areas stop at the panel and never
     * reach actors behind it, even while touch is off.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor hitActor = super.hit(x, y, touchable);
        return hitActor == null ? this : hitActor;
    }

    /**
     * Runs after the delayed build. On failure tryAddShopGuide closes the feature view again just
     * after it is shown here.
     */
    protected void onEnterFunc() {
        StickScreen screen = StickScreen.tryGet();

        if (screen != null)
            BackKeyObject.push(screen, this);

        PlatformUtils.showFeatureView();
        PlatformDC.get().getAdPolicy().addInterrupt();

		if (overState == STATE_FAIL)
			tryAddShopGuide();
    }

    /**
     * Reloads the same level through TransmitGame.
     */
    void onRetry() {
        BaseGame g = Utils.getBaseGame();
        g.setScreen(new TransmitGame(g, glv));
    }

    /**
     * Going past the last level opens the endless entry; for example, with 40 levels a win on
     * level 40 gives 41, which is over 40.
     */
    void onNext() {
        PlatformUtils.call0(3);

        BaseGame g = Utils.getBaseGame();
        final int next_glLevel = glv() + 1;
        if (next_glLevel > Levels.level_count())
			g.setScreen(new EndlessLevelEntry2(g).setup());
        else
            g.setScreen(new TransmitGame(g, next_glLevel));
    }

    /**
     * After a win the level screen opens on the next level, after a loss on the same level;
     * endless runs return to the endless entry.
     */
    void onMenu(BaseGame g) {
        switch (overState) {
            case STATE_SUCCESS:
            case STATE_FAIL:
				g.setScreen(new LevelScreen(g).setup(overState == STATE_SUCCESS ? glv + 1 : glv));
                break;

			case STATE_ENDLESS:
				final EndlessLevelEntry2 screen = new EndlessLevelEntry2(g);
				screen.setup();
				g.setScreen(screen);
				break;
        }
    }

	void onShop(BaseGame g) {

		com.misalix.common.ShopScreen.pushShop(new ShopScreen(g).setup(false));

	}

	/**
	 * The click sound plays before the switch, for every button id.
	 */
	@Override
    protected void on_click(MyBaseButton sender, int id) {

        BaseGame g = Utils.getBaseGame();

		S.play(4);

        switch (id) {
            case B_MENU:
                onMenu(g);
                break;

            case B_RETRY:
                onRetry();
                break;

            case B_NEXT:
                onNext();
                break;

			case B_SHOP:
				onShop(g);
				break;
        }
    }

    @Override
    public void onBack(BaseScreen bs) {

    }

    /* stars to coin conversion
     */
	int starN_to_bonus(int starN) {
		return starN * 100;
	}

}
