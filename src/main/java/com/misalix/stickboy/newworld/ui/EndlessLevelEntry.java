/*
 * Builds a screen for choosing an endless level. setup() stacks the background layers on the
 * stage, then adds a front group with five level buttons, back and shop buttons, and the coin
 * total. Button taps go through the clicker to on_click, while each Level handles its own tap by
 * opening a PrepareLvUI for its endless level. The atlas loaded in the constructor is unloaded in
 * dispose().
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;

@Deprecated
public class EndlessLevelEntry extends BaseScreen {
    private static final int BTN_BACK = 1;
    private static final int BTN_SHOP = 2;
    final String atlas = "lv2.atlas";
    Settings settings;
    final Group front = new Group();
    TextureAtlas ta;

    public EndlessLevelEntry(BaseGame game) {
        super(game);
        settings = PlatformDC.get().getSettings();
        ta = Utils.load_get(atlas);
    }

    @Override
    public void show() {
        super.show();
        PlatformUtils.showFeatureView();
        PlatformDC.get().getPlayer().playBGM(2);
    }

    /**
     * Actors are added back to front, so this call order is the drawing order: sky, middle
     * background, clouds, level backdrop, mask and front layer.
     */
    void addBackLayer() {
        TextureRegion farBg = ta.findRegion("farBg");
        farBg = Utils.cropX(farBg, 2);
        ScalableAnchorActor a = new ScalableAnchorActor(farBg);
        a.setWidth(800f);
        a.setAnchor(0, 1);
        a.setPosition(0, 480);
        stage.addActor(a);

        farBg = ta.findRegion("midbg0");
        a = new ScalableAnchorActor(farBg);
        stage.addActor(a);
        a.setAnchorX(0);
        a.setPosition(-1, 200);//设置中间背景

        a = new ScalableAnchorActor(ta.findRegion("cloud0"));
        a.setPosition(100, 398);
        a.setAnchor(0, 0);
        stage.addActor(a);

        a = new ScalableAnchorActor(ta.findRegion("cloud1"));
        a.setPosition(500, 388);
        a.setAnchor(0, 0);
        stage.addActor(a);

        a = new ScalableAnchorActor(ta.findRegion("lvbg0"));
        a.setAnchor(0, 0);
        stage.addActor(a);

        farBg = ta.findRegion("maskLayer");
        farBg = Utils.cropX(farBg, 2);
        a = new ScalableAnchorActor(farBg);
        a.setAnchor(0, 1);
        a.setPosition(0, 480);
        a.setWidth(800);
        stage.addActor(a);

        a = new ScalableAnchorActor(ta.findRegion("front"));
        stage.addActor(a);
        a.setAnchor(0, 0);
    }

    /**
     * Maps display slot to level type: slots 0-2 in the top row show types 0, 1 and 3, and slots
     * 3-4 in the bottom row show types 4 and 2.
     */
    final byte[] order = {0, 1, 3, 4, 2};

    public void setup() {
        addBackLayer();

        TextureAtlas ta = Utils.load_get(atlas);
        Level[] levels = new Level[5];
        for (int i = 0; i < levels.length; i++) {
            int lvID = order[i];
            levels[i] = make(ta, lvID);
        }
        float dx = 170;
        // The two rows are centred on x = 400 with 170 between buttons, at y = 330 and y = 140.
        Helper.addRowCenter(front, 400, dx, 330, levels[0], levels[1], levels[2]);
        Helper.addRowCenter(front, 400, dx, 140, levels[3], levels[4]);

        addButtons(ta);

        stage.addActor(front);
    }


    /**
     * Places the coin label at the top right (700, 440) and writes the value with thousand
     * separators.
     */
    public static TexStringActor addCoinValue(Group ui, long coin) {
        float x = 700f;
        float y = 440;
        TexStringActor num = Helper.addCoinValue(ui, Utils.load_get("shop.atlas"), x, y);
        num.setString(Helper.formatNumberThousandSeparator(coin));
        return num;
    }

    /**
     * Every button made here scales up by 1.1, plays sound 4 and reports its tag through the
     * shared clicker.
     */
    MyScaleButton makeButton(TextureRegion up, int tag) {
        MyScaleButton b = new MyScaleButton(up);
        b.setScaleFactor(1.1f).setSoundID(4);
        b.setClicker(clicker, tag);
        return b;
    }

    static final float factor = 1.1f;

    MyBaseButton.Clicker clicker = new MyBaseButton.Clicker() {
        @Override
        public void click(MyBaseButton which, int tag) {
            EndlessLevelEntry.this.on_click(which, tag);
        }
    };

    void addButtons(TextureAtlas ta) {
        MyScaleButton btnBack = makeButton(ta.findRegion("btnBack"), BTN_BACK);
        MyScaleButton btnShop = makeButton(ta.findRegion("btnShop"), BTN_SHOP);
        btnShop.setScaleFactor(factor).setSoundID(4);
        Helper.add(front, btnBack, 50, 440);
        Helper.add(front, btnShop, 750, 440);
        addCoinValue(front, settings.getCoin());
    }

    /**
     * The icon name is built from the level type, and the high-score label is a half-size tinted
     * FontActor that the Level draws itself.
     */
    Level make(TextureAtlas ta, int type) {
        String name = "eIcon" + Levels.levelTypeToName(type);
        Level lv = new Level(ta.findRegion(name));
        lv.type = type;
        lv.board = ta.findRegion("board");
        //score
        lv.score = settings.getHighScore(type);
        BitmapFont fnt = PlatformDC.get().tryGetBMF("font/font.fnt");
        FontActor num = new FontActor(fnt, "" + lv.score);
        num.setScale(0.5f);
        num.setColor(0.85882354f, 0.6901961f, 0.36078432f, 1.0f);
        lv.high = num;
        lv.setSoundID(4);
        return lv;
    }

    static class Level extends MySimpleButton {
        long score;
        TextureRegion board;
        FontActor high;
        int type;

        public Level(TextureRegion tr) {
            super(tr);
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // Keeps the score label just under the icon: the icon centre minus half its height,
            // using integer division, minus 2.
            float high_y = getY() - region.getRegionHeight() / 2 - 2;
            high.setPosition(getX(), high_y);
        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            float x0 = getX(), y0 = getY();
            x0 -= board.getRegionWidth() / 2f;
            // Centres the board horizontally under the icon. With a 100-high icon and a 40-high
            // board, y0 ends 65 below the icon centre, since (100+40)/2 - 5 = 65.
            y0 -= (region.getRegionHeight() + board.getRegionHeight()) / 2 - 5;
            batch.draw(board, x0, y0);
            // The score label is drawn after the board so it sits on top; it is not a child actor,
            // so it is drawn here.
            high.draw(batch, parentAlpha);
        }

        @Override
        public void onClick() {
            click_lv(type);
        }

        void click_lv(int type) {
            Utils.getBaseGame();

            int glv = Levels.getEndlessGLV(type);
            // A type with no endless level throws instead of opening an empty prepare dialog.
            if (glv == -1) throw new IllegalArgumentException("no endless lv for type=" + type);
            PrepareLvUI ui = new PrepareLvUI();
            ui.setup(glv);
            getStage().addActor(ui);
        }
    }

    void onBack() {
        // Replaces this screen with a fresh main menu; showAnimation is called after setScreen on
        // the new screen.
        MainMenuScreen mm = new MainMenuScreen(game);
        game.setScreen(mm);
        mm.showAnimation(false);
    }

    void on_click(MyBaseButton which, int tag) {
        switch (tag) {
            case BTN_BACK:
                onBack();
                break;
            case BTN_SHOP:
                ShopScreen.pushShop(new ShopScreen(Utils.getBaseGame()).setup(false));
                break;
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        Utils.unload(atlas);
    }
}
