/*
 * Tests screen switching in BaseGame on a headless backend, using a ShopScreen subclass that
 * counts its onEnter and dispose calls.
 */
package com.misalix.common;

import com.misalix.test.HeadlessGdx;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class ScreensTest {
    /**
     * onEnter is replaced by the counter, while dispose still goes on to ShopScreen.
     */
    static class Counted extends ShopScreen {
        int entered, disposed;

        Counted(BaseGame game) {
            super(game);
        }

        @Override
        public void onEnter() {
            entered++;
        }

        @Override
        public void dispose() {
            disposed++;
            super.dispose();
        }
    }

    @BeforeClass
    public static void gdx() {
        HeadlessGdx.start();
    }

    static BaseGame game() {
        BaseGame game = new BaseGame();
        game.create();
        return game;
    }

    @Test
    public void screenSwitchesAtTheNextFrameAndAShopReturnsToTheScreenUnderIt() {
        BaseGame game = game();
        assertSame(game, Utils.getBaseGame());
        Counted a = new Counted(game), shop = new Counted(game), b = new Counted(game);
        // setScreen only records the screen; the next render applies it.
        game.setScreen(a);
        assertNull(game.getBaseScreen());
        game.render();
        assertSame(a, game.getBaseScreen());

        // Pushing a shop keeps the screen under it, undisposed, as its old screen; going back
        // disposes the shop and does not enter a a second time.
        ShopScreen.pushShop(shop);
        game.render();
        assertSame(shop, game.getBaseScreen());
        assertSame(a, shop.getOldScreen());
        assertEquals(0, a.disposed);
        game.setScreen(shop.getOldScreen());
        game.render();
        assertSame(a, game.getBaseScreen());
        assertEquals(1, shop.disposed);
        assertEquals("entered once", 1, a.entered);

        game.setScreen(b);
        // switchScreen applies the pending screen at once, disposing a and entering b.
        game.switchScreen();
        assertEquals(1, a.disposed);
        assertEquals(1, b.entered);
    }
}
