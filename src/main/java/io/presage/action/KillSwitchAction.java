/*
 * Reads a Boolean flag from config and writes it as "kill_sdk" in the "presage" preferences, then
 * calls apply on the SDK store.
 */
package io.presage.action;

import android.content.SharedPreferences;

import io.presage.PresageSdk;
import io.presage.utils.store.SdkStore;

public final class KillSwitchAction extends Action implements Executable {
    private SdkStore settingsStore;

    public KillSwitchAction(String identifier) {
        super(identifier);
        this.settingsStore = PresageSdk.getInstance().getSdkStore();
    }

    @Override
    public final void execute() {
        // A missing or null value falls back to false, so the flag is always written.
        Boolean killSdk = false;
        Boolean value = (Boolean) getConfig().get(getKey());
        if (value != null) {
            killSdk = value;
        }
        SharedPreferences.Editor editor = PresageSdk.getInstance().getContext().getSharedPreferences("presage", 0).edit();
        editor.putBoolean("kill_sdk", killSdk);
        editor.commit();
        // apply runs only after commit has written the flag.
        this.settingsStore.apply();
    }
}
