/*
 * Abstract base for modules. It holds a name, key, DataStore, an untyped action list and an
 * optional controller, and subclasses supply start and process. Settings are read straight from
 * the store. release nulls every field except the controller, so store-backed calls made after it
 * fail.
 */
package io.presage.module;

import android.content.Context;

import io.presage.PresageSdk;
import io.presage.model.DataStore;

import java.util.ArrayList;

public abstract class BaseModule {
    protected ArrayList actions;
    protected Context context;
    /**
     * Stays null until setController is called, and release leaves it as it is.
     */
    protected ModuleController controller;
    private String key;
    private String name;
    private DataStore store;

    public BaseModule(String name, String key, DataStore store) {
        this.name = name;
        this.key = key;
        this.store = store;
        // Starts as an empty list so getActions is non-null before start and until release.
        this.actions = new ArrayList();
    }

    public final ModuleController getController() {
        return this.controller;
    }

    public final void setController(ModuleController moduleController) {
        this.controller = moduleController;
    }

    public abstract void process(String moduleName);

    public final Object readSetting(String settingKey) {
        // After release the store is null, so this throws NullPointerException.
        return this.store.get(settingKey);
    }

    public abstract void start();

    public void release() {
        this.name = null;
        this.key = null;
        this.store = null;
        this.context = null;
        this.actions = null;
    }

    public final ArrayList getActions() {
        return this.actions;
    }

    public final String getName() {
        return this.name;
    }

    public final DataStore getStore() {
        return this.store;
    }

    public final Context getContext() {
        // The SDK context is fetched on first use and cached. Since release clears it, a later
        // call fetches it again.
        if (this.context == null) {
            this.context = PresageSdk.getInstance().getContext();
        }
        return this.context;
    }
}
