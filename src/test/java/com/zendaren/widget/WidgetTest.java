/*
 * Tests the home screen widget. Its play, next and previous buttons send broadcasts to
 * WidgetAction. With Divine closed, WidgetAction plays songs on its own static panel; with Divine
 * open, it controls the screen's player. The ProviderUpdates shadow passes provider-wide updates
 * to the placed widget, so the button icons can be checked. setUp resets the static panel by
 * reflection and places one widget before each test.
 */
package com.zendaren.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.zendaren.Divine;
import com.zendaren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ProviderUpdates.class)
public class WidgetTest {

	/** Robolectric's widget host drops updates sent by provider; this one passes them on to its widgets, as a launcher does. */
	@Implements(AppWidgetManager.class)
	public static class ProviderUpdates extends ShadowAppWidgetManager {

		/**
		 * getAppWidgetIds(provider) covers every widget placed for the provider, including the one
		 * made in setUp, so each one receives the new views.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private View widget;

	@Before
	public void setUp() throws Exception {
		// Every song reports 60000 ms, so a 60 s idle ends one.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// A released player refuses calls, as on a device.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		// The widget's panel is static and outlives a test; each test starts with none.
		Field panel = WidgetAction.class.getDeclaredField("panel");
		panel.setAccessible(true);
		// The field is static, so the target object passed is null.
		panel.set(null, null);
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// Places one widget for DivineWidget and keeps the view inflated from its layout, whose
		// click intents the tests fire.
		widget = shadowOf(manager).getViewFor(shadowOf(manager).createWidgets(DivineWidget.class, R.layout.divine_widget, 1)[0]);
	}

	private void click(int button) {
		widget.findViewById(button).performClick();
		// Running the looper delivers the broadcast to WidgetAction and applies its view updates
		// before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int image(int id) {
		// Gives the drawable resource id that the widget image's current picture was created from.
		return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private MediaPlayer player() {
		return WidgetAction.getPanel().getMediaPlayer();
	}

	private int index() {
		return WidgetAction.getPanel().getCurrentSongIndex();
	}

	@Test
	public void placedWidgetShowsThumbnailAndSendsItsBroadcasts() {
		assertEquals(R.drawable.ic_launcher, image(R.id.thumbnail));
		// In this test the three clicks must produce exactly three broadcasts, in order, each
		// addressed explicitly to WidgetAction.
		click(R.id.btnPlay);
		click(R.id.btnNext);
		click(R.id.btnPrevious);

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(3, sent.size());
		String[] actions = { "com.zendaren.PLAY", "com.zendaren.NEXT", "com.zendaren.PREVIOUS" };
		for (int i = 0; i < 3; i++) {
			assertEquals(actions[i], sent.get(i).getAction());
			assertEquals(WidgetAction.class.getName(), sent.get(i).getComponent().getClassName());
		}
	}

	@Test
	public void widgetPlaysPausesAndSkipsWithThePlayerScreenClosed() {
		// The first play creates the widget's own panel at index 0 and starts playing.
		click(R.id.btnPlay);
		assertTrue(player().isPlaying());
		assertEquals(0, index());
		assertEquals(R.drawable.btn_pause, image(R.id.btnPlay));
		// After 1 s of play, pausing and resuming must continue from the same position rather than
		// restart the song.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(R.id.btnPlay);
		assertFalse(player().isPlaying());
		assertEquals(R.drawable.btn_play, image(R.id.btnPlay));
		click(R.id.btnPlay);
		assertTrue(player().isPlaying());
		assertTrue(player().getCurrentPosition() >= 1000);

		// From index 0, previous wraps to 2, the same as the screen's buttons.
		click(R.id.btnPrevious);
		assertEquals(2, index());
		click(R.id.btnNext);
		assertEquals(0, index());
		click(R.id.btnNext);
		assertEquals(1, index());
		click(R.id.btnPrevious);
		assertEquals(0, index());

		// Song 0 ends after 60 s, and the widget's player moves on to index 1 by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(1, index());
		assertTrue(player().isPlaying());
	}

	@Test
	public void widgetPausesThePlayerScreensSong() {
		// With the player screen open, the widget's play button pauses the screen's player instead
		// of starting a second one.
		ActivityController<Divine> screen = Robolectric.buildActivity(Divine.class).setup();
		MediaPlayer playing = Divine.getPanel().getMediaPlayer();
		click(R.id.btnPlay);
		assertFalse(playing.isPlaying());
		assertEquals(R.drawable.btn_play, image(R.id.btnPlay));
		screen.pause().stop().destroy();

		// With the screen closed the widget plays on its own player, which the reopened screen replaces.
		click(R.id.btnPlay);
		assertTrue(player().isPlaying());
		// A reopened screen has its own player, and the widget's play button now pauses that one.
		screen = Robolectric.buildActivity(Divine.class).setup();
		click(R.id.btnPlay);
		assertFalse(Divine.getPanel().getMediaPlayer().isPlaying());
		screen.pause().stop().destroy();
	}
}
