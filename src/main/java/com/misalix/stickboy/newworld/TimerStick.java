/*
 * Timer that, on each update, passes its remaining seconds to Helper.updateStars and keeps the
 * returned value as the cache for the next call.
 */
package com.misalix.stickboy.newworld;

import com.misalix.stickboy.Helper;

public class TimerStick extends Timer {
	private int cache_star;
	private float[] stars;
	
	
	public TimerStick(float total_seconds) {
		super(total_seconds);
	}
	
	/** consume values **/
	public TimerStick setStars(int[] values) {
		final int n = values.length;
		this.stars = new float[n];
		for (int i = 0; i < n; i++) this.stars[i] = values[i];
		// The cache starts at the star count.
		this.cache_star = n;
		return this;
	}
	
	public float[] getStars() {
		return stars;
	}

	@Override
	public void update(float delta) {
		super.update(delta);

		this.cache_star = Helper.updateStars(stars, this.getLeftPercent()*this.getDuration(), cache_star);
	}

	
}
