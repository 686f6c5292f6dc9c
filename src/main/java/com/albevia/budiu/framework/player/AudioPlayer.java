package com.albevia.budiu.framework.player;

import android.media.MediaPlayer;

import com.albevia.budiu.framework.log.Log;

/**
 * Plays one sound file through a MediaPlayer. BudiuApplication makes a new player for each
 * sound and stops and releases the previous one.
 */
public class AudioPlayer {

	private static final String TAG = AudioPlayer.class.getSimpleName();

	private MediaPlayer mPlayer;

	public AudioPlayer() {
	}

	/**
	 * Starts playing filePath once, from the beginning; a file that cannot be played is only
	 * logged.
	 */
	public void play(String filePath) {
		stop();
		release();
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(filePath);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Log.e(TAG, "play " + filePath + " failed", e);
			release();
		}
	}

	public void stop() {
		if (mPlayer != null) {
			try {
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				}
			} catch (Exception e) {
				Log.printStackTrace(e);
			}
		}
	}

	public void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
