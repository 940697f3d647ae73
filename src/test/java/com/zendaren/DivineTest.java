/*
 * Launches Divine as the home screen does and checks playback, progress updates, the control
 * buttons, song-end behaviour, seeking, the playlist round trip, the startup failure report, the
 * alarm menu item and release on close. Every data source reports a length of 60 s, so idling
 * 60000 ms ends a song. start() keeps the activity controller, and the helpers read views and the
 * panel's player from it. tearDown destroys any activity that is still open and puts back the
 * JVM's default uncaught exception handler, which starting Divine replaces.
 */
package com.zendaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendaren.alarm.Alarm;
import com.zendaren.exceptionhandler.UncaughtExceptionHandler;
import com.zendaren.mediaplayer.PlaylistActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DivineTest {

	/**
	 * Captured when the test object is built, before start() installs the app's handler, so
	 * tearDown can put the JVM's own handler back.
	 */
	private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
	private Application app;
	private ActivityController<Divine> controller;
	private Divine divine;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Every song reports 60000 ms, which gives the "1:00" total label and the 60000 ms idles
		// that end a song.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void tearDown() {
		// Tests that closed the activity themselves leave the panel null, as
		// closingReleasesThePlayer asserts, so those are not destroyed a second time.
		if (Divine.getPanel() != null) {
			controller.pause().stop().destroy();
		}
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
	}

	/** Starts the launcher activity of the package, as Android does from the home screen. */
	private Divine start() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.zendaren");
		// Confirms that the manifest names Divine as the launcher activity.
		assertEquals(Divine.class.getName(), launch.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so it is running and
		// visible.
		controller = Robolectric.buildActivity(Divine.class, launch).setup();
		divine = controller.get();
		return divine;
	}

	private MediaPlayer player() {
		return Divine.getPanel().getMediaPlayer();
	}

	private String text(int id) {
		return ((TextView) divine.findViewById(id)).getText().toString();
	}

	private void idle(long millis) {
		// Advances the main looper's emulated clock and runs the tasks that fall due, which is how
		// the tests let playback time pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private int playImage() {
		// Gives the drawable resource id that the button's current image was created from.
		return shadowOf(((ImageButton) divine.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startPlaysTheFirstSong() throws Exception {
		start();
		System.out.println("Divine started, playing " + text(R.id.songTitle));

		assertTrue(player().isPlaying());
		assertEquals("first.wav", text(R.id.songTitle));
		assertEquals(R.drawable.btn_pause, playImage());
		// The AdView stub sets a plain colour background only in loadAd, so this shows that an ad
		// request was made.
		assertTrue(divine.findViewById(R.id.adView).getBackground() instanceof ColorDrawable);
		assertSame(UncaughtExceptionHandler.getHandler(), Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void progressFollowsPlaybackWhileTheScreenIsShown() throws Exception {
		start();
		SeekBar seekBar = divine.findViewById(R.id.songProgressBar);
		// After 6300 ms the label truncates to "0:06", and 6300 * 100 / 60000 = 10 percent.
		idle(6300);
		assertEquals("0:06", text(R.id.songCurrentDurationLabel));
		assertEquals("1:00", text(R.id.songTotalDurationLabel));
		assertEquals(10, seekBar.getProgress());

		// While the activity is paused the labels stop updating, but the song keeps playing: after
		// resuming, 6.3 + 5 + 0.1 = 11.4 s shows as "0:11".
		controller.pause();
		idle(5000);
		assertEquals("0:06", text(R.id.songCurrentDurationLabel));
		controller.resume();
		idle(100);
		assertEquals("0:11", text(R.id.songCurrentDurationLabel));

		// Screen off also stops the updates. After screen on, 16.4 s shows as "0:16" and 16400 *
		// 100 / 60000 = 27 percent.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(5000);
		assertEquals("0:11", text(R.id.songCurrentDurationLabel));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle(100);
		assertEquals("0:16", text(R.id.songCurrentDurationLabel));
		assertEquals(27, seekBar.getProgress());
	}

	@Test
	public void playButtonPausesAndResumes() throws Exception {
		start();
		divine.findViewById(R.id.btnPlay).performClick();
		assertFalse(player().isPlaying());
		assertEquals(R.drawable.btn_play, playImage());

		divine.findViewById(R.id.btnPlay).performClick();
		assertTrue(player().isPlaying());
		assertEquals(R.drawable.btn_pause, playImage());
	}

	@Test
	public void nextAndPreviousWrapAtBothEnds() throws Exception {
		start();
		// From index 0, previous wraps to the last of the three songs.
		divine.findViewById(R.id.btnPrevious).performClick();
		assertEquals("third.wav", text(R.id.songTitle));
		assertEquals(2, Divine.getPanel().getCurrentSongIndex());

		divine.findViewById(R.id.btnNext).performClick();
		assertEquals("first.wav", text(R.id.songTitle));
		divine.findViewById(R.id.btnNext).performClick();
		assertEquals("second.wav", text(R.id.songTitle));
		assertTrue(player().isPlaying());
	}

	@Test
	public void songEndPlaysNextOrRepeatsOrShuffles() throws Exception {
		start();
		// The first song ends after 60 s and the second starts; next moves to the third, whose end
		// wraps back to index 0.
		idle(60000);
		assertEquals("second.wav", text(R.id.songTitle));
		divine.findViewById(R.id.btnNext).performClick();
		idle(60000);
		assertEquals("first.wav", text(R.id.songTitle));
		assertEquals(0, Divine.getPanel().getCurrentSongIndex());

		// With repeat on, the finished song starts again instead of advancing.
		divine.findViewById(R.id.btnRepeat).performClick();
		idle(60000);
		assertEquals("first.wav", text(R.id.songTitle));
		assertTrue(player().isPlaying());

		divine.findViewById(R.id.btnRepeat).performClick();
		// Repeat is off and shuffle is on, so any of the three songs may follow.
		divine.findViewById(R.id.btnShuffle).performClick();
		idle(60000);
		assertTrue(Arrays.asList("first.wav", "second.wav", "third.wav").contains(text(R.id.songTitle)));
		assertTrue(player().isPlaying());
	}

	@Test
	public void seekBarMovesPlayback() throws Exception {
		start();
		SeekBar seekBar = divine.findViewById(R.id.songProgressBar);
		// setProgress alone does not seek. The listener's onStopTrackingTouch moves playback to 50
		// percent of 60000 = 30000 ms, which shows as "0:30".
		seekBar.setProgress(50);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		idle(100);
		assertEquals("0:30", text(R.id.songCurrentDurationLabel));
		assertEquals(50, seekBar.getProgress());
	}

	@Test
	public void startupFailureOpensMailChooserOrToast() throws Exception {
		// ShadowMediaPlayer matches sources by a key. This transform builds the key from the
		// asset's offset, so the exception registered here is raised when the player is given the
		// first song's descriptor.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		AssetFileDescriptor song = app.getAssets().openFd("songs/first.wav");
		ShadowMediaPlayer.addException(DataSource.toDataSource(song.getFileDescriptor(),
				song.getStartOffset(), song.getLength()), new UnsupportedOperationException("broken song"));

		start();
		// A failure during startup is reported through a chooser that wraps a message/rfc822 mail
		// whose text holds the exception.
		Intent chooser = shadowOf(divine).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("UnsupportedOperationException: broken song"));
		controller.pause().stop().destroy();

		// With activity checks on, starting an intent that no installed activity resolves throws
		// ActivityNotFoundException, so this second start reaches the toast.
		shadowOf(app).checkActivities(true);
		start();
		assertEquals("Email Client not installed...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playlistPicksTheSongToPlay() throws Exception {
		start();
		divine.findViewById(R.id.btnPlaylist).performClick();
		// The playlist is built from the intent that Divine started for a result.
		Intent open = shadowOf(divine).getNextStartedActivityForResult().intent;
		PlaylistActivity playlist = Robolectric.buildActivity(PlaylistActivity.class, open).setup().get();
		ListView list = playlist.getListView();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("third.wav", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());

		// Row 1 is the second song, so its index 1 comes back in the result.
		shadowOf(list).performItemClick(1);
		assertTrue(playlist.isFinishing());
		assertEquals(100, shadowOf(playlist).getResultCode());
		// Passes the playlist's result intent with code 100 back to Divine, as the framework
		// would.
		shadowOf(divine).receiveResult(open, 100, shadowOf(playlist).getResultIntent());
		assertEquals("second.wav", text(R.id.songTitle));
		assertEquals(1, Divine.getPanel().getCurrentSongIndex());
		assertTrue(player().isPlaying());
	}

	@Test
	public void optionsMenuOpensTheAlarmScreen() throws Exception {
		start();
		// Activity checks make the start fail unless Alarm is declared in the manifest.
		shadowOf(app).checkActivities(true);
		// Selects the options menu item R.id.alarm as a tap on it would.
		assertTrue(divine.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.alarm, 0));
		assertEquals(Alarm.class.getName(), shadowOf(divine).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closingReleasesThePlayer() throws Exception {
		start();
		MediaPlayer player = player();
		controller.pause().stop().destroy();

		assertNull(Divine.getPanel());
		// END is the state ShadowMediaPlayer enters after release().
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// The screen on and off receiver must be unregistered on destroy; the test reads Divine's
		// screenEventReceiver field directly.
		assertFalse(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF))
				.contains(divine.screenEventReceiver));
	}
}
