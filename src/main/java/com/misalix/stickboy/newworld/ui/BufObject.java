/*
 * Represents one power-up slot: a button whose image comes from the slot's id, a label with the
 * count the player owns, and a cooldown timer. A click goes through click_buf, which checks that
 * the cooldown has finished before take. take then requires an enabled parent group and an active
 * StickScreen, and spends one use through Settings. On success it plays a sound, refreshes the
 * label, broadcasts the id on the screen's message hub and restarts the cooldown; on failure it
 * opens the shop. The owning layer calls update to advance the timer and calls drawFilled and
 * drawNumber to paint the cooldown sweep and the count.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StickScreen;

public class BufObject {
    /*package*/ static final float radius = 29f;
    /**
     * The count label and its background sit 20 units right of the slot position.
     */
    private static final float v_off_x = 20;
    private static final float v_off_y = -20;
    final int id;
    MyBaseButton button;
    private TexStringActor value;
    float coolingTime;
    /**
     * The slot is ready when elapsed >= coolingTime.
     */
    float elapsed;
    float x, y;

    public BufObject(int id) {
        this.id = id;
    }

    BufObject setup(float coolingTime, TextureString number) {
        this.coolingTime = coolingTime;
        // Starting elapsed at coolingTime makes a new slot usable at once.
        this.elapsed = coolingTime;
        TextureAtlas atlas = Utils.load_get("sceneui.atlas");

        button = new MySimpleButton(atlas.findRegion("buf" + Const.buf_id_to_name(id))) {
            @Override
            public void onClick() {
                click_buf(id);
            }

            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return super.hit(x, y, touchable);
            }
        };
        button.setScale(0.8f);
        // Passing null makes getAvailableNumber fetch Settings from PlatformDC.
        value = new TexStringActor(number, "" + getAvailableNumber(null));
        value.setScale(0.8f);
        return this;
    }

    public void updateBufNumber(Settings setting) {
        value.setString("" + getAvailableNumber(setting));
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    int getAvailableNumber(Settings setting) {
        if (setting == null) {
            setting = PlatformDC.get().getSettings();
        }
        return setting.getBufNumber(id);
    }

    void setPos(float x, float y) {
        button.setPosition(x, y);
        value.setPosition(x + v_off_x, y - 0.21875f);
        this.x = x;
        this.y = y;
    }

    void drawFilled(ShapeRenderer renderer) {
        // percent is the fraction of the cooldown still remaining; with coolingTime 10 and elapsed
        // 2.5 it is 0.75, giving a 270-degree arc from the top (90 degrees) with max(600, 10) =
        // 600 segments.
        float percent = 1 - getCoolingPercent();
        if (percent > 0.0001f) {
            // At least 10 segments keep very short arcs from degenerating.
            renderer.arc(x, y, radius, 90, percent * 360, Math.max((int) (percent * 800), 10));
        }
    }

    void drawLine(ShapeRenderer renderer) {
        float percent = 1 - getCoolingPercent();
        if (percent > 0.0001f) {
            renderer.arc(x, y, radius, 90, percent * 360, Math.max((int) (percent * 800), 10));
        }
    }

    void drawNumber(SpriteBatch batch, TextureRegion bg) {
        float w2 = bg.getRegionWidth() / 2f;
        float h2 = bg.getRegionHeight() / 2f;
        // The background is centred on the label position and scaled about its centre by the
        // label's own scale.
        batch.draw(bg, getX() + v_off_x - w2, getY() - 0.21875f - h2, w2, h2, bg.getRegionWidth(), bg.getRegionHeight(), value.getScaleX(), value.getScaleY(), 0);
        value.drawMe(batch, 1);
    }

    public float getCoolingTime() {
        return coolingTime;
    }

    public boolean mayTake() {
        return elapsed >= coolingTime;
    }

    /*package*/ void not_available(int id) {
    }

    private void log_flurry() {
    }

    public void gotoShop() {
        S.play(3);
        com.misalix.common.ShopScreen.pushShop(new ShopScreen(Utils.getBaseGame()).setup(false));
    }

    public void take() {
        Actor parent = button.getParent();
        // Using a power-up only happens while the parent group (the BufLayer) is touchable.
        if (parent.getTouchable() == Touchable.enabled) {
            StickScreen gs = StickScreen.tryGet();
            if (gs == null) {
                return;
            }
            Settings setting = (PlatformDC.get().getSettings());
            // tryUseBuf returning false means no use could be spent, so the player is sent to the
            // shop.
            if (setting.tryUseBuf(id)) {
                // take and use it.
                // broadcast taking message
                start_buf_sound_effect(id);
                value.setString("" + getAvailableNumber(setting));
                MessageChannels.Message message = gs.getShareMessage();
                message.i = id;
                // The screen's shared message carries the power-up id in i and is sent on channel
                // 5.
                gs.getHub().sendMessage(message, 5);
                // A value of -1 makes getCoolingPercent clamp to 0, so the full arc shows, and the
                // next update resets elapsed to 0 so the cooldown counts from then.
                elapsed = -1;
            } else {
                gotoShop();
            }
        }
    }

    void start_buf_sound_effect(final int id) {
        // Ids outside 0 to 5 play no sound.
        switch (id) {
            case 0:
                S.play(40);
                return;
            case 1:
                S.play(43);
                return;
            case 2:
                S.play(41);
                return;
            case 3:
                S.play(44);
                return;
            case 4:
                S.play(46);
                return;
            case 5:
                S.play(45);
                return;
            default:
        }
    }

    public void update(float delta) {
        if (elapsed < 0) {
            elapsed = 0;
        } else if (elapsed < coolingTime) {
            // elapsed can overshoot coolingTime by the last delta; getCoolingPercent clamps, so
            // the arc still ends at zero.
            elapsed +=  delta;
        }
    }

    void click_buf(int id) {
        if (mayTake()) {
            take();
        } else {
            not_available(id);
        }
    }

    public float getCoolingPercent() { // is [0, 1]
        return MathUtils.clamp(elapsed / coolingTime, 0, 1);
    }
}
