package com.misalix.entry;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;

/**
 * Plays the music and sounds of Assets by id, once waitFinish has taken them from the asset
 * manager; until then nothing plays. Sounds play only while the switch allows sounds. The
 * background music (one at a time, looping) plays while the switch allows music and neither
 * pauseBGM nor pauseAll holds it.
 */
public class SoundPlayer {
	final Audio.AudioSwitch audioSwitch;
	/**
	 * Sized from the Assets lists, so an id indexes both a list and its array. Entries stay null
	 * until waitFinish, which is why play checks for null.
	 */
	final Music[] musics = new Music[Assets.music_files.length];
	final Sound[] sounds = new Sound[Assets.sound_files.length];
	// sounds played with a tag: {tag, sound id, instance id}
	final Array<long[]> tagged = new Array<long[]>();
	int bgm = -1;
	boolean bgmPaused, allPaused;

	public SoundPlayer(Audio.AudioSwitch audioSwitch) {
		this.audioSwitch = audioSwitch;
	}

	public void waitFinish(AssetManager am) {
		// Blocks until every queued asset has loaded, so the get calls below find each file
		// loaded.
		am.finishLoading();
		for (int i = 0; i < musics.length; i++) {
			musics[i] = am.get(Assets.MUSIC_PREFIX + Assets.music_files[i], Music.class);
		}
		for (int i = 0; i < sounds.length; i++) {
			sounds[i] = am.get(Assets.SOUND_PREFIX + Assets.sound_files[i], Sound.class);
		}
	}

	public void play(int id) {
		Sound s = sounds[id];
		if (s != null && audioSwitch.shouldPlaySound()) s.play();
	}

	/**
	 * Plays sound id under a tag, so that stopByTag(tag) stops just this playing.
	 */
	public void play(int id, int tag, boolean loop) {
		Sound s = sounds[id];
		if (s == null || !audioSwitch.shouldPlaySound()) return;
		// Keeps the instance id from loop() or play(), so that later only this playing is stopped.
		tagged.add(new long[] {tag, id, loop ? s.loop() : s.play()});
	}

	/**
	 * Stops every playing of sound id.
	 */
	public void stop(int id) {
		Sound s = sounds[id];
		if (s != null) s.stop();
		// Walks backwards, so removing an entry does not skip the one after it.
		for (int i = tagged.size - 1; i >= 0; i--) {
			if (tagged.get(i)[1] == id) tagged.removeIndex(i);
		}
	}

	public void stopByTag(int tag) {
		for (int i = tagged.size - 1; i >= 0; i--) {
			long[] t = tagged.get(i);
			if (t[0] == tag) {
				sounds[(int) t[1]].stop(t[2]);
				tagged.removeIndex(i);
			}
		}
	}

	/**
	 * Switches to music id; the same id keeps playing on from where it is.
	 */
	public void playBGM(int id) {
		// Only a different id stops the old music, so asking for the same id resumes it where it
		// was.
		if (id != bgm) {
			stopMusic();
			bgm = id;
		}
		bgmPaused = false;
		updateMusic();
	}

	public void stopMusic() {
		Music m = music();
		if (m != null) m.stop();
		// -1 means no music: music() then gives null and updateMusic does nothing.
		bgm = -1;
	}

	public void pauseBGM() {
		bgmPaused = true;
		updateMusic();
	}

	public void resumeBGM() {
		bgmPaused = false;
		updateMusic();
	}

	/**
	 * Sets the music switch to on and starts or pauses the background music to match.
	 */
	public void toggleMusic(boolean on) {
		// Toggles only on a mismatch, so passing the current state changes nothing except applying
		// the music state again.
		if (on != audioSwitch.shouldPlayMusic()) audioSwitch.toggleMusic();
		updateMusic();
	}

	/**
	 * Pauses music and sounds while the game is in the background.
	 */
	public void pauseAll() {
		allPaused = true;
		updateMusic();
		for (Sound s : sounds) {
			if (s != null) s.pause();
		}
	}

	public void resumeAll() {
		allPaused = false;
		updateMusic();
		for (Sound s : sounds) {
			if (s != null) s.resume();
		}
	}

	Music music() {
		return bgm < 0 ? null : musics[bgm];
	}

	void updateMusic() {
		Music m = music();
		if (m == null) return;
		// All three conditions must allow play; any one of them pauses the music and keeps its
		// position.
		if (!bgmPaused && !allPaused && audioSwitch.shouldPlayMusic()) {
			m.setLooping(true);
			m.play();
		} else {
			m.pause();
		}
	}
}
