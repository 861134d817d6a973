package io.presage.actions;

import java.util.ArrayList;

/** Starts all the actions added to it together, and hears each finish once. */
public class ActionDispatcher {
    private final ArrayList<Action> actions = new ArrayList<>();
    private final ArrayList<Action> running = new ArrayList<>();

    public synchronized void add(Action action) {
        actions.add(action);
    }

    public synchronized void start() {
        // Each action is marked running before it executes, so one that finishes inside execute()
        // is removed at once.
        for (Action action : actions) {
            running.add(action);
            action.setListener(this);
            action.execute();
        }
        actions.clear();
    }

    public synchronized void onActionFinished(Action action) {
        // A finish from an action that is not running, or a second finish, removes nothing.
        running.remove(action);
    }

    public synchronized boolean isRunning(Action action) {
        return running.contains(action);
    }
}
