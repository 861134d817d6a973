package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

/**
 * Stand-in for Vitamio's VideoView: it hands playback to android.widget.VideoView and passes the
 * Android player's info, buffering and error events on to the Vitamio listeners.
 */
public class VideoView extends android.widget.VideoView {
	private MediaPlayer.OnInfoListener infoListener;
	private MediaPlayer.OnBufferingUpdateListener bufferingListener;
	private boolean buffering;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPreparedListener(mp -> {
			mp.setOnInfoListener((player, what, extra) -> {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
					buffering = what == MediaPlayer.MEDIA_INFO_BUFFERING_START;
				// Listeners get null here, where Vitamio passes its player.
				return infoListener != null && infoListener.onInfo(null, what, extra);
			});
			mp.setOnBufferingUpdateListener((player, percent) -> {
				if (bufferingListener != null)
					bufferingListener.onBufferingUpdate(null, percent);
			});
		});
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		infoListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		bufferingListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		super.setOnErrorListener((mp, what, extra) -> l.onError(null, what, extra));
	}

	public boolean isBuffering() {
		return buffering;
	}

	/** Vitamio's buffer and layout settings have no counterpart in the Android player. */
	public void setBufferSize(int bufSize) {
	}

	public void setVideoLayout(int layout, float aspectRatio) {
	}
}
