package io.presage.utils.store;

import io.presage.PresageSdk;
import io.presage.model.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's settings in memory; apply() reads the saved ones back from the "presage" preferences.
 */
public final class SdkStore {
    /**
     * Starts empty, not null; setFilters stores whatever list it is given.
     */
    private List<Filter> filters = new ArrayList<>();
    private long timestampOffset;
    private boolean killed;

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public void setTimestampOffset(long timestampOffset) {
        this.timestampOffset = timestampOffset;
    }

    public long getTimestampOffset() {
        return timestampOffset;
    }

    public boolean isKilled() {
        return killed;
    }

    public void apply() {
        // Needs the SDK's context set first; the flag reads as not killed when it was never saved.
        // Mode 0 is MODE_PRIVATE.
        killed = PresageSdk.getInstance().getContext().getSharedPreferences("presage", 0).getBoolean("kill_sdk", false);
    }
}
