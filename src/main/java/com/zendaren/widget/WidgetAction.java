/*
 * Handles the widget's button broadcasts and drives playback through a control panel held in a
 * static field. onReceive reuses the app's panel from Divine or else creates one, stores the asset
 * manager, then dispatches on the action to playPause, next or previous. Those move the current
 * song index, call playSong to load that asset into the panel's player, and push fresh views to
 * the widget. onReceive must run first, since panel and assets are set there.
 */
package com.zendaren.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.SeekBar;

import com.zendaren.Divine;
import com.zendaren.R;
import com.zendaren.mediaplayer.MediaPlayerControlPanel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

public class WidgetAction extends BroadcastReceiver implements MediaPlayer.OnCompletionListener,
SeekBar.OnSeekBarChangeListener{
	
	/**
	 * Static so the panel, with its player and song index, outlives a single broadcast and is
	 * shared by every instance.
	 */
	private static MediaPlayerControlPanel panel;
	/**
	 * Set in onReceive and used by playSong to open song files; null until then.
	 */
	private AssetManager assets;

	/**
	 * Toggles playback and shows the matching button image: pause while playing, resume if stopped
	 * at a nonzero position, otherwise start song 0 when the list is not empty.
	 */
	public void playPause(Context context, Intent intent) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.divine_widget);
		remoteViews
				.setImageViewResource(R.id.thumbnail, R.drawable.ic_launcher);
		if (panel.getMediaPlayer().isPlaying()) {
			panel.getMediaPlayer().pause();
			remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.btn_play);
		} else {
			// Resume media player
			if(panel.getMediaPlayer().getCurrentPosition() != 0) {
				panel.getMediaPlayer().start();
				remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.btn_pause);
			} else {
				// play first song
				if (panel.getSongsList() != null && !panel.getSongsList().isEmpty()) {
					playSong(panel.getMediaPlayer(), 0);
					panel.setCurrentSongIndex(0);
				   remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.btn_pause);
				}
			}
		}
		// The widget is redrawn even when nothing started, for example with an empty list.
		updateWidget(context, remoteViews);
	}

	/**
	 * Replaces the views of every instance of DivineWidget with the given layout.
	 */
	private void updateWidget(Context context, RemoteViews remoteViews) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context.getApplicationContext());
		appWidgetManager.updateAppWidget(new ComponentName(context,
				DivineWidget.class), remoteViews);
	}

	/**
	 * Advances one song and wraps past the end: with 3 songs, index 2 goes to 0.
	 */
	public void next(Context context, Intent intent) {
		// check if next song is there or not
		if (panel.getCurrentSongIndex() < (panel.getSongsList().size() - 1)) {
			playSong(panel.getMediaPlayer(), panel.getCurrentSongIndex() + 1);
			panel.setCurrentSongIndex(panel.getCurrentSongIndex() + 1);
		} else {
			// play first song
			playSong(panel.getMediaPlayer(), 0);
			panel.setCurrentSongIndex(0);
		}
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.divine_widget);
		remoteViews
				.setImageViewResource(R.id.thumbnail, R.drawable.ic_launcher);
		remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.btn_pause);
		updateWidget(context, remoteViews);
	}

	/**
	 * Steps back one song and wraps before the start: with 3 songs, index 0 goes to 2.
	 */
	public void previous(Context context, Intent intent) {
		if (panel.getCurrentSongIndex() > 0) {
			playSong(panel.getMediaPlayer(), panel.getCurrentSongIndex() - 1);
			panel.setCurrentSongIndex(panel.getCurrentSongIndex() - 1);
		} else {
			// play last song
			playSong(panel.getMediaPlayer(), panel.getSongsList().size() - 1);
			panel.setCurrentSongIndex(panel.getSongsList().size() - 1);
		}
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.divine_widget);
		remoteViews
				.setImageViewResource(R.id.thumbnail, R.drawable.ic_launcher);
		remoteViews.setImageViewResource(R.id.btnPlay, R.drawable.btn_pause);
		updateWidget(context, remoteViews);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// get the shared control panel, or create one if none exists
		if(panel == null) {
			panel = Divine.getPanel();
		}
		// Only a panel created here gets this receiver as completion listener and a playlist
		// loaded from its song manager.
		if(panel == null) {
			panel = new MediaPlayerControlPanel();
			panel.getMediaPlayer().setOnCompletionListener(this);		
			panel.setSongsList(panel.getSongManager().getPlayList(context));
		}
		// Refreshed on every broadcast before dispatch so playSong can open assets.
		assets = context.getAssets();
		String action = intent.getAction();
		if ("com.zendaren.PLAY".equals(action)) {
			playPause(context, intent);
		} else if ("com.zendaren.NEXT".equals(action))  {
			next(context, intent);
		} else if ("com.zendaren.PREVIOUS".equals(action)) {
			previous(context, intent);
		}

	}
	
	/**
	 * Repeat replays the current index and wins over shuffle; shuffle picks any index from 0 to
	 * size minus 1, so with 4 songs any of 0 through 3; otherwise it advances and wraps to 0 like
	 * next.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// check for repeat is ON or OFF
		if (panel.isRepeat()) {
			playSong(panel.getMediaPlayer(), panel.getCurrentSongIndex());
		} else if (panel.isShuffle()) {
			// shuffle is on - play a random song
			Random rand = new Random();
			// Any song, the current one included, can be picked.
			panel.setCurrentSongIndex(rand.nextInt(panel.getSongsList().size()));
			playSong(panel.getMediaPlayer(), panel.getCurrentSongIndex());
		} else {
			// no repeat or shuffle ON - play next song
			if (panel.getCurrentSongIndex() < (panel.getSongsList().size() - 1)) {
				playSong(panel.getMediaPlayer(), panel.getCurrentSongIndex() + 1);
				panel.setCurrentSongIndex(panel.getCurrentSongIndex() + 1);
			} else {
				// play first song
				playSong(panel.getMediaPlayer(), 0);
				panel.setCurrentSongIndex(0);
			}
		}
	}
	
	/**
	 * Function to play a song
	 * 
	 * @param mediaPlayer
	 * @param songIndex
	 *            - index of song
	 * */
	public void playSong(MediaPlayer mediaPlayer, int songIndex) {
		// Play song
		try {
			// Reset returns the player to idle so a new data source can be set even while another
			// song is loaded or playing.
			mediaPlayer.reset();
			// The path is relative to the assets folder; the descriptor points into the packaged
			// file, so offset and length select just this entry.
			AssetFileDescriptor audioFile = assets.openFd(panel.getSongsList()
					.get(songIndex).get("songPath"));
			mediaPlayer.setDataSource(audioFile.getFileDescriptor(),
					audioFile.getStartOffset(), audioFile.getLength());
			audioFile.close();
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			// Open and player-state failures are only logged, so callers still go on to update the
			// song index.
			Log.e("Divine", "Cannot play song " + songIndex, e);
		}
	}


	/**
	 * Required by SeekBar.OnSeekBarChangeListener; all three callbacks do nothing.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {  }

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {     }

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }
	
	/**
	 * Lets other code read or replace the shared panel that onReceive otherwise fills lazily.
	 */
	public static MediaPlayerControlPanel getPanel() {
		return panel;
	}

	public static void setPanel(MediaPlayerControlPanel panel) {
		WidgetAction.panel = panel;
	}

}
