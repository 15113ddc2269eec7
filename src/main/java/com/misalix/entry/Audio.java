package com.misalix.entry;

/**
 * Holds the switch the sound player asks before it plays sounds or music.
 */
public interface Audio {

	interface AudioSwitch {
		boolean shouldPlaySound();

		boolean shouldPlayMusic();

		/**
		 * Flips the music setting; SoundPlayer.toggleMusic calls it only when the wanted state
		 * differs from the current one.
		 */
		void toggleMusic();

		void toggleSound();
	}
}
