// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent); not the real library.
package com.flurry.android;

import android.content.Context;

/**
 * Analytics sessions; the stand-in records nothing.
 */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
