/*
 * Holds bitmaps in a synchronized map keyed by string, each behind a SoftReference, so the
 * collector may reclaim them and get then returns null just as for a missing key.
 */
package app.channels.indonesia;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {
	private Map map  = Collections.synchronizedMap(new HashMap());
	
	public Bitmap get(String id){
        if(!map.containsKey(id))
            return null;
        SoftReference ref=(SoftReference)map.get(id);
        return (Bitmap)ref.get();
    }

    public void put(String id, Bitmap bitmap){
        map.put(id, new SoftReference(bitmap));
    }

    public void clear() {
        map.clear();
    }   		
}
