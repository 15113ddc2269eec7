/*
 * Keeps the sound and music on/off flags behind the Audio.AudioSwitch interface. Both start false,
 * and each toggle method flips only its own flag.
 */
package com.misalix.entry;

public class AudioSwitchImpl implements Audio.AudioSwitch {
	boolean soundOn;
	boolean musicOn;

	@Override
	public boolean shouldPlaySound() {
		return soundOn;
	}

	@Override
	public boolean shouldPlayMusic() {
		return musicOn;
	}

	@Override
	public void toggleMusic() {
		musicOn = !musicOn;
	}

	@Override
	public void toggleSound() {
		soundOn = !soundOn;
	}

}
