/*
 * Reads an ad map from config under this action's key and checks it has the keys a presenter
 * needs. If it is valid and the device is not in keyguard-restricted input mode, it gets a
 * presenter from AdFactory, prepares it, and feeds it the type and content of each entry from
 * getActions.
 */
package io.presage.action;

import android.app.KeyguardManager;
import android.content.Context;

import io.presage.PresageSdk;
import io.presage.ads.AdFactory;
import io.presage.ads.AdPresenter;
import io.presage.utils.Logger;

import java.util.List;
import java.util.Map;

public final class ShowAdAction extends Action implements Executable {
    private AdFactory adFactory;

    public ShowAdAction(String identifier) {
        super(identifier);
    }

    /**
     * Needs all six keys: format, params, actions, id, name and finish. A non-null format must
     * also hold id and name, while a null format passes.
     */
    private static boolean isValid(Map ad) {
        boolean valid = true;

        if (ad == null || !ad.containsKey("format") || !ad.containsKey("params") || !ad.containsKey("actions") || !ad.containsKey("id") || !ad.containsKey("name") || !ad.containsKey("finish")) {
            Logger.warn("Ad", "No ad to show... Missing Key");
            valid = false;
        } else {
            try {
                // Only the cast of "format" can throw ClassCastException here.
                Map format = (Map) ad.get("format");

                if (format != null && (!format.containsKey("id") || !format.containsKey("name"))) {
                    Logger.warn("Ad", "No ad to show... incorrect format");
                    valid = false;
                }
            } catch (ClassCastException ce) {
                Logger.warn("Ad", "No ad to show... Not a map or a List");
                valid = false;
            }
        }
        return valid;
    }

    @Override
    public final void execute() {
        Map ad = (Map) getConfig().get(getKey());
        boolean valid = isValid(ad);
        // inKeyguardRestrictedInputMode is true while the lock screen restricts input, so no ad is
        // built then.
        if (valid && !((KeyguardManager) PresageSdk.getInstance().getContext().getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
            // The factory is fetched on the first valid execute and kept for later calls.
            if (this.adFactory == null) {
                this.adFactory = AdFactory.getInstance();
            }
            AdPresenter presenter = this.adFactory.createPresenter(ad);
            // prepare runs before any content is added.
            presenter.prepare();
            for (Map action : (List<Map>) getActions()) {
                // Both values are cast to String, so an action whose type or content holds another
                // type throws ClassCastException.
                presenter.addContent((String) action.get("type"), (String) action.get("content"));
            }
        }
    }
}
