/*
 * Keeps the consent status in the private preference file "tellerix_consent" under the key
 * "status", through one lazily made instance that every caller shares.
 */
package com.tellerix.internal.consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's consent to personalised ads: 0 not asked yet, 1 given or not needed, 2 refused.
 */
public class ConsentManager {

    private static ConsentManager instance;
    private final SharedPreferences prefs;

    private ConsentManager(Context context) {
        // Taking the application context lets the instance outlive the Activity that first asked
        // for it.
        prefs = context.getApplicationContext().getSharedPreferences("tellerix_consent", Context.MODE_PRIVATE);
    }

    public static synchronized ConsentManager getInstance(Context context) {
        if (instance == null)
            instance = new ConsentManager(context);
        return instance;
    }

    public int getStatus() {
        // Gives 0 until setStatus has run.
        return prefs.getInt("status", 0);
    }

    public void setStatus(int status) {
        // apply() updates the value in memory at once and writes it to disk in the background.
        prefs.edit().putInt("status", status).apply();
    }
}
