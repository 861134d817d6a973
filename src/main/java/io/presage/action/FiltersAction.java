/*
 * Reads a list of filter maps from this action's config under its key and turns each into a
 * Filter. It hands the list to the shared SDK store, then saves the config as JSON in the
 * "presage" preferences.
 */
package io.presage.action;

import android.content.SharedPreferences;

import io.presage.PresageSdk;
import io.presage.model.Filter;
import io.presage.utils.store.SdkStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

public final class FiltersAction extends Action implements Executable {
    private SdkStore filterStore;

    public FiltersAction(String identifier) {
        super(identifier);
        this.filterStore = PresageSdk.getInstance().getSdkStore();
    }

    @Override
    public final void execute() {
        // The value must be a list of maps: a missing entry or another type fails here or in the
        // loop.
        List<Map> networkFilters = (List) getConfig().get(getKey());
        List<Filter> filters = new ArrayList();
        for (Map networkFilter : networkFilters) {
            filters.add(new Filter(networkFilter));
        }
        this.filterStore.setFilters(filters);
        Gson gson = new Gson();
        // This serializes the entire config map, not only the filter list, so the "filters"
        // preference holds the whole config.
        String toJson = gson.toJson(getConfig());

        SharedPreferences.Editor editor = PresageSdk.getInstance().getContext().getSharedPreferences("presage", 0).edit();
        editor.putString("filters", toJson);
        editor.commit();
    }
}
