/*
 * Shows a level-select grid of numbered cells spread over five pages, with two arrow buttons that
 * slide between neighbouring pages. Clicking a cell turns the page index and cell index into a
 * 1-based level number, and onclick opens the screen that Levels.make2 builds for it. A page
 * change runs in a fixed order: build the neighbour page off screen, animate both pages, block
 * input, and after a delay make the new page current and unblock input. The back key, checked
 * every frame in render, returns to MainMenuScreen.
 */
package com.misalix.entry;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.GridHelper;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.StickScreen;

public class MenuScreen extends BaseScreen{

	BitmapFont fnt;
	TextureRegion region;
	/**
	 * Pages run from 0 to MAX_PAGE-1, and each holds col*row = 15 cells, so level numbers span 1
	 * to 75.
	 */
	final int MAX_PAGE = 5;
	final int col =5;
	final int row = 3;
	Page page;
	MyBaseButton left, right;
	
	public MenuScreen(BaseGame game) {
		super(game);
		init();
	}

	private void init() {
		fnt = PlatformDC.get().tryGetBMF("font/font.fnt");
		TextureAtlas atlas = Utils.load_get("ui.atlas");
		region = atlas.findRegion("cell0");
		ScalableAnchorActor bg = new ScalableAnchorActor(atlas.findRegion("beijing"));
		bg.setAnchor(0, 0);
		stage.addActor(bg);
		page = new Page(0);
		stage.addActor(page);
		left = new MySimpleButton(atlas.findRegion("xiangzuo")){
			@Override
			public void onClick() {
				move(true);
			}
		};
		right = new MySimpleButton(atlas.findRegion("xiangyou")){
			@Override
			public void onClick() {
				move(false);
			}
		};
		left.setPosition(320, 70);
		right.setPosition(480, 70);
		stage.addActor(left);
		stage.addActor(right);
		update_direction_visible();
	}

	void move(final boolean prev){
		int pn = page.page;
		// Moving back from the first page or forward from the last does nothing.
		if(pn==0&&prev) return;
		if(pn==MAX_PAGE-1&&!prev) return;
		if(prev) --pn; else ++pn;
		// Going back, dx is -800, so the new page starts at x=800 and both pages shift left by
		// 800, bringing it to 0.
		int dx = prev?-800:800;
		float duration = 0.1f;
		final Page new_page = new Page(pn);
		new_page.setPosition(-dx, 0);
		// Inserting just after the current page draws the new page above it but below the arrow
		// buttons, which were added to the stage later.
		stage.getRoot().addActorAfter(page, new_page);
		// Touch stays off until the delayed runnable runs, so clicks and a second move cannot
		// start mid-slide.
		page.setTouchable(Touchable.disabled);
		new_page.setTouchable(Touchable.disabled);
		left.setTouchable(Touchable.disabled);
		right.setTouchable(Touchable.disabled);
		Interpolation.Elastic iterp = Interpolation.elasticOut;

		page.addAction(Actions.sequence(Actions.moveBy(dx, 0, duration, iterp),Actions.alpha(0.5f,duration), Actions.removeActor()));
		new_page.addAction(Actions.moveBy(dx, 0, duration, iterp));
		// The 0.15s delay outlasts the 0.1s slide; the old page removes itself at the end of its
		// own sequence, after its 0.1s fade.
		stage.addAction( Actions.delay(0.15f, Actions.run(new Runnable() {
			@Override
			public void run() {
				page = new_page;
				page.setTouchable(Touchable.enabled);
				left.setTouchable(Touchable.enabled);
				right.setTouchable(Touchable.enabled);
				update_direction_visible();
			}
		}) )) ;
	}
	
	void update_direction_visible(){
		
	}
	
	class Page extends Group {
		int page;
		Page(int page){
			this.page = page;
			init();
			layout();
		}

		/**
		 * Field initializers run before the constructor body, so these arrays exist when init and
		 * layout fill them.
		 */
		MyBaseButton[] btns = new MyBaseButton[col*row];
		FontActor[] labels = new FontActor[col*row];
		MyBaseButton at(int i){
			return btns[i];
		}
		MyBaseButton at(int i, int j){
			// Cells are stored row by row, so (1, 2) maps to index 1*5+2 = 7.
			return btns[i*col+j];
		}
		
		void click(int i){
			// Example: page 2, cell 4 gives 2*15+4+1 = 35.
			onclick(page*col*row+i+1);
		}
		
		void init() {
			int n = page*col*row+1;
			for (int j = 0; j < col*row; j++) {
				// The loop variable changes on each pass, so each anonymous button and label
				// captures its own final copy.
				final int i=j;
				btns[j] = new MySimpleButton(region) {
					@Override
					public void onClick() {
						click(i);
					}
				};
				labels[j] =new FontActor(fnt, n+""){
					@Override
					public void draw(SpriteBatch batch, float alpha) {
						// The label moves to its button's current position on every draw, so it
						// follows the button wherever it goes.
						setPosition(btns[i].getX(), btns[i].getY());
						super.draw(batch, alpha);
					}
				} ;
				// Labels sit above the buttons, so turning off their touch lets clicks reach the
				// button underneath.
				labels[j].setTouchable(Touchable.disabled);
				labels[j].setColor(Color.RED);
				n++;
			}
		}
		
		void layout(){
			GridHelper gridH = new GridHelper(100, 120, 600, 340);
			
			gridH.setSize(row, col);
			for (int k = 0; k < btns.length; k++) {
				// Index 7 gives row 7/5 = 1 and column 7%5 = 2.
				int i = k/col;
				int j = k%col;
				
				float x1 = gridH.xAt(j);
				float y1 = gridH.yAt(i);
				btns[k].setPosition(x1,y1 );
				labels[k].setPosition(x1, y1);
			}
			// Buttons are added first so the labels draw on top of them.
			for(MyBaseButton b: btns) addActor(b);
			for(FontActor b: labels) addActor(b);
		}
	}
	
	void onclick(int i){
		StickScreen s = Levels.make2(i).setup(i);
		// The screen changes only when the level lookup returns a screen; otherwise the click does
		// nothing.
		if(s!=null) game.setScreen(s);
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		if (InputUtils.isBackKeyOK()) {
			BaseScreen s = new MainMenuScreen(game);
			game.setScreen(s);
			return;
		}
	}
	
}
