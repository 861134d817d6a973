/*
 * Fills image views asynchronously from three tiers: the soft-reference memory cache, a file per
 * URL in FileCache, then the network. display tags each view with the URL it now wants and shows a
 * memory hit at once; on a miss it shows the placeholder and queues an ImageLoadTask on the thread
 * pool. That task checks the tag before fetching and again before posting an ImageDisplayTask to
 * the UI thread, which checks once more, so a recycled view is not given an older URL's bitmap.
 * Downloads are written to the cache file first and then decoded from it.
 */
package app.channels.indonesia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader { 
	
	final int placeholderRes=R.drawable.blank; 
    BitmapCache memoryCache=new BitmapCache();
    FileCache fileCache;
    Activity activity;
    
    ExecutorService executor;
    
    /**
     * Weak keys let discarded views drop out; each value is the last URL asked for that view.
     */
    private Map tags
            = Collections.synchronizedMap(new WeakHashMap());

    public ImageLoader(Context context, Activity a){
        
        fileCache=new FileCache(context);
        // Up to five loads run at once; further ones wait in the queue.
        executor=Executors.newFixedThreadPool(5);
        activity = a;
    }
    
    
    /**
     * The bounds pass fills in o but the result is unused. Full size is always decoded, with a
     * sample size of 1. Each stream opened here is closed after its pass.
     */
    private Bitmap decodeFile(File f){
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            BitmapFactory.decodeStream(in,null,o);
            in.close();
            
            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize=1;
            in = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
            in.close();
            return bitmap;
        } catch (IOException e) {}
        return null;
    }
	

    private Bitmap fetchBitmap(String url) {
        File f=fileCache.fileFor(url);
        //from SD cache
        Bitmap b = decodeFile(f);
        if(b!=null)
            return b;
        
        //from web
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            InputStream is=conn.getInputStream();
            OutputStream os = new FileOutputStream(f);
            try {
                StreamUtils.copyStream(is, os);
            } finally {
                os.close();
                is.close();
                conn.disconnect();
            }
            // Decoding the written file gives null if the bytes are not an image.
            return decodeFile(f);
        } catch (Exception ex){
           ex.printStackTrace();
           // A copy cut short leaves no partial file for the cache to serve later.
           f.delete();
           return null;
        }
    }
    

    private void submitLoad(String url, ImageView imageView) {
        ImageRequest p=new ImageRequest(url, imageView);
        executor.submit(new ImageLoadTask(p));
    }
    
    public void clearMemory() {
      memoryCache.clear();
    }
    

 
  public void display(String url, ImageView imageView) {
    
    // Tagging before the lookup means even a memory hit supersedes any load still queued for this
    // view's older URL.
    tags.put(imageView, url);

    Bitmap bitmap = memoryCache.get(url);

    if (bitmap != null)
        imageView.setImageBitmap(bitmap);
    else{
    	submitLoad(url, imageView);
    	imageView.setImageResource(placeholderRes);
    }    
  }    

    /**
     * A view with no tag, or tagged with a different URL, means this request was superseded.
     */
    boolean isTagCurrent(ImageRequest photoToLoad) {
        String tag = (String)tags.get(photoToLoad.view);
        if (tag == null || !tag.equals(photoToLoad.url))
            return false;
        return true;
    }
    
    //Task for the queue
    private class ImageRequest{
		public String url;
        public ImageView view;
        
        public ImageRequest(String u, ImageView v) {
            url=u; 
            view=v;
        }        
    }
    
    class ImageLoadTask implements Runnable {
        ImageRequest request;
        
        ImageLoadTask(ImageRequest r){
        	request=r;
        }
        
        @Override
        public void run() {
            // Skips the fetch when the view was reassigned while this task waited.
            if(!isTagCurrent(request)) return;
        	Bitmap bmp = fetchBitmap(request.url);
            // A null bitmap is stored too; get then returns null, so the next display retries the
            // load.
            memoryCache.put(request.url, bmp);
            
            if (!isTagCurrent(request)) return; 
                ImageDisplayTask itask=new ImageDisplayTask(bmp, request); 
                // The view's context must be an Activity, or this cast throws.
                Activity a = (Activity)request.view.getContext();
                a.runOnUiThread(itask);            
        }
    }    
    
    class ImageDisplayTask implements Runnable {
        Bitmap bitmap;
        ImageRequest request;
        public ImageDisplayTask(Bitmap b, ImageRequest r) {
            bitmap=b;
            request=r;
        } 
        public void run() {
            // A third check, on the UI thread, catches reuse that happened after the post.
            if(!isTagCurrent(request))
                return;
            if(bitmap!=null)
            {
            	// Fades the bitmap in over 2000 ms.
            	Animation anim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
            	anim.setDuration(2000);
            	request.view.startAnimation(anim);
            	request.view.setImageBitmap(bitmap);
            }
            else
                request.view.setImageResource(placeholderRes);
        }
    }

    /**
     * Clears disk files only; clearMemory empties the in-memory cache.
     */
    public void clearCache() {
        fileCache.clear();
    }
    

	
	
}
