package io.presage.actions;

import java.util.TimerTask;

/** Finishes a loader whose work has not finished in time. */
final class ActionTimeoutTask extends TimerTask {
    private final AdLoader loader;

    ActionTimeoutTask(AdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        // A TimerTask runs on its Timer's thread, not the main thread.
        loader.notifyListener();
    }
}
