/*
 * Timer task that marks its EventQueue flushed, stopping further enqueues, then dispatches.
 */
package io.presage.actions.queue;

import java.util.TimerTask;

final class FlushTask extends TimerTask {

    final EventQueue owner;

    FlushTask(EventQueue owner) { this.owner = owner; }

    @Override
    public final void run() {
        owner.flushed = true;
        owner.run();
    }
}
