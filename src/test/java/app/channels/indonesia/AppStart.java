package app.channels.indonesia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.vov.vitamio.widget.VideoView;

import java.net.URI;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ChannelServer;

/**
 * The app's start (the README's start command): the server stand-in on the port of
 * ChannelConstants.server, then MainActivity under Robolectric. Each tap in the property "taps"
 * (comma separated) is a menu entry's text, a channel's number in the grid (from 1), or "error"
 * for a player error. Every screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private Activity screen;
	private Toast toast;
	private AlertDialog dialog;

	@Test
	public void start() throws InterruptedException, java.io.IOException {
		// Listens on the port of the configured server, so feedUrl and registerUrl reach it
		// unchanged; URI.getPort gives -1 when the address has no port.
		ChannelServer server = new ChannelServer(URI.create(ChannelConstants.server).getPort());
		// The emulated device's own id, as a real device has one.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				Long.toHexString(new Random().nextLong()));
		// setup() runs create, start, resume and visible, so registration already starts here.
		screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		print();
		// With no property, the only entry is blank and nothing is tapped; spaces around entries
		// are trimmed.
		for (String tap : System.getProperty("taps", "").split(",")) {
			if (!tap.isBlank()) {
				System.out.println("> tap " + tap.trim());
				tap(tap.trim());
				print();
			}
		}
		System.out.println("Registrations recorded by the server: " + server.registrations);
		System.out.println("regOurServer: " + PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("regOurServer", false));
		server.stop();
	}

	private void tap(String tap) {
		// On the player screen, "error" feeds an error to the video view, and anything else is a
		// position in its grid counted from 1.
		if (screen instanceof TestActivity) {
			if (tap.equals("error"))
				shadowOf((VideoView) screen.findViewById(R.id.buffer)).getOnErrorListener().onError(null, 1, 0);
			else
				click(screen.findViewById(R.id.hlv), Integer.parseInt(tap) - 1);
		} else if (screen.findViewById(R.id.channels).getVisibility() == View.VISIBLE) {
			// Taps count channels from 1, while list positions start at 0.
			click(screen.findViewById(R.id.channels), Integer.parseInt(tap) - 1);
			// Robolectric does not start the next activity by itself, so the player is built here
			// from the intent the grid tap sent.
			screen = Robolectric.buildActivity(TestActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		} else {
			ListView menu = screen.findViewById(R.id.menu);
			// Only rows laid out as children are searched, and every row with that title is
			// clicked.
			for (int i = 0; i < menu.getChildCount(); i++) {
				if (tap.equals(title(menu, i)))
					click(menu, i);
			}
		}
	}

	private static void click(android.widget.AbsListView list, int position) {
		// The position is also passed as the item id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private static String title(ListView menu, int i) {
		return ((TextView) menu.getChildAt(i).findViewById(R.id.title)).getText().toString();
	}

	private void print() throws InterruptedException {
		// 40 rounds of 50 ms, about two seconds of idling the main looper, leave background
		// threads time to post back.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		if (screen instanceof TestActivity) {
			System.out.println("Player: playing " + shadowOf((VideoView) screen.findViewById(R.id.buffer)).getVideoURIString());
		} else if (screen.findViewById(R.id.channels).getVisibility() == View.VISIBLE) {
			GridView grid = screen.findViewById(R.id.channels);
			System.out.println("Channels:");
			for (int i = 0; i < grid.getChildCount(); i++) {
				Drawable logo = ((ImageView) grid.getChildAt(i).findViewById(R.id.list_image)).getDrawable();
				// The placeholder is told apart by the drawable resource it was created from.
				boolean placeholder = shadowOf(logo).getCreatedFromResId() == R.drawable.blank;
				// Grid child i is printed with shownChannels entry i.
				System.out.println("  " + (i + 1) + ") " + (placeholder ? "placeholder" : "logo") + " of "
						+ ChannelConstants.shownChannels.get(i).get("logo"));
			}
		} else {
			ListView menu = screen.findViewById(R.id.menu);
			System.out.println("Menu:");
			for (int i = 0; i < menu.getChildCount(); i++)
				System.out.println("  " + title(menu, i));
		}
		// A toast or dialog is printed only when a new one has appeared since the last print.
		if (ShadowToast.getLatestToast() != toast) {
			toast = ShadowToast.getLatestToast();
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}
	}
}
