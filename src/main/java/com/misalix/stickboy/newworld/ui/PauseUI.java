/*
 * Builds the in-game pause dialog: a dimming mask, a background panel, a "PAUSE" title, and a row
 * of menu, retry and resume buttons. Below the buttons it shows either the level's star objectives
 * or, for endless levels, the current and highest score. setup(bundle) must be called before the
 * dialog is shown, because it loads the atlas regions and digit glyphs that the other builders
 * draw with. onEnter registers the dialog on the screen's back-key stack and pauses the music.
 * Resuming, by button or back key, fades the dialog out, notifies the game screen, removes the
 * dialog and pops it from the stack.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;

public class PauseUI extends UIEffect implements BackKeyObject.BackKeyOp {
	public PauseUI(int glv) {
		super(glv);
	}
    public PauseUI() {
		setName(TAG);
	}

	TextureString digits;
	Bundle bundle;
    /**
     * Loads the shared UI regions. maskRegion is narrowed to the single texel at (1,1) of
     * "maskPlane" so it can be stretched to any size. digits holds the "lv" digit glyphs plus '/',
     * so strings like "3/10" can be drawn. It must run before addLv or addInfo0, which read both
     * fields.
     */
    private TextureAtlas init() {
        TextureAtlas ta = Utils.load_get("ui.atlas");
        maskRegion = ta.findRegion("maskPlane");
        maskRegion = new TextureRegion(maskRegion, 1, 1, 1, 1);

        digits = new TextureString();
        digits.addDigits(ta, "lv");
        digits.add('/', ta.findRegion("lvSlash"));

        return ta;
    }
	public static final String TAG = "PauseUI";
	/**
	 * Vertical shift applied to the background panel and to the info and endless blocks, so they
	 * sit 15 units above the screen centre at y=240.
	 */
	private static final int yOff = 15;
	private static final int button_dx = 112;
	private static final float BG_WIDTH = 250.0F;

    TextureRegion maskRegion;

	/**
	 * Adds actors in back-to-front order: mask, panel, title and line, button backgrounds,
	 * buttons, then the mode-specific body. Changing the order changes the layering.
	 */
	public PauseUI setup(Bundle bundle) {
        this.bundle = bundle;

        TextureAtlas ta = init();

        {
            add(makeMask(maskRegion), 400, 240);
        }

        {
            AnchorActor bg = makeSprite(Utils.load_get("shop.atlas"), "uiBg2");
            add(bg, 400, 240 + yOff);
        }

        // add elements
        AnchorActor a;

        // add title & line

        a = makeSprite(ta, "PAUSE");
        add(a, 400, 375);

        add(makeSprite(ta, "line"), 400, 345);

        // add button backgrounds
        TextureRegion button_half_cycle;
        {
            // This local shadows the class constant with the same value 112, so the button
            // backgrounds and the buttons share a spacing.
            float button_dx = 112;

            button_half_cycle = ta.findRegion("halfCycle");
            // Evaluates to 65.5, slightly below the buttons at y=87, so each half-circle backdrop
            // peeks out under its button.
            float y = 240 - 174.5f;
            Helper.addRowCenter(this, 400, button_dx, y,
                                new ScalableAnchorActor(button_half_cycle),
                                new ScalableAnchorActor(button_half_cycle),
                                new ScalableAnchorActor(button_half_cycle));
        }

        MyBaseButton button_menu, button_retry, button_resume;
        button_menu = makeButton1(MyScaleButton.class, ta, "btnMenu", B_MENU);
        button_retry = makeButton1(MyScaleButton.class, ta, "btnRetry", B_RETRY);
        button_resume = makeButton1(MyScaleButton.class, ta, "btnResume", B_RESUME);
        addRowCenter(400, button_dx, 87, button_menu, button_retry, button_resume);

        if(Levels.isEndlessLv(glv()))
            addEndless();
        else setupNormal();

        return this;
	}

    @Override
    protected void onEnter() {
        super.onEnter();

        StickScreen ss = StickScreen.tryGet();
        if(ss != null) BackKeyObject.push(ss, this);

        PlatformDC.get().getSettings().flush();
        PlatformDC.get().getPlayer().pauseBGM();
    }

	void setupNormal() {
		addPauseBody();
        addLevel();
	}

    /**
     * Draws "LEVEL  n" with the shared bitmap font at y=160, under the star rows.
     */
    void addLevel() {
        BitmapFont fnt = PlatformDC.get().tryGetBMF("font/font.fnt");

        FontActor level = new FontActor(fnt, "LEVEL  " + glv);
        level.setColor(0.5176471f, 0.3137255f, 0.11372549f, 1.0f);
        add(level, 400, 160);
    }


    /**
     * Lays out one row per star evaluator from the bundle's "starEvaluator" entry, starting at
     * y=300 and stepping -45. For example, n=3 gives rows at 300, 255 and 210. Each row gets a
     * 411-wide stretched message background, a star icon at x=220, a check at x=568 when the
     * evaluator reports complete, and the evaluator's own message text centred at x=400.
     */
    void addPauseBody() {
		Bundle bundle = this.bundle;
		StarEvaluateData starEvaluateData = bundle.getObject("starEvaluator", StarEvaluateData.class);
		TextureAtlas ta = Utils.load_get("ui.atlas");

		float x = 400;
		float y = 300;
		float dy = -45;
		float yy;
		int n = starEvaluateData.getEvaluatorNumber();
		TextureRegion blockBg = ta.findRegion("blockBg");
        yy = y;
        {
            Xpatch xpatch = Xpatch.create(ta.findRegion("starMsgBg"), 7, 7);
            int i;
            for (i = 0; i < n; i++) {
                XpatchActor actor = new XpatchActor(xpatch);
                actor.setWidth(411);
                actor.setAnchorX(0.5f);
                Helper.add(this, actor, x, yy);
                yy += dy;
            }
        }

        x = 400 + 168;
        // The block column is fixed at three entries at x=568, whatever n is. 568 is also where
        // the completion checks land (220+348).
        Helper.addCol(this, x, y, dy,
			new ScalableAnchorActor(blockBg),
			new ScalableAnchorActor(blockBg),
			new ScalableAnchorActor(blockBg));

        x = 400 - 180;
		yy = y;

		TextureRegion starO = ta.findRegion("starO");
		TextureRegion starX = ta.findRegion("starX");
		TextureRegion check = ta.findRegion("check");

		for(int i = 0; i < n; i++) {
            StarEvaluateData.CalculateStar calc = starEvaluateData.getEvaluatorAt(i);
            boolean complete = calc.isComplete(starEvaluateData);
			ScalableAnchorActor starActor = new ScalableAnchorActor(complete ? starO: starX);
			ScalableAnchorActor c = null;
			if(complete)
				c = new ScalableAnchorActor(check);

            Helper.add(this, starActor, x, yy);
			if(c != null) Helper.add(this, c, x + 348, yy);

			yy += dy;
		}

		x = 400;
		yy = y;

		for(int i = 0; i < n; i++) {
            StarEvaluateData.CalculateStar calc = starEvaluateData.getEvaluatorAt(i);
			calc.addCheckoutMessage(this, x, yy);
			yy += dy;
		}
	}

    @Deprecated
	void addEndless0() {
        TextureAtlas ta = Utils.load_get("lv2.atlas");
        String icon = "eIcon" + Levels.levelTypeToName(Levels.type(glv()));
        ScalableAnchorActor iconActor = new ScalableAnchorActor(ta.findRegion(icon));
        float scale = 0.8f;
        iconActor.setScale(scale);
        add(iconActor, 400 - 100, 275);

        addInfoEndless(bundle, Utils.load_get("ui.atlas"), 400 + 100);
    }

    /**
     * Static so other dialogs can reuse it with their own atlas and offset. The icon name is
     * "eIcon" plus the level type's name. The score comes from the bundle's "eScore" as a string
     * defaulting to "0", and Long.valueOf throws on non-numeric text. pushHighScore stores the
     * score and returns the value shown as the highest. The score column starts at y=275+yOff and
     * the high-score column at 200+yOff, each label with its value 35 below.
     */
    static void addEndless(UIEffect ui, TextureAtlas ta, int glv, Bundle bundle, float yOff) {
        String icon = "eIcon" + Levels.levelTypeToName(Levels.type(glv));
        ScalableAnchorActor iconActor = new ScalableAnchorActor(ta.findRegion(icon));
        float scale = 0.8f;
        iconActor.setScale(scale);
        ui.add(iconActor, 280, 220 + yOff);

        // add label & number
        String score = bundle.get("eScore", "0");
        {
            Settings s = PlatformDC.get().getSettings();
            long adjusted = s.pushHighScore(Levels.type(glv), Long.valueOf(score));
            BitmapFont fnt = PlatformDC.get().tryGetBMF("font/font.fnt");

            AnchorActor scoreLabel = makeSprite(ta, "score");
            AnchorActor highLabel = makeSprite(ta, "highest");
            FontActor scoreValue = new FontActor(fnt, score);
            FontActor highValue = new FontActor(fnt, "" + adjusted);

            scoreValue.setColor(0.46666667f, 0.29803923f, 0.13333334f, 1.0f);
            highValue.setColor(0.46666667f, 0.29803923f, 0.13333334f, 1.0f);
            float xx = 450, dy = -35;
            ui.addCol(xx, 275 + yOff, dy, scoreLabel, scoreValue);
            ui.addCol(xx, 200 + yOff, dy, highLabel, highValue);
        }
    }

    void    addEndless() {
        TextureAtlas ta = Utils.load_get("endui.atlas");
        // Uses the endless-specific atlas and this class's yOff of 15, placing the icon at y=235.
        addEndless(this, ta, glv, bundle, yOff);
    }

    /**
     * Draws a 250×55 tinted strip from the stretched mask texel at y=290. The "titleLevel" label
     * is left-anchored and the level digits right-anchored, each inset 45 from the strip's edges
     * (centerX±125).
     */
    private void addLv(TextureAtlas ta, float centerX) {
        // add line
        ScalableAnchorActor line = new ScalableAnchorActor(maskRegion);
        line.setColor(0.8156863f, 0.49411765f, 0.2627451f, 1.0f);
        line.setSize(250, 55);
        add(line, centerX, 290);
        ScalableAnchorActor levelMsgAa = makeSprite(ta, "titleLevel");
        levelMsgAa.setAnchorX(0);
        final int hm = 45;
        add(levelMsgAa, centerX - 125 + hm, 290);
        TexStringActor actor2 = new TexStringActor(digits, "" + glv());
        actor2.setAnchorX(1);
        actor2.setScale(0.9f);
        add(actor2, centerX + 125 - hm,  290);
    }

    private void addInfo(Bundle bundle, TextureAtlas ta, float centerX) {
        addInfo0(bundle, ta, centerX, 215);
    }
    private void addInfoEndless(Bundle bundle, TextureAtlas ta, float centerX) {
        addInfo0(bundle, ta, centerX, 250);
    }

    /**
     * The icon name comes from the bundle's "icon", and the values from "current" and "max", both
     * defaulting to 0. For example, current=3 and max=10 draws "3/10" right-aligned 35 in from the
     * right edge. The final y is yInfo+15, which gives 230 for addInfo and 265 for addInfoEndless.
     */
    private void addInfo0(Bundle bundle, TextureAtlas ta, float centerX, float yInfo) {
        final float y = yInfo + yOff;

        // add icon
        String icon = bundle.get("icon", "");
        ScalableAnchorActor iconActor = makeSprite(ta, icon);
        iconActor.setAnchorX(0);
        add(iconActor, centerX - 125 + 35, y);

        int current = bundle.get("current", 0);
        int max = bundle.get("max", 0);
        // add value
        TexStringActor ed = new TexStringActor(digits, current + "/" + max);
        ed.setAnchorX(1);
        ed.setScale(0.7f);
        ed.setColor(0.6862745f, 0.40784314f, 0.13725491f, 1.0f);
        add(ed, centerX + 125 - 35, y);
    }

	@Override
    public PauseUI scale_in() {
        scale_in(0.4f, Interpolation.bounceOut);
		return this;
	}

	/** 继续 **/
	void on_resume() {
		// Touch is disabled first so another click during the 0.2 s fade cannot trigger a second
		// resume.
		setTouchable(Touchable.disabled);
        addAction(Actions.sequence(Actions.fadeOut(0.2f), new Action() {
            @Override
            public boolean act(float delta) {
                // Runs once after the fade. Returning true ends the action at once, so removeActor
                // follows in the same sequence.
                StickScreen ss = StickScreen.tryGet();
                if(ss != null) ss.getHub().sendMessage(null, 9);
                return true;
            }
        }, Actions.removeActor()));

        // Music resumes immediately, not after the fade finishes.
        PlatformDC.get().getPlayer().resumeBGM();
	}

	/** 重玩 **/
	void onRetry() {
		Levels.startLevel(glv());
	}

	/** 返回菜单 **/
	void onMenu(BaseGame game) {
        // Plays background track 2 before switching. Endless levels return to the endless entry
        // screen, and other levels return to the level screen for the current level.
        PlatformDC.get().getPlayer().playBGM(2);

		if(Levels.isEndlessLv(glv())) {
            EndlessLevelEntry2 entry = new EndlessLevelEntry2(game);
            entry.setup();
            game.setScreen(entry);
	    } else {
            LevelScreen ss = new LevelScreen(game).setup(glv);
            game.setScreen(ss);
        }
	}

	@Override
	protected void on_click(MyBaseButton button, int tag) {
		final BaseGame game = Utils.getBaseGame();

		// The click sound plays for every button tag before dispatch.
		S.play(4);

		switch (tag) {
		case B_MENU: onMenu(game); break;
		case B_RETRY: onRetry(); break;
		case B_RESUME:
			on_resume();
			StickScreen ss = StickScreen.tryGet();
			// Only resume pops the back-key entry. Menu and retry replace the screen instead.
			if(ss != null) BackKeyObject.pop(ss, this);
			break;
		}
	}
	public static final int B_MENU = 1, B_RETRY= 2, B_RESUME = 3;

    @Override
    public void onBack(BaseScreen bs) {
        on_resume();
        BackKeyObject.pop(bs, this);
    }
}
