package io.presage.utils;

import android.util.Log;

/** The SDK's log: each message is its parts joined, under "presage/" and the tag. */
public final class Logger {
    public static void debug(String tag, String... parts) {
        // Parts are joined with no separator, so callers add their own spaces, as in "load ad for
        // " followed by a name.
        Log.d("presage/" + tag, String.join("", parts));
    }

    public static void warn(String tag, String... parts) {
        Log.w("presage/" + tag, String.join("", parts));
    }

    public static void error(String tag, String... parts) {
        Log.e("presage/" + tag, String.join("", parts));
    }
}
