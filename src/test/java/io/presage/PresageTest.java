/*
 * Robolectric tests for the presage SDK: each test builds actions, presenters, a dispatcher, an
 * event queue or a module, runs them, and checks the effects through the SDK singleton's store,
 * the "presage" SharedPreferences, log lines counted with ShadowLog and views held by the shadow
 * window manager. Work posted to the main looper runs only when a test idles the shadow looper,
 * sometimes for a set span of looper time, while work on other threads is awaited with waitFor
 * polling a condition.
 */
package io.presage;

import static app.channels.indonesia.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.Gson;

import io.presage.action.FiltersAction;
import io.presage.action.KillSwitchAction;
import io.presage.action.ShowAdAction;
import io.presage.action.TimestampOffsetAction;
import io.presage.action.UserIdAction;
import io.presage.actions.Action;
import io.presage.actions.ActionDispatcher;
import io.presage.actions.AdLoader;
import io.presage.actions.queue.EventQueue;
import io.presage.ads.AdFactory;
import io.presage.ads.AdPresenter;
import io.presage.model.DataStore;
import io.presage.model.Identifier;
import io.presage.module.AutoShowModule;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class PresageTest {
    private Context context;
    private PresageSdk sdk;

    /**
     * Runs before every test, so the singleton holds the current test's application context before
     * any action executes.
     */
    @Before
    public void handContextIn() {
        context = RuntimeEnvironment.getApplication();
        sdk = PresageSdk.getInstance();
        sdk.setContext(context);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; "presage" is the file the actions are expected to persist
     * to.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("presage", 0);
    }

    /**
     * Counts entries under the tag whose message matches exactly, so a test can require an event
     * once rather than merely at all.
     */
    private static long logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(msg)).count();
    }

    @Test
    public void filtersReplaceTheStoresAndTheWholeConfigIsSaved() {
        Map<String, Object> config = new HashMap<>();
        // Two filter entries plus an unrelated key, so the assert below proves the whole map is
        // saved, not only the filters.
        config.put("filters", List.of(Map.of("package", "a"), Map.of("package", "b")));
        config.put("other", "kept");
        FiltersAction action = new FiltersAction("filters");
        action.setConfig(config);
        action.execute();
        assertEquals(2, sdk.getSdkStore().getFilters().size());
        // Gson reads the saved JSON back as maps and lists, whose equals compares contents with
        // the Map.of and List.of originals; every value is a string, so no number comes back as a
        // Double and breaks the match.
        assertEquals(config, new Gson().fromJson(prefs().getString("filters", null), Map.class));
    }

    @Test
    public void killSwitchIsSavedAppliedAndStopsTheSdk() {
        KillSwitchAction missing = new KillSwitchAction("kill");
        missing.setConfig(Map.of());
        missing.execute();
        // The default true means this passes only if false was actually written for a config with
        // no "kill" key.
        assertFalse(prefs().getBoolean("kill_sdk", true));
        boolean[] ran = new boolean[1];
        sdk.post(() -> ran[0] = true);
        // Posted work runs only when the main looper is idled; here it must run because the SDK is
        // not killed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);

        KillSwitchAction kill = new KillSwitchAction("kill");
        kill.setConfig(Map.of("kill", true));
        kill.execute();
        assertTrue(prefs().getBoolean("kill_sdk", false));
        assertTrue(sdk.getSdkStore().isKilled());
        ran[0] = false;
        sdk.post(() -> ran[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        // Once killed, the posted runnable never runs, even after idling.
        assertFalse(ran[0]);
    }

    @Test
    public void timestampOffsetIsTheClocksLeadInSecondsOrZero() {
        TimestampOffsetAction action = new TimestampOffsetAction("ts");
        // Device clock minus thirty seconds, formatted to whole seconds with a numeric zone offset
        // such as +0000.
        String thirtySecondsAgo = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(System.currentTimeMillis() - 30000));
        action.setConfig(Map.of("ts", thirtySecondsAgo));
        action.execute();
        long offset = sdk.getSdkStore().getTimestampOffset();
        // Truncation to seconds and the time between formatting and executing can move the lead by
        // a second, so 29 to 31 is accepted rather than exactly 30.
        assertTrue(offset >= 29 && offset <= 31);
        assertEquals(offset, prefs().getLong("timestampOffset", -1));

        // A literal Z suffix instead of a numeric offset; the expected result for this value is 0
        // in both store and prefs.
        action.setConfig(Map.of("ts", "2026-01-01T00:00:00Z"));
        action.execute();
        assertEquals(0, sdk.getSdkStore().getTimestampOffset());
        assertEquals(0, prefs().getLong("timestampOffset", -1));
    }

    @Test
    public void userIdActionGivesTheSdkItsUserId() {
        UserIdAction action = new UserIdAction("uid");
        action.setConfig(Map.of("uid", "viewer-3"));
        action.execute();
        assertEquals("viewer-3", sdk.getUserId());
    }

    /**
     * A complete ad with id 42, the number the "loaded 42" and "shown 42" log lines carry; a
     * HashMap is used because format may be null, which Map.of rejects.
     */
    private static Map<String, Object> ad(Object format) {
        Map<String, Object> ad = new HashMap<>();
        ad.put("id", 42);
        ad.put("name", "overlay");
        ad.put("format", format);
        ad.put("params", Map.of());
        ad.put("actions", List.of());
        ad.put("finish", Map.of());
        return ad;
    }

    private int windowViews() {
        // Counts views added through the window service, where the ad overlays are expected to
        // appear.
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews().size();
    }

    private void showAd(Object ad) {
        ShowAdAction action = new ShowAdAction("ad");
        Map<String, Object> config = new HashMap<>();
        config.put("ad", ad);
        action.setConfig(config);
        // With these two contents the valid-ad test sees two window views, and one more for a
        // presenter given one content.
        action.setActions(List.of(Map.of("type", "html", "content", "<b>Promo</b>"), Map.of("type", "html", "content", "<i>Close</i>")));
        action.execute();
    }

    @Test
    public void invalidAdsAndALockedDeviceShowNothing() {
        // Four rejected cases follow: no "finish" key, a format without "name", a format that is
        // not a map, and a valid ad while the keyguard is in restricted input mode.
        Map<String, Object> missingKey = ad(Map.of("id", 1, "name", "f"));
        missingKey.remove("finish");
        showAd(missingKey);
        showAd(ad(Map.of("id", 1)));
        showAd(ad("not a map"));
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        showAd(ad(Map.of("id", 1, "name", "f")));
        // 500 ms of looper time is the delay after which the valid-ad test sees its overlay, so
        // nothing here was merely still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, logged("presage/Event", "loaded 42"));
        assertEquals(0, windowViews());
    }

    @Test
    public void validAdLoadsShowsItsOverlayAndHides() {
        showAd(ad(Map.of("id", 1, "name", "f")));
        // Idling without advancing time loads the ad but shows nothing; the overlay views appear
        // only after the 500 ms below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logged("presage/Event", "loaded 42"));
        assertEquals(0, windowViews());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, windowViews());
        assertEquals(1, logged("presage/Event", "shown 42"));

        // A presenter built directly, with a null format, to check that hide removes only its own
        // view: 3 goes back to 2 while the first ad's two views stay.
        AdPresenter presenter = AdFactory.getInstance().createPresenter(ad(null));
        presenter.prepare();
        presenter.addContent("html", "<b>Promo</b>");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, windowViews());
        presenter.hide();
        assertEquals(2, windowViews());
        assertEquals(1, logged("presage/Sdk", "ad hidden"));
    }

    /** A loader whose work waits for the latch. */
    static class Loader extends AdLoader {
        /**
         * Count 1 keeps buildUrl blocked until the test counts down.
         */
        final CountDownLatch release = new CountDownLatch(1);
        volatile Thread ranOn;

        Loader() {
            super("load", "ad", new DataStore(new ArrayList()));
        }

        @Override
        public String buildUrl() {
            ranOn = Thread.currentThread();
            try {
                // The await result is ignored: buildUrl returns "/load" whether released or timed
                // out.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            return "/load";
        }
    }

    @Test
    public void adLoaderRunsOnThePoolAndFinishesOrTimesOut() {
        ActionDispatcher dispatcher = new ActionDispatcher();
        Loader quick = new Loader();
        // Released before start, so buildUrl returns at once.
        quick.release.countDown();
        dispatcher.add(quick);
        dispatcher.start();
        waitFor(() -> !dispatcher.isRunning(quick));
        assertNotEquals(Looper.getMainLooper().getThread(), quick.ranOn);

        Loader stuck = new Loader();
        dispatcher.add(stuck);
        dispatcher.start();
        assertTrue(dispatcher.isRunning(stuck));
        waitFor(() -> !dispatcher.isRunning(stuck));
        // The dispatcher stopped reporting it as running while the latch was still unreleased, so
        // it gave up on the blocked work.
        assertEquals(1, stuck.release.getCount());
        // Frees the pool thread still waiting in await instead of leaving it until the five-second
        // limit.
        stuck.release.countDown();
    }

    /** An action that counts its runs. */
    static class Counted implements Action {
        final String type;
        /**
         * Volatile so waitFor on the test thread sees increments made on the thread that executes
         * actions.
         */
        volatile int runs;

        Counted(String type) {
            this.type = type;
        }

        public String getType() { return type; }
        /**
         * Listener, ids and placement are ignored; the queue tests rely only on getType and
         * execute.
         */
        public void setListener(ActionDispatcher listener) { }
        public void setIds(String requestId, String sessionId) { }
        public void setPlacement(String format, String slot, String zone) { }
        public void execute() { runs++; }
    }

    @Test
    public void eventQueueDispatchesOneBatchAndACloseBringsHome() throws InterruptedException {
        EventQueue queue = new EventQueue();
        Counted close = new Counted("close");
        Counted view = new Counted("view");
        queue.enqueue(close);
        queue.enqueue(view);
        waitFor(() -> close.runs == 1 && view.runs == 1);
        waitFor(() -> logged("presage/Action", "request home /home") == 1);
        Counted late = new Counted("late");
        queue.enqueue(late);
        // An action queued after the first batch must still not have run, and close must not have
        // run again.
        Thread.sleep(300);
        assertEquals(0, late.runs);
        assertEquals(1, close.runs);

        EventQueue noClose = new EventQueue();
        Counted other = new Counted("view");
        noClose.enqueue(other);
        waitFor(() -> other.runs == 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Still one home request: the queue without a close action added none.
        assertEquals(1, logged("presage/Action", "request home /home"));
    }

    @Test
    public void autoShowModuleShowsOnlyWhenAutoShowIsSet() {
        int[] shows = new int[1];
        AutoShowModule auto = new AutoShowModule("auto", "key", new DataStore(new ArrayList(List.of(Map.of("auto_show", true)))));
        auto.setController(() -> shows[0]++);
        auto.start();
        shadowOf(Looper.getMainLooper()).idle();
        // start showed it through the controller once the looper idled; auto_show false below adds
        // no show.
        assertEquals(1, shows[0]);
        AutoShowModule manual = new AutoShowModule("manual", "key", new DataStore(new ArrayList(List.of(Map.of("auto_show", false)))));
        manual.setController(() -> shows[0]++);
        manual.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shows[0]);

        auto.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(auto.shown);
        auto.release();
        // release clears the name at once, without idling, while shown is cleared only after the
        // looper runs.
        assertNull(auto.getName());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(auto.shown);
    }

    @Test
    public void identifierReadsTheMapsId() {
        assertEquals("42", new Identifier(Map.of("id", 42)).getIdentifier());
        // A null map gives a null identifier rather than an exception.
        assertNull(new Identifier(null).getIdentifier());
    }
}
