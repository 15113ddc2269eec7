/*
 * Countdown clock advanced by update while unpaused; it starts paused, and an elapsed value of -1
 * marks it as not started. timeout is an empty hook for subclasses, fired once when elapsed first
 * reaches the total.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.math.MathUtils;

public class Timer {
	float elapsed_seconds = -1;
	float total_seconds;

	boolean paused = true;

	public Timer(float total_seconds) {
		this.total_seconds = total_seconds;
	}
	
	public boolean isPaused() {
		return paused;
	}

	public Timer setPaused(boolean paused) {
		this.paused = paused;
		return this;
	}

	public float getLeftPercent() {
		if (elapsed_seconds < 0) return 1;
		return 1 - MathUtils.clamp(elapsed_seconds/total_seconds, 0, 1);
	}

	public float getElapsed() {
		return MathUtils.clamp(elapsed_seconds, 0, total_seconds);
	}

	public float getDuration() {
		return total_seconds;
	}

	public void update(float delta) {
		if (paused) return;
		
		// The first unpaused update only starts the clock at 0 and drops that frame's delta.
		if (elapsed_seconds < 0) {
			elapsed_seconds = 0;
			return;
		}
		float ns = elapsed_seconds + delta;
		// time out?
		if (elapsed_seconds < total_seconds && ns >= total_seconds) {
			timeout();
		}
		elapsed_seconds = ns;
	}
	
	public void reset() {
		elapsed_seconds = -1;
	}
	
	public void timeout() {
		// callback
	}
	
}
