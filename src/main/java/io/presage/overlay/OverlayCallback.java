package io.presage.overlay;

/**
 * BaseAd posts onLoaded to the main thread when an ad that implements this is prepared.
 */
public interface OverlayCallback {
    /** Called once the ad's content is ready. */
    void onLoaded();
}
