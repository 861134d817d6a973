package app.channels.indonesia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.ChannelServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Created once and shared by every test in the class.
	 */
	static ChannelServer server;

	@Before
	public void startServer() throws IOException {
		// Port 0 asks for any free port.
		if (server == null)
			server = new ChannelServer(0);
		// Reset before every test because the constants are static and a test may point
		// registerUrl elsewhere.
		ChannelConstants.feedUrl = server.base() + "/feed.xml";
		ChannelConstants.registerUrl = server.base() + "/register";
	}

	/** Runs the main looper until done holds, for 10 seconds at most. */
	public static void waitFor(BooleanSupplier done) {
		// Deadline of 10000 ms; each pass idles the main looper, then sleeps 20 ms so background
		// threads can post back.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	static List<String> menuTexts(MainActivity main) {
		ListView list = main.findViewById(R.id.menu);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
		return texts;
	}

	static void tap(AbsListView list, int position) {
		// Idling first lets the list lay out its children, which getChildAt needs.
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void menuListsTopLevelThenAnEntrysChildren() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The expected titles are the top-level entries of the bundled data.xml.
		assertEquals(List.of("TV Nasional", "TV Daerah", "Olahraga"), menuTexts(main));
		tap(main.findViewById(R.id.menu), 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Berita", "Hiburan"), menuTexts(main));
	}

	/**
	 * Each position is tapped in the menu as it stands then, so (0, 0) is the first child of the
	 * first top-level entry. The method returns once the feed has filled the grid.
	 */
	static MainActivity openLeaf(int... positions) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int position : positions)
			tap(main.findViewById(R.id.menu), position);
		waitFor(() -> main.findViewById(R.id.channels).getVisibility() == View.VISIBLE);
		return main;
	}

	/**
	 * The player is built from the intent that the grid tap sent.
	 */
	static TestActivity play(MainActivity main, int position) {
		tap(main.findViewById(R.id.channels), position);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(TestActivity.class, intent).setup().get();
	}

	static String playing(TestActivity player) {
		return shadowOf((VideoView) player.findViewById(R.id.buffer)).getVideoURIString();
	}

	@Test
	public void leafShowsItsChannelsFromTheFeed() {
		MainActivity main = openLeaf(0, 0);
		// All 8 feed items are kept, while only this leaf's primary channels are shown.
		assertEquals(8, ChannelConstants.feedItems.size());
		assertEquals(List.of("101", "102"), ids(ChannelConstants.shownChannels));
		GridView grid = main.findViewById(R.id.channels);
		assertEquals(2, grid.getAdapter().getCount());
		// the Hiburan leaf leaves out 104, the alternate of 103
		openLeaf(0, 1);
		assertEquals(List.of("103"), ids(ChannelConstants.shownChannels));
	}

	static List<Object> ids(List<HashMap> items) {
		List<Object> ids = new ArrayList<>();
		for (HashMap item : items)
			ids.add(item.get("id"));
		return ids;
	}

	@Test
	public void fetchTakesAPlainUrlToo() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ChannelConstants.feedItems.clear();
		// execute takes varargs, so a single URL works as well as an array.
		new FetchTask(main, main).execute(ChannelConstants.feedUrl);
		waitFor(() -> ChannelConstants.feedItems.size() == 8);
	}

	@Test
	public void failedFetchShowsItsMessage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the fetch ends in the connection toast and the grid stays
		// hidden.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The third top-level entry is a leaf, so the tap fetches at once.
		tap(main.findViewById(R.id.menu), 2);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.findViewById(R.id.channels).getVisibility());
	}

	@Test
	public void channelPlaysDirectlyOrThroughTheResolver() {
		MainActivity main = openLeaf(0, 0);
		TestActivity direct = play(main, 0);
		// The extra carries the grid position as a string.
		assertEquals("0", direct.getIntent().getStringExtra("stream"));
		assertEquals(server.base() + "/live/tvri.m3u8", playing(direct));
		// The second channel's address is resolved in the background, so the test waits for it.
		TestActivity twoStep = play(main, 1);
		waitFor(() -> (server.base() + "/live/metro.m3u8").equals(playing(twoStep)));
	}

	@Test
	public void closedPlayerDropsTheFetchInFlight() {
		MainActivity main = openLeaf(0, 0);
		List<Runnable> background = new ArrayList<>();
		// Background work is queued here instead of run, so the player can close before it runs.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		tap(main.findViewById(R.id.channels), 1);
		ActivityController<TestActivity> player = Robolectric.buildActivity(TestActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		player.get().findViewById(R.id.powerbtn).performClick();
		player.pause().stop().destroy();
		// Running the queued work after destroy must not start playback.
		while (!background.isEmpty()) {
			background.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(playing(player.get()));
	}

	@Test
	public void emptyStreamOnlyShowsTheToast() {
		// Opens the first entry under the second top-level entry; its first channel has an empty
		// stream.
		TestActivity player = play(openLeaf(1, 0), 0);
		assertEquals("Sorry! , Requested channel is unavailable right now.", ShadowToast.getTextOfLatestToast());
		assertNull(playing(player));
	}

	@Test
	public void failuresFollowTheAlternateChainThenApologize() {
		// 106's page is too short, 107's page names no stream, 108 plays directly
		TestActivity player = play(openLeaf(1, 0), 1);
		VideoView video = player.findViewById(R.id.buffer);
		// Waits until the chain has left an empty URI; the first error then moves playback on to
		// 108's stream.
		waitFor(() -> "".equals(playing(player)));
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		assertEquals(server.base() + "/live/kompas-backup.m3u8", playing(player));
		// No apology yet, because an alternate was still left.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		// The second error finds no alternate left and shows the apology dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("We Apologize", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void overlayControlsTheGridButtonsAndPlayer() {
		TestActivity player = play(openLeaf(0, 0), 0);
		VideoView video = player.findViewById(R.id.buffer);
		GridView grid = player.findViewById(R.id.hlv);
		View banner = player.findViewById(R.id.appodealBannerView2);
		int[] overlay = {R.id.hlv, R.id.powerbtn, R.id.sharebtnv, R.id.playpause, R.id.appodealBannerView2};
		// One tap on the layout toggles all five overlay views together.
		player.findViewById(R.id.layy).performClick();
		for (int id : overlay)
			assertEquals(View.GONE, player.findViewById(id).getVisibility());
		player.findViewById(R.id.layy).performClick();
		for (int id : overlay)
			assertEquals(View.VISIBLE, player.findViewById(id).getVisibility());

		ImageView playPause = player.findViewById(R.id.playpause);
		playPause.performClick();
		assertTrue(video.isPlaying());
		assertEquals(R.drawable.ic_action_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
		playPause.performClick();
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.ic_action_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());

		MediaPlayer mp = new MediaPlayer();
		// The prepared callback hands over the player whose info listener drives the buffering
		// views.
		shadowOf(video).getOnPreparedListener().onPrepared(mp);
		video.start();
		shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertEquals(View.VISIBLE, player.findViewById(R.id.probar).getVisibility());
		assertTrue(video.isBuffering());
		// Info 901 with extra 320 shows as "320kb/s  ", two trailing spaces included; a buffering
		// update of 40 shows "40%".
		shadowOf(mp).invokeInfoListener(901, 320);
		player.onBufferingUpdate(null, 40);
		assertEquals("320kb/s  ", ((TextView) player.findViewById(R.id.download_rate)).getText().toString());
		assertEquals("40%", ((TextView) player.findViewById(R.id.load_rate)).getText().toString());
		shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertEquals(View.GONE, player.findViewById(R.id.probar).getVisibility());
		assertEquals(View.GONE, player.findViewById(R.id.load_rate).getVisibility());
		assertEquals(View.GONE, grid.getVisibility());

		// The tapped cell gets the selected background and the others keep the plain selector; the
		// tapped channel then plays.
		tap(grid, 1);
		assertEquals(R.drawable.gradient_bg_selected, shadowOf(grid.getAdapter().getView(1, null, grid).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.list_selector, shadowOf(grid.getAdapter().getView(0, null, grid).getBackground()).getCreatedFromResId());
		waitFor(() -> (server.base() + "/live/metro.m3u8").equals(playing(player)));

		player.findViewById(R.id.sharebtnv).performClick();
		Intent share = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(ChannelConstants.shareText, share.getStringExtra(Intent.EXTRA_TEXT));
		player.findViewById(R.id.powerbtn).performClick();
		assertTrue(player.isFinishing());
	}

	@Test
	public void logoShowsFromServerThenFromTheFileCache() throws IOException {
		// A separate server for logos, so stopping it leaves the shared one running.
		ChannelServer logos = new ChannelServer(0);
		String url = logos.base() + "/logo/tvri.png";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Cleared so that the first display has to fetch from the server.
		MainActivity.channelCache.clearCache();
		ImageView view = new ImageView(main);
		MainActivity.channelCache.display(url, view);
		// The placeholder shows at once while the logo loads.
		assertEquals(R.drawable.blank, shadowOf(view.getDrawable()).getCreatedFromResId());
		waitFor(() -> showsLogo(view));
		// With the logo server stopped, a new loader can only get the logo from the file cache.
		logos.stop();
		ImageView again = new ImageView(main);
		new ImageLoader(main, main).display(url, again);
		waitFor(() -> showsLogo(again));
	}

	@Test(expected = IOException.class)
	public void copyPassesOnAReadErrorPartway() throws IOException {
		// 100 bytes read fine, then the next read throws.
		InputStream dropped = new SequenceInputStream(new ByteArrayInputStream(new byte[100]), new InputStream() {
			public int read() throws IOException { throw new IOException("connection dropped"); }
		});
		// copyStream has to pass the IOException on to the caller.
		StreamUtils.copyStream(dropped, new ByteArrayOutputStream());
	}

	/** The logos are 48 pixels wide, the placeholder 32. */
	static boolean showsLogo(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 48;
	}

	@Test
	public void startRegistersTheDeviceOnce() {
		Context context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
		// The first account's name is sent as the email.
		shadowOf(AccountManager.get(context)).addAccount(new Account("viewer@example.com", "com.google"));
		Robolectric.buildActivity(MainActivity.class).setup();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		waitFor(() -> prefs.getBoolean("regOurServer", false));
		// The device id is sent as gcm_regid, together with app_id 435.
		assertTrue(server.registrations.contains(Map.of("gcm_regid", "device-7", "app_id", "435", "email", "viewer@example.com")));
	}

	@Test
	public void refusedRegistrationLeavesTheFlagUnsetAfterRetries() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// This endpoint refuses registration; the next test's @Before puts registerUrl back.
		ChannelConstants.registerUrl = server.base() + "/refused";
		GcmRegistrar.setPreferences(prefs);
		// Runs on this thread, so the flag can be checked right after it returns.
		GcmRegistrar.register("device-8", "");
		assertFalse(prefs.getBoolean("regOurServer", false));
	}

	@Test
	public void adCallsReachTheStandIns() {
		TestActivity player = play(openLeaf(0, 0), 0);
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.tag.equals("Appodeal") || item.tag.equals("MobileCore"))
				calls.add(item.msg);
		// Checks the exact text and order of the calls logged under the Appodeal and MobileCore
		// tags; the keys come from ChannelConstants.
		assertEquals(List.of("init mobilecore-dev-hash PRODUCTION", "initialize appodeal-app-key", "show 64", "show 3", "showInterstitial"), calls);
		assertEquals(View.VISIBLE, player.findViewById(R.id.appodealBannerView2).getVisibility());
	}
}
