/*
 * Loading screen that shows a background, a progress bar and an animated loading caption, all
 * taken from one atlas. The bar's width and the readiness check both come from wall-clock time
 * measured since construction, not from asset progress. Once isReady reports four seconds gone,
 * switchScreen marks resources loaded, opens MainMenuScreen with its entry animation, starts
 * background music and fetches skeleton data for two spine names. dispose unloads the atlas.
 */
package com.misalix.entry;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.platform.PlatformDC;

/**
 * 加载game资源
 * 
 */
public class StartGameLoadingScreen extends BaseLoadingScreen {

	public StartGameLoadingScreen(BaseGame game) {
		super(game);
		// Time starts at construction, so any delay before init or display counts toward the four
		// seconds.
		this.start = System.currentTimeMillis();
	}

	private final String atlas = "bgs/loadingGame.atlas";
	private final long loading_time = 4000;
	boolean ready = true;
	long start;

	@Override
	public void init() {
		super.init();
		TextureAtlas atlas = am.get(this.atlas, TextureAtlas.class);
		ScalableAnchorActor bg = new ScalableAnchorActor(atlas.findRegion("loadingbeijing"));
		bg.setAnchor(0, 0);
		stage.addActor(bg);
		ScalableAnchorActor bg_actor = new ScalableAnchorActor(atlas.findRegion("bgBar"));
		bg_actor.setAnchorX(0);
		// Centres the bar on x=400; a 300-wide bar starts at x=250.
		float x = 400 - bg_actor.getWidth() / 2;
		bg_actor.setPosition(x, 60);
		stage.addActor(bg_actor);
		this.bg_actor = bg_actor;
		// Two pixels narrower than the frame, with the +1 offset below, leaving a one-pixel border
		// on each side.
		final float xpatch_repeat_width = bg_actor.getWidth() - 2;
		region = atlas.findRegion("fgBar");
		XpatchActor progress = new XpatchActor(Xpatch.create(region, 10, 10)) {
			@Override
			public void act(float delta) {
				super.act(delta);
				// Example: after 2000 ms, t is 0.5 and the fill is ceil(0.5*W); t is clamped so
				// the fill never exceeds the frame.
				float t = (System.currentTimeMillis() - start) / (float) loading_time;
				setWidth((int) Math.ceil(xpatch_repeat_width * MathUtils.clamp(t, 0, 1)));
			}
		};
		progress.setAnchorX(0);
		progress.setPosition(x + 1, 60);
		stage.addActor(progress);
		TextureRegion region = atlas.findRegion("loading");
		int h = region.getRegionHeight();
		// Four frames crop the same region to growing widths, ending with the full region, so the
		// caption reveals itself in steps.
		Array<TextureRegion> arr = new Array<TextureRegion>(4);
		arr.add(new TextureRegion(region, 0, 0, 178, h));
		arr.add(new TextureRegion(region, 0, 0, 198, h));
		arr.add(new TextureRegion(region, 0, 0, 218, h));
		arr.add(region);

		final ScalableAnchorActor text = new ScalableAnchorActor(arr.first());
		// A count of -1 repeats the frame cycle for as long as the screen is shown.
		text.addAction(Actions.repeat(-1,
				new AnimateAction(1, arr)));
		text.setAnchorX(0);
		text.setPosition(312, 100);

		stage.addActor(text);
	}

	ScalableAnchorActor bg_actor;
	TextureAtlas.AtlasRegion region;

	@Override
	public void onEnter() {
		super.onEnter();
	}

	@Override
	public boolean isReady() {
		// Both the flag and the elapsed time must pass.
		return ready && System.currentTimeMillis() - start >= loading_time;
	}

	@Override
	public void switchScreen() {
		// The main menu is created only after resources are reported loaded; the cast is valid
		// because s was just built as a MainMenuScreen.
		MainGame.onLoadResourceOK();
		BaseScreen s = new MainMenuScreen(game);
		game.setScreen(s);
		((MainMenuScreen)s).showAnimation(true);

		// 播放背景音乐
		PlatformDC.get().getPlayer().playBGM(2);

		// spine

		String[] arr = new String[]{"EEMain", "Ejinbi"};
		// Skeleton data for each spine name is fetched through the name lookup returned by csv().
		for(String name: arr){
			PlatformDC.get().getSkeletonData(PlatformDC.get().csv().getSpineData(name), true);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Unloads by the atlas path field, which the local variable in init shadows.
		Utils.unload(atlas);
	}

}
