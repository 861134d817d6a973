package io.presage.ads;

/** Runs after the load delay: it shows the ad. */
final class PostLoadTask implements Runnable {
    private final OverlayAd ad;

    PostLoadTask(OverlayAd ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        // The ad is held from the task's creation until it runs.
        ad.show();
    }
}
