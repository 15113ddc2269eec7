/*
 * UI layer that animates in and out by scaling about its origin. scale_in grows it from 0.1 to 0.9
 * with touches off, then onScaleInDone turns touches back on. scale_out shrinks and fades it, then
 * removes it and calls onExit. onEnter runs once, on the first act after construction.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * UI layer with scale-in {@link #scale_in(float)} and scale-out {@link #scale_out(float)}
 */
public class UIEffect extends UI {

	public UIEffect() {
		this(0);
	}

	public UIEffect(int glLevel) {
		super(glLevel);

		// Returning true ends the action, so onEnter runs only on the first act, once the layer is
		// on an acting stage.
		addAction(new Action() {
			@Override
			public boolean act(float delta) {
				onEnter();
				return true;
			}
		});
	}

	public UIEffect scale_in(float duration, Interpolation type) {
		// Transform must be on for the scale to show, since UI turns it off.
		setTransform(true);
		setTouchable(Touchable.disabled);
		setScale(0.1f);
		addAction(Actions.sequence(
				Actions.scaleTo(0.9f, 0.9f, duration, type),
				new Action() {

					@Override
					public boolean act(float delta) {
						onScaleInDone();
						return true;
					}
				}
		));
		return this;
	}

	public UIEffect scale_in(float duration) {
		// A null interpolation makes the libGDX scale action linear.
		return scale_in(duration, null);
	}

	public UIEffect scale_in() {
		return scale_in(0.4f, Interpolation.bounceOut);
	}

	public UIEffect scale_out(float duration) {
		setTransform(true);
		setTouchable(Touchable.disabled);
		addAction(Actions.sequence(
				Actions.parallel(
						Actions.scaleTo(0.1f, 0.1f, duration),
						Actions.alpha(0.0f, duration)
				),
				new Action() {
					@Override
					public boolean act(float delta) {
						remove();
						onExit();
						return true;
					}
				})
		);
		return this;
	}

	public UIEffect scale_out() {
		return scale_out(0.2f);
	}

	protected void onScaleInDone() {
		setTouchable(Touchable.enabled);
	}

	protected void onEnter() {

	}

	protected void onExit() {

	}
}
