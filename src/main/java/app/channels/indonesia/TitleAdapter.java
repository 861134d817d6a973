/*
 * List adapter that puts each item map's "text" string into the title view of a list_row3 row,
 * reusing recycled rows.
 */
package app.channels.indonesia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class TitleAdapter extends BaseAdapter{
	
    private Activity activity;
    private ArrayList items;
    /**
     * Each instance inflates with its own activity's inflater.
     */
    private LayoutInflater inflater=null;
    
    public TitleAdapter(Activity a, ArrayList items) {
        activity = a;
        this.items=items;
        inflater = activity.getLayoutInflater();
    }
	
    public int getCount() {
        return items.size();
    }
 
    /**
     * Returns the position itself, not the item map.
     */
    public Object getItem(int position) {
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
 
    /**
     * Inflating with a null parent discards the row root's layout params; the lint warning for
     * that is suppressed.
     */
    @SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {    	
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_row3, null);
        
        // Items must be HashMaps whose "text" is a String, or a cast here or below throws.
        HashMap item = (HashMap) items.get(position);
        
        TextView text = (TextView) vi.findViewById(R.id.title);
        text.setText((String) item.get("text")); 
        
        return vi;
    }
    

}
