package app.channels.indonesia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The start: the menu tree from data.xml, then a leaf's channels from the feed as a logo grid.
 * A tapped channel plays in TestActivity.
 */
public class MainActivity extends Activity implements SourceListener {
	/**
	 * Static; each onCreate replaces it with a new loader over the application context.
	 */
	public static ImageLoader channelCache;
	/**
	 * The child elements copied from each feed item; one that is missing goes into the map as "".
	 */
	private static final String[] FEED_FIELDS = {"id", "upid", "logo", "stream", "stream_url", "alternateof"};
	private ListView menuList;
	private GridView channelGrid;
	private ArrayList menuItems;
	/**
	 * The menu id of the tapped leaf; onSourceReady keeps only feed items whose upid equals it.
	 */
	private int leafId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		channelCache = new ImageLoader(getApplicationContext(), this);
		menuList = (ListView) findViewById(R.id.menu);
		channelGrid = (GridView) findViewById(R.id.channels);
		// Id 0 is the root, so its children are the top-level entries.
		showMenu(0);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				int itemId = Integer.parseInt((String) ((HashMap) menuItems.get(position)).get("id"));
				// An entry with children opens them; a leaf fetches the whole feed and filters it
				// by leafId once the feed arrives.
				if (MenuData.getInstance(MainActivity.this).countChildren(itemId) > 0) {
					showMenu(itemId);
				} else {
					// Set before the fetch starts, because onSourceReady reads it when the result
					// comes back.
					leafId = itemId;
					new FetchTask(MainActivity.this, MainActivity.this).execute(new String[]{ChannelConstants.feedUrl});
				}
			}
		});
		channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, TestActivity.class);
				// The grid position as a string; the grid's adapter is built over shownChannels in
				// feed order.
				intent.putExtra("stream", String.valueOf(position));
				startActivity(intent);
			}
		});
		register();
	}

	private void showMenu(int upid) {
		menuItems = MenuData.getInstance(this).getChildren(upid);
		menuList.setAdapter(new TitleAdapter(this, menuItems));
	}

	/**
	 * Registers the device once: GcmRegistrar sets "regOurServer" when the server accepts it.
	 */
	private void register() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Handed over before the check, so GcmRegistrar sets the flag in these same preferences.
		GcmRegistrar.setPreferences(prefs);
		if (prefs.getBoolean("regOurServer", false))
			return;
		final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Account[] accounts = AccountManager.get(this).getAccounts();
		// With no account on the device, the email sent is empty.
		final String email = accounts.length > 0 ? accounts[0].name : "";
		// Runs on its own thread, so onCreate does not wait on registration.
		new Thread(new Runnable() {
			public void run() {
				GcmRegistrar.register(deviceId, email);
			}
		}).start();
	}

	public void onSourceReady(String res) {
		FeedParser parser = new FeedParser(this);
		Document doc = parser.parseXml(res);
		NodeList nl = doc.getElementsByTagName("item");
		// Both lists are cleared before refilling, so opening a second leaf replaces the first
		// leaf's channels instead of adding to them.
		ChannelConstants.feedItems.clear();
		ChannelConstants.shownChannels.clear();
		for (int i = 0; i < nl.getLength(); i++) {
			HashMap map = new HashMap();
			for (String field : FEED_FIELDS)
				map.put(field, parser.getValue((Element) nl.item(i), field));
			ChannelConstants.feedItems.add(map);
			// Only this leaf's primary channels go to the grid; an item whose alternateof is
			// anything but "0" stays in feedItems only.
			if (Integer.parseInt((String) map.get("upid")) == leafId && "0".equals(map.get("alternateof")))
				ChannelConstants.shownChannels.add(map);
		}
		channelGrid.setAdapter(new ChannelAdapter2(this, ChannelConstants.shownChannels, channelCache));
		menuList.setVisibility(View.GONE);
		channelGrid.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the message as given, such as the connection message when there is no network.
	 */
	public void onSourceError(String res) {
		Toast.makeText(this, res, Toast.LENGTH_LONG).show();
	}
}
