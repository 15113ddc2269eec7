/*
 * Starts the game. It synchronously loads the loading-screen atlas, queues every other atlas, font
 * and audio file on the shared asset manager, and starts caching skeleton data on a background
 * thread. It then shows StartGameLoadingScreen while the queue loads. Pause and resume pass
 * through to the platform player, and pause also flushes settings. Dispose unloads the names
 * listed by Assets.
 */
package com.misalix.entry;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.ext.DoomyAttachmentLoader;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.stickboy.newworld.SpineData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainGame extends BaseGame {

	@Override
	public void create() {
		super.create();
		PlatformDC.get().init2();
		assetManager.load("bgs/loadingGame.atlas", TextureAtlas.class);
		PlatformUtils.call0(20);
		// Blocks until the loading atlas is in memory, because prepareSpines() below fetches its
		// "bgBar" region with assetManager.get, which needs the asset already loaded.
		assetManager.finishLoading();
		loadResource();
		setScreen(new StartGameLoadingScreen(this));
		switchScreen();
	}

	@Override
	public void dispose() {
		unloadResource();
		super.dispose();
	}

	/**
	 * Collects the SpineData entries whose atlas is not in the skip set below. It then caches
	 * their skeleton data off the render thread, with an attachment loader built from the "bgBar"
	 * region.
	 */
	void prepareSpines() {
		
		Collection<SpineData> spineDataList = PlatformDC.get().csv().getSpineDataList();
		final AttachmentLoader loader = new DoomyAttachmentLoader(assetManager.get("bgs/loadingGame.atlas", TextureAtlas.class).findRegion("bgBar"));
		final List<SpineData> part = new ArrayList<SpineData>();
		Set<String> map = new HashSet<String>(5);
		map.add("submarine.atlas");
		map.add("kongfu.atlas");
		map.add("robot.atlas");
		map.add("ca.atlas");
		map.add("bgTower.atlas");
		map.add("bgRobot.atlas");
		// An entry is kept only if its spineAtlas() string exactly matches none of the six names.
		// For example, one with "kongfu.atlas" is skipped.
		for(SpineData data : spineDataList){
			if(!map.contains(data.spineAtlas())){
				part.add(data);
			}
		}
		// The thread is started and not joined, so create() carries on queueing assets while
		// caching runs. Nothing here waits for caching to finish.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				for(int i = 0;i< part.size();i++){
					PlatformDC.get().cacheSkeletonData(part.get(i),loader);
				}
			}
		}).start();
	}

	/**
	 * Only queues the files, with music under "music/" and effects under "sfx/". They load when
	 * the asset manager is updated, such as by BaseLoadingScreen.render().
	 */
	void loadAudios(){
		for (String s : Assets.music_files) {
			assetManager.load("music/" + s, Music.class);
		}
		for (String s : Assets.sound_files) {
			assetManager.load("sfx/" + s, Sound.class);
		}
	}
	public void loadResource() {
		// Runs first and needs the atlas that create() has already finished loading.
		prepareSpines();
		Array<String> loadAtlasNames = Assets.getLoadAtlasNames();
		for (int i = 0; i < loadAtlasNames.size; i++) {
			String name = loadAtlasNames.get(i);
			Utils.load(name, TextureAtlas.class);
		}
		Array<String> loadBMNames = Assets.getLoadBMNames();
		for (int i = 0; i < loadBMNames.size; i++) {
			String name = loadBMNames.get(i);
			Utils.load(name, BitmapFont.class);
		}
		loadAudios();
	}
	public static void onLoadResourceOK(){
		PlatformDC.get().getPlayer().waitFinish(Utils.getAssetManager());
	}
	public void unloadResource() {
		Array<String> list = Assets.getUnloadResourceNames();
		for (String s : list) {
			Utils.unload(s);
		}
		list.clear();
	}

	@Override
	public void pause() {
		super.pause();
		PlatformDC.get().getPlayer().pauseAll();
		PlatformDC.get().getSettings().flush();
		System.out.println("main game pause");
	}

	@Override
	public void resume() {
		super.resume();
		// Music and sounds are resumed only when the platform reports focus. Otherwise they stay
		// paused from pause().
		if(PlatformUtils.isFocused(true)){
			PlatformDC.get().getPlayer().resumeAll();
		}
		System.out.println("main game resume");
	}
}
