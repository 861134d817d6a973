package io.presage.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

/** One piece of an ad's content: a web view showing it, and where it sits in the window. */
public final class OverlayItem {
    private final WebView view;
    public OverlayItem(Context context, String html) {
        view = new WebView(context);
        // Without base64 encoding, loadData reads the data as part of a URL, so a '#' or '%' in
        // the html has to be percent-encoded.
        view.loadData(html, "text/html", "UTF-8");
    }

    public View getView() {
        return view;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        // Full width and content height; TYPE_APPLICATION_OVERLAY needs Android 8.0 and the
        // draw-over-other-apps permission, and FLAG_NOT_FOCUSABLE leaves key input to the windows
        // behind.
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    }
}
