/*
 * Runs the game from launch in GameHarness. It checks that the loading bar grows from under a
 * tenth to over 95% of its frame, and that the main menu's title skeleton draws the atlas region.
 * It also checks that the menu buttons fall inside an 800 by 480 view, that message 30 is sent,
 * and that the settings button opens SettingUI. The second test swaps Gdx.files for a proxy that
 * serves an edited copy of cs/Glv.csv, and expects loadCSVs to throw a RuntimeException wrapping
 * the CSV reader's CSVFormatException.
 */
package com.misalix.entry;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.common.Utils;
import com.misalix.common.actor.XpatchActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.stickboy.newworld.ui.SettingUI;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.test.GameHarness;
import com.misalix.test.HeadlessGdx;
import com.prileren.util.lcsv.CSVFormatException;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Proxy;

import static org.junit.Assert.*;

public class StartTest {
    @Test
    public void theLoadingBarFillsThenTheMainMenuShowsItsButtons() {
        GameHarness h = new GameHarness(s -> s.tryFirstOpen(true)); // a player back for more
        h.step(1, 1 / 30f);
        assertTrue(h.screen() instanceof StartGameLoadingScreen);
        XpatchActor bar = h.find(XpatchActor.class);
        // The stage root's second child is taken as the bar's frame, and its width less 2 counts
        // as a full bar.
        float full = h.stage().getRoot().getChildren().get(1).getWidth() - 2; // the bar's frame
        // After a single step the bar must still be under a tenth of that width.
        assertTrue(bar.getWidth() < full / 10);

        MainMenuScreen menu = h.waitFor(MainMenuScreen.class);
        assertTrue(bar.getWidth() > full * 0.95f);
        // the title skeleton, read off the GL thread before its atlas loaded, draws its own region
        Skeleton title = ((SkeletonComponent) menu.actor.getComponent(Subsystem.RENDER)).getSkeleton();
        assertSame(Utils.load_get("spine/EEMain.atlas").findRegion("EEtitle"),
                ((RegionAttachment) title.findSlot("title").getAttachment()).getRegion());
        h.step(30, 1 / 30f);
        for (String name : new String[]{"play", "shop", "shezhi", "endless"}) {
            MyBaseButton b = h.find(MyBaseButton.class, name);
            assertNotNull(name, b);
            // Each button must lie strictly inside the 800 by 480 area, so a button left at 0 or
            // off screen fails.
            assertTrue(name, b.getX() > 0 && b.getX() < 800 && b.getY() > 0 && b.getY() < 480);
        }
        assertTrue(h.messages.contains(30)); // the phone hears the menu is shown

        h.tap(h.find(MyBaseButton.class, "shezhi"));
        assertNotNull(h.find(SettingUI.class));
    }

    @Test
    public void aWrongTableRowStopsTheLoadingWithTheReadersError() throws Exception {
        HeadlessGdx.start();
        Files real = Gdx.files;
        // The temporary copy is deleted when the JVM exits.
        File bad = File.createTempFile("Glv", ".csv");
        bad.deleteOnExit();
        Gdx.files.internal("cs/Glv.csv").copyTo(new FileHandle(bad));
        // Only the first row that starts with "AIR,1," has its second cell changed to a
        // non-number; the rest of the file is unchanged.
        new FileHandle(bad).writeString(new FileHandle(bad).readString().replaceFirst("\nAIR,1,", "\nAIR,x,"), false);
        // Every Files call goes through to the real implementation, except internal lookups ending
        // in /Glv.csv, which get the edited temporary file.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class},
                (p, m, a) -> m.getName().equals("internal") && a[0].toString().endsWith("/Glv.csv") ? new FileHandle(bad) : m.invoke(real, a));
        try {
            new CSV_center().loadCSVs();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof CSVFormatException);
            assertEquals("row 2, column C: bad cell \"x\"", e.getCause().getMessage());
        } finally {
            // The real Files is restored even when the test fails, so later tests read the real
            // assets.
            Gdx.files = real;
        }
    }
}
