/*
 * Base for actions that run until a condition holds instead of for a set time; returning true
 * after end lets the actor remove the action.
 */
package com.misalix.common.action;

import com.badlogic.gdx.scenes.scene2d.Action;

/** begin on the first act, update every act, end once isComplete. */
public abstract class OnceAction extends Action {
    boolean began;

    @Override
    public boolean act(float delta) {
        if (!began) {
            began = true;
            begin();
        }
        update(delta);
        if (isComplete()) {
            end();
            return true;
        }
        return false;
    }

    @Override
    public void restart() {
        // So the next act after a rerun calls begin again.
        began = false;
    }

    protected void begin() {
    }

    protected abstract void update(float delta);

    protected abstract boolean isComplete();

    protected void end() {
    }
}
