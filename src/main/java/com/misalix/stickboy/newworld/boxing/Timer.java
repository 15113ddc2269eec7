/*
 * Adds step time toward a limit; elapsed stops growing once it reaches time, and reset() starts it
 * again from zero.
 */
package com.misalix.stickboy.newworld.boxing;

public class Timer {
	float elapsed;
	float time;

	Timer(float time, float elapsed) {
		this.elapsed = elapsed;
		this.time = time;
	}

	void update(float stepTime) {
		if (elapsed < time) {
			elapsed += stepTime;
		}
	}

	boolean isTimeUp() {
		return elapsed >= time;
	}

	void reset() {
		elapsed = 0;
	}

}
