/*
 * Full-screen scene2d layer with helpers for building its contents. Static factories wrap atlas
 * regions in anchor actors, masks and labels, and instance helpers place actors singly, in rows or
 * in columns. Buttons made through makeButton1 report clicks through one shared clicker into the
 * overridable on_click, along with the integer given at creation. Transform is off, so children
 * draw without the group's own scale or rotation until a subclass turns it on. hit falls back to
 * the layer itself, so touches anywhere land on it.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.Const;

/**
 * Base UI layer with helpers for building sprites, labels and buttons
 */
public class UI extends Group {
	/**
	 * Shared by every button from makeButton1; the data int identifies which button was pressed.
	 */
	private MyBaseButton.Clicker clicker = new MyBaseButton.Clicker() {

		@Override
		public void click(MyBaseButton btn, int data) {
			on_click(btn, data);
		}
	};

	int glv;
	public UI(int glLevel) {
		this.glv = glLevel;
		setTransform(false);
		// Origin at the centre of an 800x480 area; UIEffect scales about this point.
		setOrigin(400, 240);
	}

	public int glv() {
		return glv;
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// super.hit returns null when no child takes the point; returning this instead keeps the
		// touch from reaching actors beneath this layer.
		Actor ret = super.hit(x, y, touchable);
		return ret!= null ? ret : this;
	}

	public MyBaseButton.Clicker getClicker() {
		return clicker;
	}

	public Actor add(Actor actor, float x, float y) {
		actor.setPosition(x, y);
		this.addActor(actor);
		return actor;
	}

	public void addRow(float x, float dx, float y, Actor ... actors) {
		for (Actor a: actors) {
			// Null entries are skipped but still advance x, leaving a gap in the row.
			if (a != null) {
				a.setPosition(x, y);
				this.addActor(a);
			}
			x += dx;
		}
	}

	public void addRowCenter(float cx, float dx, float y, Actor ... actors) {
		int count = actors.length;
		if (count > 0) {
			// Centres the row on cx: three actors with dx 100 at cx 400 sit at 300, 400 and 500.
			addRow(cx - dx * (count - 1) / 2, dx, y, actors);
		}
	}

	public void addCol(float x, float y, float dy, Actor ... actors) {
		for (Actor a: actors) {
			if (a != null) {
				a.setPosition(x, y);
				this.addActor(a);
			}
			y += dy;
		}
	}

	public void addColCenter(float x, float cy, float dy, Actor ... actors) {
		int count = actors.length;
		if (count > 0) {
			// Same centring as addRowCenter, applied along y.
			addCol(x, cy - dy * (count - 1) / 2, dy, actors);
		}
	}

	static ScalableAnchorActor makeSpriteSS(String atlas, String name, float sx, float sy) { return makeSprite(atlas, name, sx, sy, 0); }
	static ScalableAnchorActor makeSpriteS(String atlas, String name, float s) { return makeSpriteSS(atlas, name, s, s); }
	static ScalableAnchorActor makeSpriteR(String atlas, String name, float rotate) { return makeSprite(atlas, name, 1, 1, rotate); }
	static ScalableAnchorActor makeSpriteSR(String atlas, String name, float s, float rotate) { return makeSprite(atlas, name, s, s, rotate); }

	static ScalableAnchorActor makeSpriteSS(TextureAtlas atlas, String name, float sx, float sy) { return makeSprite(atlas, name, sx, sy, 0); }
	static ScalableAnchorActor makeSpriteS(TextureAtlas atlas, String name, float s) { return makeSpriteSS(atlas, name, s, s); }
	static ScalableAnchorActor makeSpriteR(TextureAtlas atlas, String name, float rotate) { return makeSprite(atlas, name, 1, 1, rotate); }
	static ScalableAnchorActor makeSpriteSR(TextureAtlas atlas, String name, float s, float rotate) { return makeSprite(atlas, name, s, s, rotate); }

	static ScalableAnchorActor makeSprite(String atlas, String name, float sx, float sy, float rotate) {
		return null;
	}

	/**
	 * Looks the region up by name, then applies scale and rotation through the region overload.
	 */
	static ScalableAnchorActor makeSprite(TextureAtlas atlas, String name, float sx, float sy, float rotate) { return makeSprite(atlas.findRegion(name), sx, sy, rotate); }

