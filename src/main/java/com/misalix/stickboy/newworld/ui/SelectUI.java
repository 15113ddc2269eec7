/*
 * Drives the bottom panel of the level-select screen: back, shop and fight buttons, the coin
 * count, and a row of six prop toggles whose owned counts are drawn from digit glyphs in
 * "lv.atlas". A prop's slot index, its button tag (TAG_BTN_0 plus index) and its buf id are tied
 * together by index_to_buf_id, and its inverse buf_id_to_index. Each PropActor is active, inactive
 * or selected. click_prop moves a prop between active and selected, with at most three selected,
 * and applyPropLV clears the selection and recomputes which props may be picked. Only addProps
 * fills props, so it must run before applyPropLV, cache_available_props or any prop click.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Const;

@Deprecated
public class SelectUI extends UI {
    /**
     * Maps slot index to buf id: slot 1 holds buf 2, slot 3 holds buf 1.
     */
    static final int[] index_to_buf_id = {0, 2, 3, 1, 4, 5};
    /**
     * Linear inverse of index_to_buf_id; buf 1 gives slot 3. An id missing from the table throws
     * instead of returning a sentinel.
     */
    private static int buf_id_to_index(int id){
        for (int i = 0, n = index_to_buf_id.length; i < n; ++i){
            if (index_to_buf_id[i] == id){
                return i;
            }
        }
        throw new IllegalArgumentException("invalid buf id = " + id);
    }

    private static final int STATE_ACTIVE = 1;
    private static final int STATE_INACTIVE = 2;
    private static final int STATE_SELECTED = 3;

    public static final int BTN_BACK = 1;
    public static final int BTN_SHOP = 2;
    public static final int BTN_FIGHT = 3;

    /**
     * The six tags are consecutive, so tag minus TAG_BTN_0 gives the slot index; tag 13 is slot 3.
     */
    public static final int TAG_BTN_0 = 10;
    public static final int TAG_BTN_1 = 11;
    public static final int TAG_BTN_2 = 12;
    public static final int TAG_BTN_3 = 13;
    public static final int TAG_BTN_4 = 14;
    public static final int TAG_BTN_5 = 15;
    public static final int MAX_PROP_AVAILABLE_SLOT = 3;

    SelectLevelScreen screen;
    TexStringActor coinValue;
    Settings settings;
    TextureAtlas ta;
    TextureString ts;
    TexStringActor tsa;

    /**
     * Holds the selected props in click order, and never more than MAX_PROP_AVAILABLE_SLOT of
     * them.
     */
    Array<PropActor> selected_props = new Array<PropActor>();
    Array<PropActor> available_props = new Array<PropActor>();

    PropActor[] props;

    /**
     * The count badge is centred this far right of and below each prop's anchor point.
     */
    private static final int value_off_x = 30;
    private static final int value_off_y = -35;

    TextureRegion check;
    TextureRegion mask;
    TextureRegion valueBG;

    public SelectUI(SelectLevelScreen screen, int glv) {
        super(glv);
        this.screen = screen;
        init();
    }

    /**
     * Builds the digit font from regions "prop0" through "prop9". The single tsa actor is shared
     * by every prop to draw its count.
     */
    void init() {
        settings = PlatformDC.get().getSettings();
        ta = Utils.load_get("lv.atlas");
        ts = new TextureString();
        for (int i = 0; i <= 9; ++i ){
            char ch = (char)('0' + i);
            ts.add(ch, ta.findRegion("prop" + ch));
        }
        tsa = new TexStringActor(ts);
    }

    int getPropNumber(int prop_id){
        return settings.getBufNumber(prop_id);
    }

    boolean isPropAvailable(String name){
        return false;
    }

    /**
     * Adds only the buttons and coin label; the prop row comes from addProps.
     */
    void setup(){
        MyScaleButton b = makeButton1(MyScaleButton.class, ta, "btnBack", BTN_BACK);
        b.setScaleFactor(1.1f).setSoundID(4);
        MyScaleButton shop = makeButton1(MyScaleButton.class, ta, "btnShop", BTN_SHOP);
        shop.setScaleFactor(1.1f).setSoundID(4);
        add(b, 50, 440);
        add(shop, 750, 440);

        coinValue = addCoinValue(this, settings.getCoin());

        MyScaleButton fight = makeButton1(MyScaleButton.class, ta, "btnFight", BTN_FIGHT);
        fight.setScaleFactor(1.1f);
        add(fight, 700, fight.getHeight()/2);
    }

    /**
     * Static, so other panels can put the coin label at the same spot, centred on the coin at
     * (700, 440), with the number formatted before display.
     */
    public static TexStringActor addCoinValue(Group ui, long number){
        float x = 700;
        float y = 440; // center of coin
        TexStringActor actor = Helper.addCoinValue(ui, Utils.load_get("shop.atlas"), x, y);
        actor.setString(Helper.formatNumberThousandSeparator(number));
        return actor;
    }

    PropActor makeProp(String name, int tag, int number){
        PropActor actor = new PropActor(tag);
        actor.setClicker(getClicker(), tag);
        actor.setTextureRegion(ta.findRegion(name));
        actor.setNumber(number);
        return actor;
    }

    /**
     * For slot 2, the buf id is 3, the tag is 12, and the texture is "buf" followed by the name
     * that Const gives for buf 3.
     */
    PropActor initProp(int idx){
        int id = index_to_buf_id[idx];
        int tag = TAG_BTN_0 + idx;
        int n = getPropNumber(id);
        String name = Const.buf_id_to_name(id);
        PropActor a = makeProp("buf" + name, tag, n);
        return a;
    }

    void addProps(){
        check = ta.findRegion("bufCheck");
        mask = ta.findRegion("bufMask");
        valueBG = ta.findRegion("box1");

        // The array is sized from the mapping table, so there is one prop per slot, in slot order.
        props = new PropActor[index_to_buf_id.length];
        for (int k = 0, n = props.length; k < n; ++k){
            props[k] = initProp(k);
        }
        addRow(60, 96, 135, props);
    }

    /**
     * Turns a letter from a level's prop list into a buf id. Together with buf_id_to_index, 'A'
     * gives id 3 and then slot 1. Any other character throws.
     */
    public static int bufCharToId(char ch){
        int id;
        switch (ch) {
            case 'B': id = 0; break;
            case 'C': id = 1; break;
            case 'E': id = 2; break;
            case 'A': id = 3; break;
            case 'F': id = 4; break;
            case 'D': id = 5; break;
            default:
                throw new IllegalArgumentException("bad buf code = " + ch);
        }
        return id;
    }

    /**
     * Rebuilds available_props from a letter list; "BA" yields props[0] and then props[1]. A null
     * list just leaves it empty, and a repeated letter adds the same actor twice.
     */
    void cache_available_props(String list){
        available_props.clear();
        if (list != null){
            System.out.printf("buf list = '%s'\n", list);
            for (int i = 0, n = list.length(); i < n; ++i)
            {
                final char ch = list.charAt(i);
                int id = bufCharToId(ch);
                available_props.add(props[buf_id_to_index(id)]);
            }
        }
    }

    void cache_available_props(int glv) {
    }

    /**
     * Drops the old selection first, so props chosen for a previous level don't carry over. A prop
     * ends up active only if it is in available_props (compared by identity) and the player owns
     * more than zero. Every other prop becomes inactive, even one that was selected.
     */
    void applyPropLV(int glv){
        selected_props.clear();
        cache_available_props(glv);
        for (PropActor prop : props){
            if (available_props.contains(prop, true) && settings.getBufNumber(prop.id()) > 0){
                prop.state =  STATE_ACTIVE;
            } else {
                prop.state = STATE_INACTIVE;
            }
        }
    }

    void on_select_lv(int glv){
        if (glv() != glv ){
            this.glv = glv;
        }
    }

    /**
     * An empty selection gives null rather than a zero-length array. Otherwise the ids come in the
     * order the props were selected.
     */
    static int[] to_buf_id_list(Array<PropActor> list){
        int[] buf_list;
        int n = list.size;
        if (n == 0)  // no buff
        {
            buf_list = null;
        } else{
            buf_list = new int[n];
            for (int i = 0; i < n; ++i){
                buf_list[i] = list.get(i).id();
            }
        }
        return buf_list;
    }

    /**
     * Opens the preparation panel on this panel's stage for the current level.
     */
    void on_fight(){
        getStage().addActor(new PrepareLvUI().setup(glv()));
    }

    /**
     * Inactive props ignore clicks. A selected prop goes back to active and leaves the list. An
     * active prop becomes selected only while there is a free slot, so with three already chosen a
     * fourth click leaves it active.
     */
    void click_prop(PropActor actor){
        if (actor.state == STATE_INACTIVE){
            return;
        }
        if (actor.state == STATE_SELECTED){
            actor.state = STATE_ACTIVE;
            selected_props.removeValue(actor, true);
        } else {    // state activeで選ばれた
            if (selected_props.size + 1 <= MAX_PROP_AVAILABLE_SLOT){
                actor.state = STATE_SELECTED;
                selected_props.add(actor);
            }
        }
    }

    @Override
    protected void on_click(MyBaseButton button, int tag) {
        switch (tag){
            case BTN_BACK:
                screen.onBack();
                break;
            case BTN_FIGHT:
                on_fight();
                break;
            case BTN_SHOP:
                // The shop screen is pushed on top, so this screen stays underneath.
                ShopScreen.pushShop(new ShopScreen(Utils.getBaseGame()).setup(false));
                break;
            case TAG_BTN_0:
            case TAG_BTN_1:
            case TAG_BTN_2:
            case TAG_BTN_3:
            case TAG_BTN_4:
            case TAG_BTN_5:
                // Slot index comes from the tag offset; TAG_BTN_4 selects props[4].
                click_prop(props[tag - TAG_BTN_0]);
                break;
            default:
        }
    }

    /**
     * A non-static inner class, so each prop draws with the outer panel's check, mask, badge
     * background and shared digit actor. Its buf id is worked out from its fixed tag rather than
     * stored.
     */
    class PropActor extends MyBaseButton{
        int number;
        int state = STATE_ACTIVE;
        /**
         * Holds the count text, rebuilt only when setNumber runs, so drawing doesn't reformat the
         * number every frame.
         */
        final com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
        final int tag;

        public PropActor(int tag) {
            this.tag = tag;
        }

        int id(){
            return index_to_buf_id[tag - TAG_BTN_0];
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

        void changeState(int state){
            this.state = state;
        }

        @Override
        public void drawMe(SpriteBatch batch, float parentAlpha) {
            if (region != null){
                float ax = getAnchorX();
                float ay = getAnchorY();
                float w = getWidth();
                float h = getHeight();
                float x = getX() - w * ax;
                float y = getY() - h * ay;

                batch.draw(region, x, y,
                        getOriginX(), getOriginY(), w, h,
                        getScaleX(), getScaleY(), getRotation());

                if (state == STATE_INACTIVE){
                    // Inactive props get the mask at the prop's own size and transform, which dims
                    // the whole icon.
                    batch.draw(SelectUI.this.mask, x, y,
                            getOriginX(), getOriginY(), w, h,
                            getScaleX(), getScaleY(), getRotation());
                } else if (state == STATE_SELECTED){
                    // The check mark keeps its own texture size and rotates about its own centre,
                    // anchored to the same point as the prop.
                    w = SelectUI.this.check.getRegionWidth();
                    h = SelectUI.this.check.getRegionHeight();
                    x = getX() - w * ax;
                    y = getY() - h * ay;
                    batch.draw(SelectUI.this.check, x, y, w/2, h/2, w, h,
                            getScaleX(), getScaleY(), getRotation());
                }

                // value background
                x = getX() + value_off_x - SelectUI.this.valueBG.getRegionWidth()/2.0f;
                y = getY() + value_off_y - SelectUI.this.valueBG.getRegionHeight()/2.0f;
                // Centres the badge background on the point at offset (30, -35) from the prop's
                // anchor.
                batch.draw(SelectUI.this.valueBG, x, y);
                // value
                SelectUI.this.tsa.setString(sb);
                // The shared digit actor is given this prop's text and moved here just before
                // drawing, so each prop's count is drawn in turn from the same actor.
                x = getX() + value_off_x;
                y = getY() + value_off_y;
                SelectUI.this.tsa.setPosition(x, y);
                SelectUI.this.tsa.draw(batch, parentAlpha);
            }
        }
    }

}
