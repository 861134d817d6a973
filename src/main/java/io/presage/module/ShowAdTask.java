package io.presage.module;

final class ShowAdTask implements Runnable {
    private final AutoShowModule module;

    ShowAdTask(AutoShowModule module) {
        this.module = module;
    }

    @Override
    public void run() {
        // Sets the flag that DisableTask clears.
        module.shown = true;
    }
}
