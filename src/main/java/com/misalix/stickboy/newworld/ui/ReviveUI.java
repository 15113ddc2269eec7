/*
 * Shows a ten-second revive countdown with a paid revive priced at 2000 coins on endless levels
 * and 1000 otherwise. Entering the stage tells the game screen on message channel 51 that the
 * revive started, and act() drives the countdown. Buying with enough coins deducts and saves them,
 * reports the change, sends OK on channel 51 and removes the dialog. Timing out or pressing close
 * replaces the dialog with a game-over dialog.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseGame;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StickScreen;

public class ReviveUI extends UIEffect {
    public static final int
            START = 0,
            OK = 1,
            FAIL = 2;

    private static final float REVIVE_TIME = 10f;

    private static final int TAG_SKIP = 1;
    private static final int TAG_BUY = 2;
    private static final int TAG_VIDEO = 3;

    float time = REVIVE_TIME;
    int show_value = (int) REVIVE_TIME;
    int last_showed_value = show_value;
    /**
     * Kept from setup so timeout can pass it to the endless game-over dialog.
     */
    Bundle bundle;

    /**
     * Negative means the countdown has not started; the first act() only sets it to 0, so that
     * frame's delta is not counted.
     */
    float elapsed = -1;
    final int price;

    public ReviveUI(int glLevel) {
        super(glLevel);
        price = Levels.isEndlessLv(glLevel) ? 2000 : 1000;
    }

    void update(float delta) {
        if (elapsed < 0) {
            elapsed = 0;
        } else {
            elapsed += delta;
            // Rounds the remaining time up: elapsed 0.5 shows 10, elapsed 9.01 shows 1, and
            // elapsed 10 shows 0. A tick sound plays each time the shown digit changes.
            show_value = (int) (Math.max(0, time - elapsed) + 0.9999);
            if (last_showed_value != show_value) {
                S.play(55);
                last_showed_value = show_value;
            }
            //timeout
            if (elapsed >= time) {
                timeout();
                elapsed = -1;
            }
        }
    }

    public ReviveUI setup(Bundle bundle) {
        this.bundle = bundle;
        TextureAtlas ui = Utils.load_get("ui.atlas");

        add(makeMask(ui, "maskPlane"),
                400, 240);
        add(makeSprite(ui, "reviveBg"),
                400, 240);
        add(makeSprite(ui, "saveme"),
                400, 208);
        // The buy button's region name is built from the price, so the atlas needs a region such
        // as c1000 or c2000.
        add(makeButton1(MyScaleButton.class, ui, "c" + price, TAG_BUY),
                400, 158);
        add(makeButton1(MySimpleButton.class, ui, "btnX", TAG_SKIP),
                555, 300);
        ScalableAnchorActor pointer = makeSprite(ui, "pointer");
        // Anchored at its corner, with the rotation pivot at half width and 6.5 up.
        pointer.setAnchor(0, 0);
        pointer.setOrigin(pointer.getWidth() / 2, 6.5f);
        add(pointer,
                400 - pointer.getWidth() / 2 - 0.5f,
                294
        );

        // A count of -1 repeats forever, giving one full turn per second.
        pointer.addAction(Actions.repeat(-1, Actions.rotateBy(-360, 1)));
        TextureString count_string = new TextureString();
        count_string.addDigits(ui, "lv");
        TexStringActor value = new TexStringActor(count_string, "" + show_value) {
            int value = show_value;
            StringBuilder sb = new StringBuilder();

            // Rebuilds the digit string only when show_value has changed, reusing one
            // StringBuilder.
            @Override
            public void draw(SpriteBatch batch, float parentAlpha) {
                if (value != show_value) {
                    value = show_value;
                    sb.setLength(0);
                    sb.append(value);
                    setString(sb);
                }
                super.draw(batch, parentAlpha);
            }
        };
        add(value, 400, 300);
        return this;
    }


    @Override
    protected void onEnter() {
        StickScreen ss = StickScreen.tryGet();
        System.out.println("revive on enter ...");
        S.play(55);
        if (ss != null) {
            ss.switch_buf(false);
            MessageChannels.Message message = ss.getShareMessage();
            // The screen's shared message object is reused for every send, so its fields are set
            // right before each call.
            message.i = START;
            ss.getHub().sendMessage(message, 51);
            System.out.println("send revive start ...");
        }
    }


    @Override
    public void act(float delta) {
        super.act(delta);
        update(delta);
    }

    void timeout() {
        GameOverUI over = new GameOverUI(glv());

        boolean endless = Levels.isEndlessLv(glv);

        // Endless levels get a game-over dialog built from the saved bundle and the level type;
        // other levels get the plain setup.
        if (endless) {
            int type = Levels.type(glv());
            over.setupEndless(bundle, type);
        } else {
            over.setup(null, false);
        }
        Stage st = getStage();
        if (st != null) {
            st.addActor(over);
        }
        remove();
    }

    void buy() {
        Settings sp = PlatformDC.get().getSettings();
        long coin = sp.getCoin();
        // With too few coins the shop is pushed and this dialog is not removed.
        if (coin < price) {
            BaseGame g = Utils.getBaseGame();
            ShopScreen shopScreen = new ShopScreen(g).setup(true);
            ShopScreen.pushShop(shopScreen);
        } else {
            sp.setCoin(coin - price);
            sp.flush();

            StickScreen screen = StickScreen.tryGet();
            MessageChannels.Message message = screen.getShareMessage();
            // Old and new coin totals go out on channel 1; l and l2 are still set when the same
            // message is then sent with OK on channel 51.
            message.l = coin;
            message.l2 = coin - price;
            screen.getHub().sendMessage(message, 1);

            message.i = OK;
            screen.getHub().sendMessage(message, 51);
            screen.switch_buf(true);
            remove();
        }
    }

    void video() {

    }

    @Override
    protected void on_click(MyBaseButton btn, int tag) {
        switch (tag) {
            case TAG_SKIP:
                // Skip is handled like a timeout and goes straight to the game-over dialog.
                timeout();
                break;
            case TAG_BUY:
                buy();
                break;
            case TAG_VIDEO:
                video();
                break;
        }
    }
}
