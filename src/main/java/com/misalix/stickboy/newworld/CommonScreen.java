/*
 * Base screen for a playable level. setup(glv) records the level and loads its saved star count
 * and GlvObj. It registers one star evaluator per star expression and fills the selected buf set
 * from the level's item letters. init_buf_list and tryAddWarningLayer read that state, so setup
 * must run first. Each render frame also routes the back key through handleBack, which closes a
 * full-screen ad, hands the press to the top back handler, or pauses the level only while
 * enablePause holds.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.ReviveUI;
import com.misalix.stickboy.newworld.ui.SceneUI;
import com.misalix.stickboy.newworld.ui.SelectUI;
import com.misalix.stickboy.newworld.ui.WarningLayer;

import java.util.HashSet;
import java.util.Set;

public class CommonScreen extends StickScreen {
    protected int glv;
    protected GlvObj lvObj;
    public boolean enablePause = true;
    /**
     * last star on this level
     */
    protected int lastStar;
    /**
     * Buf ids chosen for this level. As a set, repeats collapse, and its iteration order decides
     * the order in which init_buf_list adds buttons.
     */
    private final Set<Integer> selected_bufs = new HashSet<>(4);
    protected StarEvaluateData starEvaluateData = new StarEvaluateData();
    protected TextEffect textEffect = new TextEffect();
    public CommonScreen(BaseGame game) {
        super(game);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        PlatformUtils.closeFeatureView();
    }

    @Override
    public void show() {
        super.show();
        Actor ui = getUi_stage().getRoot().findActor("scene-ui");
        // The message is sent only when an actor named scene-ui exists and is a SceneUI; otherwise
        // nothing happens.
        if (ui instanceof SceneUI) {
            ((SceneUI) ui).receiveMessage(160, null);
        }
    }

    @Override
    public void switch_buf(boolean canPause) {
        super.switch_buf(canPause);
        // handleBack reads this flag, so a buf switch with canPause false stops the back key from
        // pausing.
        this.enablePause = canPause;
    }
    public int getLastStar() {
        return lastStar;
    }
    @Override
    public StickScreen setup(int glv) {
        super.setup(glv);
        // set level options
        this.glv = glv;
        this.lastStar = PlatformDC.get().getSettings().getLvStar(glv);

        starEvaluateData.textEffect = textEffect;
        lvObj = PlatformDC.get().csv().getGlvObj(glv);
        // add evaluators
        for(int i = 0; i < lvObj.getStarNumber(); i++) {
            addStarEvaluators(lvObj.getStarAt(i));
        }
        // add buf
        if(lvObj.getItems() != null) {
            initBufs(lvObj.getItems());
        }
        return this;
    }

    protected void setupTextEffect(float W, float H, float x, float y) {
        Group root = getUi_stage().getRoot();
        textEffect.setup(root, W, H, x, y);
    }
    public void copyBuf(CommonScreen o) {
        selected_bufs.clear();
        selected_bufs.addAll(o.selected_bufs);
    }
    /**
     * @see #selected_bufs
     */
    public Set<Integer> getSelectedBufIds() {
        // Returns the live set, so a caller's changes alter this screen's selection.
        return selected_bufs;
    }
    public void addBuf(int buf_id) {
        selected_bufs.add(buf_id);
    }

    /**
     * @param bufs null means nothing
     */
    protected void initBufs(String bufs) {
        if(bufs == null) {
            return;
        }
        // Replaces any earlier selection. Each letter A–F maps to one buf id and other characters
        // are skipped, so "CAA" gives {ICE, SHIELD}.
        selected_bufs.clear();
        for(int i = 0; i < bufs.length(); i++) {
            char c = bufs.charAt(i);
            switch (c) {
                case 'A':
                    addBuf(Const.BUF_ID_SHIELD);
                    break;
                case 'B':
                    addBuf(Const.BUF_ID_BOMB);
                    break;
                case 'C':
                    addBuf(Const.BUF_ID_ICE);
                    break;
                case 'D':
                    addBuf(Const.BUF_ID_PORTAL);
                    break;
                case 'E':
                    addBuf(Const.BUF_ID_HEAL);
                    break;
                case 'F':
                    addBuf(Const.BUF_ID_STIMULANT);
                default:
                    break;
            }
        }
    }
    public StarEvaluateData getStarEvaluateData() {
        return starEvaluateData;
    }

    public void addStarEvaluators(String... exps) {
        for (String exp : exps) {
            starEvaluateData.addStarEvaluator(StarEvaluateData.build(exp));
        }
    }
    protected BufLayer init_buf_list(SceneUI ui, float[] cooling) {
        BufLayer bufLayer = new BufLayer();
        for(int buf_id : selected_bufs) {
            // cooling is indexed by buf id minus BUF_ID_0, so it needs an entry for each selected
            // id, as the six-entry arrays from Const.getCoolingTime provide.
            bufLayer.addBufObject(buf_id, cooling[buf_id - Const.BUF_ID_0]);
        }
        getUi_stage().addActor(bufLayer);
        bufLayer.setRow(250, 550, 40);
        ui.setBufLayer(bufLayer);
        return bufLayer;
    }

    @Deprecated
    public CommonScreen TEST_select_all(int glv) {
        String bufs = glv_to_available_buf(glv);
        selected_bufs.clear();
        for(int i = 0, len = bufs.length(); i < len; i++) {
            selected_bufs.add(SelectUI.bufCharToId(bufs.charAt(i)));
        }
        return this;
    }
    public static void showFailed(int glv, long eScore) {
        ReviveUI failedLayer = new ReviveUI(glv);
        StickScreen screen = StickScreen.tryGet();
        // Nothing is shown when no StickScreen is current. For endless levels the score is put
        // into the shared bundle as a string under ENDLESS_SCORE before the layer's setup reads
        // that bundle.
        if (screen != null) {
            Bundle bundle = PlatformDC.get().getBundle();
            if (Levels.isEndlessLv(glv)) {
                bundle.put(Const.ENDLESS_SCORE, "" + eScore);
            }
            screen.getUi_stage().addActor(failedLayer.setup(bundle));
            failedLayer.scale_in();
        }
    }
    protected void tryAddTutorial(int glv) {
        if(PlatformDC.get().getSettings().tryShowTutorial(Levels.type(glv))) {
            getUi_stage().addActor(new TutorialLayer(this).setup(glv));
        } else {
            // The warning layer is added here only when the tutorial is not shown.
            tryAddWarningLayer();
        }
    }
    public void tryAddWarningLayer() {
        WarningLayer warningLayer = new WarningLayer(glv);
        getUi_stage().addActor(warningLayer.setup(starEvaluateData));
    }
    protected void handleBack() {
        if (PlatformUtils.isShowingFullAd()) {
            PlatformUtils.closeFullAd();
        } else if (backOp.size > 0) {
            // backOp is used as a stack: only its top handler receives the press.
            backOp.peek().onBack(this);
        }
        else if (enablePause) {
            SceneUI.on_pause(glv);
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        if(InputUtils.isBackKeyOK() ) {
            handleBack();
        }
    }
}
