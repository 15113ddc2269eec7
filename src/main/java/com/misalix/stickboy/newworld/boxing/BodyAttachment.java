package com.misalix.stickboy.newworld.boxing;

/**
 * User data of a Box2D body in the boxing levels; type() tells what the body is.
 */
public interface BodyAttachment {
	/**
	 * Compared by value; attachments with the same type are the same kind of body.
	 */
	short type();
}
