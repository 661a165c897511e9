/*
 * Robolectric tests that drive Widget and Config the way a launcher would, then check the views,
 * stored choices and media players that result. setUp hooks the media player shadow so every
 * player the app creates is added to players, in creation order. place creates a widget id through
 * the shadowed AppWidgetManager, optionally stores its choice, and delivers the update broadcast.
 * tap clicks the resulting view and returns the one new player. The main looper is idled after
 * each broadcast so the queued work runs before anything is asserted.
 */
package com.rennovel.wc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/**
 * The widget as the launcher reaches it: placed through the update broadcast, tapped through its
 * PendingIntent, each broadcast delivered to Widget through the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The shadowed manager creates widget ids and keeps the view inflated from the RemoteViews
	 * last pushed for each id.
	 */
	private final ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(context));
	/**
	 * Appended to by the create listener, so the entry at the old size is the player made by the
	 * latest tap.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() {
		// The host's part: every clip is a playable source, and each player made is seen here.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** Places a widget, stores its choice (if any) and sends the launcher's update broadcast. */
	private View place(String choice) {
		int id = launcher.createWidget(Widget.class, R.layout.widlayout);
		if (choice != null) {
			// Uses the same preferences name and " " + id key that Config writes; a null choice
			// leaves the widget unconfigured.
			context.getSharedPreferences("wcpro", Context.MODE_PRIVATE).edit().putString(" " + id, choice).commit();
		}
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, Widget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		// Runs the queued broadcast so getViewFor returns the view that the update just built.
		shadowOf(Looper.getMainLooper()).idle();
		return launcher.getViewFor(id);
	}

	/** Taps the widget and returns the player that its broadcast started. */
	private ShadowMediaPlayer tap(View widget) {
		int before = players.size();
		assertTrue(widget.performClick());
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one player must be created per tap; a second player or none fails here.
		assertEquals(before + 1, players.size());
		ShadowMediaPlayer player = players.get(before);
		assertEquals(State.STARTED, player.getState());
		return player;
	}

	@Test
	public void placingGivesTheImageAndATap() {
		View widget = place(Widget.F3);
		assertEquals(R.drawable.widget, shadowOf(((ImageView) widget).getDrawable()).getCreatedFromResId());
		assertTrue(widget.hasOnClickListeners());
	}

	@Test
	public void tapPlaysTheChosenClipAndReleasesItAfterFiveSeconds() {
		ShadowMediaPlayer player = tap(place(Widget.F3));
		assertEquals(R.raw.f3, player.getSourceResId());
		// After 4900 ms the clip must still be playing; 100 ms more reaches 5000 ms, and the
		// player must then be in END, which means it was released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertEquals(State.STARTED, player.getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(State.END, player.getState());
	}

	@Test
	public void randomPlaysThePickAndReachesEveryClip() {
		View widget = place(Widget.RANDOM);
		Set<Integer> played = new HashSet<>();
		// Stops as soon as all 10 clips have been heard, with 300 taps as the upper bound.
		for (int i = 0; i < 300 && played.size() < 10; i++) {
			ShadowMediaPlayer player = tap(widget);
			// Widget.CURRENT_SOUND must hold the clip that was just picked.
			assertEquals(Widget.CURRENT_SOUND, player.getSourceResId());
			played.add(player.getSourceResId());
		}
		Set<Integer> clips = new HashSet<>();
		for (int clip : new int[] {R.raw.f1, R.raw.f2, R.raw.f3, R.raw.f4, R.raw.f5, R.raw.f6, R.raw.f7, R.raw.f8, R.raw.f9, R.raw.f10}) {
			clips.add(clip);
		}
		assertEquals(clips, played);
	}

	@Test
	public void storedChoiceRules() {
		assertEquals(R.raw.f10, tap(place(Widget.F10)).getSourceResId());
		// An unrecognised stored value falls back to f1. A widget with no stored choice gets no
		// click handler at all.
		assertEquals(R.raw.f1, tap(place("unknown")).getSourceResId());
		assertFalse(place(null).hasOnClickListeners());
	}

	@Test
	public void deletionPassesOnItsOneValidId() {
		final List<int[]> deleted = new ArrayList<>();
		Widget widget = new Widget() {
			@Override
			public void onDeleted(Context context, int[] appWidgetIds) {
				deleted.add(appWidgetIds);
			}
		};
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED);
		// The same intent is reused; the second putExtra overwrites the id. Only id 7 may reach
		// onDeleted, and it must arrive as a one-element array.
		widget.onReceive(context, intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
		widget.onReceive(context, intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		assertEquals(1, deleted.size());
		assertArrayEquals(new int[] {7}, deleted.get(0));
	}

	@Test
	public void configurationScreenStoresAndAppliesThePick() {
		int id = launcher.createWidget(Widget.class, R.layout.widlayout);
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(context.getPackageName());
		// The manifest must route the CONFIGURE action to Config.
		assertEquals(Config.class.getName(), context.getPackageManager().resolveActivity(configure, 0).activityInfo.name);
		Config config = Robolectric.buildActivity(Config.class, configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		// Ten clips plus the random entry.
		assertEquals(11, config.getListAdapter().getCount());
		// Position 6 is CHOICES[6], which is Widget.F7. That is why F7 and f7 are expected below.
		shadowOf(config.getListView()).performItemClick(6);
		ShadowActivity screen = shadowOf(config);
		assertTrue(config.isFinishing());
		assertEquals(Activity.RESULT_OK, screen.getResultCode());
		assertEquals(id, screen.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals(Widget.F7, context.getSharedPreferences("wcpro", Context.MODE_PRIVATE).getString(" " + id, null));
		assertEquals(R.raw.f7, tap(launcher.getViewFor(id)).getSourceResId());
	}
}
