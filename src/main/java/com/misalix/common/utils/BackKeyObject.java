package com.misalix.common.utils;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;

/**
 * The back-key stack of a screen (its backOp): open layers push themselves and pop when they
 * close; the screen hands a back press to the top one.
 */
public class BackKeyObject {
    public interface BackKeyOp {
        void onBack(BaseScreen screen);
    }

    public static void push(BaseScreen screen, BackKeyOp op) {
        screen.backOp.add(op);
    }

    public static void pop(BaseScreen screen, BackKeyOp op) {
        // Compares by identity, so it removes this exact op wherever it sits in the stack; nothing
        // happens if it is absent.
        screen.backOp.removeValue(op, true);
    }

    /** A layer that joins the running screen's stack on its first act and closes on back. */
    public static class BackKeyLayer extends Group implements BackKeyOp {
        public BackKeyLayer() {
            addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    // Pushes on the first act rather than in the constructor, so the layer joins
                    // whichever screen is running then; returning true ends the action, so it
                    // pushes only once.
                    push(Utils.getBaseGame().getBaseScreen(), BackKeyLayer.this);
                    return true;
                }
            });
        }

        @Override
        public void onBack(BaseScreen screen) {
            // Leaves the stack before leaving the stage.
            pop(screen, this);
            remove();
        }
    }
}
