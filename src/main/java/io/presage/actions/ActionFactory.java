package io.presage.actions;

import io.presage.model.DataStore;

public final class ActionFactory {
    private static final ActionFactory instance = new ActionFactory();

    public static ActionFactory getInstance() {
        return instance;
    }

    /** An ad loader of the given type; it asks the network's server for that type's ad. */
    public Action create(String type, String name, DataStore config) {
        // Each call gives a new loader whose URL path is its getType() after a slash.
        return new AdLoader(type, name, config) {
            @Override
            public String buildUrl() {
                return "/" + getType();
            }
        };
    }
}
