/*
 * Passes the String under this action's key in config to PresageSdk as the user id.
 */
package io.presage.action;

import io.presage.PresageSdk;

public final class UserIdAction extends Action implements Executable {
    public UserIdAction(String identifier) {
        super(identifier);
    }

    @Override
    public final void execute() {
        // A missing entry passes null through.
        String userId = (String) getConfig().get(getKey());
        PresageSdk.getInstance().setUserId(userId);
    }
}
