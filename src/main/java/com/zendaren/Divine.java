package com.zendaren;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.Toast;

import com.zendaren.alarm.Alarm;
import com.zendaren.exceptionhandler.UncaughtExceptionHandler;
import com.zendaren.mediaplayer.MediaPlayerControlPanel;
import com.zendaren.widget.WidgetAction;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Random;

/**
 * Custom media player application
 */

public class Divine extends Activity implements MediaPlayer.OnCompletionListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Static so other classes can reach the player through getPanel(); it is null before onCreate
	 * and after onDestroy.
	 */
	private static MediaPlayerControlPanel panel;
	// Handler to update UI timer, progress bar etc,.
	private Handler mHandler = new Handler();
	/**
	 * Background Runnable thread
	 * */
	private Runnable mUpdateTimeTask = new Runnable() {
		// Reposts itself every 500 ms, so the loop runs until removeCallbacks is called with this
		// same Runnable.
		public void run() {
			long totalDuration = panel.getMediaPlayer().getDuration();
			long currentDuration = panel.getMediaPlayer()
					.getCurrentPosition();

			// Displaying Total Duration time
			panel.getSongTotalDurationLabel().setText(
					panel.getUtils().milliSecondsToTimer(totalDuration));
			// Displaying time completed playing
			panel.getSongCurrentDurationLabel().setText(
					panel.getUtils().milliSecondsToTimer(currentDuration));

			// Updating progress bar
			int progress = panel.getUtils()
					.getProgressPercentage(currentDuration, totalDuration);
			// The value is read as a percentage, which matches the max of 100 that playSong sets.
			panel.getSongProgressBar().setProgress(progress);

			// Running this thread after 500 milliseconds
			mHandler.postDelayed(this, 500);
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		// Unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(screenEventReceiver, filter);
		// Replaces the default handler for every thread in the process, not just this one.
		Thread.setDefaultUncaughtExceptionHandler(UncaughtExceptionHandler.getHandler());

		// Resets and releases the widget's player before this activity builds its own; the widget
		// then takes this activity's panel.
		if (WidgetAction.getPanel() != null) {
			WidgetAction.getPanel().getMediaPlayer().reset();
			WidgetAction.getPanel().getMediaPlayer().release();
			WidgetAction.setPanel(null);
		}
		try {
			panel = new MediaPlayerControlPanel();
			panel.setupMediaPlayer(this, R.layout.player);

			// Load Ad
			AdView mAdView = findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			mAdView.loadAd(adRequest);

			// Setup for Rest of the operations
			panel.setupOnClickListeners(this);
			panel.getSongProgressBar().setOnSeekBarChangeListener(this); // Important
			panel.getMediaPlayer().setOnCompletionListener(this); // Important
			panel.setSongsList(panel.getSongManager().getPlayList(this));
			// A null or empty playlist starts no playback and only shows a toast.
			if( panel.getSongsList() != null && !panel
					.getSongsList().isEmpty()){
				playSong(panel.getMediaPlayer(), 0);	
			}
			else
			{
				Toast.makeText(this, "Unable to find songs!",Toast.LENGTH_LONG).show();
			}
				
			
			
		} catch (Throwable t) {
			sendEmail(t);
		}

	}

	/**
	 * Receiving song index from playlist view and play the song
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 100 carries a song choice, and its extras must hold "songIndex".
		if (resultCode == 100) {
			// song is selected from playlist
			panel.setCurrentSongIndex(data.getExtras().getInt("songIndex"));
			// play selected song
			playSong(panel.getMediaPlayer(),panel
					.getCurrentSongIndex());
		}

	}

	/**
	 * Function to play a song
	 * 
	 * @param songIndex
	 *            - index of song
	 * */
	public void playSong(MediaPlayer mediaPlayer, int songIndex) {
		// Play song
		try {

			// Returns the player to the idle state, so setDataSource is legal even while a song is
			// playing.
			mediaPlayer.reset();
			// "songPath" is an asset path. The offset and length are passed on because the asset
			// sits inside the packaged file.
			AssetFileDescriptor afd = getAssets().openFd(
					panel.getSongsList().get(songIndex)
							.get("songPath"));
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();
			// A synchronous prepare blocks the calling thread until the player is ready.
			mediaPlayer.prepare();
			mediaPlayer.start();

			// Displaying Song title
			String songTitle = panel.getSongsList().get(songIndex)
					.get("songTitle");
			panel.getSongTitleLabel().setText(songTitle);

			// Changing Button Image to pause image
			panel.getPlayButton().setImageResource(R.drawable.btn_pause);

			// set Progress bar values
			panel.getSongProgressBar().setProgress(0);
			panel.getSongProgressBar().setMax(100);

			// Updating progress bar
			updateProgressBar();

		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			// Any failure to load or start the song closes the activity.
			finish();
		}
	}

	/**
	 * Update timer on seekbar
	 * */
	public void updateProgressBar() {
		// The first refresh comes after 100 ms; after that the task reschedules itself every 500
		// ms.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {

	}

	/**
	 * When user starts moving the progress handler
	 * */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * When user stops moving the progress handler
	 * */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Stops the ticks first, so a pending refresh cannot move the bar back before the seek
		// lands.
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = panel.getMediaPlayer().getDuration();
		int currentPosition = panel.getUtils().progressToTimer(
				seekBar.getProgress(), totalDuration);

		// forward or backward to certain seconds
		panel.getMediaPlayer().seekTo(currentPosition);

		// update timer progress again
		updateProgressBar();
	}

	/**
	 * On Song Playing completed if repeat is ON play same song again if shuffle
	 * is ON play random song
	 * */
	@Override
	public void onCompletion(MediaPlayer mp) {

		// check for repeat is ON or OFF
		if (panel.isRepeat()) {
			// repeat is on replay song
			playSong(panel.getMediaPlayer(), panel.getCurrentSongIndex());
		} else if (panel.isShuffle()) {
			// shuffle is on - play a random song
			Random rand = new Random();
			// Any song, the current one included, can be picked.
			panel.setCurrentSongIndex(rand.nextInt(panel.getSongsList()
					.size()));
			playSong(panel.getMediaPlayer(), panel.getCurrentSongIndex());
		} else {
			// no repeat or shuffle ON - play next song

			if (panel.getCurrentSongIndex() < (panel.getSongsList()
					.size() - 1)) {
				playSong(panel.getMediaPlayer(), panel
						.getCurrentSongIndex() + 1);
				panel.setCurrentSongIndex(panel.getCurrentSongIndex() + 1);
			} else {
				// play first song
				playSong(panel.getMediaPlayer(), 0);
				panel.setCurrentSongIndex(0);
			}

		}
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		
		// No UI ticks while the activity is not in the foreground. Playback itself is not paused.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removes any queued task first, so resuming does not start a second refresh chain.
		mHandler.removeCallbacks(mUpdateTimeTask);
		updateProgressBar();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		panel.getMediaPlayer().release();
		// After this, getPanel() returns null, and the widget no longer holds the released player.
		panel = null;
		WidgetAction.setPanel(null);
		mHandler.removeCallbacks(mUpdateTimeTask);
		unregisterReceiver(screenEventReceiver);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		return true;
	}

	BroadcastReceiver screenEventReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// Screen off stops only the UI refresh; the player keeps running.
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mHandler.removeCallbacks(mUpdateTimeTask);
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				updateProgressBar();
			}
		}

	};

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Only the options panel opens Alarm. Every other feature is still reported as handled.
		switch (featureId) {
		case Window.FEATURE_OPTIONS_PANEL:
			startActivity(new Intent(this,Alarm.class));
			 return true;
		}
		return true;
	}

	public static MediaPlayerControlPanel getPanel() {
		return panel;
	}
	
	

	/**
	 * Does nothing for null. "message/rfc822" limits the chooser to mail apps, and a toast is
	 * shown when none is installed.
	 */
	private void sendEmail(Throwable t) {

		if (t != null) {
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));

			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "divine@example.com" });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.app_name) + " - App Crash");
			String emailBody = "Kindly help the developer fix this issue by sending this error log...\n\nERROR_LOG:\n\n\n";
			emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody + sw.toString());

			try {
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this,
						"Email Client not installed...",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

}
