package app.channels.indonesia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ChannelServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	static ChannelServer server;

	@Before
	public void startServer() throws IOException {
		if (server == null)
			server = new ChannelServer(0);
		ChannelConstants.feedUrl = server.base() + "/feed.xml";
		ChannelConstants.constantThree = server.base() + "/register";
	}

	static void waitFor(BooleanSupplier done) {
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
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void menuListsTopLevelThenAnEntrysChildren() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("TV Nasional", "TV Daerah", "Olahraga"), menuTexts(main));
		tap(main.findViewById(R.id.menu), 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Berita", "Hiburan"), menuTexts(main));
	}
}
