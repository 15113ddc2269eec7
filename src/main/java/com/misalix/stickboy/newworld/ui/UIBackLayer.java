package com.misalix.stickboy.newworld.ui;

import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.utils.BackKeyObject;

/**
 * Back layer, supports back key
 *
 */
public class UIBackLayer extends UIEffect implements BackKeyObject.BackKeyOp {

	public UIBackLayer() { this(0); }

	public UIBackLayer(int glLevel) {
		// UIEffect defers onEnter to the first act, so the layer is already on a stage when it
		// registers with the back key stack.
		super(glLevel);
	}

	void pushSelf() {
		BackKeyObject.push(Utils.getBaseGame().getBaseScreen(), this);
	}

	void pop(BaseScreen screen) {
		BackKeyObject.pop(screen, this);
	}

	void pop() {
		BaseScreen screen = Utils.getBaseGame().getBaseScreen();
		pop(screen);
	}

	@Override
	protected void onEnter() {
		pushSelf();
	}

	@Override
	public void onBack(BaseScreen screen) {
		pop(screen);
	}

	/**
	 * Leaves the back key stack before removing itself from the stage.
	 */
	public void close() {
		// pop self
		pop();
		remove();
	}
}
