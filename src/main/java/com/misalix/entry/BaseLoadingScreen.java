/*
 * A loading screen that steps the game's AssetManager once per frame until it reports that loading
 * is done. It then asks the subclass through isReady() whether to leave, and calls switchScreen()
 * once both are true.
 */
package com.misalix.entry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;

public abstract class BaseLoadingScreen extends BaseScreen{
	/**
	 * Set by render() from am.update(). Once true it stays true, and the manager is no longer
	 * polled.
	 */
	boolean ok =false;
	AssetManager am;
	public BaseLoadingScreen(BaseGame game) {
		super(game);
		am = game.getAssetManager();
		init();
	}
	public void init(){
		
	}
	public boolean isLoadingOK(){
		return ok;
	}
	public abstract void switchScreen();
	public abstract boolean isReady();
	@Override
	public void render(float  delta){
		Gdx.gl.glClearColor(0,0,0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.draw();
		// After the first true result, update() is skipped, so assets queued later are not stepped
		// by this screen.
		if(!ok){
			ok =am.update();
		}
		stage.act();
		// switchScreen() is called on every frame in which both checks hold, so a subclass that
		// stays on this screen after switching would be called again next frame.
		if(isLoadingOK() && isReady()){
			switchScreen();
		}
	}
}
