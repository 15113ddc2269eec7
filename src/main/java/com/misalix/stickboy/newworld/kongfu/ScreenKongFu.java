/*
 * Builds the kung fu level screen for a given level. setup runs in a fixed order: the parent
 * setup, then the background, then a PlaygroundKongfu that gets its star data before its own
 * setup. After that come the scene UI, which shows the player's max health, the buff layer, the
 * combo text effect, the title and a tutorial. On desktop, addKeyMap turns A, D and Space presses
 * and releases into numbered hub messages. render adds a back-key check after the parent's render.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

/** 武功进阶 */
public class ScreenKongFu extends CommonScreen {
    SceneUI ui;
    PlaygroundKongfu pg;
    /**
     * The level number, kept so later steps such as the buff cooling time can read it.
     */
    int glv;
    
    public ScreenKongFu(BaseGame game) {
        super(game);
    }

    @Override
    public ScreenKongFu setup(int glv) {
        this.glv = glv;
        super.setup(glv);
        // background
        ScalableAnchorActor bg = new ScalableAnchorActor(com.misalix.common.Utils.load_get("bgs/bgKongfu.atlas").findRegion("bgKongfu"));
        bg.setPosition(0,0);
        bg.setAnchor(0, 0);
        stage.addActor(bg);
        // mid ground
        // add actors
        pg = new PlaygroundKongfu();
        // 星级评测
        pg.starEvaluateData = getStarEvaluateData();
        // The star data was assigned on the line above, so it is already present when the
        // playground's setup runs.
        pg.setup(glv);
        stage.addActor(pg);

        // addSceneUI reads the playground player's health, so it has to come after pg.setup.
        addSceneUI();
        // init_buf_list hands the ui field to the parent, so it must follow addSceneUI.
        init_buf_list();

        // 文本效果
        setupTextEffect(200, 300, 200, 360);
        // textEffect is created by the setupTextEffect call just above; reversing these two lines
        // would hand the combo counter a value that setupTextEffect has not yet set.
        pg.comboCounter.setComboEffect(textEffect);

        // 初始化标题
        trySetHeadValue();

        // 尝试添加教程
        tryAddTutorial(glv);
        return this;
    }
    
    public PlaygroundKongfu getPg() {
    	return pg;
    }
    
    void init_buf_list() {
        // The cooling time depends on the level. The parent may return null, and then no layer is
        // positioned.
        BufLayer bufLayer = super.init_buf_list(ui, Const.getCoolingTime(glv));
        if (bufLayer != null) {// 放置在底下中央
            bufLayer.setRowCenter(400, 80, 40);
        }
    }

    void addSceneUI() {
        int maxHP = pg.getPlayerBehavior().health.getMax();
        // 场景UI
        ui = new SceneUI(glv);
        Bundle b = PlatformDC.get().getBundle();
        // Both S and s0 receive the maximum health, and flag gives the icon name used by the UI
        // bundle.
        b.put("S", maxHP);
        b.put("s0", maxHP);
        b.put("flag", "hpIcon");
        ui.setup(b);
        getUi_stage().addActor(ui);
    }

    /** 尝试设置标题 */
    void trySetHeadValue() {
        TexStringActor head_value = ui.getObject("headValue", TexStringActor.class);
        // If the UI layout has no headValue object, the title is simply left unset.
        if (head_value != null) {
            head_value.setString(pg.es.info);
        }
    }

    // 键值映射
    void addKeyMap() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            stage.getRoot().addListener(new InputListener() {

                // 电脑移动键位 0000 0001 0000 0010 0000 0011
                byte dir_bits = 0;
				@Override
				public boolean keyDown(InputEvent event, int keycode) {
					if (keycode == Keys.A) {
		            	dir_bits |= 1;
						// Each press sends its message right away: 12 for A, 13 for D and 10 for
						// Space.
						getHub().sendMessage(null, 12);
		            } else if (keycode == Keys.D) {
		            	dir_bits |= (1<<1);
						getHub().sendMessage(null, 13);
		            } else if (keycode == Keys.SPACE) {
						getHub().sendMessage(null, 10);
					}
					return super.keyDown(event, keycode);
				}

				@Override
				public boolean keyUp(InputEvent event, int keycode) {
		    		if (keycode == Keys.A || keycode == Keys.D) {
		    			// 清除移动按键
		    			if (keycode == Keys.A) {
		    				dir_bits &= ~1;
		    			} else {
		    				dir_bits &= ~(1<<1);
		    			}
		    			// 如果还是按着按键
		    			switch (dir_bits) {
						case 1:
							getHub().sendMessage(null, 12);
							break;
						case (1<<1):
							getHub().sendMessage(null, 13);
							break;
						default:
							getHub().sendMessage(null, 14);
							break;
						}
		    		} else if (keycode == Keys.SPACE) {
		    			// Releasing Space sends 11, its counterpart to the 10 sent on press.
		    			getHub().sendMessage(null, 11);
				    }
					return super.keyUp(event, keycode);
				}
			});
        }
    }

	@Override
	public void render(float delta) {
		super.render(delta);
		
		// Called once per frame after the parent render; its return value is not used here.
		InputUtils.isBackKeyOK();
	}
}
