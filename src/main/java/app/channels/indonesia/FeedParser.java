package app.channels.indonesia;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads assets and parses the XML of the menu and the channel feed. Failures give null.
 */
public class FeedParser {
	private Activity activity;

	public FeedParser(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Gives the whole asset decoded as UTF-8, or null on any failure, a missing asset included.
	 */
	public String readAsset(String name) {
		try {
			InputStream in = activity.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StreamUtils.copyStream(in, out);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gives null for XML that does not parse; a null string also fails inside the try and gives
	 * null.
	 */
	public Document parseXml(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The text of the first child element with that name, or "" when there is none.
	 */
	public String getValue(Element item, String name) {
		// getElementsByTagName searches all descendants in document order, not just direct
		// children; the first match wins.
		NodeList nodes = item.getElementsByTagName(name);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
	}
}
