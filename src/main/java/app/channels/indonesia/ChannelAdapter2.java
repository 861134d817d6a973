/*
 * Grid adapter that shows each channel map's "logo" through the shared ImageLoader and gives the
 * row whose "id" equals the selected id a distinct background.
 */
package app.channels.indonesia;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ChannelAdapter2 extends BaseAdapter{
	
    private Activity activity;
    private ArrayList items;
    /**
     * Each instance inflates with its own activity's inflater.
     */
    private LayoutInflater inflater=null;
    private ImageLoader imageLoader; 
    /**
     * The default 0 highlights only a row whose "id" parses to 0.
     */
    private Integer selectedId=0;
    
    public ChannelAdapter2(Activity a, ArrayList items, ImageLoader ic) {
        activity = a;
        this.items=items;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=ic;
    }
	
    /**
     * Does not redraw; the caller must also call notifyDataSetChanged for the highlight to move.
     */
    public void setSelectedId(int id){
    	selectedId = id;
    }
    
    public int getCount() {
        return items.size();
    }
 
    /**
     * This returns the position, not the item map. Callers read shownChannels directly.
     */
    public Object getItem(int position) {
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {    	
        View vi=convertView;
        // A recycled row is reused as is, so every per-row setting below must be reapplied.
        if(convertView==null)
            vi = inflater.inflate(R.layout.list_row2, null);
        
        HashMap item = (HashMap) items.get(position);
        // A non-numeric or missing "id" makes parseInt throw.
        int id = Integer.parseInt((String) item.get("id"));       
        // Both branches set a background because a recycled row may still carry another row's
        // highlight.
        if (selectedId == id)
        	vi.setBackgroundResource(R.drawable.gradient_bg_selected);
        else
        	vi.setBackgroundResource(R.drawable.list_selector);
        
        ImageView imageV = (ImageView) vi.findViewById(R.id.list_image);
        imageLoader.display((String) item.get("logo"), imageV);
        return vi;
    }
    

}
