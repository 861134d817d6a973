package io.presage.ads;

import java.util.Map;

public final class AdFactory {
    private static final AdFactory instance = new AdFactory();

    public static AdFactory getInstance() {
        return instance;
    }

    /** The overlay ad is the only presenter the SDK has. */
    public AdPresenter createPresenter(Map ad) {
        // Every ad map gets an overlay, whatever its type.
        return new OverlayAd(ad);
    }
}
