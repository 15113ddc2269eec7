package com.misalix.stickboy.newworld.boxing;

/**
 * Part types of a stickman body (StickAttachment.secondType): head 1, hand 2, foot 3, other 4.
 */
public class BodyID {

	/**
	 * Hands and feet are the endpoints: they strike, and take no hits themselves.
	 */
	public static boolean isEndpoint(short type) {
		// Heads (1), other parts (4) and any value outside 1 to 4 are not endpoints.
		return type == 2 || type == 3;
	}
}
