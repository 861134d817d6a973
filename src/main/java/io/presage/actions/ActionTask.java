package io.presage.actions;

import android.os.AsyncTask;

import io.presage.utils.Logger;

/**
 * Does a loader's work off the main thread, its timeout armed, then finishes the action. The
 * request to the ad network's server is a stand-in: it is only logged.
 */
final class ActionTask extends AsyncTask<String, Void, String> {
    private final AdLoader loader;
    private final Action action;

    ActionTask(AdLoader loader, Action action) {
        this.loader = loader;
        this.action = action;
    }

    @Override
    protected void onPreExecute() {
        loader.scheduleTimeout();
    }

    @Override
    protected String doInBackground(String... params) {
        // onPrepare and buildUrl run on the background thread.
        loader.onPrepare();
        String url = loader.buildUrl();
        Logger.debug("Action", "request ", action.getType(), " ", url);
        return url;
    }

    @Override
    protected void onPostExecute(String url) {
        // Runs on the main thread after doInBackground returns.
        loader.notifyListener();
    }
}
