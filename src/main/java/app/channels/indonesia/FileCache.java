/*
 * Maps image URLs to files in one cache directory, on external storage when it is mounted and the
 * app's internal cache otherwise, creating it if missing.
 */
package app.channels.indonesia;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache {
    
    private File cacheDir;
    
    public FileCache(Context context){
        //Find the dir to save cached images
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            cacheDir=new File(android.os.Environment.getExternalStorageDirectory(),"drmn.channels.indonesia.TVID");
        else
            cacheDir=context.getCacheDir();
        if(!cacheDir.exists())
            cacheDir.mkdirs();
    }
    
    public File fileFor(String url) {
        // The name is the URL's hashCode in decimal, possibly negative; URLs with equal hashes
        // share a file.
        String filename = String.valueOf(url.hashCode());
        return new File(cacheDir, filename);
    }

    public void clear(){
        File[] files=cacheDir.listFiles();
        if(files==null)
            return;
        for(File f:files)
            f.delete();
    }
    
}
