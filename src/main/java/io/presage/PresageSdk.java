package io.presage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.presage.utils.Logger;
import io.presage.utils.store.SdkStore;

/**
 * The SDK's singleton. The host app hands in its Context; a killed SDK runs nothing that is posted.
 */
public final class PresageSdk {
    /**
     * Created lazily under the class lock by getInstance.
     */
    private static PresageSdk instance;

    private final SdkStore sdkStore = new SdkStore();
    /**
     * Bound to the main looper, so every task that post() accepts runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private String userId;

    public static synchronized PresageSdk getInstance() {
        if (instance == null) {
            instance = new PresageSdk();
        }
        return instance;
    }

    public void setContext(Context context) {
        // Keeps only the application context, so no Activity is held.
        this.context = context.getApplicationContext();
        // Must follow the assignment above, because apply() reads the preferences through
        // getContext().
        sdkStore.apply();
    }

    public Context getContext() {
        return context;
    }

    public SdkStore getSdkStore() {
        return sdkStore;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Runs the task on the main thread, unless the SDK has been killed.
     */
    public void post(Runnable task) {
        // The kill flag is checked at post time; tasks queued before a later apply() still run.
        if (!sdkStore.isKilled()) {
            handler.post(task);
        }
    }

    public void onAdHidden() {
        Logger.debug("Sdk", "ad hidden");
    }
}
