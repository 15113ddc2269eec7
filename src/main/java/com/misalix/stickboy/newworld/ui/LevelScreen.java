/*
 * Shows the level-select screen: a far background, a map layer built in setup, and a front layer
 * holding the frame, the back and shop buttons, the star total and an animated coin counter.
 * Construction builds the static layers. setup must then run to create the MapLayer4 and slot it
 * between the background and the front group, since onBack reads that layer. The coin counter
 * polls the settings every frame and moves the shown number toward the stored coin value rather
 * than jumping straight to it. The back button and the device back key both lead to the main menu
 * and record the level the map is showing.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.StickScreen;

public class LevelScreen extends StickScreen
{
    private static final int BTN_BACK = 1;
    private static final int BTN_SHOP = 2;

    /**
     * Press scale for the buttons made here.
     */
    static final float factor = 1.1f;

    /**
     * Holds the frame and the HUD; it is added to the stage after farBg so it draws above it, and
     * setup inserts the map layer just before it.
     */
    final Group front = new Group();
    MapLayer4 layer;

    Settings settings;
    long coin_number;
    TexStringActor coinValue;


    public LevelScreen(BaseGame g)
    {
        super(g);

        init();
    }

    @Override
    public void show()
    {
        super.show();
        PlatformUtils.showFeatureView();
        PlatformDC.get().getPlayer().playBGM(2);
    }

    void init()
    {

        settings = PlatformDC.get().getSettings();

        final TextureAtlas lv_back_atlas = Utils.<TextureAtlas>load_get("lvBack.atlas");

        ScalableAnchorActor farBg = new ScalableAnchorActor(Utils.cropX(lv_back_atlas.findRegion("farBg"), 2));
        farBg.setWidth(800);
        farBg.setAnchor(0, 1);
        farBg.setPosition(0, 480);
        stage.addActor(farBg);

        addFrontLayer(lv_back_atlas);
    }
    
    void addTotalStarNumber(Group front)
    {
        settings.getTotalStar();
    }

    void addFrontLayer(TextureAtlas lv_back_atlas)
    {
        ScalableAnchorActor mask = new ScalableAnchorActor(Utils.cropX(lv_back_atlas.findRegion("maskLayer"), 2));
        mask.setAnchor(0, 1);
        mask.setPosition(0, 480);
        mask.setWidth(800);
        front.addActor(mask);

        ScalableAnchorActor actor = new ScalableAnchorActor(lv_back_atlas.findRegion("front"));
        front.addActor(actor);

        actor.setAnchor(0, 0);

        ScalableAnchorActor dec = new ScalableAnchorActor(lv_back_atlas.findRegion("dec0"));
        dec.setAnchor(0, 0);
        front.addActor(dec);

        ScalableAnchorActor roadmap = new ScalableAnchorActor(lv_back_atlas.findRegion("roadmap"));
        roadmap.setAnchorY(0);
        // Sits 50 units in from the right edge of the 800-wide stage, resting on the bottom.
        roadmap.setPosition(800-50, 0);
        front.addActor(roadmap);
        stage.addActor(front);

        TextureAtlas atlas = Utils.<TextureAtlas>load_get("lvNormal.atlas");
        addButtons(atlas);
    }

    MyScaleButton make(TextureRegion r, int tag)
    {
        MyScaleButton b = new MyScaleButton(r);
        // Sound 4 plays on press; every button made here shares the same clicker, and the tag
        // picks the action in on_click.
        b.setScaleFactor(factor).setSoundID(4);
        b.setClicker(clicker, tag);
        return b;
    }

    public static TexStringActor addCoinValue(Group ui, long value)
    {
        TexStringActor coinValue = Helper.addCoinValue(ui, Utils.<TextureAtlas>load_get("shop.atlas"), 700, 440);
        coinValue.setString(Helper.formatNumberThousandSeparator(value));
        return coinValue;
    }
    
    public static void addStarValue(Group ui, Settings settings)
    {
        int total_star = settings.getTotalStar();
        // Three stars per level, so with 30 levels the label reads, for example, "45/90".
        int max_star = Levels.level_count() * 3;
        TexStringActor a = Helper.addIconValue(ui, Utils.<TextureAtlas>load_get("shop.atlas"), "starO", 460, 440, 1);
        a.setString(Helper.formatNumberThousandSeparator(total_star)+'/'+Helper.formatNumberThousandSeparator(max_star));

    }

    void addButtons(TextureAtlas atlas)
    {
        Group g = this.front;

        MyScaleButton back = make(atlas.findRegion("btnBack"), BTN_BACK);
        MyScaleButton shop = make(atlas.findRegion("btnShop"), BTN_SHOP);
        shop.setScaleFactor(factor).setSoundID(4);

        Helper.add(g, back, 50, 440);
        Helper.add(g, shop, 750, 440);

        addStarValue(g, settings);
        coin_number = settings.getCoin();
        coinValue = addCoinValue(g, coin_number);
        // Returning false keeps this action attached, so the counter is updated on every frame for
        // as long as the screen lives.
        coinValue.addAction(new Action()
        {
            @Override
            public boolean act(float delta)
            {
                updateCoinValue();
                return false;
            }
        });
    }

    /**
     * Each frame the shown value covers 10% of the gap, for example 100 to 200 shows 110, then
     * 119, and so on. When the step rounds away to nothing, say 195.5 truncated back to 195, it
     * moves by exactly one, so the count always reaches the target. This works for falling
     * balances too.
     */
    void updateCoinValue()
    {
        long v = settings.getCoin();
        long d = v - coin_number;
        if(d != 0)
        {
            float fn = 0.1f;
            float r = coin_number * (1 - fn) + v * fn;
            long n = (long) r;

            if(coin_number != n)
            {
                coinValue.setString(Helper.formatNumberThousandSeparator(n));
                coin_number = n;
            }
            else
            {
                // d / |d| is +1 or -1, the sign of the remaining gap; d is never 0 here.
                coin_number += (d / Math.abs(d));
                coinValue.setString(Helper.formatNumberThousandSeparator(coin_number));
            }

        }
    }


    private int wrap_selected_lv(int glv)
    {
        return MathUtils.clamp(glv, 1, Levels.level_count());
    }

    @Override
    public LevelScreen setup(int glv)
    {
        // Caps the unlocked level at one past the last level, for example locked 35 with 30 levels
        // gives 31.
        final int lv = Math.min(Levels.level_count() + 1, settings.getLockedLv());
        // A glv of zero or below selects lv - 1 (locked 5 gives 4). Otherwise glv is clamped to
        // 1..level_count, so 40 becomes 30.
        int selectedIdx = (glv <= 0) ? lv - 1 : wrap_selected_lv(glv);

        MapLayer4 lv_layer = new MapLayer4(this);
        lv_layer.setup(lv, selectedIdx);

        // Placing the map layer before front keeps it under the buttons and HUD but above farBg,
        // which was added to the stage earlier.
        stage.getRoot().addActorBefore(this.front, lv_layer);
        this.layer = lv_layer;
        return this;
    }

    void onBack()
    {
        MainMenuScreen mm = new MainMenuScreen(game);
        game.setScreen(mm);
        mm.showAnimation(false);
        // slideToIndex is zero-based and the stored level is one-based, hence the +1; layer is
        // null until setup has run.
        PlatformDC.get().last_played_glv(layer.slideToIndex() + 1);
    }

    MyBaseButton.Clicker clicker = new MyBaseButton.Clicker()
    {
        
        @Override
        public void click(MyBaseButton button, int tag)
        {
            on_click(button, tag);
        }
    };
    
    void on_click(MyBaseButton button, int tag)
    {
        switch(tag)
        {
            case BTN_BACK:
                onBack();
                break;

            case BTN_SHOP:
                // The shop is opened with a fresh BaseGame lookup rather than this screen's game
                // field.
                ShopScreen.pushShop(new ShopScreen(Utils.getBaseGame()).setup(false));
                break;
            
            default:
                break;
        }
    }


    @Override
    public void dispose()
    {
        super.dispose();
        // Frees both atlases this screen loaded by name. shop.atlas, also loaded for the HUD, is
        // not unloaded here.
        Utils.unload("lvNormal.atlas");
        Utils.unload("lvBack.atlas");
    }

    @Override
    public void render(float delta)
    {
        super.render(delta);
        // Checked after the frame renders, so a back press leaves on the same frame it is seen.
        if(InputUtils.isBackKeyOK())
        {
            onBack();
        }
    }
}
