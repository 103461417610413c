/*
 * Drives the three kinds of row tap: an astrm row opens musicPlayer, a url row opens VideoPlayer,
 * and the third url hands off to an outside app. Before each test the list is started with one row
 * of each kind. tap clicks a row and returns the intent the list tried to start, and the test then
 * builds that activity itself, because Robolectric records started activities rather than
 * launching them. The main looper only advances when idleFor runs, so every timed update in the
 * players happens at those calls.
 */
package com.peldelin.plugin.MediaPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.VideoView;

import java.time.Duration;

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
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
	private static final String SONG = "http://127.0.0.1/song.mp3";
	private static final String CLIP = "http://127.0.0.1/clip.mp4";
	private static final String TUBE = "http://www.youtube.com/watch?v=abc";
	private ActivityController<? extends Activity> controller;
	private MediaPlugin list;

	@Before
	public void startList() throws Exception {
		Parser.mediaXml = MediaListTest.feed("<title>Song</title><astrm>" + SONG + "</astrm>",
				"<title>Clip</title><url>" + CLIP + "</url>", "<title>Tube</title><url>" + TUBE + "</url>");
		controller = HostExample.start();
		list = (MediaPlugin) controller.get();
		HostExample.waitForList(list);
	}

	private Intent tap(int position) {
		View row = list.getListAdapter().getView(position, null, list.getListView());
		list.getListView().performItemClick(row, position, position);
		// Null here means the list started nothing.
		return shadowOf(list).getNextStartedActivity();
	}

	private static void idleFor(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static int icon(Activity screen, int button) {
		return shadowOf(((ImageButton) screen.findViewById(button)).getDrawable()).getCreatedFromResId();
	}

	private static void click(Activity screen, int button) {
		screen.findViewById(button).performClick();
		idleFor(0);
	}

	private static void touch(Activity screen, int bar, int percent) {
		SeekBar seekBar = screen.findViewById(bar);
		seekBar.setProgress(percent);
		// setProgress from code reaches a change listener as not from the user. The ACTION_DOWN
		// touch that follows is what the tests rely on to make the player seek to the new
		// percentage.
		seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idleFor(0);
	}

	private ActivityController<musicPlayer> openSong(int duration) {
		// With no media info registered, the shadow MediaPlayer cannot open SONG; the
		// invalid-source test uses this.
		if (duration > 0)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(duration, 0));
		Intent intent = tap(0);
		assertEquals(musicPlayer.class.getName(), intent.getComponent().getClassName());
		assertEquals(SONG, intent.getStringExtra("link"));
		assertEquals("Song", intent.getStringExtra("title"));
		return Robolectric.buildActivity(musicPlayer.class, intent).setup();
	}

	private ActivityController<VideoPlayer> openClip() {
		Intent intent = tap(1);
		assertEquals(VideoPlayer.class.getName(), intent.getComponent().getClassName());
		assertEquals(CLIP, intent.getStringExtra("link"));
		assertEquals("Clip", intent.getStringExtra("title"));
		ActivityController<VideoPlayer> player = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
		// VideoView plays no real media here, so a 60 s duration is set for the percentage and
		// skip checks.
		shadowOf((VideoView) player.get().findViewById(R.id.videoView1)).setDuration(60000);
		return player;
	}

	@Test
	public void audio_row_opens_the_music_player_which_plays_at_once_and_obeys_its_controls() {
		ActivityController<musicPlayer> screen = openSong(60000);
		musicPlayer player = screen.get();
		MediaPlayer media = ReflectionHelpers.getField(player, "musicplayer");
		assertEquals("Song", player.getTitle().toString());
		assertTrue(media.isPlaying());
		assertEquals(R.drawable.pause, icon(player, R.id.plaupausbutt));
		idleFor(6000);
		// The bar shows position as a percent of the duration. For example, 6000 ms of 60000 ms
		// gives 10. It is computed from the actual position, not from an assumed 6000.
		assertEquals(media.getCurrentPosition() * 100 / 60000, ((SeekBar) player.findViewById(R.id.seekBar)).getProgress());
		// 25% of 60000 ms is 15000 ms; the next and previous buttons then each move by 3000 ms.
		touch(player, R.id.seekBar, 25);
		assertEquals(15000, media.getCurrentPosition());
		click(player, R.id.nextbutt);
		assertEquals(18000, media.getCurrentPosition());
		click(player, R.id.prevbutt);
		assertEquals(15000, media.getCurrentPosition());

		click(player, R.id.plaupausbutt);
		assertFalse(media.isPlaying());
		assertEquals(R.drawable.play, icon(player, R.id.plaupausbutt));
		click(player, R.id.plaupausbutt);
		assertTrue(media.isPlaying());
		assertEquals(R.drawable.pause, icon(player, R.id.plaupausbutt));
		click(player, R.id.stopbutt);
		assertFalse(media.isPlaying());
		assertEquals(0, media.getCurrentPosition());
		assertEquals(R.drawable.play, icon(player, R.id.plaupausbutt));

		click(player, R.id.plaupausbutt);
		// Seeking to 99%, which is 59400 ms, and playing one more second runs past the end. The
		// icon is expected back at play once playback completes.
		touch(player, R.id.seekBar, 99);
		idleFor(1000);
		assertEquals(R.drawable.play, icon(player, R.id.plaupausbutt));
		click(player, R.id.plaupausbutt);
		// Destroying the screen is expected to release the player, giving state END. The further 2
		// s idle lets any pending periodic update run after the release without throwing.
		screen.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
		idleFor(2000);
	}

	@Test
	public void video_row_opens_the_video_player_on_its_link_and_leaving_pauses_it() {
		ActivityController<VideoPlayer> screen = openClip();
		VideoPlayer player = screen.get();
		VideoView video = player.findViewById(R.id.videoView1);
		assertEquals(CLIP, shadowOf(video).getVideoPath());
		assertEquals("Clip", player.getTitle().toString());
		// The shadow VideoView never prepares on its own, so the prepared listener that the player
		// set is called by hand.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		click(player, R.id.Vnextbutt);
		// Skipping works even before play starts: 0 + 3000.
		assertEquals(3000, video.getCurrentPosition());

		click(player, R.id.Vplaupausbutt);
		assertTrue(video.isPlaying());
		assertEquals(R.drawable.pause, icon(player, R.id.Vplaupausbutt));
		touch(player, R.id.VseekBar, 50);
		assertEquals(30000, video.getCurrentPosition());
		click(player, R.id.Vnextbutt);
		assertEquals(33000, video.getCurrentPosition());
		click(player, R.id.Vprevbutt);
		assertEquals(30000, video.getCurrentPosition());
		click(player, R.id.Vstopbutt);
		assertFalse(video.isPlaying());
		assertEquals(0, video.getCurrentPosition());
		assertEquals(R.drawable.play, icon(player, R.id.Vplaupausbutt));

		click(player, R.id.Vplaupausbutt);
		// Pausing the activity is expected to pause the video and put the icon back to play.
		screen.pause();
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.play, icon(player, R.id.Vplaupausbutt));
		video.seekTo(30000);
		screen.stop().destroy();
		SeekBar bar = player.findViewById(R.id.VseekBar);
		// After destroy the bar is reset by hand. If it still reads 0 after 2 s, the periodic
		// update of the bar stopped along with the screen.
		bar.setProgress(0);
		idleFor(2000);
		assertEquals(0, bar.getProgress());
	}

	@Test
	public void skips_clamp_at_the_start_and_the_end() {
		musicPlayer song = openSong(60000).get();
		MediaPlayer media = ReflectionHelpers.getField(song, "musicplayer");
		click(song, R.id.plaupausbutt);
		media.seekTo(2000);
		idleFor(0);
		// From 2000 ms, a 3000 ms skip back clamps to 0. From 58500 ms, a skip forward clamps to
		// the 60000 ms duration.
		click(song, R.id.prevbutt);
		assertEquals(0, media.getCurrentPosition());
		media.seekTo(58500);
		idleFor(0);
		click(song, R.id.nextbutt);
		assertEquals(60000, media.getCurrentPosition());

		VideoPlayer clip = openClip().get();
		VideoView video = clip.findViewById(R.id.videoView1);
		click(clip, R.id.Vplaupausbutt);
		video.seekTo(2000);
		click(clip, R.id.Vprevbutt);
		assertEquals(0, video.getCurrentPosition());
		video.seekTo(58500);
		click(clip, R.id.Vnextbutt);
		assertEquals(60000, video.getCurrentPosition());
	}

	@Test
	public void an_audio_source_that_cannot_be_opened_is_reported_and_the_player_closes_after_5_s() {
		musicPlayer player = openSong(0).get();
		assertEquals("Invalid audio source", ShadowToast.getTextOfLatestToast());
		// Without a valid source, every control and the seek bar are expected to do nothing and
		// throw nothing.
		for (int button : new int[] {R.id.plaupausbutt, R.id.stopbutt, R.id.nextbutt, R.id.prevbutt})
			click(player, button);
		touch(player, R.id.seekBar, 50);
		// Idling 4900 ms and then 100 ms more brackets the 5 s delay before the player closes.
		idleFor(4900);
		assertFalse(player.isFinishing());
		idleFor(100);
		assertTrue(player.isFinishing());
	}

	@Test
	public void youtube_row_starts_the_youtube_player_in_a_new_task_or_opens_nothing() {
		Intent intent = tap(2);
		assertEquals("com.google.android.youtube", intent.getComponent().getPackageName());
		assertEquals("com.google.android.youtube.PlayerActivity", intent.getComponent().getClassName());
		assertEquals(TUBE, intent.getDataString());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// With activity checking on, starting a component that nothing resolves throws
		// ActivityNotFoundException. The list is expected to absorb it and start nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertNull(tap(2));
	}

	@Test
	public void a_tap_turns_to_landscape_and_coming_back_to_portrait() {
		tap(2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, list.getRequestedOrientation());
		// Pause, stop and restart follow the path of coming back from the started app, which is
		// expected to restore portrait.
		controller.pause().stop().restart();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, list.getRequestedOrientation());
	}
}
