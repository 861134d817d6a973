/*
 * Base class for ad-loading actions. It holds the type, name and config given at construction, the
 * request and session ids and the placement (format, slot, zone) set later by the dispatcher, and
 * the listener to report to. execute hands the action to an ActionTask on AsyncTask's shared
 * thread pool. Subclasses supply buildUrl and may override onPrepare. scheduleTimeout arms a
 * one-shot ActionTimeoutTask, and notifyListener cancels that timer before reporting completion to
 * the listener.
 */
package io.presage.actions;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import io.presage.PresageSdk;
import io.presage.model.DataStore;
import io.presage.utils.store.SdkStore;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AdLoader implements Action {

    private String type;
    private String name;
    private DataStore config;
    private ActionDispatcher listener;

    private String sessionId;
    private String requestId;

    private String format;
    private String slot;
    private String zone;

    private Timer timer;
    private TimerTask timerTask;

    private Context context;
    private SdkStore settings;

    public AdLoader(String type, String name, DataStore config) {
        this.type = type;
        this.name = name;
        this.config = config;
        // Context and store are captured here; the getters fetch them again from the SDK if either
        // was null at construction.
        this.context = PresageSdk.getInstance().getContext();
        this.settings = PresageSdk.getInstance().getSdkStore();
    }

    @Override
    public final String getType() {
        return type;
    }

    @Override
    public final void setListener(ActionDispatcher listener) {
        this.listener = listener;
    }

    @Override
    public final void setIds(String requestId, String sessionId) {
        this.sessionId = sessionId;
        this.requestId = requestId;
    }

    @Override
    public final void setPlacement(String format, String slot, String zone) {
        this.format = format;
        this.slot = slot;
        this.zone = zone;
    }

    public final DataStore getConfig() {
        return config;
    }

    public final String getFormat() {
        return format;
    }

    public final String getSlot() {
        return slot;
    }

    public final String getZone() {
        return zone;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final String getRequestId() {
        return requestId;
    }

    public final Context getContext() {
        if (context == null) {
            context = PresageSdk.getInstance().getContext();
        }
        return context;
    }

    public final SdkStore getSettings() {
        if (settings == null) {
            settings = PresageSdk.getInstance().getSdkStore();
        }
        return settings;
    }

    /**
     * executeOnExecutor exists only from Honeycomb on; the thread pool lets several actions run in
     * parallel instead of through AsyncTask's serial default.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final void execute() {
        new ActionTask(this, this).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public abstract String buildUrl();

    public void onPrepare() { }

    public final ActionDispatcher getListener() {
        return listener;
    }

    public final void notifyListener() {
        // Finished, by its work or by the timeout, so the timer thread is no longer needed.
        if (timer != null) timer.cancel();
        // Without a listener nothing is reported, but the timer is still cancelled above.
        if (listener != null) {
            listener.onActionFinished(this);
        }
    }

    /**
     * The timeout is armed only when a listener exists, and fires once after 500 ms; each call
     * cancels the previous Timer and creates a new one.
     */
    public final void scheduleTimeout() {
        // With no listener no timeout is armed, matching notifyListener, which reports only to a
        // listener.
        if (listener != null) {
            if (timer != null) timer.cancel();
            timer = new Timer();
            timerTask = new ActionTimeoutTask(this);
            timer.schedule(timerTask, 500);
        }
    }
}
