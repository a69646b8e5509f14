package d.c.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK that the app starts under this name (not served on any
 * registry). It only logs that it was started; nothing is collected or sent.
 */
public final class a {

    private a() {
    }

    /**
     * Starts analytics for the app with its token and environment name.
     */
    public static void b(Context context, String token, String environmentName,
                         boolean trackSessions, boolean trackCrashes) {
        Log.i("Analytics", "analytics stand-in started for " + environmentName);
    }
}
