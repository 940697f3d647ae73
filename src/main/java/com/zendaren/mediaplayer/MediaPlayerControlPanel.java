/*
 * Keeps one MediaPlayer together with the song list, the current song index, the repeat and
 * shuffle flags and the player screen's views. setupMediaPlayer has to run before
 * setupOnClickListeners, because the play button's listener uses the playButton field that
 * setupMediaPlayer looks up. The next and previous listeners move the shared index and pass the
 * player and that index to Divine.playSong. The playlist button opens PlaylistActivity with
 * request code 100. The repeat and shuffle toggles only store their state here, and isRepeat and
 * isShuffle expose it.
 */
package com.zendaren.mediaplayer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zendaren.Divine;
import com.zendaren.R;
import com.zendaren.mediaplayer.playlistmanager.AssetPlaylistManager;
import com.zendaren.mediaplayer.playlistmanager.PlaylistManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the player, its songs and the player screen's controls. The widget uses one without
 * views.
 */
public class MediaPlayerControlPanel {

	/**
	 * Made together with the panel; getMediaPlayer returns this same object, so every caller works
	 * on one player.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private PlaylistManager songManager = new AssetPlaylistManager();
	private Utilities utils = new Utilities();
	/**
	 * Each song is a map of strings; PlaylistActivity shows its "songTitle" entry. Next and
	 * previous take the index modulo this list's size, so they need at least one song.
	 */
	private ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
	/**
	 * A position in songsList; setCurrentSongIndex stores any value without a range check.
	 */
	private int currentSongIndex = 0;
	private boolean repeat = false;
	private boolean shuffle = false;

	private ImageButton playButton;
	private SeekBar songProgressBar;
	private TextView songTitleLabel;
	private TextView songCurrentDurationLabel;
	private TextView songTotalDurationLabel;

	/**
	 * Shows the layout in the activity and looks up the player's views in it.
	 */
	public void setupMediaPlayer(Activity activity, int layout) {
		activity.setContentView(layout);
		playButton = activity.findViewById(R.id.btnPlay);
		songProgressBar = activity.findViewById(R.id.songProgressBar);
		songTitleLabel = activity.findViewById(R.id.songTitle);
		songCurrentDurationLabel = activity.findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = activity.findViewById(R.id.songTotalDurationLabel);
	}

	/**
	 * The buttons other than play are looked up on divine at each call, while the play button is
	 * the one that setupMediaPlayer found earlier.
	 */
	public void setupOnClickListeners(final Divine divine) {
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles on the player's real state, and the icon shows the action that the next
				// tap will take.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					playButton.setImageResource(R.drawable.btn_play);
				} else {
					mediaPlayer.start();
					playButton.setImageResource(R.drawable.btn_pause);
				}
			}
		});

		divine.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After the last song comes the first.
				currentSongIndex = (currentSongIndex + 1) % songsList.size();
				// With three songs, index 2 becomes (2 + 1) % 3 = 0, which is the first song.
				divine.playSong(mediaPlayer, currentSongIndex);
			}
		});

		divine.findViewById(R.id.btnPrevious).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before the first song comes the last.
				currentSongIndex = (currentSongIndex + songsList.size() - 1) % songsList.size();
				// Adding the size before subtracting keeps the result non-negative: index 0 gives
				// (0 + 3 - 1) % 3 = 2, where (0 - 1) % 3 would be -1 in Java.
				divine.playSong(mediaPlayer, currentSongIndex);
			}
		});

		divine.findViewById(R.id.btnPlaylist).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// PlaylistActivity answers with result code 100 and the tapped position in the
				// "songIndex" extra.
				divine.startActivityForResult(new Intent(divine, PlaylistActivity.class), 100);
			}
		});

		divine.findViewById(R.id.btnRepeat).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the toggle after the click has already flipped it, so the flag matches the
				// state the button now shows.
				repeat = ((ToggleButton) v).isChecked();
			}
		});

		divine.findViewById(R.id.btnShuffle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shuffle = ((ToggleButton) v).isChecked();
			}
		});
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public PlaylistManager getSongManager() {
		return songManager;
	}

	public Utilities getUtils() {
		return utils;
	}

	public ArrayList<HashMap<String, String>> getSongsList() {
		return songsList;
	}

	/**
	 * Keeps the given list itself without copying it; PlaylistActivity's adapter reads whatever
	 * list is held here when that activity is created.
	 */
	public void setSongsList(ArrayList<HashMap<String, String>> songsList) {
		this.songsList = songsList;
	}

	public int getCurrentSongIndex() {
		return currentSongIndex;
	}

	public void setCurrentSongIndex(int currentSongIndex) {
		this.currentSongIndex = currentSongIndex;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public boolean isShuffle() {
		return shuffle;
	}

	public ImageButton getPlayButton() {
		return playButton;
	}

	public SeekBar getSongProgressBar() {
		return songProgressBar;
	}

	public TextView getSongTitleLabel() {
		return songTitleLabel;
	}

	public TextView getSongCurrentDurationLabel() {
		return songCurrentDurationLabel;
	}

	public TextView getSongTotalDurationLabel() {
		return songTotalDurationLabel;
	}
}
