/*
 * Shows an ad by adding each overlay item's view to the WindowManager with that item's layout
 * params, then sends a "shown" event. hide removes those views and tells the SDK the ad is hidden.
 * As an OverlayCallback, onLoaded reports "loaded" and schedules a PostLoadTask for 500 ms later.
 */
package io.presage.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import io.presage.PresageSdk;
import io.presage.overlay.OverlayCallback;
import io.presage.overlay.OverlayItem;
import io.presage.utils.Logger;

import java.util.Map;

public final class OverlayAd extends BaseAd implements AdPresenter, OverlayCallback {

    /**
     * Bound to the main looper, so the delayed PostLoadTask runs on the UI thread whatever thread
     * calls onLoaded.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public OverlayAd(Map datas) {
        super(datas);
    }

    @Override
    public final void hide() {
        Logger.debug("Ad", " hide ad: ", getAdContent().getId());
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (getAdContent().getOverlayItems() != null) {
            // The catch sits outside the loop, so a view that cannot be removed ends removal of
            // the remaining items, yet onAdHidden is still called.
            try {
                for (OverlayItem item : getAdContent().getOverlayItems()) {
                    windowManager.removeView(item.getView());
                }
            } catch (IllegalArgumentException e) {
                Logger.error("Ad", "hide error: ", e.toString());
            }
        }
        PresageSdk.getInstance().onAdHidden();
    }

    public final void show() {
        // closed comes from BaseAd; a closed ad adds no views and sends no event.
        if (!closed) {
            Logger.debug("Ad", " show ad: ", getAdContent().getId());
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (getAdContent() != null && getAdContent().getOverlayItems() != null) {
                for (OverlayItem item : getAdContent().getOverlayItems()) {
                    windowManager.addView(item.getView(), item.getLayoutParams());
                }
            }
            sendEvent("shown");
        }
    }

    @Override
    public final void onLoaded() {
        sendEvent("loaded");
        handler.postDelayed(new PostLoadTask(this), 500);
    }
}
