package io.presage.module;

import io.presage.utils.Logger;

/** Loads the module's ad, then lets the module process it. The ad request is a logged stand-in. */
final class LoadAdTask implements Runnable {
    private final BaseModule module;
    private final BaseModule listener;

    LoadAdTask(BaseModule module, BaseModule listener) {
        this.module = module;
        this.listener = listener;
    }

    @Override
    public void run() {
        Logger.debug("Module", "load ad for ", module.getName());
        // The listener processes the module's name; module and listener may be the same object.
        listener.process(module.getName());
    }
}
