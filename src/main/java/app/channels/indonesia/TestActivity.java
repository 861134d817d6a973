/*
 * Full-screen player that starts on the channel whose shownChannels index arrives in the launching
 * intent and lets the user switch channels from an overlay grid. Stream addresses are resolved
 * through FetchTask callbacks, with awaitingSource and awaitingUri tracking which fetch step a
 * response answers. A fetch error, a first response too short to post, or any player error falls
 * back to tryAlternate, which plays the first feed entry listed as an alternate of the selected
 * id, or else shows an apology dialog. Buffering events drive the spinner and rate labels, and the
 * first buffering end of each channel hides the overlay.
 */
package app.channels.indonesia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerView;
import com.ironsource.mobilcore.MobileCore;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Plays a channel from ChannelConstants.shownChannels with a two-step fetch. First it GETs the
 * "stream" address, then POSTs that page body to "stream_url" and plays the URI that comes back.
 * When "stream_url" is empty, "stream" is played directly.
 */
public class TestActivity extends Activity implements SourceListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
	private VideoView videoView;
	/**
	 * Exactly one is set while a two-step fetch is pending, naming the step the next response
	 * answers; with both clear, onSourceReady ignores responses.
	 */
	private boolean awaitingSource = false;
	private boolean awaitingUri = false;
	ProgressBar progressBar;
	private String streamAddress;
	TextView downloadRateView;
	TextView loadRateView;
	private String channelIndex;
	private Uri streamUri;
	private String streamUrl;
	private LinearLayout controlsLayout;
	private ImageView playPauseButton;
	private ImageView shareButton;
	private GridView channelList;
	private ImageView powerButton;
	/**
	 * Reset per channel so only the first buffering end hides the overlay.
	 */
	private Boolean firstFrame = true;
	private ChannelAdapter2 channelAdapter;
	private int videoLayoutMode = 2;
    private BannerView bannerView;
	/**
	 * selectedId is the channel now playing and seeds findAlternate; initialId is the launching
	 * channel's id.
	 */
	private int initialId, selectedId;
	/**
	 * The only fetch kept; a new fetch cancels it first.
	 */
	private FetchTask fetchTask;


	/**
	 * Runs on launch and on every grid pick.
	 */
	private void showAds(){
		Appodeal.show(this, 3);
		MobileCore.showInterstitial(this, null);
	}

	/**
	 * Mirrors playChannel but reads the map from shownChannels by position and leaves selectedId
	 * to the caller, which the grid click sets first.
	 */
	private void playChannelAt(int index) {
		firstFrame = true;
		awaitingSource=false;
		awaitingUri = false;
		playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_pause));
		progressBar.setVisibility(View.VISIBLE);
		channelList.setVisibility(View.GONE);
		shareButton.setVisibility(View.GONE);
		powerButton.setVisibility(View.GONE);
		playPauseButton.setVisibility(View.GONE);
		Appodeal.hide(this, 4);
		hideSystemUi();
		streamAddress = (String) ChannelConstants.shownChannels.get(index).get("stream");
		// Stops the old channel before either path loads a new source.
		videoView.stopPlayback();
		// A non-empty "stream_url" selects the two-step path; a null value makes this call throw.
		if(!((String) ChannelConstants.shownChannels.get(index).get("stream_url")).equalsIgnoreCase("")){
			awaitingSource = true;
			awaitingUri = false;
			// Clears the view so nothing plays until the second fetch yields an address.
			videoView.setVideoURI(null);
			streamUrl = (String) ChannelConstants.shownChannels.get(index).get("stream_url");
			// Null params make this first step a GET of the "stream" address.
			fetchStream(streamAddress, null);			
		}
		else{
			Log.d("videoplayer","test here");
			try {
				streamUri = Uri.parse(streamAddress);
	            videoView.setVideoURI(streamUri);
	            videoView.setBufferSize(8192);			
	            videoView.requestFocus();
				
			} catch (Exception e) {
				Log.d("videoplayer","error here");
			}
			
		}		
	}
	

	private void fetchStream(String url, List params){
		// Cancelling means a late response from an older task cannot advance the step flags, since
		// AsyncTask skips onPostExecute once cancelled.
		if (fetchTask!=null && !fetchTask.isCancelled()) fetchTask.cancel(true);
		fetchTask = new FetchTask(this, this);
		if (params!=null) fetchTask.setParams(params);
		fetchTask.execute(new String[]{url});
	}

	/**
	 * A fetch still in flight when the player closes is cancelled, so its result never reaches
	 * the closed player.
	 */
	@Override
	protected void onDestroy() {
		if (fetchTask!=null) fetchTask.cancel(true);
		super.onDestroy();
	}

	private void playChannel(HashMap item) {
		// Takes selectedId from the item itself, so alternates chain: if channel 5 fails and entry
		// 12, an alternate of 5, plays, a further failure looks for an alternate of 12.
		selectedId = Integer.parseInt((String) item.get("id"));
		firstFrame = true;		
		awaitingSource=false;
		awaitingUri = false;
		playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_pause));
		progressBar.setVisibility(View.VISIBLE);
		channelList.setVisibility(View.GONE);
		shareButton.setVisibility(View.GONE);
		powerButton.setVisibility(View.GONE);
		playPauseButton.setVisibility(View.GONE);
		Appodeal.hide(this, 4);
		hideSystemUi();
		streamAddress = (String) item.get("stream");
		videoView.stopPlayback();
		if(!((String) item.get("stream_url")).equalsIgnoreCase("")){
			awaitingSource = true;
			awaitingUri = false;
			videoView.setVideoURI(null);
			streamUrl = (String) item.get("stream_url");
			fetchStream(streamAddress, null);			
		}
		else{			
			try {
				streamUri = Uri.parse(streamAddress);
	            videoView.setVideoURI(streamUri);
	            videoView.setBufferSize(8192);			
	            videoView.requestFocus();				
			} catch (Exception e) {
				Log.d("videoplayer","error here");
			}			
		}	
	}
	
	/**
	 * Returns the first feedItems entry whose "alternateof" equals id, or null. Every entry needs
	 * a numeric "alternateof", or parseInt throws.
	 */
	private HashMap findAlternate(int id){
		HashMap dic = null;
		for (int i=0; i<ChannelConstants.feedItems.size();i++){
			if (Integer.parseInt((String) ChannelConstants.feedItems.get(i).get("alternateof"))==id){			
				dic = ChannelConstants.feedItems.get(i); 
				break;
			}
		}
		return dic;
	}

	/**
	 * With no alternate, OK only dismisses the dialog and nothing else plays.
	 */
	private void tryAlternate(){
		HashMap channel = findAlternate(selectedId);
		if (channel!=null){
			playChannel(channel);
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("We Apologize");
			builder.setMessage("All slots are full or an error has occurred, please try again.")
			.setCancelable(false)
			.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	private void hideSystemUi(){
		// API 19 and up get immersive fullscreen flags, 14 to 18 only hide the navigation bar,
		// older versions change nothing.
		if (Build.VERSION.SDK_INT>=14){
			if (Build.VERSION.SDK_INT>=19)
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN	| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION	| View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			else
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	} 


	public void onSourceReady(String buffer) {
		// First step done: the flags move to awaitingUri before the POST, so the next response is
		// read as the playable address.
		if (awaitingSource){
			awaitingSource = false;
			awaitingUri = true;
			// A body of five characters or fewer counts as no page, e.g. a 3-character reply goes
			// straight to tryAlternate.
			if(buffer.length()>5){
				Log.i("videoplayer", "Source Posting..");
				List nameValuePairs = new ArrayList();
				// Sends the whole first page as the form field "source" to stream_url.
				nameValuePairs.add(new BasicNameValuePair("source",buffer));   
				fetchStream(streamUrl, nameValuePairs);
				Log.i("videoplayer", "Wating For stream URL..");
			}else{
				Log.i("videoplayer", "Could not Get Source code");
				videoView.setVideoURI(null);
				videoView.stopPlayback();
				tryAlternate();			
			}

		}else if (awaitingUri){
			Log.i("videoplayer", buffer);
			awaitingUri = false;
			// The second body is used verbatim as the stream URI.
			streamUri = Uri.parse(buffer);
            videoView.setVideoURI(streamUri);
            videoView.setBufferSize(8192);			
            videoView.requestFocus();

		}

	}	

	public void onSourceError(String error) {
		// Either fetch step failing, including the no-network case, tries an alternate.
		videoView.setVideoURI(null);
		videoView.stopPlayback();
		tryAlternate();
	}


	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Shows the buffered percentage, e.g. "42%".
		loadRateView.setText(percent + "%");
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// When the check fails, onCreate returns before setting the layout, so no view or field
		// below is set up.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.videobuffer);
		MobileCore.init(this, ChannelConstants.mobileCoreKey, MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL);	
		Appodeal.initialize(this,ChannelConstants.appodealKey);
		bannerView = (BannerView) findViewById(R.id.appodealBannerView2);
		Appodeal.setBannerViewId(R.id.appodealBannerView2);
		Appodeal.show(this, 64);
		// The "stream" extra holds a decimal index into shownChannels, not a stream address. If it
		// is missing, parseInt(null) throws below.
		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{ channelIndex = extras.getString("stream");}
		
		// The launching channel's id highlights its grid cell and seeds the first alternate
		// lookup.
		initialId = Integer.parseInt((String) ChannelConstants.shownChannels.get(Integer.parseInt(channelIndex)).get("id"));
		selectedId = initialId;
		hideSystemUi();
		channelList = (GridView) findViewById(R.id.hlv);
		// The grid draws shownChannels itself and shares the ImageLoader held in
		// MainActivity.channelCache.
		channelAdapter = new ChannelAdapter2(this, ChannelConstants.shownChannels, MainActivity.channelCache);
		channelAdapter.setSelectedId(initialId);
		channelList.setAdapter(channelAdapter);
		channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Sets the highlight and selectedId here because playChannelAt leaves them unchanged.
			public void onItemClick(AdapterView parent, View view, int position, long rowId) {	
					int id = Integer.parseInt((String) ChannelConstants.shownChannels.get(position).get("id")); 
					selectedId = id;
					channelAdapter.setSelectedId(id);
					channelAdapter.notifyDataSetChanged();
					showAds();
				
				playChannelAt(position);
			}		
		});

		controlsLayout = (LinearLayout) findViewById(R.id.layy);
		// Tapping the video area toggles the overlay: hiding also re-hides system UI, showing
		// fades the grid in over 1000 ms and shows the banner.
		controlsLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (channelList.getVisibility()==View.VISIBLE){
					channelList.setVisibility(View.GONE);
					powerButton.setVisibility(View.GONE);
					shareButton.setVisibility(View.GONE);
					playPauseButton.setVisibility(View.GONE);
					Appodeal.hide(TestActivity.this, 4);
					hideSystemUi();
				}else{
					Animation anim = AnimationUtils.loadAnimation(TestActivity.this, android.R.anim.fade_in);
					anim.setDuration(1000);
					channelList.setAnimation(anim);
					channelList.setVisibility(View.VISIBLE);
					powerButton.setVisibility(View.VISIBLE);
					shareButton.setVisibility(View.VISIBLE);
					playPauseButton.setVisibility(View.VISIBLE);
				    bannerView.setVisibility(View.VISIBLE);
					Appodeal.show(TestActivity.this, 4);
				}	
			}
		});
		playPauseButton = (ImageView) findViewById(R.id.playpause);
		powerButton = (ImageView) findViewById(R.id.powerbtn);		
		powerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishing triggers onDestroy, which cancels any fetch in flight.
				finish();
			}
		});
		shareButton = (ImageView) findViewById(R.id.sharebtnv);		
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, ChannelConstants.shareText);
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
			}
		});
		videoView = (VideoView) findViewById(R.id.buffer);
		videoView.setVideoLayout(videoLayoutMode, 0);
		videoView.setOnInfoListener(TestActivity.this);
		videoView.setOnBufferingUpdateListener(TestActivity.this);
		videoView.setOnErrorListener(TestActivity.this);
		progressBar = (ProgressBar) findViewById(R.id.probar);
		downloadRateView = (TextView) findViewById(R.id.download_rate);
		loadRateView = (TextView) findViewById(R.id.load_rate);
		streamAddress = (String) ChannelConstants.shownChannels.get(Integer.parseInt(channelIndex)).get("stream");
		streamUri = Uri.parse(streamAddress);
		showAds();
		// An empty "stream" only shows a toast; nothing is loaded.
		if("".equals(streamAddress))
		{
			Toast. makeText(this, "Sorry! , Requested channel is unavailable right now." , Toast. LENGTH_LONG ).show();

		}
		else{	
			// Same choice as playChannel: a non-empty "stream_url" starts the two-step fetch.
			if(!((String) ChannelConstants.shownChannels.get(Integer.parseInt(channelIndex)).get("stream_url")).equalsIgnoreCase("")){
				videoView.setVideoURI(null);
				awaitingSource=true;
				awaitingUri = false;
				streamUrl = (String) ChannelConstants.shownChannels.get(Integer.parseInt(channelIndex)).get("stream_url");
				fetchStream(streamAddress, null);
			}
			else{
				
				streamUri = Uri.parse(streamAddress);
	            videoView.setVideoURI(streamUri);
	            videoView.setBufferSize(8192);			
	            videoView.requestFocus();
			}	
		}		
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Every playback error, whatever what and extra hold, clears the player and tries an
		// alternate.
		videoView.setVideoURI(null);
		videoView.stopPlayback();
		tryAlternate();
		return true;
	}


	public boolean onInfo(MediaPlayer mp, int info, int extra) {

		switch (info) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// Pauses only if playing, so a buffering start before playback changes nothing.
			if (videoView.isPlaying()) {
				videoView.pause();
				progressBar.setVisibility(View.VISIBLE);
				downloadRateView.setText("");
				loadRateView.setText("");
				downloadRateView.setVisibility(View.VISIBLE);
				loadRateView.setVisibility(View.VISIBLE);

			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			// Playback starts on every buffering end, even if the user paused during buffering.
			videoView.start();
			progressBar.setVisibility(View.GONE);
			playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_pause));
			// Only the first buffering end of a channel hides the overlay; later ones leave it as
			// the user set it.
			if (firstFrame){
				hideSystemUi();
				channelList.setVisibility(View.GONE);
				powerButton.setVisibility(View.GONE);
				shareButton.setVisibility(View.GONE);
				playPauseButton.setVisibility(View.GONE);
				Appodeal.hide(this, 4);
				firstFrame = false;
			}
			downloadRateView.setVisibility(View.GONE);
			loadRateView.setVisibility(View.GONE);
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// extra carries the rate, shown e.g. as "120kb/s".
			downloadRateView.setText("" + extra + "kb/s" + "  ");
			break;
		}
		// Every info code is reported as handled.
		return true;
	}

	public void playpauseAction(View v) {
		                ImageView btn = (ImageView) v;
		                // Starts only when neither playing nor buffering; a tap while buffering
		                // pauses instead.
		                if (!videoView.isPlaying() && !videoView.isBuffering()) {
				videoView.start();
		                          btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_pause));

		                } else {
				videoView.pause();
		                          btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play));

		                }
		        }
		        public void shareAction(View v) {
			// Only shows a fixed toast; sharing is done by shareButton's listener.
			Toast.makeText(getApplicationContext(),"res", Toast.LENGTH_LONG).show();
		        }

}
