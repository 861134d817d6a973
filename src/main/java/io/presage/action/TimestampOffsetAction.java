/*
 * Parses a timestamp string from config with a numeric-zone pattern and works out how far the
 * local clock is from it. It stores that offset in the SDK store and as "timestampOffset" in the
 * "presage" preferences.
 */
package io.presage.action;

import android.content.SharedPreferences;

import io.presage.PresageSdk;
import io.presage.utils.store.SdkStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimestampOffsetAction extends Action implements Executable {
    private SdkStore offsetStore;

    public TimestampOffsetAction(String identifier) {
        super(identifier);
        this.offsetStore = PresageSdk.getInstance().getSdkStore();
    }

    @Override
    public final void execute() {
        long offset = 0;
        String timestamp = getConfig().get(getKey()).toString();
        SimpleDateFormat iso8601DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date date = null;
        try {
            // On a parse failure the stack trace is printed and date stays null, so the stored
            // offset is 0.
            date = iso8601DateFormat.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Difference between the local clock and the given timestamp, in seconds
        if (date != null) {
            // Example: a given time of 12:00:00 and a local time of 12:00:30 give 30000 ms / 1000
            // = 30. A local clock behind the given time gives a negative value. Integer division
            // drops leftover milliseconds.
            offset = (new Date().getTime() - date.getTime()) / 1000;
        }
        this.offsetStore.setTimestampOffset(offset);
        SharedPreferences.Editor editor = PresageSdk.getInstance().getContext().getSharedPreferences("presage", 0).edit();
        editor.putLong("timestampOffset", offset);
        editor.commit();
    }
}
