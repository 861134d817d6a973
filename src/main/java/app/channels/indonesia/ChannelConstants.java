package app.channels.indonesia;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared channel lists and the app's settings. The server address is the system property
 * "channels.server", by default the server on this machine.
 */
public class ChannelConstants {
	/**
	 * Both lists are static and filled by MainActivity.onSourceReady, which clears them first.
	 */
	public static ArrayList<HashMap> feedItems = new ArrayList<HashMap>();
	public static ArrayList<HashMap> shownChannels = new ArrayList<HashMap>();
	public static String server = System.getProperty("channels.server", "http://127.0.0.1:8089");
	/**
	 * These are built once when the class loads, so changing server later does not move them;
	 * tests set them directly.
	 */
	public static String feedUrl = server + "/feed.xml";
	public static String registerUrl = server + "/register";
	public static String mobileCoreKey = "mobilecore-dev-hash";
	public static String appodealKey = "appodeal-app-key";
	public static String shareText = "Watch Indonesian TV channels live with TV Indonesia.";
}
