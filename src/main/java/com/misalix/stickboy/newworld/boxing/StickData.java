package com.misalix.stickboy.newworld.boxing;

/**
 * Body measures of a stick figure for StickBuilder, in Box2D units; angles in degrees. Arrays give
 * one entry per segment (anchors and limits per joint).
 */
public class StickData {
	/**
	 * Scalar fields apply to every segment of that part; array fields give one value per segment,
	 * or per joint for anchors and limits.
	 */
	public float body_width;
	public float[] body_height;
	public float[] body_anchorY;
	public float[] body_angle_limit;

	public float head_radius;

	public float arm_height;
	public float[] arm_width;
	public float[] arm_anchorX;
	public float[] arm_angle_limit_lower;
	public float[] arm_angle_limit_upper;

	public float leg_init_angle;
	public float leg_width;
	public float[] leg_height;
	public float[] leg_anchorY;
	public float[] leg_angle_limit_lower;
	public float[] leg_angle_limit_upper;

	// joints on the body
	public float body_anchor_head_y;
	/**
	 * Named for arm 0 and leg 0: where those limbs join the body.
	 */
	public float body_anchor_arm0_x;
	public float body_anchor_arm0_y;
	public float body_anchor_leg0_x;
	public float body_anchor_leg0_y;
}
