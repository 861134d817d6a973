package io.presage.model;

import java.util.ArrayList;
import java.util.Map;

/**
 * Settings held as a list of maps; a key's value comes from the first map that has the key.
 */
public final class DataStore {
    private final ArrayList<Map> maps;

    /**
     * The list is kept, not copied, so later changes to it show in get().
     */
    public DataStore(ArrayList maps) {
        this.maps = maps;
    }

    /**
     * Earlier maps win; a key that is present with a null value still ends the search and gives
     * null.
     */
    public Object get(String key) {
        for (Map map : maps) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
        }
        return null;
    }
}
