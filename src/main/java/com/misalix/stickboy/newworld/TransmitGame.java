/*
 * Loading screen shown before a level: the constructor builds a progress bar and an animated
 * runner that fill over one second. onEnter unloads menu atlases and the atlases of other level
 * types, then queues the chosen type's atlases. isReady holds the screen for at least a second
 * after construction. switchScreen loads skeleton data for the chosen atlases plus bomb.atlas and
 * starts the level, and dispose drops the loading atlas.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.entry.BaseLoadingScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loading screen shown before a game level starts.
 */
public class TransmitGame extends BaseLoadingScreen {
	final static String[] bomb_spine_list = {};
	
	/**
	 * Every distinct atlas name in atlasTable, filled by the static block below.
	 */
	final static Set<String> gameAtlasSet = new HashSet<String>(8);
	final static String[] spine_list = {
		"ca.atlas",
		"bgTower.atlas",
		"submarine.atlas",
		"kongfu.atlas",
		"robot.atlas",
		"bomb.atlas"
	};
	/**
	 * One row per level type; updateGameScreenData picks the row, and atlases shared across rows,
	 * such as ca.atlas in rows 0 and 1, stay loaded.
	 */
	final static String[][] atlasTable = {
		{"bgTower.atlas", "ca.atlas"},
		{"bgs/bgAir.atlas", "ca.atlas"},
		{"bgs/bgSubmarine.atlas", "submarine.atlas"},
		{"bgRobot.atlas", "robot.atlas"},
		{"bgs/bgKongfu.atlas", "kongfu.atlas"},
		{"stick.atlas", "stick.atlas"},
	};
	static {
		for (String[] atlasTable_i : atlasTable) {
			Collections.addAll(gameAtlasSet, atlasTable_i);
		}
	}
	
	private final String atlas = "bgs/loadingGame.atlas";
	
	/** (current level) **/
	int glv;		// levels
	/**
	 * Row of atlasTable chosen in updateGameScreenData; updateSkeletonData reads it, so onEnter
	 * must run before switchScreen.
	 */
	int atlasIndex;
	
	private final long loading_time = 1000;	
	/** could be timed **/
	boolean ready;
	long start;
	
	/** a decoration **/
	ScalableAnchorActor bg_actor;
	TextureAtlas.AtlasRegion region;
	
	/**
	 * @param gl_level {@link Levels level idx}
	 */
	public TransmitGame(BaseGame game, int gl_level) {
		super(game);
		this.ready = true;
		this.start = System.currentTimeMillis();
		this.glv = gl_level;
		init_load();
	}
	
	public void init_load() {
		TextureAtlas atlas = Utils.load_get(this.atlas);
		ScalableAnchorActor bg = new ScalableAnchorActor(atlas.findRegion("loadingbeijing"));		
		bg.setAnchor(0, 0);
		stage.addActor(bg);
		
		final ScalableAnchorActor prog_bg = new ScalableAnchorActor(atlas.findRegion("bgBar"));		
		prog_bg.setAnchorX(0);
		// Centres the bar horizontally on x = 400, 60 units up.
		final float x = 400 - prog_bg.getWidth()/2;
		prog_bg.setPosition(x, 60);
		stage.addActor(prog_bg);
		this.bg_actor = prog_bg;
		
		// The fill is 2 units narrower than the bar and starts 1 unit in, leaving a 1-unit margin
		// on each side.
		final float W = prog_bg.getWidth() - 2;
		
		this.region = atlas.findRegion("fgBar");
		final XpatchActor prog_act = new XpatchActor(Xpatch.create(region, 10, 10)) {
			@Override
			public void act(float alpha) {
				super.act(alpha);
				// Progress follows the wall clock: 500 ms after start fills half of W, and
				// clamping holds the bar full after one second.
				float percent = (System.currentTimeMillis()-start)/1000f;
				setWidth((int) Math.ceil(W*MathUtils.clamp(percent, 0, 1)));
			}
		};
		prog_act.setAnchorX(0);
		prog_act.setPosition(x + 1, 60);
		stage.addActor(prog_act);
		
		// changing running man
		final TextureRegion full_region = atlas.findRegion("loading");
		final int rh = full_region.getRegionHeight();
		Array<TextureRegion> array = new Array<TextureRegion>(4);
		// Four frames cropped from the left of one strip at widths 178, 198, 218 and full, so each
		// frame shows more of it.
		array.add(new TextureRegion(full_region, 0, 0, 178, rh));
		array.add(new TextureRegion(full_region, 0, 0, 198, rh));
		array.add(new TextureRegion(full_region, 0, 0, 218, rh));
		array.add(full_region);
		final ScalableAnchorActor run_actor = new ScalableAnchorActor(array.first());
		// A count of -1 repeats forever.
		run_actor.addAction(Actions.repeat(-1, new AnimateAction(1.0f, array)));
		run_actor.setAnchorX(0);
		run_actor.setPosition(312, 100);
		stage.addActor(run_actor);
	}
	
