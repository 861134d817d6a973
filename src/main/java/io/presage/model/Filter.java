package io.presage.model;

import java.util.Map;

/** One filter of the network's configuration, as the map it came in. */
public final class Filter {
    private final Map values;

    public Filter(Map values) {
        // The map is kept as handed in, so later changes to it show through.
        this.values = values;
    }
}
