/*
 * Runs the shop as an overlay on the previous screen, with two tabs: coin packs bought through the
 * platform store and six items paid for with in-game coins. setup() must run once after
 * construction; it loads the atlases, builds both tabs and drops the panel in with timed follow-up
 * actions. Each button carries an integer tag that onclick routes to a handler. Coin purchases
 * finish later in the static onSuccess, which updates the saved settings and the coin target of
 * any open ShopScreen. render() then eases the shown coin value toward that target, while info
 * popups and a guided purchase flow draw over the item tab.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;

import java.util.HashMap;
import java.util.Map;

public class ShopScreen extends com.misalix.common.ShopScreen {

    /**
     * Indices 0-5 are the coin packs priced by goods_number; onSuccess hands indices 6 and 7 to
     * LimitSale as 0 and 1.
     */
    public static final String[] GOODS_ID = {"goods_coin_1_99", "goods_coin_4_99", "goods_coin_9_99", "goods_coin_19_99", "goods_coin_49_99", "goods_coin_99_99", "goods_sale_a_4_99", "goods_sale_b_4_99"};

    /**
     * Hover scale for the coin buy buttons and the back button; the item buttons use the same
     * value as a literal.
     */
    private static final float scale_factor = 1.1f;

    private static final String bg_shop = "bgShop.atlas";
    /**
     * Layout values are in 800x480 stage units; y_tab is the y of both tab titles.
     */
    private static final float y_tab = 401;
    private static final float y_low_icon_coin_ = 118;
    private static final float y_low_icon_buf_ = 130;
    /**
     * Each *_low value is the lower row's y; the upper row adds dy_, so the coin buttons sit at 55
     * and 222.
     */
    private static final float y_low_btn_ = 55;
    /**
     * Column spacing: the three columns sit at 400 - 230, 400 and 400 + 230.
     */
    private static final float dx_ = 230;
    private static final float dy_ = 167;
    private static final float item_price_off_x = 13;
    private static final float buf_num_off_x = 48;
    private static final float goods_number_off_x = 0;
    private static final float buf_num_y_low = 88;
    private static final float goods_number_y_low = 90;
    private static final float item_price_y_low = 55;


    private static final float info_off_x = 81;
    private static final float y_low_info = 168;

    /**
     * Column idx % 3 maps 0, 1, 2 to offsets -1, 0, 1, so idx 5 gives 400 + 230 = 630.
     */
    static float xAt(int idx) {
        return 400f + (idx % 3 - 1) * dx_;
    }

    static float yAt(int idx) {
        // Indices 0-2 are the upper row (130 + 167 = 297); 3-5 are the lower row at 130.
        return idx / 3 == 0 ? (y_low_icon_buf_ + dy_) : y_low_icon_buf_;
    }

    /**
     * Each block of tags must stay contiguous, because the handlers subtract the block's base
     * (100, 150, 200) to get a slot index from 0 to 5.
     */
    private static final int TAG_TAB_COIN = 1;
    private static final int TAG_TAB_ITEM = 2;
    private static final int TAG_BACK = 3;
    private static final int TAG_BUY_0 = 100;
    private static final int TAG_BUY_1 = 101;
    private static final int TAG_BUY_2 = 102;
    private static final int TAG_BUY_3 = 103;
    private static final int TAG_BUY_4 = 104;
    private static final int TAG_BUY_5 = 105;
    private static final int TAG_BUY_BUF_0 = 150;
    private static final int TAG_BUY_BUF_1 = 151;
    private static final int TAG_BUY_BUF_2 = 152;
    private static final int TAG_BUY_BUF_3 = 153;
    private static final int TAG_BUY_BUF_4 = 154;
    private static final int TAG_BUY_BUF_5 = 155;
    private static final int TAG_INFO_0 = 200;
    private static final int TAG_INFO_1 = 201;
    private static final int TAG_INFO_2 = 202;
    private static final int TAG_INFO_3 = 203;
    private static final int TAG_INFO_4 = 204;
    private static final int TAG_INFO_5 = 205;

    /**
     * Maps the display slot to the buf id shown there. The table is its own inverse: slot 1 shows
     * id 2 and slot 2 shows id 1.
     */
    private static final int[] buf_idx_to_id = {0, 2, 1, 4, 3, 5};

    private static final String info_atlas = "infos.atlas";

    /**
     * Coins granted per coin pack, indexed by slot as in GOODS_ID.
     */
    private static final int[] goods_number = {5000, 13000, 30000, 65000, 170000, 350000};
    /**
     * Coin cost per item slot, indexed by display slot rather than buf id; slot 1, which holds buf
     * id 2, costs 360.
     */
    private static final short[] item_price = {400, 360, 300, 300, 240, 200};

    public static int getGoodsNumber(int idx) {
        return goods_number[idx];
    }

    /**
     * Linear search of buf_idx_to_id that turns a buf id back into its slot, e.g. 4 gives 3; it
     * returns -1 for an id not in the table.
     */
    public static int bufIdToIndex(int index) {
        for (int i = 0; i < buf_idx_to_id.length; i++) {
            if (buf_idx_to_id[i] == index) {
                return i;
            }
        }
        return -1;
    }

    private static int getItemPrice(int idx) {
        return item_price[idx];
    }

    /**
     * Shared dispatch for every shop button; tags that match no case are ignored.
     */
    void onclick(MyBaseButton button, int tag) {
        switch (tag) {
            case TAG_BACK:
                on_back();
                break;
            case TAG_BUY_0:
            case TAG_BUY_1:
            case TAG_BUY_2:
            case TAG_BUY_3:
            case TAG_BUY_4:
            case TAG_BUY_5:
                on_buy(tag);
                break;
            case TAG_BUY_BUF_0:
            case TAG_BUY_BUF_1:
            case TAG_BUY_BUF_2:
            case TAG_BUY_BUF_3:
            case TAG_BUY_BUF_4:
            case TAG_BUY_BUF_5:
                on_buy_item(tag);
                break;
            case TAG_TAB_COIN:
            case TAG_TAB_ITEM:
                show_tab(tag);
                break;

            case TAG_INFO_0:
            case TAG_INFO_1:
            case TAG_INFO_2:
            case TAG_INFO_3:
            case TAG_INFO_4:
            case TAG_INFO_5:
                on_show_info(tag);
                break;

        }
    }

    /**
     * Shows the screen, closes the platform feature view and starts background track 2.
     */
    @Override
    public void show() {
        super.show();
        PlatformUtils.closeFeatureView();
        PlatformDC.get().getPlayer().playBGM(2);
    }

    /**
     * Only starts the store purchase; the coins are credited later, when the platform calls
     * onSuccess.
     */
    void on_buy(int tag) {
        int idx = tag - TAG_BUY_0;
        PlatformUtils.buyGoods(idx);
    }

    /**
     * Routes a finished store purchase by GOODS_ID index: 0-5 credit coins, 6-7 go to LimitSale,
     * and 8 or more only play the sound.
     */
    public static void onSuccess(int idx) {
        if (idx < 6) {
            onSuccess_coin(idx);
        } else if (idx < 8) {
            LimitSale.onSuccess(idx - 6);
        }
        S.play(7);
    }

    /**
     * Adds the pack's coins. Every pack after the first also turns ad-free on, force-closing the
     * ad if it was not already ad-free, and flush saves both changes. It only sets the target
     * value of the open shop, so the label counts up over the next frames.
     */
    public static void onSuccess_coin(int idx) {
        int coin = getGoodsNumber(idx);
        Settings settings = PlatformDC.get().getSettings();
        settings.addCoin(coin);
        if (idx > 0) {
            if (!settings.isAdFree()) {
                PlatformUtils.forceCloseAd();
            }
            settings.adFree();
        }
        settings.flush();

        BaseScreen screen = Utils.getBaseGame().getBaseScreen();
        if (screen instanceof ShopScreen) {
            ShopScreen ss = (ShopScreen) screen;
            ss.updateCoinNumber(ss.settings.getCoin());
        }

    }

    /**
     * Plays animation3 of the Ejinbi spine effect at (400, 210) on the current screen's stage;
     * nothing happens without a screen or spine data.
     */
    static void showBuySuccessAnimation() {
        BaseScreen screen = Utils.getBaseGame().getBaseScreen();
        if (screen != null) {
            SpineData spineData = PlatformDC.get().csv().getSpineData("Ejinbi");
            if (spineData != null) {
                ComponentActor actor = EffectUtils.play(spineData, "animation3");
                screen.getStage().addActor(actor);
                actor.setPosition(400, 210);
                SkeletonComponent sc = (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
            }
        }
    }


    /**
     * Plays sound 3 and switches to the coin tab so the player can buy coins.
     */
    private void handle_not_enough_money(int idx) {
        S.play(3);
        show_tab(TAG_TAB_COIN);
    }

    /**
     * Converts the tag to a slot, looks up its buf id and price, and checks the balance first.
     * With 350 coins, slot 0 (price 400) goes to handle_not_enough_money and nothing is spent.
     */
    private void on_buy_item(int tag) {
        int idx = tag - TAG_BUY_BUF_0;

        System.out.println("buy buf idx = " + idx);

        int buf = buf_idx_to_id[idx];
        int item_price = getItemPrice(idx);
        if (item_price > settings.getCoin()) {
            handle_not_enough_money(idx);
            return;
        }

        S.play(30);

        buy_item(idx, buf, item_price);
    }

    /**
     * Deducts the price, adds one of the buf and shows the count that addBuf returns. Here flush
     * is only called when setGuideShopping returns false.
     */
    private void buy_item(int idx, int buf, int price) {
        settings.addCoin(-price);

        int num = settings.addBuf(buf, 1);

        if (!settings.setGuideShopping()) {
            settings.flush();
        }

        updateBufNumber(idx, num);
        updateCoinNumber(settings.getCoin());
    }

    /**
     * Sets only the target; update() moves the label toward it frame by frame.
     */
    private void updateCoinNumber(long destCoin) {
        this.destCoinValue = destCoin;
    }

    /**
     * idx is the display slot, not the buf id.
     */
    private void updateBufNumber(int idx, int num) {
        buf_num[idx].setString("" + num);
    }

    /**
     * Count labels per slot, filled by initItemTab and brought forward by toggle_info.
     */
    TexStringActor[] buf_num = new TexStringActor[6];

    /**
     * One clicker for all normal shop buttons; the tag alone identifies the action.
     */
    MyBaseButton.Clicker clicker = new MyBaseButton.Clicker() {
        @Override
        public void click(MyBaseButton button, int tag) {
            onclick(button, tag);
        }
    };

    /**
     * Holds the back button, the coin label and the title animation until moveActors moves them
     * into group.
     */
    final Group front = new Group();
    /**
     * The sliding panel: frame, the invisible tab-title buttons and the current tab.
     */
    final Group group = new Group();
    TextureAtlas[] atlases;

    MyBaseButton back;
    /**
     * The tab currently attached to group, or null before the first show_tab.
     */
    Tab current;

    ScalableAnchorActor[] icons = new ScalableAnchorActor[6];//buffer icons
    final Group infoG = new Group();//layer of information button and text;

    MyBaseButton[] infos = new MyBaseButton[6];//info buttons;

    /**
     * Read once at construction; the purchase methods change it and flush it.
     */
    Settings settings = PlatformDC.get().getSettings();

    /**
     * maskLayer is the dimmer that toggle_info puts inside the item tab; a click on the info layer
     * removes it again.
     */
    ScalableAnchorActor frameBg, maskLayer;
    /**
     * Keyed by TAG_TAB_COIN and TAG_TAB_ITEM; filled once by initTabs.
     */
    Map<Integer, Tab> tabs = new HashMap<Integer, Tab>();

    ScalableAnchorActor[] valueBgs = new ScalableAnchorActor[6];//buffer value bg
    TextureRegion maskRegion;//半透明的层的原精灵；

    /**
     * guideLayer is created on demand by guideStep0 and destroyed by exitGuide; guide_index keeps
     * the slot that guideStep1 buys.
     */
    GuideLayer guideLayer;
    MyBaseButton.Clicker guide_clicker;
    int guide_index;

    /**
     * One tab page, attached to and detached from group as a whole by show_tab.
     */
    static class Tab extends LayerGroup {

    }

    TexStringActor coinValue;


    public ShopScreen(BaseGame game) {
        super(game);
    }

    /**
     * Searches both loaded atlases, so initAtlas must have run first.
     */
    TextureRegion findRegion(String name) {
        return Utils.findRegion(name, atlases);
    }

    /**
     * Returns a copy that drops the region's last pixel row; null passes through.
     */
    static TextureRegion crop(TextureRegion tr) {
        if (tr == null) {
            return null;
        }
        return new TextureRegion(tr, 0, 0, tr.getRegionWidth(), tr.getRegionHeight() - 1);
    }

    static void cropTitle(ScalableAnchorActor a) {
        a.setTextureRegion(crop(a.getTextureRegion()));
    }

    ScalableAnchorActor makeSprite(String name) {
        return new ScalableAnchorActor(findRegion(name));
    }

    /**
     * temp and btns are scratch arrays shared with initItemTab and overwritten here. Only the
     * actors added to tab last. The title sprite goes in the tab, but its invisible click target
     * of the same size goes in group. Both tab titles stay clickable whichever tab is shown.
     */
    Tab initCoinTab(AnchorActor[] temp, MyScaleButton[] btns) {
        final Group group = this.group;
        Tab tab = new Tab();

        ScalableAnchorActor title = makeSprite("titleCoin");
        cropTitle(title);
        Helper.add(tab, title, 153, y_tab);
        MyBaseButton titleBtn = new MySimpleButton(null);
        titleBtn.setClicker(clicker, TAG_TAB_COIN).setSoundID(4);
        titleBtn.setSize(title.getWidth(), title.getHeight());
        Helper.add(group, titleBtn, 153, y_tab);

        for (int i = 0; i < 6; i++) {
            temp[i] = makeSprite("iconCoin" + i);
        }
        Helper.addRowCenter(tab, 400, dx_, y_low_icon_coin_ + dy_, temp[0], temp[1], temp[2]);
        Helper.addRowCenter(tab, 400, dx_, y_low_icon_coin_, temp[3], temp[4], temp[5]);

        for (int i = 0; i < 6; i++) {
            btns[i] = new MyScaleButton(findRegion("btnBuyCoin" + i));
            btns[i].setClicker(clicker, TAG_BUY_0 + i).setSoundID(4);
            btns[i].setScaleFactor(scale_factor);
        }
        Helper.addRowCenter(tab, 400, dx_, y_low_btn_ + dy_, btns[0], btns[1], btns[2]);
        Helper.addRowCenter(tab, 400, dx_, y_low_btn_, btns[3], btns[4], btns[5]);

        for (int i = 0; i < 6; i++) {
            temp[i] = makeSprite("coinV" + i);
        }
        Helper.addRowCenter(tab, 400, dx_, goods_number_y_low + dy_, temp[0], temp[1], temp[2]);
        Helper.addRowCenter(tab, 400, dx_, goods_number_y_low, temp[3], temp[4], temp[5]);

        // the first coin pack has no ad-free label
        temp[0] = null;
        TextureRegion adfree_tr = findRegion("adfreeLabel");
        for (int i = 1; i < 6; i++) {
            temp[i] = new ScalableAnchorActor(adfree_tr);
        }
        // The labels sit 66 to the right of and 100 above each buy button.
        Helper.addRowCenter(tab, 400 + 66, dx_, y_low_btn_ + dy_ + 100, temp[0], temp[1], temp[2]);
        Helper.addRowCenter(tab, 400 + 66, dx_, y_low_btn_ + 100, temp[3], temp[4], temp[5]);

        return tab;
    }

    /**
     * Builds the item tab and fills the icons, infos, valueBgs and buf_num fields that the info
     * popup and the guide use later. Display sprites have touch disabled so taps reach the
     * buttons. Buy buttons are named buyBtn0-5 so guideStep0_2 can find them.
     */
    Tab initItemTab(AnchorActor[] temp, MyScaleButton[] btns) {
        final Group group = this.group;
        Tab tab = new Tab();

        ScalableAnchorActor title = makeSprite("titleItem");
        cropTitle(title);
        Helper.add(tab, title, 264, y_tab);
        MyBaseButton titleBtn = new MySimpleButton(null);
        titleBtn.setClicker(clicker, TAG_TAB_ITEM).setSoundID(4);
        titleBtn.setSize(title.getWidth(), title.getHeight());
        Helper.add(group, titleBtn, 264, y_tab);

        for (int i = 0; i < 6; i++) {
            icons[i] = makeSprite("icon" + Const.buf_id_to_name(buf_idx_to_id[i]));
            temp[i] = icons[i];
            temp[i].setTouchable(Touchable.disabled);
        }
        Helper.addRowCenter(tab, 400, dx_, y_low_icon_buf_ + dy_, temp[0], temp[1], temp[2]);
        Helper.addRowCenter(tab, 400, dx_, y_low_icon_buf_, temp[3], temp[4], temp[5]);

        for (int i = 0; i < 6; i++) {
            btns[i] = new MyScaleButton(findRegion("btnBuy" + Const.buf_id_to_name(buf_idx_to_id[i])));
            btns[i].setClicker(clicker, TAG_BUY_BUF_0 + i);
            btns[i].setScaleFactor(1.1f);
            btns[i].setName("buyBtn" + i);
        }
        Helper.addRowCenter(tab, 400, dx_, y_low_btn_ + dy_, btns[0], btns[1], btns[2]);
        Helper.addRowCenter(tab, 400, dx_, y_low_btn_, btns[3], btns[4], btns[5]);

        for (int i = 0; i < 6; i++) {
            btns[i] = new MyScaleButton(findRegion("info"));
            this.infos[i] = btns[i];
            btns[i].setClicker(clicker, TAG_INFO_0 + i).setSoundID(4);
            btns[i].setScaleFactor(1.05f);
        }
        Helper.addRowCenter(tab, 400 + info_off_x, dx_, y_low_info + dy_, btns[0], btns[1], btns[2]);
        Helper.addRowCenter(tab, 400 + info_off_x, dx_, y_low_info, btns[3], btns[4], btns[5]);

        TextureRegion valueBgRegion = findRegion("bufValueBg");
        for (int i = 0; i < 6; i++) {
            valueBgs[i] = new ScalableAnchorActor(valueBgRegion);
            temp[i] = valueBgs[i];
            temp[i].setTouchable(Touchable.disabled);
        }
        Helper.addRowCenter(tab, 400 + buf_num_off_x, dx_, buf_num_y_low + dy_, temp[0], temp[1], temp[2]);
        Helper.addRowCenter(tab, 400 + buf_num_off_x, dx_, buf_num_y_low, temp[3], temp[4], temp[5]);

        // Digit glyphs come from shop.atlas, prefix "b"; counts are read from settings when the
        // tab is built.
        TextureString tstring = new TextureString();
        tstring.addDigits(atlases[1], "b");
        for (int i = 0; i < 6; i++) {
            buf_num[i] = new TexStringActor(tstring, "" + (settings.getBufNumber(buf_idx_to_id[i])));
            buf_num[i].setScale(0.95f);
            buf_num[i].setTouchable(Touchable.disabled);
        }

        Helper.addRowCenter(tab, 400 + buf_num_off_x, dx_, buf_num_y_low + dy_, buf_num[0], buf_num[1], buf_num[2]);
        Helper.addRowCenter(tab, 400 + buf_num_off_x, dx_, buf_num_y_low, buf_num[3], buf_num[4], buf_num[5]);


        return tab;
    }

    /**
     * Builds both tabs once, sharing one pair of scratch arrays.
     */
    void initTabs() {
        AnchorActor[] temp = new AnchorActor[6];
        MyScaleButton[] btns = new MyScaleButton[6];

        tabs.put(TAG_TAB_COIN, initCoinTab(temp, btns));
        tabs.put(TAG_TAB_ITEM, initItemTab(temp, btns));
    }

    /**
     * Does nothing for the tab already shown or an unknown tag; otherwise swaps tabs. The new tab
     * is added last, so it draws above the frame.
     */
    private void show_tab(int tab_tag) {
        Tab toshow = tabs.get(tab_tag);
        if (current != toshow) {
            if (toshow != null) {
                if (current != null) {
                    current.remove();
                }
                current = toshow;
                group.addActor(current);
            }
        }
    }

    /**
     * Also sets the shown, target and eased coin values to the same saved balance, so update()
     * starts idle.
     */
    private void addFront() {
        MyScaleButton btnback = new MyScaleButton(findRegion("btnBack"));
        back = btnback;
        btnback.setClicker(clicker, TAG_BACK).setSoundID(4);
        btnback.setScaleFactor(scale_factor);
        btnback.setPosition(50, 440);
        front.addActor(btnback);

        oldCoinValue = destCoinValue = settings.getCoin();
        currentCoinValue = oldCoinValue;
        coinValue = Helper.addCoinValue(front, atlases[1], 785, 440);
        coinValue.setString(Helper.formatNumberThousandSeparator(destCoinValue));
    }

    /**
     * A full-stage 800x480 black quad at 65% alpha, anchored at its bottom-left corner.
     */
    ScalableAnchorActor makeMask() {
        ScalableAnchorActor mask = new ScalableAnchorActor(maskRegion);
        mask.setSize(800, 480);
        mask.setAnchor(0, 0);
        mask.setColor(0, 0, 0, 0.65f);
        return mask;
    }

    /**
     * atlases[1] (shop.atlas) also supplies the digit glyphs used by the item counts and the coin
     * label.
     */
    void initAtlas() {
        atlases = new TextureAtlas[2];
        atlases[0] = Utils.load_get(bg_shop);
        atlases[1] = Utils.load_get("shop.atlas");
    }

    /**
     * Order matters: atlases before any lookup, tabs before addFront and show_tab. The panel
     * starts one screen height up and bounces down in 0.8 s, with touch on only after it lands.
     * Delays play sound 39 at 0.15 s, add the title at 0.3 s and move the front actors at 0.8 s.
     * Returns this for chaining.
     */
    public ShopScreen setup(boolean showCoin) {
        initAtlas();

        // A 1x1 texel of maskPlane, stretched by makeMask to cover the stage.
        maskRegion = new TextureRegion(findRegion("maskPlane"), 1, 1, 1, 1);
        maskLayer = makeMask();
        maskLayer.setTouchable(Touchable.enabled);
        // This separate mask dims the previous screen that render draws underneath; maskLayer is
        // kept for the info popups.
        stage.addActor(makeMask());

        stage.addActor(group);
        stage.addActor(front);


        ScalableAnchorActor frameBg = new ScalableAnchorActor(findRegion("shopBg"));
        frameBg.setAnchor(0, 0);
        frameBg.setPosition(22, 1);
        this.frameBg = frameBg;
        group.addActor(frameBg);

        initTabs();

        addFront();

        show_tab(showCoin ? TAG_TAB_COIN : TAG_TAB_ITEM);
        group.setY(480);
        group.setTouchable(Touchable.disabled);
        group.addAction(Actions.sequence(Actions.moveTo(0, 0, 0.8f, Interpolation.bounceOut),
                Actions.touchable(Touchable.enabled)));

        group.addAction(Actions.delay(0.3f, new Action() {
            @Override
            public boolean act(float delta) {
                addShopTitle();
                return true;
            }
        }));

        group.addAction(Actions.delay(0.8f, new Action() {
            @Override
            public boolean act(float delta) {
                moveActors();
                return true;
            }
        }));

        // Full-stage and touchable, so a tap anywhere on an open popup closes it.
        infoG.setTouchable(Touchable.enabled);
        infoG.setSize(800, 480);

        group.addAction(Actions.delay(0.15f, new Action() {
            @Override
            public boolean act(float delta) {
                S.play(39);
                return true;
            }
        }));

        return this;

    }

    /**
     * Copies the children first, because addActorAfter takes each actor out of front while the
     * loop runs. Inserting in reverse right after frameBg keeps their order: back, coin, title
     * becomes frame, back, coin, title. All of them end up above the frame and below the tab added
     * later.
     */
    void moveActors() {

        final Group group = this.group;
        final Group front = this.front;

        SnapshotArray<Actor> children = front.getChildren();
        Array<Actor> as = new Array<Actor>(children.size);
        stage.getRoot();
        for (int i = 0; i < children.size; i++) {
            Actor a = children.get(i);
            as.add(a);
        }

        for (int i = as.size - 1; i >= 0; i--) {
            group.addActorAfter(frameBg, as.get(i));
        }
        front.clear();
    }

    /**
     * Builds the ShopPaizi spine actor, plays its animation once at (410, 480) in front and, on
     * completion, moves it into group just after the frame.
     */
    void addShopTitle() {

        ComponentActor actor = Objects.getCA();
        SpineData sd = PlatformDC.get().csv().getSpineData("ShopPaizi");

        SkeletonComponent sc = Objects.skeletonDataToComponent(PlatformDC.get().getSkeletonData(sd, true));
        sc.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        actor.addComponent(sc);

        final AnimationState state = sc.getAnimationState();


        AnimationState.AnimationStateAdapter listener = new AnimationState.AnimationStateAdapter() {

            @Override
            public void complete(int trackIndex, int loopCount) {
                // The listener removes itself first, so it handles only that one completion.
                state.removeListener(this);
                group.addActorAfter(ShopScreen.this.frameBg, actor);
                onStable();
            }
        };


        sc.getAnimationState().setAnimation(0, sd.s("animation"), false);
        sc.getAnimationState().addListener(listener);
        front.addActor(actor);
        actor.setPosition(400 + 10, 480);
    }

    /**
     * Empty hook, called once the title animation completes.
     */
    void onStable() {

    }

    /**
     * currentCoinValue is the fractional eased value; oldCoinValue is what the label shows;
     * destCoinValue is the target.
     */
    double currentCoinValue;
    long oldCoinValue, destCoinValue;

    // eases the shown coin value toward the target value
    void update(float delta) {
        // Each frame closes 10% of the gap, without regard to delta. From 1000 toward 2000 the
        // label shows 1100, then 1190, and so on. Once one step moves it by 2 or less, it snaps to
        // the target.
        if (oldCoinValue != destCoinValue) {
            long old = oldCoinValue;
            currentCoinValue = currentCoinValue * 0.90f + destCoinValue * 0.1f;
            oldCoinValue = (long) currentCoinValue;
            if (Math.abs(old - oldCoinValue) <= 2) {
                oldCoinValue = destCoinValue;
            }
            coinValue.setString(Helper.formatNumberThousandSeparator(oldCoinValue));

        }
    }

    /**
     * Draws the previous screen's stage under this one so the shop reads as an overlay, then eases
     * the coin label and checks the back key.
     */
    @Override
    public void render(float delta) {
        stage.act(delta);

        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b,
                clearColor.a);

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        BaseScreen old = getOldScreen();
        if (old != null) {
            old.getStage().draw();
        }

        stage.draw();

        update(delta);

        if (InputUtils.isBackKeyOK()) {
            on_back();
        }
    }

    /**
     * postHandler runs in on_back after the screen has switched.
     */
    public Runnable getPostHandler() {
        return postHandler;
    }

    public void setPostHandler(Runnable postHandler) {
        this.postHandler = postHandler;
    }

    /**
     * Returns to the screen that opened the shop, or to a new main menu with its intro animation
     * when there is none.
     */
    void on_back() {

        BaseScreen old = getOldScreen();
        if (old == null) {
            MainMenuScreen ms = new MainMenuScreen(game);
            game.setScreen(ms);
            ms.showAnimation(false);
        } else {
            game.setScreen(old);
        }

        if (this.postHandler != null) {
            this.postHandler.run();
        }
    }

    Runnable postHandler;

    /**
     * Releases the info atlas loaded by toggle_info and the background atlas.
     */
    @Override
    public void dispose() {
        super.dispose();
        Utils.unload(info_atlas);
        Utils.unload(bg_shop);
    }

    /**
     * Converts the tag to slot 0-5 and shows that slot's popup.
     */
    void on_show_info(int tag) {
        int idx = tag - TAG_INFO_0;
        System.out.println("show info " + idx);
        toggle_info(idx);
    }

    /**
     * Popup y per slot; unknown slots get 0.
     */
    float infoy(int idx) {
        switch (idx) {
            case 0:
            case 2:
                return 300;
            case 5:
            case 3:
                return 133;
            case 1:
                return 140;
            case 4:
                return 250;
            default:
                return 0;
        }
    }


    /**
     * Popup x by column: 450, 400, 370.
     */
    float infox(int idx) {
        switch (idx % 3) {
            case 0:
                return 400 + 50;
            case 2:
                return 400 - 30;
            case 1:
                return 400;
            default:
                return 0;
        }
    }

    /**
     * Group.clear also drops the previous click listener, so each popup has exactly one close
     * listener. The mask goes on top of the item tab, and the chosen slot's icon, background and
     * count are brought above it so they stay bright. The popup layer itself sits on the stage
     * above everything.
     */
    void toggle_info(int index) {

        TextureAtlas atlas = Utils.load_get(info_atlas);
        infoG.clear();
        infoG.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                infoG.remove();
                maskLayer.remove();
                PlatformDC.get().getPlayer().play(4);
            }
        });
        Helper.add(infoG, UI.makeSprite(atlas, "info" + index), infox(index), infoy(index));

        tabs.get(TAG_TAB_ITEM).addActor(maskLayer);

        stage.addActor(infoG);

        icons[index].toFront();
        valueBgs[index].toFront();
        buf_num[index].toFront();
    }

    /**
     * Tag 0 is the cloned buy button and tag 1 the cloned back button, both with guide_clicker
     * instead of the normal clicker.
     */
    void guide_click(MyBaseButton button, int tag) {
        switch (tag) {
            case 0:
                guideStep1();
                break;
            case 1:
                exitGuide();
                break;
        }
    }

    /**
     * Starts a guided purchase of slot idx, reusing the layer and clicker if they exist. After the
     * 0.9 s prepare it highlights the slot.
     */
    void guideStep0(final int idx) {
        guide_index = idx;
        if (guideLayer == null) {
            guideLayer = new GuideLayer();
            guideLayer.setSize(800, 480);
        }
        if (guide_clicker == null) {
            guide_clicker = new MyBaseButton.Clicker() {
                @Override
                public void click(MyBaseButton button, int tag) {
                    guide_click(button, tag);
                }
            };
        }
        stage.addActor(guideLayer);
        guideLayer.prepare(0.9f);
        guideLayer.addAction(Actions.delay(0.9f, new Action() {
            @Override
            public boolean act(float delta) {
                guideStep0_2(idx);
                return true;
            }
        }));
    }

    // highlights the chosen item and points at its buy button
    void guideStep0_2(int idx) {
        // Clones sit on guideLayer above its dimming. The buy clone sends tag 0 to guide_click, so
        // the tap runs guideStep1 and not onclick. The hint is placed at the real button's
        // position.
        guideLayer.addActor(GuideLayer.cloneActor(icons[idx]));
        guideLayer.addActor(GuideLayer.cloneActor(valueBgs[idx]));
        guideLayer.addActor(GuideLayer.cloneActor(buf_num[idx]));
        Actor buyBtn = tabs.get(TAG_TAB_ITEM).findActor("buyBtn" + idx);
        MyBaseButton btn = GuideLayer.cloneButton((MyScaleButton) buyBtn);
        btn.setClicker(guide_clicker, 0);
        guideLayer.addActor(btn);
        guideLayer.hintTapPoint(buyBtn.getX(), buyBtn.getY());
    }

    /**
     * Makes the real purchase through on_buy_item, so the coin check and the switch to the coin
     * tab still apply. Then it points the player at a cloned back button.
     */
    void guideStep1() {
        guideLayer.prepare();
        on_buy_item(guide_index + TAG_BUY_BUF_0);
        MyBaseButton btn = GuideLayer.cloneButton(back);
        btn.setClicker(guide_clicker, 1);
        guideLayer.addActor(btn);
        guideLayer.hintTapPoint(back.getX(), back.getY());
    }

    /**
     * Does nothing when no guide is active. Otherwise it tears the layer down and nulls it so a
     * later guideStep0 builds a fresh one, then leaves the shop.
     */
    void exitGuide() {
        if (guideLayer != null) {
            guideLayer.clear();
            guideLayer.remove();
            guideLayer.dispose();
            guideLayer = null;
            on_back();
        }
    }

}
