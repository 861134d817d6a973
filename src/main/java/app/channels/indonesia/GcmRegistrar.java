/*
 * Sends a device registration (a GCM registration id, a fixed app id and an email) as a
 * URL-encoded form POST to ChannelConstants.registerUrl, retrying on I/O failure with growing,
 * jittered delays. register builds the parameters and runs up to five attempts. post sends one
 * request and turns any non-200 status into an IOException so the loop retries it. On success a
 * "regOurServer" flag is written to the SharedPreferences given to setPreferences, so that call
 * must come first. register sleeps between attempts and so blocks its calling thread.
 */
package app.channels.indonesia;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Registers the device on the server.
 */
public final class GcmRegistrar {

    /**
     * Counts every attempt including the first, so at most four sleeps happen between them.
     */
    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();
    /**
     * Stays null until setPreferences is called and is only read after a post succeeds.
     */
    private static SharedPreferences prefs;

    public static void setPreferences(SharedPreferences _prefs) {
        prefs = _prefs;
    }

    /**
     * Register this account/device pair within the server.
     */
    public static void register(String regId,  String email)  {

        Log.i("gcm", "registering device (regId = " + regId + ")");
        // The endpoint comes from ChannelConstants.registerUrl; post() turns a malformed value
        // into IllegalArgumentException, which escapes the retry loop because only IOException is
        // caught.
        String serverUrl = ChannelConstants.registerUrl;
        // A HashMap, so the order of pairs in the posted body is not fixed.
        Map params = new HashMap();
        params.put("gcm_regid", regId);

        params.put("app_id",Integer.toString(435));
        params.put("email",email);

        // Starting delay is 2000 ms plus 0 to 999 ms of jitter; with a jitter of 300 the sleeps
        // are 2300, 4600, 9200 and 18400 ms.
        long backoff = BACKOFF_MILLI_SECONDS  + random.nextInt(1000);

        // Retry the registration a few times with exponential backoff.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.i("gcm", "Attempt #" + i + " to register");
            try {

                post(serverUrl,params);

                // commit writes the flag synchronously before success is logged.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("regOurServer", true);
                editor.commit();
                Log.i("gcm","Register Success!");
                // Returning here skips the final failure log, which is reached only when all
                // attempts fail.
                return;
            } catch (IOException e) {
                // Retries on any I/O error.
                Log.e("gcm", "Failed to register on attempt " + i + ":" + e);
                // No sleep after the last failed attempt.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Log.i("gcm", "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Interrupted - exit.
                    Log.i("gcm", "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt flag so code up the stack can still see the
                    // interruption.
                    Thread.currentThread().interrupt();
                    return;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }

        Log.e("gcm", "Failed to register after "
                + MAX_ATTEMPTS + "attempts ");
    }

    /**
     * Issue a POST request to the server.
     *
     */
    private static void post(String endpoint, Map params)
            throws IOException {

        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry param = (Map.Entry) iterator.next();
            Object value = param.getValue();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(value == null ? null : URLEncoder.encode(value.toString(), "UTF-8"));
            // A separator goes only between pairs, giving a body like "a=1&b=2".
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v("gcm", "Posting '" + body + "' to " + url);
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            Log.e("URL", "> " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixes Content-Length to the exact byte count, so exactly these bytes must be
            // written.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, is treated as a failure and
            // retried by register.
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            // Disconnects on success and on failure, and is skipped only if openConnection itself
            // threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
