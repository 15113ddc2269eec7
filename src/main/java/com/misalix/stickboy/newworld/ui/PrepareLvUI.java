/*
 * Builds a pre-level dialog that shows six prop (buf) slots with their owned counts, a play button
 * and a close button. Each slot is a PropActor whose tag, 10 plus its slot index, maps back
 * through index_to_buf_id to a buf id. Props whose id is in available_buf_ids start active and the
 * rest start inactive. Clicks move active props in and out of selected_props, up to three at once.
 * Pressing play creates the level screen, adds each selected buf, then sets it up and shows it.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.S;

import java.util.HashSet;
import java.util.Set;

/**
 * 该类几乎完全废弃不用
 */
@Deprecated
public class PrepareLvUI extends UIEffect {
	public PrepareLvUI() {}
	// config
	static final char[] key_ = {'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Maps slot index to buf id. For example, slot 3 holds buf id 5. Every value must be a
     * distinct valid buf id for the reverse search below to be unambiguous.
     */
    static final int[] index_to_buf_id =  {3,   0,         1,   5,   2,   4};
    /**
     * Linear reverse lookup of index_to_buf_id. For example, buf id 5 returns index 3, and an id
     * absent from the table throws IllegalArgumentException.
     */
    private static int buf_id_to_index(int buf_id) {
	    final int n = index_to_buf_id.length;

	    for(int i = 0; i < n; i++) {
	        if(index_to_buf_id[i] == buf_id) return i;
        }

	    throw new IllegalArgumentException("invalid buf id = " + buf_id);
    }
	/**
	 * Position of a letter in key_. For example, 'C' returns 2, and any other letter throws.
	 */
	private static int buf_char_to_index(char buf_char) {
		final int n = key_.length;
		for(int i = 0; i < n; i++) {
			if(key_[i] == buf_char) return i;
		}
		throw new IllegalArgumentException("invalid buf char = " + buf_char);
	}

	private static final int MAX_PROP_AVAILABLE_SLOT = 3;
    /**
     * PropActor.drawMe compares against the literals 2 and 3, and its state starts at 1, so these
     * values must not change.
     */
    private static final int STATE_ACTIVE = 1, STATE_INACTIVE = 2, STATE_SELECTED  = 3;

	TextureRegion mask, valueBG, check;
	TextureString ts;
	TexStringActor tsa;
	Settings settings;
 	Set<Integer> available_buf_ids = new HashSet<Integer>();
 	Array<PropActor> available_props = new Array<PropActor>(), selected_props = new Array<PropActor>();


	void cache_available_props(int glv) {}


    PropActor[] props;

    // UI config
	private static final int value_off_x = 40;
	private static final int value_off_y = -30;
	private static final int yOff = 0;

	/**
	 * Adds the mask and panel from shop.atlas, then either an "ENDLESS" font title or a "LEVEL"
	 * sprite followed by the level digits, spaced 20 apart. It then adds the line, the play and
	 * close buttons, and six props in two rows of three (y=290 and 200, 130 apart). Finally it
	 * scales the dialog in over 0.2 s.
	 */
	PrepareLvUI setup(int glv) {
		this.glv = glv;

		settings = PlatformDC.get().getSettings();

		TextureAtlas ta, shopAtlas;
		float x, y;

		// add mask & background
		{
			shopAtlas = ta = Utils.load_get("shop.atlas");
			add(UI.makeMask(new TextureRegion(ta.findRegion("maskPlane"), 1, 1, 1, 1)), 400, 240);
			add(UI.makeSprite(ta, "uiBg2"), 400, 240);

			valueBG = ta.findRegion("bufValueBg");
		}

		ta = Utils.load_get("ui.atlas");
		if(Levels.isEndlessLv(glv)) {
            Actor title = new FontActor(PlatformDC.get().tryGetBMF("font/font.fnt"), "ENDLESS");
            title.setColor(Const.color0);
			add(title, 400, 366);
		} else {
			// add title
			ScalableAnchorActor header0 = UI.makeSprite(ta, "LEVEL");
			header0.setAnchorX(0);

			TextureString digits = new TextureString();
			digits.addDigits(ta, "L");

			TexStringActor levelNumber = new TexStringActor(digits, "" + glv);
			levelNumber.setAnchorX(1);

			addRowCenter(400, header0.getWidth() + levelNumber.getWidth() + 20, 366, header0, levelNumber);
		}

		add(UI.makeSprite(ta, "line"), 400, 346);


		add(makeButton1(MyScaleButton.class, ta, "play", BTN_PLAY), 400, 120);

		add(makeButton1(MyScaleButton.class, ta, "btnX", BTN_X), 646, 405);

		// add bufs & numbers
		mask = ta.findRegion("bufMask");
		check = ta.findRegion("check");
		ts = new TextureString();
		ts.addDigits(shopAtlas, "b");
		// One shared string actor draws every prop's number, so it must be given each prop's text
		// and position right before each draw.
		tsa = new TexStringActor(ts);

		props = new PropActor[6];
		for(int i = 0; i < props.length; i++) {
			int tag;
			props[i] = new PropActor(tag = TAG_BTN_0 + i);

			int buf_id = index_to_buf_id[i];
			String buf_name = Const.buf_id_to_name(buf_id);

			// The displayed count is read from settings once, at setup time.
			props[i].setNumber(settings.getBufNumber(buf_id));
			props[i].setTextureRegion(shopAtlas.findRegion("icon" + buf_name));

			props[i].setClicker(getClicker(), tag);
		}

		cache_available_props(glv);

		for(PropActor prop: props) {
			prop.setState(
				available_buf_ids.contains(prop.id()) ? STATE_ACTIVE: STATE_INACTIVE);
		}

		x = 400;
		y = 290; addRowCenter(x, 130, y, props[0], props[1], props[2]);
		y = 200; addRowCenter(x, 130, y, props[3], props[4], props[5]);

		scale_in(0.2f);
		return this;
	}
	/**
	 * Draws the region centred on (x,y). The origin is set to the region's middle, so scale and
	 * rotation pivot around the centre instead of the corner.
	 */
	static void drawRegion(SpriteBatch batch, TextureRegion mask, float x, float y, float scale, float rotation) {
		float w = mask.getRegionWidth(), h = mask.getRegionHeight();
		float originX = w / 2, originY = h / 2;
		batch.draw(mask, x - originX, y - originY, originX, originY, w, h, scale, scale, rotation);
	}
	static void drawRegion(SpriteBatch batch, TextureRegion mask, float x, float y, float scale) {
		drawRegion(batch, mask, x, y, scale, 0f);
	}
	static void drawRegion(SpriteBatch batch, TextureRegion mask, float x, float y) {
		drawRegion(batch, mask, x, y, 1f);
	}
	class PropActor extends MyBaseButton {
		public PropActor(int tag) {
			this.tag = tag;
		}

		final int tag;
		int number;
		/**
		 * Holds the count as text so drawing does not build a new string each frame. setNumber
		 * keeps it in step with number.
		 */
		final com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
		int state = 1;

		int id() {
            // Reverses the tag assignment in setup. For example, tag 13 gives slot 3 and therefore
            // buf id 5.
            return index_to_buf_id[tag - 10];
        }
		public PropActor setNumber(int number) {
			this.number = number;
			sb.setLength(0);
			sb.append(number);
			return this;
		}

		private PropActor setState(int state) {
			this.state = state;
			return this;
		}
		void changeState(int state) {
			this.state = state;
		}

		/**
		 * Draws the icon at 0.7 scale, then the inactive mask or the selected check, then the
		 * count background offset by 40 in x and -0.140625 in y, with the count on top.
		 */
		@Override public void drawMe(SpriteBatch batch, float parentAlpha) {
			if(region != null) {
                float x = getX();
                float y = getY();
                drawRegion(batch, region, x, y, 0.7f);
                if(state == 2) {
                    drawRegion(batch, mask, x, y, 0.8538511f);
                } else if(state == 3) {
                    drawRegion(batch, check, x, y, 0.9f);
                }
                x += value_off_x;
                y += -1.125f / 8;
                drawRegion(batch, valueBG, x, y);

                tsa.setString(sb);
                tsa.setPosition(x, y);
                tsa.draw(batch, parentAlpha);
			}
		}
	}

	/**
	 * Draws all props in four passes (icons, overlays, count backgrounds, counts), so each layer
	 * covers the previous one across every prop, not only within a single prop.
	 */
	void   drawBufs(SpriteBatch batch) {
		for(PropActor b: props) {
			drawRegion(batch, b.getTextureRegion(), b.getX(), b.getY(), 0.65f);
		}
		for(PropActor b: props) {
			if(b.state == PrepareLvUI.STATE_INACTIVE) {
				drawRegion(batch, mask, b.getX(), b.getY(), 0.78f);
			} else if(b.state == PrepareLvUI.STATE_SELECTED) {
				drawRegion(batch, check, b.getX(), b.getY(), 0.9f);
			}
		}

		for(PropActor b: props) {
			drawRegion(batch, valueBG, b.getX() + value_off_x, b.getY() - 1.125f / 8);
		}

		for(PropActor b: props) {
			tsa.setString(b.sb);
			tsa.setPosition(b.getX() + value_off_x, b.getY() - 1.125f / 8);
			tsa.draw(batch, 1);
		}
	}

	void floatupMessage(float x, float y, CharSequence message) {
		Actor a = EffectUtils.float_up("font/font.fnt", message, 40, 1.2f);
		add(a, x, y);
		a.setScale(0.5f);
        a.setColor(Color.RED);
	}
	/**
	 * Inactive props only show a message. Clicking a selected prop deselects it. Clicking an
	 * active prop selects it only while fewer than three are selected: with three already
	 * selected, 3+1=4 exceeds the limit and the click is refused with a message.
	 */
	void  click_prop(PropActor b) {
		if(b.state == STATE_INACTIVE) {
			floatupMessage(b.getX(), b.getY(), "not available in this mode");
		} else if(b.state == STATE_SELECTED) {
			b.changeState(STATE_ACTIVE);
			selected_props.removeValue(b, true);
			S.play(4);
		} else {
			if(selected_props.size + 1 > MAX_PROP_AVAILABLE_SLOT) {
				floatupMessage(b.getX(), b.getY(), "reach the max slots");
			} else {
				b.changeState(STATE_SELECTED);
				selected_props.add(b);
				S.play(4);
			}
		}
	}
	//输出测试信息
	void  on_fight() {
		// Prints the level and the selected props to standard output. Bufs are added to the new
		// screen before setup(glv) runs on it.
		int glv = glv();
		CommonScreen screen;
		System.out.printf("start glv=%d, selected props number = %d\n", glv, selected_props.size);
		for(PropActor a: selected_props) System.out.printf("\tid= %d, number=%d, state=%d\n", a.id(), a.number, a.state);

        screen = Levels.make2(glv);

        // add buf
        for(PropActor a: selected_props) screen.addBuf(a.id());

        screen.setup(glv);

        Utils.getBaseGame().setScreen(screen);
		S.play(10);
	}
	void  close() {
		scale_out(0.2f);
		S.play(4);
	}
	@Override protected void on_click(MyBaseButton button, int tag) {
		// Play and close are handled first. Tags 10 to 15 then map straight to props[tag-10]. Any
		// other tag is ignored.
		switch(tag) {
        case BTN_PLAY: on_fight(); return;
        case BTN_X: close(); return;
        }

        switch(tag) {
        case TAG_BTN_0: case TAG_BTN_1: case TAG_BTN_2: case TAG_BTN_3: case TAG_BTN_4: case TAG_BTN_5:
            click_prop(props[tag - TAG_BTN_0]);
            return;
        }
	}

	private static final int BTN_PLAY = 1, BTN_X = 2;
	/**
	 * TAG_BTN_0 must stay 10, because PropActor.id() subtracts 10 to recover the slot index.
	 */
	public static final int TAG_BTN_0 = 10, TAG_BTN_1 = 11, TAG_BTN_2 = 12, TAG_BTN_3 = 13, TAG_BTN_4 = 14, TAG_BTN_5 = 15;
}
