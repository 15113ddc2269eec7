/*
 * Builds and scrolls a horizontal level-select map as a scene2d Group whose own x is the scroll
 * offset. The constructor loads atlas regions. setup then adds three parallax Layer actors, one
 * button or locked icon per level joined by dotted links, and a slide listener, and finally
 * scrolls so the selected level sits at stage x 400. Each frame, level actors and links rescale by
 * their distance from that center and skip drawing when off screen, while each Layer reads the
 * parent's x and wraps its regions so they repeat. Dragging moves the group with up to 80 px of
 * overshoot; on release it either springs back into range or flings with constant deceleration.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.action.OnceAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.S;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class MapLayer2 extends Group {
	static final float lv_ox = 50, lv_oy = -57.2f;// offset of lv text rel to lv icon
	static final float off_x = 5, off_y = 2;// offset for fixing error in cut texture if any
	static final float lv_y = 240; // y for level icon
	static final float lv_dx = 200; // delta x for level icon
	static final float lv1_x = 400; // x for level 1

	// 存放所有已开放的关卡
	static class LV extends Actor {
		int glv; // global level number
		TextureRegion bg, star;
	}
	/**
	 * Sized to the level count; only initLevels writes entries, at index glv-1.
	 */
	LV[] levels = new LV[Levels.level_count()];

	long startTime; // for delta time
	float oldStageX, oldX; // for touch down

	/**
	 * Tap tolerance in stage pixels: a release farther than this from the press position is not
	 * treated as a click.
	 */
	private static final int TOUCH_RANGE = 8;
	/**
	 * Shared digit buffer: tsa is bound to it in init, so each drawLv overwrites it and then draws
	 * it.
	 */
	final StringBuilder sb = new StringBuilder();
	final TextureString digits = new TextureString();
	TextureString ts;
	TexStringActor tsa;
	TextureAtlas ta;
	TextureRegion[] stars;
	/**
	 * Level icons keyed by the type byte that Levels.type returns.
	 */
	Map<Byte, TextureRegion> lvIcons;
	TextureRegion mask, lock;
	InputListener touch;
	Settings settings;
	final Vector2 v2 = new Vector2();
	LevelScreen screen;
	/**
	 * First level that is not playable; levels 1..locked_lv-1 are open.
	 */
	int locked_lv;
	int selected_lv;

	MapLayer2(LevelScreen screen) {
		this.screen = screen;
		// Settings must be set before init and setup, since stars and lock state are read from it.
		settings = PlatformDC.get().getSettings();
		init();
	}

	void initLevels(TextureAtlas ta) {
		TextureRegion[] regions = new TextureRegion[6];
		int i;
		for (i = 0; i < regions.length; i++) {
			regions[i] = ta.findRegion("lvIcon" + i);
		}

		TextureRegion[] stars = new TextureRegion[4];
		for (i = 0; i < stars.length; i++) {
			stars[i] = ta.findRegion("lvStar" + i);
		}

		int glv = 1;
		int locked = settings.getLockedLv();
		// Fills entries for playable levels, picking the icon by level type and the star region by
		// the saved star count.
		for (; glv <= levels.length && glv < locked; glv++) {
			LV lv = new LV();
			lv.glv = glv;
			lv.bg = regions[Levels.type(glv)];
			lv.star = stars[settings.getLvStar(glv)];
			levels[glv-1] = lv;
		}

		for (; glv <= levels.length; glv++) {
			LV lv = new LV();
			lv.glv = glv;
			lv.bg = regions[Levels.type(glv)];
			lv.star = null;
		}
	}

	/**
	 * Places the levels entries in a row 150 apart, starting at x 10, y 240.
	 */
	void layoutLevels() {
		float x = 10, dx = 150;
		float y = 240;
		for (int i = 0; i < levels.length; i++) {
			Helper.add(this, levels[i], x, y);
			x = x + dx;
		}
	}

	void drawLevels() {
	}

	/**
	 * Draws the region with its near-center at the level's position, also using that point as the
	 * scale origin. For a 100x80 region, w=95, h=78, ox=47.5, oy=41, so the region is drawn at
	 * (x-47.5, y-41).
	 */
	void drawBg(LV lv, SpriteBatch batch, TextureRegion region) {
		float x = lv.getX();
		float y = lv.getY();
		float w = region.getRegionWidth() - off_x;
		float h = region.getRegionHeight() - off_y;
		float ox = w / 2;
		float oy = h / 2 + off_y;

		batch.draw(region, x - ox, y - oy, ox, oy, region.getRegionWidth(), region.getRegionHeight(),
				   lv.getScaleX(), lv.getScaleY(), 0);
	}

	void drawBg2(LV lv, SpriteBatch batch) {
		drawBg(lv, batch, lv.bg);
	}

	void drawMask(LV lv, SpriteBatch batch) {
		drawBg(lv, batch, mask);
	}

	/**
	 * Centers the star horizontally with its top edge 80 below the level position; the scale
	 * origin stays at that position.
	 */
	void drawStar(LV lv, SpriteBatch batch) {
		TextureRegion star = lv.star;
		if (star != null) {
			float w = star.getRegionWidth();
			float h = star.getRegionHeight();
			float x = lv.getX();
			float y = lv.getY();
			float ox = w / 2;
			float oy = h + 80;

			batch.draw(star, x - ox, y - oy, ox, oy, w, h, lv.getScaleX(), lv.getScaleY(), 0);
		}
	}

	void drawLock(LV lv, SpriteBatch batch) {
		float w = lock.getRegionWidth();
		float h = lock.getRegionHeight();
		float ox = w / 2;
		float oy = h / 2;

		batch.draw(lock, lv.getX() - ox, lv.getY() - oy, ox, oy, w, h,
				   lv.getScaleX(), lv.getScaleY(), 0);
	}

	/**
	 * Draws the level number glyph by glyph. ox is reduced by each glyph width, so every glyph
	 * scales about the same point near the icon center.
	 */
	void drawLv(LV lv, SpriteBatch batch) {
		sb.setLength(0);
		sb.append(lv.glv);

		float x = lv.getX();
		float y = lv.getY();
		x = x - lv_ox;
		y = y - lv_oy;

		float w = digits.getWidth(sb);
		float h = digits.getHeight();
		float xx = x - w / 2; // change origin to left/middle
		float yy = y - h / 2;
		float ox = w / 2 + lv_ox; // change origin to the center of lv icon

		for (int i = 0; i < sb.length(); i++) {
			char ch = sb.charAt(i);
			TextureRegion v = digits.getTex(ch);
			if (v == null) {
				if (ch == ' ') {
					x += digits.getSpaceWidth();
				}
				else {
					Gdx.app.log("BUG", "invalid char in TexStringActor::draw = " + ch);
				}
			}
			else {
				float ww = v.getRegionWidth();
				float hh = v.getRegionHeight();

				batch.draw(v, xx, yy, ox, lv_oy - hh / 2, ww, hh, lv.getScaleX(), lv.getScaleY(), 0);
				xx += ww;
				ox -= ww;
			}
		}
	}

	/**
	 * Loads the atlas and caches the regions that the draw methods and the level actors read.
	 */
	void init() {
		ta = Utils.load_get("illegal");

		// digits for level number
		ts = new TextureString();
		// Adds the digit regions found in the atlas under this prefix.
		ts.addDigits(ta, "lv");
		tsa = new TexStringActor(ts);
		tsa.setString(sb);

		// stars for record
		stars = new TextureRegion[4];
		for (int k = 0; k < stars.length; k++) {
			stars[k] = ta.findRegion("lvStar" + k);
		}

		// Five icon regions, one per level type 0..4.
		Map<Byte, TextureRegion> lvIcons = new HashMap<>(5);
		lvIcons.put((byte)0, ta.findRegion("lvIconT"));
		lvIcons.put((byte)1, ta.findRegion("lvIconA"));
		lvIcons.put((byte)3, ta.findRegion("lvIconS"));
		lvIcons.put((byte)4, ta.findRegion("lvIconR"));
		lvIcons.put((byte)2, ta.findRegion("lvIconK"));
		this.lvIcons = lvIcons;

		mask = ta.findRegion("lvMask");
		lock = ta.findRegion("lvLock");
	}

	/**
	 * Children draw in insertion order, so the clouds end up farthest back and the levels in
	 * front. Clamping to count+1 means that, with 10 levels, any locked_lv above 11 becomes 11 and
	 * every level is open.
	 */
	void setup(int locked_lv, int selected_lv) {
		this.locked_lv = Math.min(locked_lv, Levels.level_count() + 1);
		this.selected_lv = selected_lv;

		addCloudLayer();
		addMidLayer();
		addBG();
		addLevels();
		addSlide();
	}

	void addCloudLayer() {
		Layer cloud = new Layer(0.2f);
		cloud.setWidth(800);
		cloud.addRegionObject(ta.findRegion("cloud0"), 100, 398);
		cloud.addRegionObject(ta.findRegion("cloud1"), 500, 388);
		addActor(cloud);
	}

	void addMidLayer() {
		Layer midLayer = new Layer(0.6f);
		TextureRegion r0 = ta.findRegion("midbg0");
		TextureRegion r1 = ta.findRegion("midbg1");
		// Drops one pixel column at each side of both regions before placing them edge to edge.
		TextureRegion r01 = new TextureRegion(r0, 1, 0, r0.getRegionWidth() - 2, r0.getRegionHeight());
		TextureRegion r11 = new TextureRegion(r1, 1, 0, r1.getRegionWidth() - 2, r1.getRegionHeight());
		int w0 = r01.getRegionWidth();
		int w1 = r11.getRegionWidth();
		final int y = 105;
		midLayer.addRegionObject(r01, 0, y);
		midLayer.addRegionObject(r11, w0, y);
		// Layer width is the wrap period, so it must equal the combined width of both pieces.
		midLayer.setWidth(w0 + w1);
		addActor(midLayer);
	}

	void addBG() {
		float y = 50;
		TextureRegion b0 = ta.findRegion("lvbg0");
		TextureRegion b1 = ta.findRegion("lvbg1");
		TextureRegion b01 = new TextureRegion(b0, 1, 0, b0.getRegionWidth() - 2, b0.getRegionHeight());
		TextureRegion b11 = new TextureRegion(b1, 1, 0, b1.getRegionWidth() - 2, b1.getRegionHeight());

		Layer front = new Layer(1.0f);
		front.addRegionObject(b01, 0, y);
		front.addRegionObject(b11, b01.getRegionWidth(), y);
		front.setWidth(b01.getRegionWidth() + b11.getRegionWidth());

		// thin strips near the bottom edge, stretched to fill the area below the background
		int px = 2;
		// Two-pixel-high strips taken just above the bottom row of each background piece.
		TextureRegion b02 = new TextureRegion(b01, 0, b01.getRegionHeight() - px - 1,
											  b01.getRegionWidth(), px);
		TextureRegion b12 = new TextureRegion(b11, 0, b11.getRegionHeight() - px - 1,
											  b11.getRegionWidth(), px);

		// Height y stretches each strip from 0 up to the bottom of the background at y 50.
		front.addRegionObject(b02, 0, 0, y);
		front.addRegionObject(b12, b02.getRegionWidth(), 0, y);

		addActor(front);
	}

	/**
	 * Single-pointer drag that moves the group by the finger's stage delta, clamped hard with no
	 * overshoot.
	 */
	void addMoveListener() {
		touch = new InputListener() {
			int ptr = -1;
			float old_x, old_y, old_group_x;

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// A second finger is rejected while one is already tracked; ptr returns to -1 on
				// touchUp.
				if (ptr != -1)
					return false;

				old_x = event.getStageX();
				old_y = event.getStageY();
				old_group_x = getX();
				ptr = pointer;
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				if (ptr != pointer)
					return;

				float xx = event.getStageX();
				event.getStageY();
				float dx = xx - old_x;
				setX(getClampedGroupX(old_group_x + dx));
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (ptr == pointer) {
					ptr = -1;
					float xx = event.getStageX();
					event.getStageY();
					float dx = xx - old_x;
					setX(getClampedGroupX(old_group_x + dx));
				}
			}
		};
		addListener(touch);
		// Gives the group a hit area across the whole map so touches on empty space still reach
		// the listener.
		setSize(getMapLength(), 480);
	}

	/**
	 * Builds a grayscale copy of the region into a new Pixmap and wraps it in a Texture that the
	 * caller must dispose.
	 */
	Texture test(TextureRegion region) {
		Texture texture = region.getTexture();//texture size, maybe bigger than region
		int w = region.getRegionWidth();
		int h = region.getRegionHeight();

		Pixmap map = new Pixmap(region.getRegionWidth(), region.getRegionHeight(), Pixmap.Format.RGBA8888);

		int x = Math.round(region.getU() * texture.getWidth());
		int y = Math.round(region.getV() * texture.getHeight());
		System.out.printf("texture size = %dx%d, region size=%dx%d, xy=(%d, %d)\n",
						  texture.getWidth(), texture.getHeight(), region.getRegionWidth(), region.getRegionHeight(), x, y);
		texture.draw(map, x, y);

		// convert to grayscale
		Color color = new Color();
		Color tmp = new Color();
		for (int i = 0; i < w; i++)
			for (int j = 0; j < h; j++) {
				int c = map.getPixel(i, j);
				Color.rgba8888ToColor(color, c);
				// Standard luma weights for red, green and blue; alpha is kept as is.
				float f = color.r * 0.299f + color.g * 0.587f + color.b * 0.114f;

				tmp.b = f;
				tmp.g = f;
				tmp.r = f;
				tmp.a = color.a;

				map.drawPixel(i, j, tmp.toIntBits());
			}

		Texture t = new Texture(map);
		return t;
	}

	void addLevels() {
		int locked = locked_lv;
		int n = Levels.level_count();
		System.out.printf("locked = %d, n=%d\n", locked, n);
		// add levels
		int lv;
		// Levels below locked_lv become clickable buttons and the rest become locked icons, all at
		// the positions given by xAt and yAt.
		for (lv = 1; lv < locked; lv++) {
			LvBtn btn = new LvBtn(lv);
			Helper.add(this, btn, xAt(lv), yAt(lv));
		}
		for (; lv <= n; lv++) {
			LockLv ll = new LockLv(lv);
			Helper.add(this, ll, xAt(lv), yAt(lv));
		}

		// add links
		TextureRegion[] dots = new TextureRegion[]{ta.findRegion("dots1"), ta.findRegion("dots2")};
		// n-1 links, the k-th starting just right of level k; odd k uses dots2 and even k uses
		// dots1.
		for (int k = 1; k < n; k++) {
			LinkDots ld = new LinkDots(dots[k % dots.length]);
			float x = link_x_start(k);
			float y = link_y_start(k);
			Helper.add(this, ld, x, y);
		}

		// Must run after the actors are added so the selected level is centered on the first
		// frame.
		locate(selected_lv);
	}

	//region draw levels
	TextureRegion lvToRegion(int lv) {
		int type = Levels.type(lv);
		return lvIcons.get((byte)type);
	}

	void drawLv(SpriteBatch batch, float x, float y, int lv) {
		sb.setLength(0);
		sb.append(lv);

		tsa.setPosition(x, y);
		tsa.drawMe(batch, 1);
	}

	void drawLv(SpriteBatch batch, int lv) {
		float x = xAt(lv);
		float y = yAt(lv);

		drawLv(batch, x + lv_ox, y + lv_oy, lv);
	}

	void drawStar(SpriteBatch batch, TextureRegion region, float x, float y) {
		if (region != null) {
			batch.draw(region, x - region.getRegionWidth() / 2.0f, y - region.getRegionHeight() / 2.0f);
		}
	}

	void drawStar(SpriteBatch batch, TextureRegion region, int lv) {
		if (region != null) {
			float x = xAt(lv);
			float y = yAt(lv) - 90;

			drawStar(batch, region, x, y);
		}
	}

	/**
	 * Keeps drawing 80 px beyond each edge of an 800-wide view, so scaled icons don't pop at the
	 * borders.
	 */
	boolean shouldDraw(float x) {
		float xx = x + getX();
		return xx > -80 && xx < 880;
	}

	float updateScale(Actor a) {
		// 根据到屏幕中心的距离计算scale
		// return 1.2 - 0.4 * factor
		a.localToStageCoordinates(v2.set(0, 0));
		// With v2.x = 500, alpha = 0.5 and the scale is 1.0; at the center it is 1.2, and from 200
		// px away onward it is 0.8.
		float alpha = Math.min(1, Math.abs(v2.x - 400) / 200.0f);

		return 1.2f - 0.4f * alpha;
	}

	/** 点击关卡 */
	void clickLv(int glv) {
		// Only levels below locked_lv may open the preparation UI.
		if (glv >= locked_lv) {
			System.out.printf("bug: locked_lv=%d, click lv=%d\n", locked_lv, glv);
			return;
		}
		S.play(35);
		PrepareLvUI ui = new PrepareLvUI();
		ui.setup(glv);
		getStage().addActor(ui);
	}

	int getSelectedLv() {
		return selected_lv;
	}


	/**关卡地图的一页的长度*/
	private static int pageLength() {
		return 1600;
	}

	/**
	 * Level 1 is at x 400 and level 4 at 400 + 3*200 = 1000.
	 */
	static float xAt(int glv) {
		return lv1_x + (glv - 1) * lv_dx;
	}

	static float yAt(int glv) {
		return lv_y;
	}

	static float link_x_start(int glv) {
		return xAt(glv) + lv_dx / 2 - 4;
	}

	static float link_y_start(int glv) {
		return yAt(glv);
	}

	/** 地图的宽度 */
	float getMapLength() {
		// Adds 400 after the last level so it can also be centered; with 10 levels, 2200 + 400 =
		// 2600.
		return xAt(Levels.level_count()) + lv1_x;
	}

	/** 返回调整位置后的`group.x` */
	float getClampedGroupX(float x) {
		// With a 2600 map the group x is kept in [-1800, 0], so the 800-wide view never leaves the
		// map.
		float x1 = getMapLength() - 800;
		return MathUtils.clamp(x, -x1, 0);
	}

	/** 让`glv`关卡对齐屏幕中心的group.x */
	float getDestGroupX(int glv) {
		// Level 3 gives -(800-400) = -400, which puts the level at stage x 400.
		return -(xAt(glv) - lv1_x);
	}

	/** 让`glv`关卡对齐屏幕中心, 但使得不会暴露出屏幕左侧空白 */
	float locate(int glv) {
		float x = getClampedGroupX(getDestGroupX(glv));
		setX(x);
		return x;
	}

	/** 获得`glv`关卡的通关星级 */
	int getStar(int glv) {
		return settings.getLvStar(glv);
	}

	ScalableAnchorActor addRegion(TextureRegion region, float x, float y, float ox, float oy) {
		ScalableAnchorActor a = new ScalableAnchorActor(region);
		a.setPosition(x + ox, y + oy);
		addActor(a);
		a.setTouchable(Touchable.disabled);
		return a;
	}
	//endregion

	//region contact touch
	class LvBtn extends MySimpleButton {
		/**
		 * Stage x at press; set to NaN once the finger has moved far enough to count as a slide,
		 * which cancels the tap.
		 */
		float downStageX;
		int lv;
		TextureRegion star;
		boolean enable;

		public LvBtn(int lv) {
			super(lvToRegion(lv));
			this.lv = lv;
			int n = settings.getLvStar(lv);
			star = stars[n];
			setBubble(true);
		}

		@Override
		protected boolean onTouchDown(InputEvent event, float x, float y) {
			downStageX = event.getStageX();
			return super.onTouchDown(event, x, y);
		}

		@Override
		protected void onTouchMove(InputEvent event, float x, float y) {
			if (!Float.isNaN(downStageX)) {
				float stageX = event.getStageX();
				// A move of more than 24 px turns the press into a slide for the rest of the
				// touch.
				if (Math.abs(stageX - downStageX) > 24) {
					downStageX = Float.NaN;
				}
			}
		}

		@Override
		protected boolean onTouchUp(InputEvent event, float x, float y) {
			boolean z = false;
			if (!Float.isNaN(downStageX)) {
				float stageX = event.getStageX();
				// Returns true only when the tap was not cancelled and the release lies within
				// TOUCH_RANGE of the press.
				if (Math.abs(stageX - downStageX) < TOUCH_RANGE) {
					z = true;
				}
			}
			return z;
		}

		void drawStar(SpriteBatch batch) {
			float w = star.getRegionWidth();
			float h = star.getRegionHeight();
			float x = getX() - w / 2;
			float y = yAt(lv) - 100;

			float ox = w / 2;
			// Places the scale origin at the actor's x and h/2 above its y, so the star moves with
			// the icon as it scales.
			float oy = getY() - y + h / 2;

			batch.draw(star, x, y, ox, oy, w, h, getScaleX(), getScaleY(), 0);
		}

		void drawLv(SpriteBatch batch) {
			sb.setLength(0);
			sb.append(lv);

			float x = getX();
			float y = getY();
			// Offsets from the unscaled label position are scaled. At (xAt, yAt) with scale 1.2,
			// offx=50 and offy=-57.2 put the label 60 right and 68.64 below.
			float offx = xAt(lv) + lv_ox - x;
			float offy = yAt(lv) + lv_oy - y;

			float scaleX = getScaleX();
			float scaleY = getScaleY();
			// offset with scale, (x, y) is the position on the center point of start icon
			float xx = x + offx * scaleX;
			float yy = y + offy * scaleY;
			tsa.setPosition(xx, yy);
			tsa.setScale(scaleX, scaleY);
			tsa.drawMe(batch, 1);
		}

		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			if (!shouldDraw(getX())) {
				return;
			}

			// The scale must be set before super.draw so the icon, star and label all use this
			// frame's scale.
			setScale(updateScale(this));

			super.draw(batch, parentAlpha);
			drawStar(batch);
			drawLv(batch);
		}

		//region actors
		@Override
		public void onClick() {
			clickLv(lv);
		}
		//endregion
	}

	class LockLv extends ScalableAnchorActor {
		int lv;
		public LockLv(int lv) {
			super(lvToRegion(lv));
			this.lv = lv;
		}

		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			if (!shouldDraw(getX())) {
				return;
			}

			setScale(updateScale(this));

			Color c = getColor();
			batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);

			float w = getWidth();
			float h = getHeight();
			// Converts the anchor position into the bottom-left corner of the icon.
			float x = getX() - getAnchorX() * w;
			float y = getY() - getAnchorY() * h;
			batch.draw(region, x, y, getOriginX(), getOriginY(), w, h,
					getScaleX(), getScaleY(), getRotation());
			// The number is drawn at unscaled group coordinates, between the icon and the mask.
			drawLv(batch, lv);
			batch.draw(mask, x, y, getOriginX(), getOriginY(), w, h,
					getScaleX(), getScaleY(), getRotation());
			// The lock is drawn at the icon's corner without scale.
			batch.draw(lock, x, y);
		}
	}

	class LinkDots extends ScalableAnchorActor {
		public LinkDots(TextureRegion region) {
			super(region);
		}

		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			if (!shouldDraw(getX())) {
				return;
			}

			setScale(updateScale(this));

			super.draw(batch, parentAlpha);
		}
	}
	//endregion

	//region contact slide
	void addSlide() {
		// Returning true from touchDown is what makes drag and up events arrive. Scene2d events
		// bubble by default, so presses on level buttons also reach this listener.
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				onTouchDown(event);
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				onTouchDrag(event);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				onTouchUp(event);
			}
		});
		setSize(getMapLength(), 480);
	}

	/** 滑动的范围 */
	float getSlideLength() {
		return 80;
	}

	/** 把x限制在可移动的范围内
	 * @return 如果slide出范围, 返回可以显示空白的clamp, 否则返回clamp */
	float clampSlideX(float x) {
		float slide_length = getSlideLength();
		// With a 2600 map the drag range is [-1880, 80], which allows 80 px of overshoot at each
		// end.
		return MathUtils.clamp(x, -(getMapLength() + slide_length - 800), slide_length);
	}

	void onTouchDown(InputEvent event) {
		// Stops any running fling or spring-back so the finger takes over at once.
		clearActions();
		startTime = System.currentTimeMillis();
		oldX = getX();
		oldStageX = event.getStageX();
	}

	void onTouchDrag(InputEvent event) {
		float stageX = event.getStageX();
		float dx = stageX - oldStageX;
		float xx = oldX + dx;
		setX(clampSlideX(xx));
	}

	void onTouchUp(InputEvent event) {
		float stageX = event.getStageX();
		float delta = stageX - oldStageX;
		long endTime = System.currentTimeMillis();
		long deltaTime = endTime - startTime;

		final float max_v = 3000;
		// Speed in px per second, with 150 ms added to damp short flicks: 300 px over 150 ms gives
		// 1000*300/300 = 1000.
		final float v = Math.min(max_v, 1000 * delta / (150 + deltaTime));

		final float xx = oldX + delta;
		float adjX = getClampedGroupX(xx);
		// Out of range means the release happened in the overshoot zone, so the group springs back
		// instead of flinging.
		if (adjX != xx) {
			// 出移动范围，恢复到一个clamp点，可移动的部分隐藏出去
			addAction(Actions.moveTo(adjX, getY(), 0.5f, Interpolation.exp10Out));
			return;
		}
		addAction(new OnceAction() {
			private float vv;
			private float ox;
			// Deceleration opposite to the velocity; begin flips it for leftward flings.
			private float Acc = -1200;
			private float tc = 0, time;

			@Override
			protected boolean isComplete() {
				return tc > time;
			}

			/** 时间不够了, 提前结束移动 */
			void earlyComplete() {
				time = 0;
			}

			@Override
			protected void begin() {
				vv = v;
				ox = getX();
				if (vv < 0) {
					Acc = 1200;
				}
				// Time until the velocity reaches zero: 1000 px/s gives 1000/1200 ≈ 0.833 s.
				time = Math.abs(vv / Acc);
			}

			@Override
			protected void update(float delta) {
				tc += delta;

				if (tc > time) {
					earlyComplete();
				}
				else {
					// Position under constant deceleration; for v=1000 the full stop is
					// 1000²/(2*1200) ≈ 416.7 px away.
					float dx = vv * tc + Acc * tc * tc / 2;
					float destX = ox + dx;
					// Hitting either overshoot limit stops the fling; setting time to 0 makes
					// isComplete true.
					float min = getMinMapX();
					if (destX < min) {
						destX = min;
						earlyComplete();
					}
					else if (destX > getSlideLength()) {
						destX = getSlideLength();
						earlyComplete();
					}
					setX(destX);
				}
			}

			@Override
			protected void end() {
				// 降速后可能并不是clamp位置，需要继续移动
				float adjX = getClampedGroupX(getX());
				if (adjX != getX()) {
					addAction(Actions.moveTo(adjX, getY(), 0.8f, Interpolation.exp10Out));
				}
			}
		});
	}

	float getDestX(float x) {
		// Picks the level index from x, clamped to 1..count. With x=-1000, (1000-400)/200 = 3
		// gives i=4, and the result is -1000-400 = -1400.
		int i = (int)((-x - lv1_x) / lv_dx);
		i = MathUtils.clamp(i, 0, Levels.level_count() - 1) + 1;
		System.out.printf("x = %f, select = %d\n", x, i);
		return -xAt(i) - lv1_x;
	}

	/** 滑动到左侧到最小x */
	float getMinMapX() {
		// Same lower bound that clampSlideX uses, so the fling and the drag share one limit.
		return -(getMapLength() - 800 + getSlideLength());
	}
	//endregion

	//region contact lib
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

	/**
	 * Overrides the height with h, which stretches the region vertically when drawn.
	 */
	static class RegionObject2 extends RegionObject{
		float h;

		@Override
		float height() {
			return h;
		}
	}

	/**
	 * 视差层: 按父节点x的`factor`倍滚动, 元素按宽度循环绘制
	 */
	static class Layer extends Actor {
		float factor = 1;

		/**
		 * Drawn in insertion order each frame.
		 */
		final Array<RegionObject> regions = new Array<RegionObject>();

		Layer(float factor) {
			this.factor = factor;
			// Default wrap period of one 800-wide screen.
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
			// A strip that already has the wanted height needs no stretching.
			if (region.getRegionHeight() == h)
				return addRegionObject(region, x, y);
			RegionObject2 ro = new RegionObject2();
			ro.region = region;
			ro.x = x;
			ro.y = y;
			ro.h = h;
			return addRegionObject(ro);
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			batch.setColor(getColor());
			// Scrolls at factor times the parent's speed; factor 1.0 moves with the map.
			final float px = getParent().getX();
			final float x = px * factor;
			for (RegionObject ro : regions) {
				drawObject((SpriteBatch) batch, px, x, ro);
			}
		}

		void drawObject(SpriteBatch batch, float px, float x, RegionObject ro) {
			final float x2 = x + ro.x;
			final float w = getWidth();
			// Wraps into [0, w). With factor 0.2, parent x -1000, ro.x 100 and w 800: x2 = -100,
			// truncation gives stageX = -100, which the next step lifts to 700.
			float stageX = x2 - (int)(x2 / w) * w;
			if (stageX < 0) {// 防止int强转后出现负数
				stageX = stageX + w;
			}

			TextureRegion region = ro.region;
			// Subtracting px cancels the parent's translation, so the region lands at stageX on
			// screen; 700 + 1000 = 1700 local.
			final float localX = stageX - px;
			float ww = ro.width();
			float hh = ro.height();

			// The head copy is visible when it starts left of the screen's right edge.
			if (stageX < 800) { // 小于屏幕宽度, 至少出现在显示区域
				batch.draw(region, localX, ro.y, ww, hh);
			}
			// Also draws the copy one period to the left while its tail still reaches past stage x
			// 0.
			if (stageX - w + region.getRegionWidth() > 0) { // 出现在显示区域右侧（尾）
				batch.draw(region, localX - w, ro.y, ww, hh);
			}
		}
	}
	//endregion
}
