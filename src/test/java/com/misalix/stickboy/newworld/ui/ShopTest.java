package com.misalix.stickboy.newworld.ui;

import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.test.GameHarness;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * One harness is built once for all tests. Each test resets the stored settings and opens a new
 * main menu.
 */
public class ShopTest {
    static GameHarness h;
    static Settings settings;
    MainMenuScreen menu;

    @BeforeClass
    public static void start() {
        h = new GameHarness(s -> s.tryFirstOpen(true)); // a player back for more: the menu shows its buttons
        h.waitFor(MainMenuScreen.class);
        settings = PlatformDC.get().getSettings();
    }

    @Before
    public void freshMenu() { // a player's store as new, a new main menu (the shop's back makes one when nothing is under it)
        // Clears the stored preferences and reloads Settings from them, so coins, buffs and guides
        // start at their defaults.
        settings.getPreferences().clear();
        settings.init(settings.getPreferences());
        h.game.setScreen(menu = new MainMenuScreen(h.game));
        h.step(5, 0.1f);
        // Messages from setup are dropped so each test sees only its own.
        h.messages.clear();
    }

    ShopScreen openShop() {
        h.tap(h.find(MyBaseButton.class, "shop"));
        ShopScreen shop = h.waitFor(ShopScreen.class);
        h.step(20, 0.1f); // it drops in, then takes touches
        return shop;
    }

    @Test
    public void aBuffCostsItsPriceAndTooFewCoinsBuyNothing() {
        // 500 coins buy one 400-coin buff and leave 100, too few for a second.
        settings.setCoin(500);
        int bombs = settings.getBufNumber(0);
        ShopScreen shop = openShop();
        assertSame(shop.tabs.get(1), shop.current); // from the menu the coin tab shows first
        // The item tab is tapped by its position on the stage.
        h.tap(h.stage().hit(264, 401, true)); // the item tab's title
        h.tap(h.find("buyBtn0")); // slot 0: buff 0 for 400
        assertEquals(100, settings.getCoin());
        assertEquals(bombs + 1, settings.getBufNumber(0));
        assertEquals("" + (bombs + 1), shop.buf_num[0].getString().toString());
        assertTrue(settings.hasGuideShopping()); // the shopping guide is spent
        h.step(60, 0.1f);
        assertEquals("100", shop.coinValue.getString().toString()); // the shown figure drops

        h.tap(h.find("buyBtn0"));
        assertEquals(100, settings.getCoin());
        assertEquals(bombs + 1, settings.getBufNumber(0));
        assertSame(shop.tabs.get(1), shop.current); // refused: the coin tab says to buy coins
    }

    @Test
    public void coinPacksAnswerUnpaidUntilThePurchaseIsReported() {
        settings.setCoin(0);
        ShopScreen shop = openShop();
        h.tap(h.find(MyBaseButton.class, "btnBuyCoin2"));
        // Message 10 asks the store. Coins change only when onSuccess reports the purchase.
        assertEquals(10, h.messages.peek()); // asked the store, which answered unpaid
        h.step(5, 0.1f);
        assertEquals(0, settings.getCoin());
        assertFalse(settings.isAdFree());

        // The packs add up: pack 0 gives 5000, pack 2 gives 30000 plus ad-free, so 5000 + 30000 =
        // 35000.
        ShopScreen.onSuccess(0); // the store reports the first pack: coins, no ad-free
        assertEquals(5000, settings.getCoin());
        assertFalse(settings.isAdFree());
        ShopScreen.onSuccess(2);
        assertEquals(35000, settings.getCoin());
        assertTrue(settings.isAdFree());
        assertTrue(h.messages.contains(15)); // the ads are closed for good
        h.step(80, 0.1f);
        // The shown figure uses thousands separators once its count-up ends.
        assertEquals("35,000", shop.coinValue.getString().toString());
    }

    @Test
    public void theShopClosesBackToTheScreenItWasPushedOver() {
        openShop();
        h.tap(h.find(MyBaseButton.class, "btnBack"));
        // Back returns the very screen the shop was opened over.
        assertSame(menu, h.waitFor(MainMenuScreen.class));
        assertNotNull(h.find(MyBaseButton.class, "shop").getStage()); // the menu was kept, not disposed

        h.tap(h.find(MyBaseButton.class, "play"));
        LevelScreen map = h.waitFor(LevelScreen.class);
        h.step(10, 0.1f);
        h.tap(h.find(MyBaseButton.class, "btnShop"));
        assertSame(map, h.waitFor(ShopScreen.class).getOldScreen());
        h.step(20, 0.1f);
        h.tap(h.find(MyBaseButton.class, "btnBack"));
        assertSame(map, h.waitFor(LevelScreen.class));
    }

    @Test
    public void theSaleButtonOpensTheLimitedSaleUntilItIsBought() {
        MyBaseButton sale = h.find(MyBaseButton.class, "sale");
        assertNotNull(sale);
        h.tap(sale);
        h.step(5, 0.1f);
        LimitSale ls = h.find(LimitSale.class);
        long coins = settings.getCoin();
        h.tap(h.find(MyBaseButton.class, "buy"));
        assertEquals(10, h.messages.peek());
        assertEquals(coins, settings.getCoin());

        // A sale purchase is reported as 6 + the sale's id.
        ShopScreen.onSuccess(6 + ls.id);
        assertEquals(coins + 5000, settings.getCoin());
        assertNull(h.find(LimitSale.class));
        assertNull(sale.getStage());
        h.game.setScreen(new MainMenuScreen(h.game));
        h.step(1, 0.1f);
        // A bought sale stays gone on a new menu.
        assertNull(h.find(MyBaseButton.class, "sale"));
    }
}
