package io.presage.actions.queue;

import io.presage.actions.Action;
import io.presage.actions.ActionDispatcher;
import io.presage.actions.ActionFactory;
import io.presage.model.DataStore;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class EventQueue extends Thread {

    private TimerTask delayTask = new FlushTask(this);
    private ArrayList<Action> pending = new ArrayList<>();

    volatile boolean flushed = false;

    private Timer timer = null;

    private ActionDispatcher dispatcher = new ActionDispatcher();

    // Events are collected for 150 ms after the first one, then dispatched together.
    public final synchronized void enqueue(Action e) {
        // After the flush, further events are dropped, not queued, so the queue dispatches only
        // once.
        if (!flushed) {
            // The timer starts with the first event only; later events join the same 150 ms batch.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(delayTask, 150);
            }
            pending.add(e);
        }
    }

    @Override
    public final synchronized void run() {
        // add home event in case of close
        ArrayList<String> types = new ArrayList<>();
        for (Action e : pending) {
            types.add(e.getType());
        }
        if (!types.contains("home") && types.contains("close")) {
            dispatcher.add(ActionFactory.getInstance().create("home", "intent", new DataStore(new ArrayList())));
        }

        for (Action e : pending) {
            dispatcher.add(e);
        }

        // All collected actions are started together by one dispatcher.
        dispatcher.start();
        // The queue flushes once, so its timer thread is no longer needed.
        if (timer != null) timer.cancel();
    }
}
