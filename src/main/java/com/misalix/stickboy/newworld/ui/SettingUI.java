/*
 * Shows a modal settings panel: a screen-dimming mask, a background, a title, a credits button, a
 * close button, and checkboxes for music, sound effects and notifications that start from the
 * stored settings. The two pages, settingOps and credits, swap inside the panel through
 * toggle_credits. close dismisses the panel when the settings page is showing and otherwise
 * returns to it. onEnter registers the panel on the back-key stack so the back key also calls
 * close, which unregisters it, unloads "settings.atlas" and removes the panel. Each checkbox flips
 * its stored setting, flushes it and updates its check mark.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Const;

public class SettingUI extends UIEffect implements BackKeyObject.BackKeyOp {
    private static final int TAG_BTN_TUTORIAL = 1;
    private static final int TAG_BTN_CREDITS = 2;
    /**
     * Equal to TAG_MUSIC, so checkbox i gets tag 3+i: 0 for music, 1 for sound effects, 2 for
     * notifications, matching the cases in on_click.
     */
    private static final int TAG_BASE_0 = 3;

    private static final int TAG_MUSIC = 3;
    private static final int TAG_SFX = 4;
    private static final int TAG_NOTIFICATION = 5;

    private static final int TAG_CLOSE = 6;
    private static final int TAG_CLOSE_CREDITS = 7;

    Group settingOps;
    Group credits;

    Settings settings;

    Actor maskActor;
    TextureRegion maskRegion;

    final String atlas = "settings.atlas";

    public SettingUI setup(){
        settings = PlatformDC.get().getSettings();

        settingOps = new Group();
        TextureAtlas atlas = Utils.load_get(this.atlas);

        // Takes one texel from inside "maskPlane", so stretching it to full screen gives a flat
        // colour.
        maskRegion = new TextureRegion(atlas.findRegion("maskPlane"), 1, 1, 1, 1);
        ScalableAnchorActor actor = new ScalableAnchorActor(maskRegion) {
            @Override
            public void draw(SpriteBatch batch, float alpha) {
                Group parent = getParent();
                if (parent != null) {
                    // Counter-scales by the parent's scale so the mask keeps covering the whole
                    // 800x480 screen while the panel scales in. When the mask has no parent, it is
                    // not drawn.
                    setScale(1f/parent.getScaleX(), 1f/parent.getScaleY());
                    super.draw(batch, alpha);
                }
            }
        };
        actor.setSize(800, 480);
        actor.setColor(Const.mask_color);
        add(actor, 400, 240);
        maskActor = actor;

        addBGUI();
        // title
        Helper.add(settingOps, UI.makeSprite(atlas, "settingTitle"), 400, 365);
        // line
        add(UI.makeSprite(atlas, "line"), 400, 340);

        // credits
        MyScaleButton b = makeButton1(MyScaleButton.class, atlas, "btnCredits", TAG_BTN_CREDITS);
        Helper.add(settingOps, b.setSoundID(4), 400, 120);

        // close button
        b = makeButton1(MyScaleButton.class, atlas, "x", TAG_CLOSE);
        add(b.setSoundID(4), 646, 405);

        // labels
        ScalableAnchorActor [] actors = new ScalableAnchorActor[3];
        // Labels L0 to L2 are left-anchored, so their text starts at the column's x.
        for (int i = actors.length - 1; i >= 0; --i){
            actors[i] = UI.makeSprite(atlas, "L" + i);
            actors[i].setAnchorX(0);
        }

        ToggleButton[] btns = new ToggleButton[3];
        TextureAtlas.AtlasRegion check = atlas.findRegion("check");
        TextureAtlas.AtlasRegion checkBox = atlas.findRegion("checkBox");
        for (int i = 0; i < btns.length; ++i){
            btns[i] = makeButton1(ToggleButton.class, checkBox, i + TAG_BASE_0);
            btns[i].setSoundID(4);
            btns[i].check = check;
        }
        // Check marks start from the stored settings, not from defaults.
        btns[0].on = settings.isMusicOn();
        btns[1].on = settings.isSoundOn();
        btns[2].on = settings.isNotificationOn();

        // Labels and checkboxes go in the same reversed order with the same y start and spacing,
        // so each label sits in the row of its checkbox.
        Helper.addCol(settingOps, 225, 186, 58, actors[2], actors[1], actors[0]);
        Helper.addCol(settingOps, 553, 186, 58, btns[2], btns[1], btns[0]);

        addActor(settingOps);

        // Starts the entry effect only after all content is added, so everything scales in
        // together.
        scale_in(0.2f);  // show

        return this;
    }

    private void addBGUI(){
        add(UI.makeSprite(Utils.load_get("shop.atlas"), "uiBg2"), 400, 240);
    }

    /**
     * Inverts the stored value rather than the button's flag, then saves it. The check mark is set
     * from that same value, so the box and the settings can't drift apart. The player is told the
     * new state so music stops or starts at once.
     */
    private void toggleMusic(MyBaseButton button){
        boolean on = !settings.isMusicOn();
        settings.setMusic(on);
        settings.flush();
        ((ToggleButton) button).on = on;
        PlatformDC.get().getPlayer().toggleMusic(on);
    }

    private void toggleSound(MyBaseButton button){
        boolean on = !settings.isSoundOn();
        settings.setSound(on);
        settings.flush();
        ((ToggleButton) button).on = on;
    }

    /**
     * Follows the same read, invert, flush and mark steps as the other toggles, then passes the
     * change on to the platform layer.
     */
    private void toggleNotification(MyBaseButton button){
        System.out.printf("notification switch");
        boolean on = !settings.isNotificationOn();
        settings.setNotification(on);
        settings.flush();
        ((ToggleButton) button).on = on;
        PlatformUtils.call0(31);
    }

    @Override
    protected void on_click(MyBaseButton button, int tag) {
        switch (tag){
            case TAG_CLOSE:
                close();
                break;
            case TAG_BTN_CREDITS:
                toggle_credits();
                break;

            case TAG_MUSIC:
                toggleMusic(button);
                break;
            case TAG_SFX:
                toggleSound(button);
                break;
            case TAG_NOTIFICATION:
                toggleNotification(button);
                break;

            default:
        }
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        BackKeyObject.push(Utils.getBaseGame().getBaseScreen(), this);
    }

    @Override
    protected void onExit() {
        // Also called directly by close before removal, so the atlas is released when the panel
        // goes away.
        Utils.unload(atlas);
    }

    void close(){
        // A parented settingOps means the settings page is showing. Otherwise the credits page is
        // up, and close, or the back key, returns to settings instead of dismissing.
        if (settingOps.getParent() != null) {
            BackKeyObject.pop(Utils.getBaseGame().getBaseScreen(), this);
            onExit();
            remove();
        } else {
            toggle_credits();
        }
    }

    @Override
    public void onBack(BaseScreen screen) {
        close();
    }

    Group createCredits(){
        Group group = new Group();

        String[] labels = {
                "PRODUCER",
                "PROGRAMMER",
                "ARTIST",
                "ANIMATOR",
                "QA TESTER", };

        String[] studio = {
                "STUDIO",
                "STUDIO",
                "STUDIO",
                "STUDIO",
                "STUDIO",
        };

        // credits
        Helper.add(group, UI.makeSprite(Utils.load_get(this.atlas), "creditsTitle"), 400, 365);

        BitmapFont font = PlatformDC.get().tryGetBMF("font/font.fnt");
        Actor[] actors = new Actor[labels.length];
        // Colour bytes 0xa1, 0x70, 0x4e (161, 112, 78) are scaled into the 0..1 range.
        Color color = new Color(0xa1/255f, 0x70/255f, 0x4e/255f, 1);
        for (int i = 0; i < actors.length; ++i){
            FontActor actor = new FontActor(font, labels[i]);
            actor.setAnchorX(0);
            actor.setColor(color);
            actor.setScale(0.7f);
            // Fills the array back to front so the last label is passed first, in the same
            // reversed order used for the settings rows.
            actors[actors.length - 1 - i] = actor;
        }
        Helper.addCol(group, 230, 140, 40, actors);

        // The array is reused for the second column. The first set of actors is already in the
        // group, so overwriting the slots doesn't remove them.
        for (int i = 0; i < actors.length; ++i){
            FontActor actor = new FontActor(font, studio[i]);
            actor.setAnchorX(0);
            actor.setColor(color);
            actor.setScale(0.7f);
            actors[actors.length - 1 - i] = actor;
        }
        Helper.addCol(group, 440, 140, 40, actors);
        return group;
    }

    void toggle_credits(){
        // The credits page is built on first use and reused after that.
        if (credits == null){
            credits = createCredits();
        }
        if (settingOps.getParent() != null) {
            settingOps.remove();
            addActor(credits);
        } else {
            credits.remove();
            addActor(settingOps);
        }
    }

    static class ToggleButton extends MySimpleButton {
        boolean on;
        TextureRegion check;

        public ToggleButton(TextureRegion region) {
            super(region);
        }

        /**
         * Draws at the texture's own size with the pivot at its centre, so the box and the check
         * share one anchor point and line up.
         */
        void drawRegion(SpriteBatch batch, TextureRegion region){
            if (region != null){
                float width = region.getRegionWidth();
                float height = region.getRegionHeight();
                float x = getX() - getAnchorX() * width;
                float y = getY() - getAnchorY() * height;
                batch.draw(region, x, y,
                        width / 2, height / 2, width, height, getScaleX(), getScaleY(),
                        getRotation());
            }
        }

        @Override
        public void drawMe(SpriteBatch batch, float parentAlpha) {
            drawRegion(batch, region);
            if (on){
               drawRegion(batch, check);
            }
        }
    }
}