	static boolean contains(String[] array, String name) {
		for (String x : array) if (x.equals(name)) return true;
		return false;
	}
	
	public void updateGameScreenData() {
		Utils.unload("bgs/bgMain.atlas");
		Utils.unload("mainScreen.atlas");
		Utils.unload("lvBack.atlas");
		Utils.unload("lvNormal.atlas");
		Utils.unload("endless.atlas");
		
		// Maps the level type to an atlasTable row; a type outside 0 to 5 keeps the previous
		// atlasIndex.
		int order = Levels.type(glv);
		switch (order) {
		case 0:
			this.atlasIndex = 0;
			break;
		case 1:
			this.atlasIndex = 1;
			break;
		case 2:
			this.atlasIndex = 4;
			break;
		case 3:
			this.atlasIndex = 2;
			break;
		case 4:
			this.atlasIndex = 3;
			break;
		case 5:
			this.atlasIndex = 5;
			break;
		}
		String atlases[] = atlasTable[atlasIndex];
		// unload (games)
		for (int i=0; i<atlasTable.length; i++) {
			if (i == atlasIndex) continue;
			for (String atl_n : atlasTable[i]) {
				if (!contains(atlases, atl_n)) Utils.unload(atl_n);
			}
		}
		Utils.finishLoading();
		// load atlas.
		for (String atl_n : atlases) Utils.load(atl_n, TextureAtlas.class);
		Utils.load("sceneui.atlas", TextureAtlas.class);
		
		Utils.load("warning.atlas", TextureAtlas.class);
	}
	
	void updateSkeletonData() {
		String atlases[] = atlasTable[atlasIndex];
		Set<String> atlas_set = new HashSet<String>(4);
		for (String x : atlases) atlas_set.add(x);
		atlas_set.add("bomb.atlas");
		// spine data list
		for (SpineData data : PlatformDC.get().csv().getSpineDataList()) {
			// Spine entries whose atlas is not in this level's set are skipped.
			if (atlas_set.contains(data.spineAtlas())) {
				PlatformDC.get().getSkeletonData(data, true);
			}
		}
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		PlatformUtils.closeFeatureView();
		updateGameScreenData();
		// Hints a garbage collection after the unloads.
		System.gc();
	}
	
	@Override
	public boolean isReady() {
		if (!ready) return false;
		// Keeps the loading screen up for at least loading_time, 1000 ms, counted from
		// construction.
		if (System.currentTimeMillis() - start < loading_time) return false;
		return true;
	}
	
	@Override
	public void switchScreen() {
		// Skeleton data is built here, after loading, and needs the atlasIndex set in onEnter.
		updateSkeletonData();
		
		Levels.startLevel(glv);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		
		// only keep game-screen
		Utils.unload("bgs/loadingGame.atlas");
	}
	
}
