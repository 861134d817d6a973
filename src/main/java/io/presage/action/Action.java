package io.presage.action;

import java.util.List;
import java.util.Map;

/**
 * A configuration action: it reads its entry under its key in the config that the caller hands in.
 */
public abstract class Action {
    /**
     * Fixed at construction and returned by getKey.
     */
    private final String identifier;
    /**
     * config and actions both stay null until their setters run.
     */
    private Map config;
    private List actions;

    public Action(String identifier) {
        this.identifier = identifier;
    }

    public final String getKey() {
        return identifier;
    }

    public final Map getConfig() {
        return config;
    }

    public final void setConfig(Map config) {
        this.config = config;
    }

    public final List getActions() {
        return actions;
    }

    public final void setActions(List actions) {
        this.actions = actions;
    }
}
