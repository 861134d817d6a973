/*
 * Parses the bundled data.xml asset into a flat list of maps holding "id", "upid" and "text"
 * strings, one per item element, and answers which items have a given parent "upid" by a linear
 * scan.
 */
package app.channels.indonesia;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MenuData {
	
	private static MenuData instance;
	private ArrayList items=new ArrayList();
	
	public static MenuData getInstance(Activity activity){
		if (instance == null)
			instance = new MenuData(activity);
		return instance;
	}
	
	public MenuData(Activity activity){
		// Overwrites the shared instance, so constructing directly replaces what getInstance
		// returns.
		instance = this;
		
		FeedParser parser = new FeedParser(activity);
		String xml = parser.readAsset("data.xml");
		Document doc = parser.parseXml(xml);
	    NodeList nl = doc.getElementsByTagName("item");  
	    for (int i = 0; i < nl.getLength(); i++) {
    		HashMap map = new HashMap();
    		Element e = (Element) nl.item(i);
    		map.put("id", parser.getValue(e, "id"));
    		map.put("upid", parser.getValue(e, "upid"));
    		map.put("text", parser.getValue(e, "text"));
    		items.add(map); 
	    }
	}
	
	public ArrayList getChildren(int upid){
		ArrayList selectedChannels = new ArrayList();
		for (int i=0;i<items.size();i++){
			// Every stored "upid" must parse as an int, or the scan throws.
			if (Integer.parseInt((String) ((HashMap) items.get(i)).get("upid"))==upid){
				// Copies each match into a new map so callers can change the result without
				// touching the stored items.
				HashMap map = new HashMap();
				map.put("id", ((HashMap) items.get(i)).get("id"));
				map.put("upid", ((HashMap) items.get(i)).get("upid"));
				map.put("text", ((HashMap) items.get(i)).get("text"));			
				selectedChannels.add(map); 
			}	
		}
		return selectedChannels;
	}
	
	public int countChildren(int upid){
		int count=0;
		for (int i=0;i<items.size();i++){
			if (Integer.parseInt((String) ((HashMap) items.get(i)).get("upid"))==upid){
				count++;
			}
		}	
		return count;
	}

}
