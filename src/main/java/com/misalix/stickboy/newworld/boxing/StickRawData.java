/*
 * Hard-coded shape presets for stick figures: repeat fills a float array with one value, and each
 * getter builds a fresh StickData with new arrays, so callers can change a result without
 * affecting later calls. The three presets share sizes and anchors; getPlayerEnemy loosens the
 * body and leg angle limits, and getPlayerEnemy2 also uses two wider arm segments.
 */
package com.misalix.stickboy.newworld.boxing;

public class StickRawData {
	/**
	 * Returns n copies of v, e.g. repeat(1.2f, 3) is {1.2, 1.2, 1.2}; n of 0 gives an empty array
	 * and a negative n throws NegativeArraySizeException.
	 */
	public static float[] repeat(float v, int n) {
		float[] mat = new float[n];
		for (int i = 0; i < mat.length; i++)
			mat[i] = v;
		return mat;
	}

	public static StickData getPlayerData() {
		StickData data = new StickData();

		float[] body_height = repeat(1.2f, 3);
		float[] arm_width = repeat(1.2f, 3);
		float[] leg_height = repeat(1.2f, 4);

		data.body_width = 0.8f;
		data.body_height = body_height;
		data.body_anchorY = new float[] { 0, 0, 0 };
		// Tighter than the 5 used by both enemy presets.
		data.body_angle_limit = new float[] { 3, 3 };

		data.head_radius = 1.4f;

		data.arm_height = 0.8f;
		data.arm_width = arm_width;
		// The arm anchor and limit arrays hold four entries against three arm_width entries;
		// getPlayerEnemy2 keeps the same one-extra pattern with three against two.
		data.arm_anchorX = new float[] { 0, 0, 0, 0 };
		data.arm_angle_limit_lower = new float[] { -20, -10, -10, -10 };
		data.arm_angle_limit_upper = new float[] { 20, 10, 10, 10 };

		data.leg_init_angle = 30;
		data.leg_width = 0.8f;
		data.leg_height = leg_height;
		data.leg_anchorY = new float[] { 0, 0, 0, 0 };
		// Player leg limits are ±10 then ±8, narrower than the ±15 then ±20 of both enemy presets.
		data.leg_angle_limit_lower = new float[] { -10, -8, -8, -8 };
		data.leg_angle_limit_upper = new float[] { 10, 8, 8, 8 };

		// body
		data.body_anchor_head_y = 1.2f;
		data.body_anchor_arm0_x = 0.4f;
		data.body_anchor_arm0_y = 0.4f;
		data.body_anchor_leg0_x = 0.4f;
		data.body_anchor_leg0_y = -1.2f;

		return data;
	}

	public static StickData getPlayerEnemy() {
		StickData data = new StickData();

		float[] body_height = repeat(1.2f, 3);
		float[] arm_width = repeat(1.2f, 3);
		float[] leg_height = repeat(1.2f, 4);

		data.body_width = 0.8f;
		data.body_height = body_height;
		data.body_anchorY = new float[] { 0, 0, 0 };
		data.body_angle_limit = new float[] { 5, 5 };

		data.head_radius = 1.4f;

		data.arm_height = 0.8f;
		data.arm_width = arm_width;
		data.arm_anchorX = new float[] { 0, 0, 0, 0 };
		data.arm_angle_limit_lower = new float[] { -20, -10, -10, -10 };
		data.arm_angle_limit_upper = new float[] { 20, 10, 10, 10 };

		data.leg_init_angle = 30;
		data.leg_width = 0.8f;
		data.leg_height = leg_height;
		data.leg_anchorY = new float[] { 0, 0, 0, 0 };
		data.leg_angle_limit_lower = new float[] { -15, -20, -20, -20 };
		data.leg_angle_limit_upper = new float[] { 15, 20, 20, 20 };

		// body
		data.body_anchor_head_y = 1.2f;
		data.body_anchor_arm0_x = 0.4f;
		data.body_anchor_arm0_y = 0.4f;
		data.body_anchor_leg0_x = 0.4f;
		data.body_anchor_leg0_y = -1.2f;

		return data;
	}
	public static StickData getPlayerEnemy2() {
		StickData data = new StickData();

		float[] body_height = repeat(1.2f, 3);
		// Two arm segments of width 1.6 replace the three of 1.2 used elsewhere, a total of 3.2
		// against 3.6.
		float[] arm_width = new float[]{1.6f, 1.6f};
		float[] leg_height = repeat(1.2f, 4);

		data.body_width = 0.8f;
		data.body_height = body_height;
		data.body_anchorY = new float[] { 0, 0, 0 };
		data.body_angle_limit = new float[] { 5, 5 };

		data.head_radius = 1.4f;

		data.arm_height = 0.8f;
		data.arm_width = arm_width;
		data.arm_anchorX = new float[] { 0, 0, 0};
		data.arm_angle_limit_lower = new float[] { -20, -10, -10};
		data.arm_angle_limit_upper = new float[] { 20, 10, 10 };

		data.leg_init_angle = 30;
		data.leg_width = 0.8f;
		data.leg_height = leg_height;
		data.leg_anchorY = new float[] { 0, 0, 0, 0 };
		data.leg_angle_limit_lower = new float[] { -15, -20, -20, -20 };
		data.leg_angle_limit_upper = new float[] { 15, 20, 20, 20 };

		// body
		data.body_anchor_head_y = 1.2f;
		data.body_anchor_arm0_x = 0.4f;
		data.body_anchor_arm0_y = 0.4f;
		data.body_anchor_leg0_x = 0.4f;
		data.body_anchor_leg0_y = -1.2f;

		return data;
	}
}
