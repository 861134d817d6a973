package io.presage.ads;

import android.content.Context;

import io.presage.PresageSdk;
import io.presage.model.Identifier;
import io.presage.overlay.OverlayCallback;
import io.presage.overlay.OverlayItem;
import io.presage.utils.Logger;

import java.util.ArrayList;
import java.util.Map;

/**
 * An ad built from its map. prepare() starts an empty content, addContent() adds an overlay item to
 * it, and once the caller has added them all the ad's OverlayCallback hears onLoaded().
 */
public abstract class BaseAd {
    protected boolean closed = false;
    private final Content content;

    public BaseAd(Map ad) {
        // The ad's id comes from its map through Identifier and is fixed for the ad's life.
        content = new Content(new Identifier(ad));
    }

    public final Content getAdContent() {
        return content;
    }

    public final Context getContext() {
        return PresageSdk.getInstance().getContext();
    }

    public void prepare() {
        // A fresh list on each call, so preparing again drops earlier items; addContent before any
        // prepare meets a null list.
        content.overlayItems = new ArrayList<>();
        if (this instanceof OverlayCallback) {
            // onLoaded is posted, not called: items added in the same main-thread turn are in
            // place when it runs, and it never runs once the SDK is killed.
            PresageSdk.getInstance().post(((OverlayCallback) this)::onLoaded);
        }
    }

    public void addContent(String type, String html) {
        // Builds a WebView from the SDK's stored context, which setContext must have set by then.
        content.overlayItems.add(new OverlayItem(getContext(), html));
    }

    /** Stand-in for the report to the ad network's server: the event is only logged. */
    public final void sendEvent(String event) {
        Logger.debug("Event", event, " ", content.getId());
    }

    public static final class Content {
        private final Identifier id;
        /**
         * Null until prepare() runs.
         */
        private ArrayList<OverlayItem> overlayItems;

        Content(Identifier id) {
            this.id = id;
        }

        public String getId() {
            return id.getIdentifier();
        }

        public ArrayList<OverlayItem> getOverlayItems() {
            return overlayItems;
        }
    }
}
