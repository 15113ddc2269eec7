package com.misalix.common;

/**
 * A shop opened over the current screen: that screen is kept (not disposed) and the shop goes back
 * to it.
 */
public class ShopScreen extends BaseScreen {
    BaseScreen oldScreen;

    public ShopScreen(BaseGame game) {
        super(game);
    }

    public static void pushShop(ShopScreen shop) {
        // Read before setScreen; since setScreen only queues the next screen, this is still the
        // screen being left.
        shop.oldScreen = shop.game.getBaseScreen();
        shop.game.setScreen(shop);
    }

    public BaseScreen getOldScreen() {
        return oldScreen;
    }
}