	public static ScalableAnchorActor makeSpriteSZ(TextureAtlas atlas, String name, float width, float height) {
		ScalableAnchorActor spr = makeSprite(atlas, name);
		spr.setSize(width, height);
		return spr;
	}

	public static ScalableAnchorActor makeSpriteSZ(TextureRegion region, float width, float height) {
		ScalableAnchorActor spr = new ScalableAnchorActor(region);
		spr.setSize(width, height);
		return spr;
	}

	public static ScalableAnchorActor makeSpriteS(TextureRegion region, float s) { return makeSprite(region, s, s, 0); }
	public static ScalableAnchorActor makeSpriteR(TextureRegion region, float rotate) { return makeSprite(region, 1, 1, rotate); }
	public static ScalableAnchorActor makeSprite(TextureRegion region, float sx, float sy, float rotate) {
		ScalableAnchorActor sp = new ScalableAnchorActor(region);
		sp.setScale(sx, sy);
		sp.setRotation(rotate);
		return sp;
	}

	public static ScalableAnchorActor makeSprite(TextureAtlas atlas, String name) {
		TextureAtlas.AtlasRegion region = atlas.findRegion(name);
		return new ScalableAnchorActor(region);
	}

	public static ScalableAnchorActor makeSprite(String atlas, String name) {
		return makeSprite(Utils.load_get(atlas), name);
	}

	public static ScalableAnchorActor makeMask(TextureAtlas atlas, String name) {
		// Uses a 1x1 texel at offset (1,1) inside the named region, stretched over the whole mask.
		return makeMask(new TextureRegion(atlas.findRegion(name), 1, 1, 1, 1));
	}

	public static ScalableAnchorActor makeMask(TextureRegion region) {
		ScalableAnchorActor sp = new ScalableAnchorActor(region) {

			@Override
			public void draw(SpriteBatch batch, float parentAlpha) {
				Group parent = getParent();
				if (parent != null) {
					// Inverts the parent's scale so the mask stays screen-sized while a UIEffect
					// parent scales: parent scale 0.5 gives mask scale 2. Nothing is drawn while
					// there is no parent.
					setScale(1 / parent.getScaleX(), 1 / parent.getScaleY());
					super.draw(batch, parentAlpha);
				}
			}

			@Override
			public Actor hit(float x, float y, boolean touchable) {
				// Claims every point it is asked about, so touches behind the mask are absorbed.
				return this;
			}
		};
		// Covers an 800x480 area about the same 400,240 origin that UI uses.
		sp.setSize(800, 480);
		sp.setOrigin(400, 240);
		sp.setColor(Const.mask_color);
		return sp;
	}

	public <BTN extends MyBaseButton> BTN makeButton1(Class<BTN> cls, TextureAtlas atlas, String textureName, int data) {
		// data -> on_click 's para
		return makeButton1(cls, atlas.findRegion(textureName), data);
	}

	@SuppressWarnings("unchecked")
	public <BTN extends MyBaseButton> BTN makeButton1(Class<BTN> cls, TextureRegion texture, int data) {
		BTN btn = null;
		try {
			// The button class needs a public constructor taking a TextureRegion; any reflection
			// failure is printed and null is returned.
			btn = (BTN) cls.getConstructor(TextureRegion.class).newInstance(texture).setClicker(clicker, data);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return btn;
	}

	public static FontActor makeLabel(BitmapFont font, CharSequence string, float scale) {
		FontActor actor = makeLabel(font, string);
		actor.setScale(scale);
		return actor;
	}

	public static FontActor makeLabel(BitmapFont font, CharSequence string) {
		return new FontActor(font, string);
	}

	public static FontActor makeLabel(String fontName, CharSequence text, float scale) {
		FontActor label = makeLabel(fontName, text);
		label.setScale(scale);
		return label;
	}

	public static FontActor makeLabel(String fontName, CharSequence text) {
		// The font is fetched by name from the platform layer.
		return makeLabel(PlatformDC.get().tryGetBMF(fontName), text);
	}

	/**
	 * Hook for subclasses; it receives the button and the data passed to makeButton1.
	 */
	protected void on_click(MyBaseButton btn, int data) {

	}

}
