package com.sollario.parent.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Plays one voice clip (http url or local path) with MediaPlayer and tells its callback when the
 * clip ends or cannot be played.
 */
public class AudioPlayer {

	private static final String TAG = AudioPlayer.class.getSimpleName();

	public interface PlayCallback {
		void onFinish();
	}

	private MediaPlayer mPlayer;
	private PlayCallback mPlayCallback;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public AudioPlayer() {
	}

	public void setPlayCallback(PlayCallback playCallback) {
		mPlayCallback = playCallback;
	}

	/**
	 * Stops any clip still playing, then prepares and starts this one.
	 */
	public void startPlay(String urlOrPath) {
		stopPlay();
		final MediaPlayer player = new MediaPlayer();
		mPlayer = player;
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mp == mPlayer) {
					mp.start();
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish(mp);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "play error what:" + what + " extra:" + extra);
				finish(mp);
				return true;
			}
		});
		try {
			String source = urlOrPath;
			if (source.startsWith("file://")) {
				source = source.substring("file://".length());
			}
			player.setDataSource(source);
			player.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + urlOrPath, e);
			// Posted, so a callback set right after startPlay still hears of it.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					finish(player);
				}
			});
		}
	}

	public void stopPlay() {
		if (mPlayer != null) {
			MediaPlayer player = mPlayer;
			mPlayer = null;
			try {
				player.stop();
			} catch (IllegalStateException e) {
				// not started yet
			}
			player.release();
		}
	}

	/**
	 * Ends the current clip; a player already stopped by stopPlay reports nothing.
	 */
	private void finish(MediaPlayer mp) {
		if (mp != mPlayer) {
			return;
		}
		mPlayer = null;
		mp.release();
		if (mPlayCallback != null) {
			mPlayCallback.onFinish();
		}
	}
}
