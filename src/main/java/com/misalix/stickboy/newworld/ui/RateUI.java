/*
 * Builds a rate-me popup from a dimming mask, a background, title and message sprites, five star
 * sprites, and OK and close buttons that share the click handler from UIEffect. Either button
 * scales the popup out, and only OK first makes the platform call. Leaving the stage unloads the
 * rate atlas loaded in setup.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.platform.PlatformUtils;
import com.misalix.stickboy.newworld.Const;

public class RateUI extends UIEffect {
    final String atlas = "rate.atlas";

    private static final String TAG = "rate-layer";
    private static final int TAG_OK = 1;
    private static final int TAG_CLOSE = 2;

    public RateUI() {
    }

    public RateUI setup() {
        TextureAtlas atlas = Utils.load_get("rate.atlas");
        // The mask uses a one-pixel region cut from maskPlane and stretched to the 800 by 480
        // screen, centred at 400, 240.
        ScalableAnchorActor maskActor = new ScalableAnchorActor(
                new TextureRegion(atlas.findRegion("maskPlane"), 1, 1, 1, 1)
        ) {
            @Override
            public void draw(SpriteBatch batch, float parentAlpha) {
                Group group = getParent();
                if (group != null) {
                    // Cancels the parent group's scale so the mask stays screen-sized while the
                    // popup scales: a parent scale of 0.5 gives a mask scale of 2, netting 1. The
                    // mask is drawn only while it is attached to a group.
                    setScale(1 / group.getScaleX(), 1 / group.getScaleY());
                    super.draw(batch, parentAlpha);
                }
            }
        };
        maskActor.setSize(800, 480);
        maskActor.setColor(Const.mask_color);
        add(maskActor, 400, 240);
        addBGUI();
        add(UI.makeSprite(atlas, "rateme"),
                400, 355);
        // All five stars share one atlas region and are laid out as a centred row.
        ScalableAnchorActor[] root = new ScalableAnchorActor[5];
        TextureAtlas.AtlasRegion r = atlas.findRegion("xingxing");
        for (int i = 0; i < root.length; i++) {
            root[i] = new ScalableAnchorActor(r);
        }
        addRowCenter(400, 80, 210, root);
        MyBaseButton btnX = new MySimpleButton(atlas.findRegion("btnX"));
        MyScaleButton btnOk = new MyScaleButton(atlas.findRegion("OK")).setScaleFactor(1.2f);
        // The tags let on_click tell the two buttons apart.
        MyBaseButton.Clicker clicker = getClicker();
        btnX.setClicker(clicker, TAG_CLOSE);
        btnOk.setClicker(clicker, TAG_OK);
        add(btnOk, 400, 125);
        add(btnX, 646, 405);
        add(UI.makeSprite(atlas, "message"),
                400, 285
        );
        setName(TAG);
        return this;
    }

    void addBGUI() {
        TextureAtlas ui = Utils.load_get("ui.atlas");
        TextureAtlas shop = Utils.load_get("shop.atlas");
        add(UI.makeSprite(shop, "uiBg2"),
                400, 240);
    }

    void on_rate(boolean ok) {
        if (ok) {
            on_rate();
        }
        scale_out();
    }

    void on_rate() {
        PlatformUtils.call0(7);
    }


    @Override
    protected void on_click(MyBaseButton btn, int tag) {
        switch (tag) {
            case TAG_OK:
                on_rate(true);
                break;
            case TAG_CLOSE:
                on_rate(false);
                break;
        }
    }

    @Override
    protected void onExit() {
        // Unloads only rate.atlas; the ui and shop atlases fetched in addBGUI stay loaded.
        Utils.unload(atlas);
    }
}
