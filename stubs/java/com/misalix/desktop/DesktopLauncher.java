// Stand-in for the phone's activity (android.misalix.stickboy.MainActivity) on the desktop: it
// hands the game a Platform with no ads and no notifications, where a purchase answers unpaid,
// the window always has focus and other messages do nothing, then runs the game in an 800 x 480
// LWJGL3 window titled with the app's name (src/main/res/values/strings.xml).
package com.misalix.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.misalix.entry.MainGame;
import com.misalix.platform.PlatformDC;

public class DesktopLauncher {
    public static void main(String[] args) {
        new PlatformDC((message, data) -> {
            if (message == 41) data.b = true; // window focus; message 10 (buy) leaves b false: unpaid
        });
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Stickboy");
        config.setWindowedMode(800, 480);
        new Lwjgl3Application(new MainGame(), config);
    }
}
