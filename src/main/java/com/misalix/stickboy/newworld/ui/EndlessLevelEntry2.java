/*
 * Builds the endless-mode level picker: six pages in a SliderGroup, over a layered background,
 * with back and shop buttons, a coin counter and a star counter. The first calcUnlockedEndless
 * pages show the high score for their level type, and the rest show how many stars unlock them.
 * Page taps and button clicks both go through on_click, with tags 0..5 for pages and 51/52 for
 * buttons. setup must run after the constructor: it builds the background, then the pages, then
 * the buttons, and adds the front group last so it draws above the slider.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.TransmitGame;

public class EndlessLevelEntry2 extends BaseScreen {
	/**
	 * One slide: a background image plus two info actors placed relative to the page centre; glv
	 * is the level number passed to TransmitGame, and index is the page's position and its click
	 * tag.
	 */
	class LevelPage extends Group {
		ScalableAnchorActor back;
		AnchorActor infoTop;
		AnchorActor infoBottom;
		int glv;
		int index;
		boolean locked;

		/**
		 * Size is set before addSlide so the slider sees the final 140x230 bounds.
		 */
		void layout() {
			setSize(140, 230);
			levelGroup.addSlide(this);
			Helper.add(this, back, 0, 0);
			Helper.add(this, infoTop, 0, -62);
			Helper.add(this, infoBottom, 0, -88);
			addHandler();
		}

		@Override
		public Actor hit(float x, float y, boolean touchable) {
			if (touchable) {
				float w2 = getWidth()/2, h2 = getHeight()/2;
				boolean ok = x>=-w2 && x<=w2 
						&& y>=-h2 && y<=h2;
				return ok ? this:null;
			}
			
			return null;
		}

		void addHandler() {
			addListener(new InputListener() {
				// Positions are read in stage coordinates, so the slider moving under the finger
				// during a drag does not skew the distance.
				float initX, initY;				
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					initX = event.getStageX(); initY = event.getStageY();
					return true;
				}
				
				public void touchUp(InputEvent event, float x, float y,
						int pointer, int button) {
					float dx = event.getStageX() - initX;
					float dy = event.getStageY() - initY;
					// A squared distance over 64 means the finger moved more than 8 units, so it
					// counts as a swipe; dx=6, dy=6 gives 72 and is ignored.
					if(dx*dx+dy*dy - 64 > 0)
						return;  // move from init-pos
					// Page indices 0..5 cannot collide with the button tags 51 and 52.
					on_click(null, index);
				}
			});
		}
	}

	final static float factor = 1.1f;
	private final static int BTN_BACK = 51, BTN_SHOP = 52;
	SliderGroup levelGroup = new SliderGroup();

	BitmapFont fnt;
	LevelPage[] pages;
	public EndlessLevelEntry2(BaseGame game) {
		super(game);
		settings = PlatformDC.get().getSettings();
	}
	public EndlessLevelEntry2 setup(int index) {
		// Clamped to the six page slots, because a saved index may be out of range.
		index = MathUtils.clamp(index, 0, 5);
		addBackLayer();
		fnt = PlatformDC.get().tryGetBMF("font/font.fnt");
		initLevelPages(index);
		addButtons(Utils.load_get(backAtlas));
		// Added after the slider so the buttons and counters draw on top.
		stage.addActor(front);
		return this;
	}

	public EndlessLevelEntry2 setup() {
		// The index that onBack saved, so the picker reopens on the last page viewed.
		int index = PlatformDC.get().last_played_endless_index();
		return setup(index);
	}
	
	FontActor makeFontActor(String text) {
		FontActor actor = new FontActor(fnt, text);
		actor.setScale(0.52f);
		return actor;
	}

	void initLevelPages(int index) {
		float scale = 1.25f;
		// Slides are laid out 140x240; the second scale is 1.25*0.618034, about 0.77.
		levelGroup.setSlide(140, 240).setSlideScale(scale, 0.618034f*scale);
		
		TextureAtlas ta = Utils.load_get(levelAtlas);
		// level pages
		int n = Levels.calcUnlockedEndless(settings);
		// Endless levels are numbered after the normal ones, so page i gets glv = lv+i+1; with
		// lv=60, page 0 is level 61.
		int lv = Levels.level_count();
		pages = new LevelPage[6];
		int i;
		for ( i=0; i<n; i++) {
			int glv = lv+i+1;
			int type = Levels.type(glv);
			LevelPage lp = new LevelPage();
			pages[i] = lp;
			lp.back = new ScalableAnchorActor(ta.findRegion("endlessO" + Levels.levelTypeToName(type)));
			lp.infoTop = new ScalableAnchorActor(ta.findRegion("high"));
			lp.infoTop.setAnchorY(0.58f);
			long highScore = settings.getHighScore(type);
			lp.infoBottom = makeFontActor("" + highScore);
			lp.glv = glv;
			lp.index = i;
			lp.locked = false;
		}
		final int[] endless_star = Levels.endless_star;
		// Continues from i=n, so the remaining slots up to six become locked pages needing
		// endless_star[i] stars.
		for ( ; i<pages.length; i++) {
			int glv = lv+i+1;
			int type = Levels.type(glv);
			LevelPage lp = new LevelPage();
			pages[i] = lp;
			lp.back = new ScalableAnchorActor(ta.findRegion("endlessX" + Levels.levelTypeToName(type)));
			int starts = endless_star[i];
			lp.infoTop = makeFontActor("GET "+starts+ " STARS");
			lp.infoBottom = makeFontActor("TO UNLOCK");
			lp.glv = glv;
			lp.index = i;
			lp.locked = true;
		}
		// pages layout
		for (int k=0; k<pages.length; k++) {
			pages[k].layout();
		}
		// setup levelGroup
		stage.addActor(levelGroup);
		levelGroup.setup(index);
	}

	/**
	 * toSlide gives the page now centred; a tap there opens or rejects the level, and a tap on any
	 * other page only scrolls to it.
	 */
	void openAt(int index) {
		LevelPage lp = pages[index];
		int cid = levelGroup.toSlide(levelGroup.getX());
		if(index == cid) { // center
			if (lp.locked) { // locked
				S.play(3);
			} else {
				S.play(10);
				game.setScreen(new TransmitGame(game, lp.glv));
			}
		} else {
			levelGroup.moveToIndex(index);
		}
	}
	@Override
	public void show() {
		super.show();
		PlatformUtils.showFeatureView();
		PlatformDC.get().getPlayer().playBGM(2);
	}

	final String backAtlas = "lvBack.atlas";
	final String levelAtlas = "endless.atlas";
	
	/**
	 * Layers are drawn in the order they are added: far background, middle ground, clouds, level
	 * backdrop, mask, then the front image. The local front actor is separate from the front Group
	 * field.
	 */
	void addBackLayer() {
		TextureAtlas ta = Utils.load_get(backAtlas);
		TextureRegion region = Utils.cropX(ta.findRegion("farBg"),2);
		ScalableAnchorActor farBg = new ScalableAnchorActor(region);
		farBg.setWidth(800);
		farBg.setAnchor(0, 1);
		farBg.setPosition(0, 480);
		stage.addActor(farBg);
		region = ta.findRegion("midbg0");
		ScalableAnchorActor actor = new ScalableAnchorActor(region);
		stage.addActor(actor);
		actor.setAnchorX(0f);
		actor.setPosition(-1, 200);
		
		ScalableAnchorActor cloud = new ScalableAnchorActor(ta.findRegion("cloud0"));
		cloud.setPosition(130, 288);
		cloud.setAnchor(0,0);
		cloud.setRotation(-90);
		stage.addActor(cloud);
		
		ScalableAnchorActor cloud1 = new ScalableAnchorActor(ta.findRegion("cloud1"));
		cloud1.setPosition(500, 258);
		cloud1.setAnchor(0,0);
		cloud1.setRotation(-90);
		stage.addActor(cloud1);
		
		ScalableAnchorActor b0 = new ScalableAnchorActor(ta.findRegion("lvbg0"));
		b0.setAnchor(0, 0);
		stage.addActor(b0);
		
		region = Utils.cropX(ta.findRegion("maskLayer"), 2);
		ScalableAnchorActor mask = new ScalableAnchorActor(region);
		mask.setAnchor(0, 1);
		mask.setPosition(0, 480);	
		mask.setWidth(800);
		stage.addActor(mask);
		
		ScalableAnchorActor front = new ScalableAnchorActor(ta.findRegion("front"));
		stage.addActor(front);
		front.setAnchor(0, 0);
	}
	
	TexStringActor coin_actor;
	long coin_number;
	
	public TexStringActor addCoinValue(Group ui, long number) {
		final float x = 700, y = 440;
		TexStringActor actor = Helper.addCoinValue(ui, Utils.load_get("shop.atlas"), x, y);
		
		actor.setString(Helper.formatNumberThousandSeparator(number));
		// act returns false, so the action never ends and updateCoinValue runs every frame while
		// the counter is on stage.
		actor.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				updateCoinValue();
				return false;
			}
		});
		return actor;
	}

	/**
	 * Moves the shown value 10% of the way toward the stored coin count each frame. From 100
	 * toward 200, n=110. When the gap is small the step rounds to nothing: 100 toward 105 gives
	 * 100.5, which truncates to 100. Then the value steps by one in the sign of dn, so it always
	 * reaches the target.
	 */
	void updateCoinValue() {
		long v = settings.getCoin(), dn = v - coin_number;
		if (dn != 0) {
			// ease update
			final float alpha = 0.1f;
			float n = coin_number * (1 - alpha) + v * alpha;
			long sn = (long) n;
			if (coin_number != sn) {
				coin_actor.setString(Helper
						.formatNumberThousandSeparator(sn));
				coin_number = sn;
			} else {
				coin_number += dn / Math.abs(dn);
				coin_actor.setString(Helper
						.formatNumberThousandSeparator(coin_number));
			}
		}
	}
	/**
	 * Routes button clicks into the same handler that page taps use.
	 */
	MyBaseButton.Clicker clicker = new MyBaseButton.Clicker() {
		@Override
		public void click(MyBaseButton button, int tag) {
			on_click(button, tag);
		}
	};
	Settings settings;
	MyScaleButton makeButton(TextureRegion region, int tag) {
		MyScaleButton b = new MyScaleButton(region);
		b.setScaleFactor(factor).setSoundID(4);
		b.setClicker(clicker, tag);
		return b;
	}
	void addButtons(TextureAtlas ta) {
		MyScaleButton b = makeButton(ta.findRegion("btnBack"), BTN_BACK);
		MyScaleButton shop = makeButton(ta.findRegion("btnShop"), BTN_SHOP);
		shop.setScaleFactor(factor).setSoundID(4);
		Helper.add(front, b, 50, 440);
		Helper.add(front, shop, 750, 440);

		// Starts equal to the stored coins, so nothing animates until the count changes.
		coin_number = settings.getCoin();
		coin_actor = addCoinValue(front, coin_number);		
		LevelScreen.addStarValue(front, settings);
	}

	final Group front = new Group();
	/**
	 * The screen is switched first, then the centred page index is saved for setup(). This runs
	 * for both the back button and the hardware back key.
	 */
	void onBack() {
		MainMenuScreen mm = new MainMenuScreen(game);
		game.setScreen(mm);
		mm.showAnimation(false);
		PlatformDC.get().last_played_endless_index(levelGroup.currentIndex());
	}
	/**
	 * Returns false for tags it does not own, so on_click can treat them as page indices.
	 */
	boolean click_button(MyBaseButton button, int tag) {
		boolean yes = true;
		switch(tag) {
		case BTN_BACK:
			onBack();
			break;
			
		case BTN_SHOP:
			ShopScreen.pushShop(new ShopScreen(Utils.getBaseGame()).setup(false));
			break;
		default:
			yes = false;
		}
		return yes;
	}
	
	/**
	 * Tags outside the buttons and 0..5 fall to the else branch, which logs and plays the locked
	 * sound 3.
	 */
	void on_click(MyBaseButton button, int tag) {
		if (click_button(button, tag))
			return;
		if(tag>=0 && tag<pages.length)
			openAt(tag);
		else {
			// locked
			int index = tag + pages.length;
			System.out.printf("click locked index=%d, glv=%d\n", index, 0);
			S.play(3);
		}
	}	

	@Override
	public void dispose() {
		super.dispose();
		Utils.unload(backAtlas);
		Utils.unload(levelAtlas);
	}
	@Override
	public void render(float delta) {
		super.render(delta);
		if(InputUtils.isBackKeyOK())
			onBack();
	}
}
