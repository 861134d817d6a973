/*
 * Module that posts a LoadAdTask on start, passing itself as both arguments. show posts a
 * ShowAdTask, and release posts a DisableTask before clearing the base fields. process shows
 * through the controller only when the "auto_show" setting is Boolean true.
 */
package io.presage.module;

import android.annotation.SuppressLint;

import io.presage.PresageSdk;
import io.presage.model.DataStore;

import java.util.ArrayList;

public final class AutoShowModule extends BaseModule {
    public boolean shown = false;

    public AutoShowModule(String name, String key, DataStore store) {
        super(name, key, store);
    }

    @Override
    public final void process(String moduleName) {
        // The setting must be a Boolean or absent. A missing value skips the show, and any other
        // type throws ClassCastException.
        Boolean autoShow = (Boolean) readSetting("auto_show");
        if (autoShow != null && autoShow.booleanValue()) {
            // Requires setController to have been called first, or this throws on a null
            // controller.
            getController().show();
        }
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public final void start() {
        // Start replaces any earlier action list with a new empty one.
        this.actions = new ArrayList();
        PresageSdk.getInstance().post(new LoadAdTask(this, this));
    }

    @Override
    public final void release() {
        // The task is posted while the fields are still set, and only then does the base release
        // clear them.
        PresageSdk.getInstance().post(new DisableTask(this));
        super.release();
    }

    public final void show() {
        PresageSdk.getInstance().post(new ShowAdTask(this));
    }
}
