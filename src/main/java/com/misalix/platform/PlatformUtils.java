package com.misalix.platform;

/**
 * Static senders of Platform messages to the platform PlatformDC was given, on the GL thread; one
 * bundle is reused, reset before each message. Codes: 3 show an ad, 6 is a full-screen ad showing
 * (answer in b), 7 rate, 8 more games, 10 buy goods i, 11 show and 12 close the feature view, 13
 * show the full-screen exit ad, 14 close the full-screen ad, 15 close ads for good (bought ad-free),
 * 20 set up, 21 update and 31 switch the notifications, 30 main menu shown, 41 has window focus
 * (answer in b). The platform sends 9 (goods i bought) to itself.
 */
public class PlatformUtils {
    /**
     * One shared bundle: an answer holds only until the next message is sent, and all calls must
     * come from one thread.
     */
    static final Platform.Bundle bundle = new Platform.Bundle();

    static Platform.Bundle send(int message, Platform.Bundle data) {
        // Throws NullPointerException if no PlatformDC has been made yet, because get() gives null
        // until then.
        PlatformDC.get().platform.callPlatform(message, data);
        return data;
    }

    /**
     * Sends a message with an empty bundle and returns the bundle with the platform's answer.
     */
    public static Platform.Bundle query(int message) {
        return send(message, bundle.reset());
    }

    public static void call0(int message) {
        query(message);
    }

    public static void buyGoods(int id) {
        Platform.Bundle data = bundle.reset();
        data.i = id;
        send(10, data);
    }

    /**
     * Whether the window has focus; def when the platform does not answer.
     */
    public static boolean isFocused(boolean def) {
        Platform.Bundle data = bundle.reset();
        // Preset with def, so the value stays def when the platform leaves b unset.
        data.b = def;
        return send(41, data).b;
    }

    public static void showFeatureView() {
        call0(11);
    }

    public static void closeFeatureView() {
        call0(12);
    }

    public static void showFullExitAd() {
        call0(13);
    }

    public static void closeFullAd() {
        call0(14);
    }

    public static void forceCloseAd() {
        call0(15);
    }

    public static boolean isShowingFullAd() {
        // Code 6 answers in b whether a full-screen ad is showing.
        return query(6).b;
    }
}
