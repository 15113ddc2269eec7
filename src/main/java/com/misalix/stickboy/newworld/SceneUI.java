/*
 * HUD layer with an animated HP bar, a coin counter, a pause button and four buff buttons, updated
 * from hub messages. The constructor builds the widgets, lays them out, then queues an action so
 * on_enter reads the coin total from platform settings on the first act. The bar and the counter
 * ease toward targets each frame: hp_proxy's width is the HP target and current_hp_value the drawn
 * width, while dest_coin and current_coin play the same roles for coins. Button clicks go out on
 * the StickScreen hub when one exists.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.MyNinePatch;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.components.ComponentActor;
import com.misalix.components.Image;
import com.misalix.platform.PlatformDC;

import net.misalix.hub.Hub;

@Deprecated
public class SceneUI extends Group implements Hub.Listener<MessageChannels.Message> {
    /**
     * Horizontal space allowed per coin digit when placing the coin icon left of the number.
     */
    private static final int digit_width = 28;
    MyNinePatch patch;
    ScalableAnchorActor hp, gold;
    MyBaseButton pause;
    MyBaseButton[] buf_btns;
    TexStringActor coin_value;
    float hp_L;
    Actor hp_proxy;
    NinePatch bg_9;
    long current_coin, dest_coin;
    float current_hp_value;
    Group ground;// for coin collect animation

    public SceneUI(int glv) {
        this.glv = glv;
        // init must run before layout, which positions and adds the widgets init creates.
        init();
        layout();
        // Returning true ends the action after one call, so on_enter runs once, on the first act.
        addAction(new Action() {

            @Override
            public boolean act(float delta) {
                on_enter();
                return true;
            }
        });
    }

    /**
     * Counts decimal digits, at least 1: 0 gives 1, 1234 gives 4, and negatives give 1.
     */
    static int digits(long i) {
        int count = 1;
        while (i > 9) {
            i /= 10;
            count++;
        }
        return count;
    }

    void on_enter() {
        on_hp_changed();
        on_gold_changed();
        // Starts the drawn width at the full target so the bar does not animate in on entry.
        current_hp_value = hp_proxy.getWidth();
        current_coin = dest_coin = PlatformDC.get().getSettings().getCoin();
        coin_value.setString("" + current_coin);
        update_gold_position();
    }

    public void on_hp_changed(float ratio) {
        // Width is hp_L times the ratio clamped to 0..1; a ratio of 0.5 gives 100 of 200.
        hp_proxy.setWidth(hp_L * MathUtils.clamp(ratio, 0f, 1f));
    }

    public void on_hp_changed() {
        on_hp_changed(1f);
    }

    public void on_gold_changed() {
        on_gold_changed(PlatformDC.get().getSettings().getCoin());
    }

    public void on_gold_changed(long newValue) {
        dest_coin = newValue;
    }

    private void init() {
        TextureAtlas ca = Utils.load_get("tower.atlas");

        hp = new ScalableAnchorActor(ca.findRegion("HP"));
        gold = new ScalableAnchorActor(ca.findRegion("jinbi"));
        pause = new MySimpleButton(ca.findRegion("pause")) {
            @Override
            public void onClick() {
                SceneUI.this.onPause();
            }
        };

        TextureRegion bg1 = ca.findRegion("xueliang1");
        patch = new MyNinePatch(ca.findRegion("xueliang"), 5, 5, 5, 5);
        patch.setAnchor(0, 0);
        bg_9 = new NinePatch(bg1, 5, 5, 5, 5);
        hp_L = 200;
        int h = bg1.getRegionHeight();

        hp_proxy = new Actor() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                int H = (int) (getHeight());
                float x = getX();
                float y = getY() - (H / 2);
                // ease the drawn width towards the target width
                float dest_hpW = (int) (current_hp_value * 0.9f + 0.1f * getWidth() + 0.5f);
                if (Math.abs(current_hp_value - dest_hpW) <= 1)
                    dest_hpW = getWidth();
                current_hp_value = dest_hpW;

                batch.setColor(getColor());
                bg_9.draw(batch, x, y, hp_L, H);
                patch.draw(batch, x, y, (int) current_hp_value, H);
            }
        };
        hp_proxy.setSize(hp_L, h);

        coin_value = new TexStringActor(PlatformDC.get().getTextureString("wx")) {
            @Override
            public void act(float delta) {
                super.act(delta);

                if (current_coin != dest_coin) {
                    long a = dest_coin - current_coin;
                    // Steps one twentieth of the gap per frame, at least 1 in its direction: from
                    // 0 to 1000 the first step is 50, and a gap of 7 moves by 1.
                    long b = a / 20;
                    if (b == 0) {
                        if (a > 0)
                            b = 1;
                        else
                            b = -1;
                    }
                    current_coin += b;

                    coin_value.setString("" + current_coin);
                    update_gold_position();
                }
            }
        };

        buf_btns = new MyBaseButton[4];
        TextureAtlas.AtlasRegion img_buf = ca.findRegion("jineng");
        // Four buttons at y 35 from x 280 in steps of 80; idx is copied to a final so each click
        // callback keeps its own index.
        for (int i = 0; i < buf_btns.length; i++) {
            final int idx = i;
            buf_btns[i] = new MySimpleButton(img_buf) {
                @Override
                public void onClick() {
                    SceneUI.this.on_click_buf(idx);
                }
            };
        }
    }

    private void layout() {
        hp.setPosition(45, 452);
        hp_proxy.setPosition(90, 452);
        coin_value.setAnchor(1f, 0.5f);
        coin_value.setPosition(745, 452);
        coin_value.setColor(Const.coin_color);
        coin_value.setScale(0.7f);
        gold.setY(452);
        pause.setPosition(775, 452);
        int x = 280;
        for (MyBaseButton b : buf_btns) {
            b.setPosition(x, 35);
            x += 80;
        }

        addActor(hp);
        addActor(pause);
        addActor(hp_proxy);
        addActor(gold);
        addActor(coin_value);
        for (MyBaseButton b : buf_btns)
            addActor(b);
    }

    private void update_gold_position() {
        // The counter is right-anchored, so its digits grow leftward; with 3 digits the icon's x
        // is the counter x minus 84 minus half the icon width.
        gold.setX(coin_value.getX() - digits(current_coin) * digit_width - gold.getWidth() / 2);
    }

    public void on_collect(Actor actor) {
        TextureAtlas ca = Utils.getTextureAtlas("tower.atlas");
        TextureAtlas.AtlasRegion coin_img = ca.findRegion("jinbi");
        ComponentActor a = new ComponentActor();
        Image c_img = new Image();
        c_img.setRegion(coin_img);
        a.addComponent(c_img);
        // ground must be set through setGround before any collect call.
        ground.addActor(a);
        a.setPosition(actor.getX(), actor.getY());
        // Grows to 1.2 in 0.2 s, then shrinks to 0.3 over 1.5 s while flying to the gold icon;
        // after 1.7 s the actor is removed.
        a.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.2f), Actions.scaleTo(0.3f, 0.3f, 1.5f)),
                        Actions.moveTo(gold.getX(), gold.getY(), 1.5f, Interpolation.exp10Out)),
                Actions.removeActor()));
    }

    public Group getGround() {
        return ground;
    }

    public void setGround(Group ground) {
        this.ground = ground;
    }

    final int glv;

    void on_click_buf(int i) {
        // The same message object is reused for every click; only its i field changes.
        MessageChannels.Message m = message;
        m.i = i;
        StickScreen sc = StickScreen.tryGet();
        if (sc != null) {
            sc.getHub().sendMessage(m, 5);
        }
    }

    public void onPause() {
        StickScreen sc = StickScreen.tryGet();
        if (sc != null) {
            sc.getHub().sendMessage(null, 8);
        }
    }

    final MessageChannels.Message message = new MessageChannels.Message();

    @Override
    public boolean receiveMessage(int code, MessageChannels.Message msg) {
        // Codes 8 and 9 are accepted without action, 2 and 4 set the bar from msg.f, and 1 sets
        // the coin target from msg.i2 so the counter animates toward it.
        switch (code) {
            case 8:
                break;
            case 9:
                break;
            case 2:
            case 4:
                on_hp_changed(msg.f);
                break;
            case 1:
                dest_coin = msg.i2;
                break;
            default:
                return false;
        }
        return true;
    }
}
