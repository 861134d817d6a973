package io.presage.module;

final class DisableTask implements Runnable {
    private final AutoShowModule module;

    DisableTask(AutoShowModule module) {
        this.module = module;
    }

    @Override
    public void run() {
        // Clears the flag that ShowAdTask sets.
        module.shown = false;
    }
}
