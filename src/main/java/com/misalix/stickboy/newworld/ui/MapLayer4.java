/*
 * Builds and runs a side-scrolling level-select map: a scene2d group holding one LevelGroup per
 * level, spaced 140 px apart, over three parallax background Layers that move at 0.2, 0.6 and 1.0
 * times the group's x. Dragging anywhere on the map moves the group's x through a capture
 * listener. On release, a fling speed is estimated from the recorded (time, x) samples, the map
 * animates by that amount, and then it snaps so one level sits at view x 400. Each LevelGroup
 * rescales itself every frame by its distance from that centre and flags the parent, which
 * re-sorts the nearby groups it draws, smallest first. Tapping the centred unlocked level starts
 * it, and every fifth level carries a coin box that adds coins to the settings when opened; setup
 * must run after construction and before drawing.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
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
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.BaseGame;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.TransmitGame;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MapLayer4 extends Group {

	final StringBuilder sb = new StringBuilder();
	/**
	 * Digit glyphs from the atlas regions prefixed "lv"; level numbers of both locked and unlocked
	 * levels are drawn with this one.
	 */
	final TextureString ts_active = new TextureString();
	final TextureString ts_inactive = new TextureString();
	
	/**
	 * Number of the first locked level, capped in setup at level_count()+1; every level with a
	 * smaller number is playable.
	 */
	int locked_lv;
	int selected_lv;
	
	/**
	 * The parallax background layers.
	 */
	final Array<Layer> layers = new Array<Layer>();
	
	/**
	 * Level groups to draw, sorted by scale.
	 */
	final Array<Actor> cacheLv = new Array<Actor>(5);

	TextureRegion[] stars;
	/**
	 * Lit and dark level icons are keyed by Levels.type of the level.
	 */
	Map<Integer, TextureRegion> lvIcons;
	Map<Integer, TextureRegion> darkIcons;
	
	/**
	 * Set when any LevelGroup's scale changes; prepare rebuilds cacheLv only while it is true.
	 */
	boolean dirty_draw = true;
	/**
	 * The visible 800x480 window, kept in this group's coordinates by draw.
	 */
	Rectangle cull = new Rectangle(0, 0, 800, 480);
	LevelScreen screen;
	/**
	 * Ascending scale, so the biggest, most central group is drawn last and overlaps its
	 * neighbours.
	 */
	final Comparator<Actor> cmp = new Comparator<Actor>() {
		@Override
		public int compare(Actor lhs, Actor rhs) {
			float d = lhs.getScaleX() - rhs.getScaleX();
			return d > 0 ? 1 : (d < 0 ? -1 : 0);
		}
	};
	
	Settings settings;
	
	/**
	 * Loads atlas regions only; setup must be called afterwards to build the layers and level
	 * groups.
	 */
	MapLayer4(LevelScreen screen) {
		this.screen = screen;
		settings = PlatformDC.get().getSettings();
		
		init();
	}

	void init() {
		TextureAtlas ta = Utils.load_get("lvNormal.atlas");

		lvCoinBoxSpineData = PlatformDC.get().csv().getSpineData("lvCoinBox");
		lvCoinBoxSkeletonData = PlatformDC.get().getSkeletonData(lvCoinBoxSpineData, true);
		
		ts_active.addDigits(ta, "lv");
		ts_inactive.addDigits(ta, "lock");
		
		// Four star regions, lvStar0 to lvStar3, matching stored star counts 0 to 3.
		stars = new TextureRegion[4];
		for(int k = 0; k < stars.length; ++k)
			stars[k] = ta.findRegion("lvStar" + k);
		
		Map<Integer, TextureRegion> lvIcons = new HashMap<Integer, TextureRegion>(6);
		lvIcons.put(0, ta.findRegion("lvIconOT"));
		lvIcons.put(1, ta.findRegion("lvIconOA"));
		lvIcons.put(3, ta.findRegion("lvIconOS"));
		lvIcons.put(4, ta.findRegion("lvIconOR"));
		lvIcons.put(2, ta.findRegion("lvIconOK"));
		lvIcons.put(5, ta.findRegion("lvIconOB"));

		this.lvIcons = lvIcons;
		
		Map<Integer, TextureRegion> dark = new HashMap<Integer, TextureRegion>(5);
		dark.put(0, ta.findRegion("lvIconXT"));
		dark.put(1, ta.findRegion("lvIconXA"));
		dark.put(3, ta.findRegion("lvIconXS"));
		dark.put(4, ta.findRegion("lvIconXR"));
		dark.put(2, ta.findRegion("lvIconXK"));
		dark.put(5, ta.findRegion("lvIconXB"));
		
		darkIcons = dark; 
		
	}
	
	/**
	 * 
	 * @param locked_lv The first locked Level
	 * @param current_lv The current selected Level
	 */
	void setup(int locked_lv, int current_lv) {
		this.locked_lv = Math.min(locked_lv, Levels.level_count() + 1);
		this.selected_lv = current_lv;
		
		// Layers are drawn in insertion order, so the clouds go first and the front background
		// last.
		addCloudLayer();
		addMidLayer();
		addBG();
		addLevels();
		
		// Centres the current level: current_lv 5 gives x = -560, moving level 5 from 960 to view
		// x 400.
		float x = -lv_dx*(current_lv-1);
		setX(x);
	}

	// Init Layer 
	//----------------------------------
	void addCloudLayer() {
		TextureAtlas ta = Utils.load_get("lvNormal.atlas");
		
		// Factor 0.2 makes the clouds move a fifth as far as the map; the 800 width is the wrap
		// period used by drawObject.
		Layer cloud = new Layer(0.2f);
		cloud.setWidth(800f);
		cloud.addRegionObject(ta.findRegion("cloud0"), 100, 398);
		cloud.addRegionObject(ta.findRegion("cloud1"), 500, 388);
		layers.add(cloud);
	}

	void addMidLayer() {
		TextureAtlas ta = Utils.load_get("lvBack.atlas");
		
		Layer midLayer = new Layer(0.6f);
		TextureRegion r0 = ta.findRegion("midbg0");
		TextureRegion r1 = ta.findRegion("midbg1");
		
		// trim one pixel from each side
		if (true) {
			// Drops the outer column on each side, so each slice is two pixels narrower and the
			// second slice starts right where the first ends.
			TextureRegion r01 = new TextureRegion(r0, 1, 0, 
					r0.getRegionWidth() - 2, r0.getRegionHeight());
			TextureRegion r11 = new TextureRegion(r1, 1, 0, 
					r1.getRegionWidth() - 2, r1.getRegionHeight());
			r0 = r01;
			r1 = r11;
		}
		
		int w0 = r0.getRegionWidth();
		int w1 = r1.getRegionWidth();

		int y = 105;
		midLayer.addRegionObject(r0, 0, y);
		midLayer.addRegionObject(r1, w0, y);
		// The layer's width is its wrap period, so the pair of slices repeats endlessly as the map
		// scrolls.
		midLayer.setWidth(w0 + w1);

		layers.add(midLayer);
	}

	void addBG() {
		float y = 50;
		TextureAtlas ta = Utils.load_get("lvBack.atlas");
		
		TextureRegion b0 = ta.findRegion("lvbg0");
		TextureRegion b1 = ta.findRegion("lvbg1");
		
		if (true) {
			TextureRegion r01 = new TextureRegion(b0, 1, 0, 
					b0.getRegionWidth() - 2, b0.getRegionHeight());
			TextureRegion r11 = new TextureRegion(b1, 1, 0, 
					b1.getRegionWidth() - 2, b1.getRegionHeight());
			b0 = r01;
			b1 = r11;
		}
		
		// Factor 1.0 moves this layer exactly with the level groups.
		Layer front = new Layer(1.0f);
		front.addRegionObject(b0, 0, y);
		front.addRegionObject(b1, b0.getRegionWidth(), y);
		front.setWidth(b0.getRegionWidth() + b1.getRegionWidth());

		// thin strips near the top edge, stretched to fill the area below the background
		int px = 2;
		// TextureRegion offsets count down from the top of the image, so this 2-pixel strip lies
		// just above its bottom row; passed with height y it is stretched from 0 up to 50, filling
		// the band beneath the background.
		TextureRegion b0_f2 = new TextureRegion(b0, 
				0, b0.getRegionHeight() - px - 1, b0.getRegionWidth(), px);
				
		TextureRegion b1_f2 = new TextureRegion(b1, 
				0, b1.getRegionHeight() - px - 1, b1.getRegionWidth(), px);
		
		front.addRegionObject(b0_f2, 0, 0, y);
		front.addRegionObject(b1_f2, b0_f2.getRegionWidth(), 0, y);
		
		layers.add(front);
	}
	
	// Initialize level groups
	void addLevels() {
		init3();
	}

	/**
	 * Level 1 sits at x 400, the middle of the 800 wide view, and each next level 140 further
	 * right, e.g. level 4 at 820.
	 */
	static float xAt(int glv) {
		return lv1_x + (glv - 1) * 140;
	}
	
	static float yAt(int glv) {
		return lv_y;
	}
	
	void init3() {
		setCullingArea(cull);
		handleSlide();
		
		settings.getLockedLv();
		
		// Groups are added in level order, so child i-1 is level i; prepare depends on this
		// indexing.
		for(int i = 0; i < Levels.level_count(); ++i) {
			int glv = i + 1;
			LevelGroup lg = new LevelGroup(glv);
			Helper.add(this, lg, xAt(glv), yAt(glv));
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Converts the visible window to local coordinates: at map x -420 the window starts at
		// local x 420.
		cull.x = -getX();
		super.draw(batch, parentAlpha);
	}
	
	void drawLayers(SpriteBatch batch, float parentAlpha) {
		for(Layer layer : layers) 
			layer.draw(batch, parentAlpha);
	}
	
	void prepare() {
		if (!dirty_draw) return;
		
		cacheLv.clear();
		// start is the whole number of 140 px steps scrolled, which is the 1-based number of the
		// level just left of centre: at x = -420 start is 3, so levels 3, 2, 1 and then 4 to 8 are
		// cached, with level 4 centred.
		int start = (int)(-getX()/lv_dx);
		
		Array<Actor> children = getChildren();
		
		int n = Levels.level_count();
		// Overscroll to the right (x up to 100) truncates start to 0, and the first four levels
		// are cached.
		if (start <= 0) {
			for(int i = 1; i < 5; ++i)
				cacheLv.add(children.get(i-1));
		} else if (start >= Levels.level_count()) {
			for(int i = Levels.level_count(); i >= 1; --i)
				cacheLv.add(children.get(i -1));
		} else {
			cacheLv.add(children.get(start - 1));
			int lv = start-1;
			for(int i = 0; i < 2 && lv>=1; ++i, --lv)
				cacheLv.add(children.get(lv-1));
			lv = start+1;
			for(int i = 0; i < 5 && lv <= n; ++i, ++lv)
				cacheLv.add(children.get(lv-1));
		}
		
		// Sorting by scale is what puts the centred group on top; it is redone only after a scale
		// changed.
		cacheLv.sort(cmp);
		dirty_draw = false;
	}
	
	final static float lv1_x = 400;
	final static float lv_dx = 140;
	final static float lv_y = 240;
	
	/**
	 * Draw the background layers first.
	 * Then draw the visible level groups, sorted by scale.
	 */
	@Override
	protected void drawChildren(Batch batch, float parentAlpha) {
		// Background layers are drawn directly and are not children, so getChildren holds only the
		// level groups.
		drawLayers((SpriteBatch) batch, parentAlpha);

		prepare();
		
		for(Actor a : cacheLv)
			a.draw(batch, parentAlpha);	
	}
	
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		Actor a = null;
		if (touchable == true) {
			a = super.hit(x, y, touchable);
			// A touch that misses every level still returns this group when its local y is between
			// 20 and 480, so a drag can start on empty map space; with touchable false nothing is
			// hit.
			if (a == null) {
				float y0 = 20, y1 = 480;
				return (y > y0 && y < y1) ? this : null;
			}
		}
		return a;
	}

	void handleSlide() {
		// A capture listener sees touches before the LevelGroup listeners below it, so a drag that
		// starts on a level still slides the map.
		addCaptureListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				return down(event, x, y);
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				move(event, x, y);
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				up(event, x, y);
			}
		});
	}

	/**
	 * Map x and stage x at touch-down, plus the slide index nearest the centre at that moment,
	 * used to decide the snap on release.
	 */
	float initX, oldx;
	int C_index;
	
	boolean down(InputEvent event, float x, float y) {
		if (hit(x, y, getTouchable() == Touchable.enabled) != null) {
			initX = getX();
			C_index = toSlide(initX);
			oldx = event.getStageX();
			
			// Stops a running fling or snap so the drag starts from where the map is now.
			clearActions();
			
			// history of (time, x) pairs used to estimate the fling speed
			queue.clear();
			try {
				long tmp = System.currentTimeMillis();
				// Seeding 30 identical pairs keeps the queue at 60 entries, alternating time then
				// x, so each move can drop one pair and add one; until 30 moves arrive, the oldest
				// sample is the touch-down.
				for(int i = 0; i < 30; ++i) {
					queue.add(tmp);
					queue.add((long)oldx);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}
	
	void move(InputEvent event, float x, float y) {
		// The map follows the finger from initX by the total stage-x drag, rubber-banded past
		// either end.
		float xx = event.getStageX();
		float dx = xx - oldx;
		float destX = initX + dx;
		destX = adjustMove(destX);
		setX(destX);
		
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
		// The release position is recorded as a final sample before the speed is estimated.
		move(event, x, y);
		
		handleSlideMove();
		
	}

	void handleSlideMove() {
		try {
			int n = queue.size();
			Long[] tmp = new Long [n];
			queue.toArray(tmp);
			
			// With alternating entries, tmp[0] and tmp[1] are the oldest time and x, and tmp[n-2]
			// and tmp[n-1] are the newest.
			float dx = tmp[n-1] - tmp[1];
			long dT = tmp[n-2] - tmp[0];
			// No elapsed time, or a net move of 8 px or less over the window, counts as no fling,
			// and the map just snaps.
			if (dT == 0 || Math.abs(dx) <= 8) {
				adjustFinal();
			} else {
				float dt = dT/1000f;
				// Travel is the speed times 0.4 s: 300 px in 150 ms is 2000 px/s, so the map aims
				// 800 px further and takes 800*0.0025 = 2 s, within the 0.2 to 3 s clamp.
				float dx2 = dx/dt * 0.4f;
				
				float destX = getX() + dx2;
				destX = adjustMove(destX);
				dt = MathUtils.clamp(Math.abs(destX - getX())*0.0025f, 0.2f, 3.0f);  
				
				addAction(Actions.sequence(
					Actions.moveTo(destX, 0, dt, Interpolation.exp5Out), 
					new Action() {
						@Override
						public boolean act(float delta) {
							// Once the eased move ends, this snaps to a slide index; returning
							// true lets the sequence finish.
							adjustFinal();
							return true;
						}}));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	int toSlide(float xx) {
		// Index of the level closest to the centre: x = -300 gives round(2.14) = 2, i.e. level 3,
		// clamped to valid indexes.
		int idx = Math.round(-xx/lv_dx);
		return MathUtils.clamp(idx, 0, Levels.level_count() - 1);
	}
	
	float adjustMove(float xx) {
		// B is the x at which the last level is centred. Past either end, only 70 percent of the
		// overshoot applies, capped at 100 px: with 20 levels B = -2660, and -2760 becomes -2730.
		final float B = -lv_dx*(Levels.level_count() - 1);
		if (xx > 0)
			xx = Math.min(100, xx*0.7f);
		else if (xx < B) {
			float tmpx = (xx - B)*0.7f + B;
			xx = Math.max(B-100, tmpx);
		}
		
		return xx;
	}
	
	void adjustFinal() {
		int idx = slideToIndex();
		moveToIndex(idx);
	}
	
	int slideToIndex() {
		int i;
		float dx = getX() - initX;
		// Drags shorter than 70 px from touch-down return to the starting index, so small moves
		// never change the level; longer ones pick the nearest index.
		if (Math.abs(dx) < 70) {
			i = C_index;
		} else {
			int cid = Math.round(-getX()/lv_dx);
			i = MathUtils.clamp(cid, 0, 
					Levels.level_count() - 1);
		}		
		return i;
	}
	
	void moveToIndex(int idx) {
		final float x = -idx*lv_dx;
		// Duration is 0.0025 s per pixel, so a 140 px step takes 0.35 s and an already exact
		// position takes none.
		final float t = Math.abs(x - getX()) * 0.0025f;
		addAction(Actions.moveTo(x, getY(), t, Interpolation.sine));
	}
	
	/**
	 * Smooth cosine easing of a.
	 * 
	 * @param a the parameter in [0, 1]
	 * @return a value between [0, 1]
	 * @see #calculateFactor(float)
	 */
	static float interp(final float a) {
		// a = 0 gives cos 180 = -1, so 0; a = 0.5 gives 0.5; a = 1 gives 1, with the curve flat at
		// both ends.
		return ((MathUtils.cosDeg(180f*(1f - a)) + 1f))/2f;
	}
	
	static float calculateScaleFactor(final float factor) {
		// Maps factor 0 to scale 1 and factor 1 to 0.618034, the smallest scale a group reaches.
		return 1.0f + -0.381966f*factor;
	}
	
	float calculateFactor(float x) {
		// 168 = 568 - 400;
		float d = Math.min(168, Math.abs(x + getX() - 400));
		return interp(d/168f);
	}
	
	// Level Group 
	// ------------------------------
	class LevelGroup extends Group {
		
		LevelGroup(int glv) {
			this.glv = glv;
			// 180x308 is also the tap area used by hit, centred on the group's own origin.
			setSize(180, 308);
			handleClick();
			init_lv();
		}
		
		void init_lv() {
			ScalableAnchorActor lv_bg = new ScalableAnchorActor(null);
			
			float y = 0;
			float y_lv = 98;
			int type = Levels.type(glv);
			boolean has = isLvHasCoinBox(glv);
			
			TexStringActor lv_number;
			// Unlocked levels get the lit icon for their type plus a star image chosen by the
			// stored star count; locked ones get only the dark icon.
			if (glv < locked_lv) {
				lv_bg.setTextureRegion(lvIcons.get(type));
				Helper.add(this, lv_bg, 0, y);
				
				int star_i = settings.getLvStar(glv);
				ScalableAnchorActor star = new ScalableAnchorActor(stars[star_i]);
				Helper.add(this, star, 0, -155);
				
				lv_number = new TexStringActor(ts_active, "" + glv);
			} else {
				lv_bg.setTextureRegion(darkIcons.get(type));
				Helper.add(this, lv_bg, 0, y);
				
				lv_number = new TexStringActor(ts_active, "" + glv);
			}
			lv_number.setScale(0.85f);
			Helper.add(this, lv_number, 67, y_lv);
			
			// ----------------------------------------
			initCoinBox(has, glv < locked_lv);	
		}
		
		
		void initCoinBox(boolean has, boolean unlock_lv) {
			// On a locked level the box is a static closed image. On an unlocked level it is a
			// static open image if already claimed, otherwise the animated box that can be tapped.
			if (has) {
				int value = getCoinBoxValue(glv);
				if (!unlock_lv)
					addClosedBox(value);
				else {
					boolean get = settings.isCoinBoxOpen(glv);
					if (get)
						addOpened(value);
					else
						addOpeningBox(value);
				}
			}
		}
		
		// Logic
		// -----------------------------------
		void playCoinAnimation(float x, float y) {
			ComponentActor actor = EffectUtils.play("Ejinbi", "animation3");
			actor.setPosition(x, y);
			addActor(actor);
			
			SkeletonComponent sk = (SkeletonComponent)actor.getComponent(Subsystem.RENDER);
			AnimationState animation = sk.getAnimationState();
			
			// The animation name is looked up once and stored on the outer map, where every group
			// shares it.
			if (coinAnimation == null) {
				SpineData spineData = PlatformDC.get().csv().getSpineData("Ejinbi");
				coinAnimation = spineData.s("animation3");
			}
			// Both hooks registered on this animation play sound 7.
			animation.getHook().register(new MyUevent(coinAnimation, 0.01f, null) {
				@Override
				public boolean invoke(int i, Object o) {
					S.play(7);
					return true;
				}
			});
			animation.getHook().register(new MyUevent(coinAnimation, 0.25f, null) {
				@Override
				public boolean invoke(int i, Object o) {
					S.play(7);
					return true;
				}
			});
		}
		
		void openCoinBox() {
			SkeletonComponent skeletonComponent = 
					coinBox.skeletonComponent;
			skeletonComponent.getAnimationState().setAnimation(0, 
					lvCoinBoxSpineData.s("open"), false);
			
			// The message is built before addCoin, so i holds the old balance and i2 the new one:
			// with value 500, a balance of 1200 becomes 1700.
			MessageChannels.Message message = new MessageChannels.Message();
			message.i = (int)settings.getCoin();
			message.i2 = message.i + coinBox.value;
			
			// Update data..
			settings.addCoin(coinBox.value);
			settings.setOpened(glv);
			
			// Without a current StickScreen the coins are still saved; only the message is
			// skipped.
			StickScreen ss = StickScreen.tryGet();
			if (ss != null) {
				ss.getHub().sendMessage(message, 1);
			}
			
			// Coins burst 80 px above the box, and again 0.8 s later.
			final Vector2 v = new Vector2(coinBox.actor.getX(), coinBox.actor.getY());
			v.y += 80;
			playCoinAnimation(v.x, v.y);
			
			addAction(Actions.delay(0.8f, new Action() {
				@Override
				public boolean act(float dt) {
					playCoinAnimation(v.x, v.y);
					return true;
				}}));
		}
		
		// Render
		void addImageBox(int coinValue, String key) {
			TextureAtlas ta = Utils.load_get("lvNormal.atlas");
			ScalableAnchorActor actor = new ScalableAnchorActor(ta.findRegion(key));
			actor.setAnchor(1, 0);
			Helper.add(this, actor, 93, -137);
		}
		
		void addClosedBox(int coinValue) {
			addImageBox(coinValue, "xbx1");
		}
		
		void addOpeningBox(int coinValue) {
			// coinBox is set only here, and openCoinBox reads it, so the box can be opened only on
			// a group built through this path.
			coinBox = new CoinBox();
			coinBox.value =  coinValue;
			
			SkeletonComponent skeletonComponent = new SkeletonComponent();
			skeletonComponent.setup(lvCoinBoxSkeletonData);
			skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
			
			coinBox.skeletonComponent = skeletonComponent;
			ComponentActor actor = new ComponentActor();
			actor.addComponent(skeletonComponent);
			
			skeletonComponent.getSkeleton().setToSetupPose();
			// The waiting animation loops until the box is tapped.
			skeletonComponent.getAnimationState().setAnimation(0, lvCoinBoxSpineData.s("waiting"), true);
			
			coinBox.actor = actor;
			
			Helper.add(this, actor, getWidth()/2 - 30, -getHeight()/2 + 17);
			
			// onClick opens the box, then remove() takes this button off the group, so the box
			// can't be opened twice.
			MyBaseButton button = new MySimpleButton(null) {
				@Override
				public void onClick() {
					openCoinBox();
					remove();
				}
			};
			
			button.setActive(true);
			button.setSize(92, 83);
			button.setAnchor(0.5f, 0);
			Helper.add(this, button, actor.getX(), actor.getY());
		}
		
		void addOpened(int coinValue) {
			addImageBox(coinValue, "xbx3");
		}
		
		void beforeDraw() {
			float factor = calculateFactor(getX());
			setScale(calculateScaleFactor(factor));
		}
		
		@Override
		public void act(float delta) {
			super.act(delta);
			// Scale is recomputed every frame from the group's x plus the map's x; any change
			// marks the map so prepare re-sorts the draw order.
			float f = MapLayer4.this.calculateFactor(getX());
			float scale = MapLayer4.calculateScaleFactor(f);
			if (scale != getScaleX())
				MapLayer4.this.dirty_draw = true;
			setScale(scale);
		}

		int glv;
		
		@Override
		public Actor hit(float x, float y, boolean touchable) {
			Actor a = super.hit(x, y, touchable);
			if (a == null) {
				// Shifting by half the size turns a box centred on the origin, -90..90 by
				// -154..154, into 0..w and 0..h.
				float w = getWidth(), h = getHeight();
				x += w/2; y += h/2;
				boolean ok = touchable && x >= 0 && x <= w && y >= 0 && y <= h;
				return ok ? this : null;
			}
			return a;
		}
		
		CoinBox coinBox;
		
		float oldx, oldy;
		
		// --------------------------------------
		void handleClick() {
			addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					// Returning true keeps touchUp coming to this listener.
					oldx = event.getStageX();
					oldy = event.getStageY();
					return true;
				}
				
				@Override
				public void touchUp(InputEvent event, float x, float y,
						int pointer, int button) {
					float dx = event.getStageX() - oldx;
					float dy = event.getStageY() - oldy;
					// A release within 8 px of the press counts as a tap; larger moves are drags
					// handled by the map.
					if (dx*dx + dy*dy < 8*8) {
						onClickSlide(glv);
					}
				}
			});
		}
	}
	// ------------------------------------
	
	boolean isLvHasCoinBox(int glv) {
		// Every fifth level has a coin box: 5, 10, 15 and so on.
		return glv%5 == 0;
	}
	
	int getCoinBoxValue(int glv) {
		return 500;
	}
	
	void onClickSlide(int glv) {
		int index = glv - 1;
		int cid = toSlide(getX());
		// A tap on the centred level opens it when unlocked, or plays sound 3 when locked; this
		// happens only within 60 px of its resting place, and any other tap slides the map to the
		// tapped level. For example, level 3 at x = -300 is index 2 and 20 px from rest, so it
		// opens.
		if (cid == index) {
			if(Math.abs(index*lv_dx+ getX()) < 60) {
				if (glv < locked_lv) {
					openSlide(glv);	
				} else {
					S.play(3);
				}
				return;
			}
		}
		moveToIndex(index);
	}
	
	void openSlide(int glv) {
		BaseGame game = Utils.getBaseGame();
		game.setScreen(new TransmitGame(game, glv));
	}
	
	/**
	 * A flat list alternating System.currentTimeMillis() and stage x, kept at 60 entries from
	 * touch-down to release.
	 */
	LinkedList<Long> queue = new LinkedList<Long>();
	
	String coinAnimation = null;
	SkeletonData lvCoinBoxSkeletonData; 
	
	SpineData lvCoinBoxSpineData;
	
	/**
	 * One image in a Layer, placed at x within the layer's wrap period and at y; RegionObject2
	 * overrides the drawn height.
	 */
	static class RegionObject {
		float h;
		TextureRegion region;
		float x, y;
		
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

	// ----------------------------------
	static class CoinBox {
		ComponentActor actor;
		SkeletonComponent skeletonComponent;
		int value;
	}
	
	
	/**
	 * A horizontally repeating strip drawn behind the levels, shifted by factor times the map's x.
	 */
	class Layer extends Actor {
		float factor = 1.0f;
		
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
			ro.x = x;
			ro.y = y;
			return addRegionObject(ro);
		}
		
		Layer addRegionObject(TextureRegion region, float x, float y, float h) {
			Layer l;
			// use RegionObject2 when the drawn height differs
			if (region.getRegionHeight() == h)
				l = addRegionObject(region, x, y);
			else {
				RegionObject2 ro = new RegionObject2();
				ro.region = region;
				ro.x = x;
				ro.y = y;
				ro.h = h;
				l = addRegionObject(ro);
			}
			
			return l;
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			batch.setColor(getColor());
			
			float px = MapLayer4.this.getX();
			// With a factor below 1, the layer lags behind the map, which gives the parallax.
			float x = px*factor;
			
			for(RegionObject ro : regions) {
				drawObject((SpriteBatch) batch, px, x, ro);
			}
		}

		void drawObject(SpriteBatch batch, float px, float x, RegionObject ro) {
			float x2 = x + ro.x;
			float w = getWidth();
			// Wraps x2 into 0..w: times is the whole number of periods, and a negative remainder
			// gets one period added. Cloud at 100 with map x -1000: x = -200, x2 = -100, stageX =
			// 700.
			int times = (int)(x2/w);
			float stageX = x2 - times*w;
			if (stageX < 0)
				stageX += w;
			
			TextureRegion region = ro.region;
			// The batch draws in the map's coordinates, so subtracting px puts the image at view x
			// stageX.
			float localX = stageX - px;
			
			float ww = ro.width();
			float hh = ro.height();
			
			if (stageX < 800) {
				batch.draw(region, localX, ro.y, 
					ww, hh);
			}
			
			// Also draws the copy one period to the left while its right edge still reaches past
			// view x 0, so an image crossing the left edge is not cut off.
			if (stageX - w + region.getRegionWidth() > 0) {
				batch.draw(region, localX - w, ro.y, 
					ww, hh);
			}
		}
	}
}
