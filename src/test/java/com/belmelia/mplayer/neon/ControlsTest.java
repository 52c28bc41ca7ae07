/*
 * Drives MPlayer's main screen under Robolectric and checks the engine commands recorded in
 * ShadowMPlayer.calls, along with the labels, icons and window flags. Before each test,
 * Start.launch clears those calls and resets every Globals field. The setup then fills playlist
 * Road with three files and marks the middle one as playing. Clicks, touches and keys are sent
 * straight to the activity. Engine callbacks such as update_status, stop and jnativeConfig are
 * called directly. tick advances the main looper so delayed status work runs before the screen is
 * read.
 */
package com.belmelia.mplayer.neon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	/**
	 * The activity under test, built anew before each test by the setup.
	 */
	MPlayer player;

	@Before
	public void startWithPlaylistOfThree() throws Exception {
		// Launch must come first: it resets every Globals field, so setting playlist or playing
		// before it would be undone.
		player = Start.launch(new Intent(Intent.ACTION_MAIN)).get();
		// Inserted in this order, the entries give the a, b, c stepping that next, prev and the
		// end-of-playback cases rely on.
		for (String item : new String[] { "/m/a.mp3", "/m/b.mp3", "/m/c.mp3" })
			MPlayer.dh.insert_file("Road", item);
		Globals.playlist = "Road";
		Globals.playing = "/m/b.mp3";
	}

	/**
	 * Each press is checked through the last engine call or a label, so the order of presses
	 * matters: play's meaning depends on the status reported just before it.
	 */
	@Test
	public void transportButtonsRepeatShuffleRotateAndSeekBar() {
		// Nothing has reported playback yet, so play loads the file named by Globals.playing.
		click(R.id.play);
		assertEquals("loadfile \"/m/b.mp3\"", Start.lastCall());
		// Reports playback in progress with the fourth value 0, after which play sends pause
		// instead of reloading.
		MPlayer.update_status(5, 100, 5, 0, 0);
		click(R.id.play);
		assertEquals("pause", Start.lastCall());
		click(R.id.stop);
		assertEquals("stop", Start.lastCall());
		// From b, next loads c and prev goes back to b, both through the database order of Road.
		click(R.id.next);
		assertEquals("loadfile \"/m/c.mp3\"", Start.lastCall());
		click(R.id.prev);
		assertEquals("loadfile \"/m/b.mp3\"", Start.lastCall());
		// With .filelist, next and prev go to the engine as pt_step moves, so both of the last two
		// calls are checked.
		Globals.playlist = ".filelist";
		click(R.id.next);
		click(R.id.prev);
		assertEquals("pt_step 1", ShadowMPlayer.calls.get(ShadowMPlayer.calls.size() - 2));
		assertEquals("pt_step -1", Start.lastCall());

		// Each repeat press cycles 1, All, Off and keeps shuffle off. Turning shuffle on while
		// repeat is 2 resets repeat to 0.
		click(R.id.shuffle);
		assertEquals("On", text(R.id.shuffle_text));
		for (String mark : new String[] { "1", "All", "Off" }) {
			click(R.id.repeat);
			assertEquals(mark, text(R.id.repeat_text));
			assertFalse(Globals.shuffle);
		}
		Globals.repeat = 2;
		click(R.id.shuffle);
		assertEquals(0, Globals.repeat);
		click(R.id.shuffle);
		assertEquals("Off", text(R.id.shuffle_text));

		click(R.id.rotate);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
		click(R.id.rotate);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, player.getRequestedOrientation());

		// Dragging to 25 only updates tperc, shown as 00:00:25. The seek command goes out at
		// onStopTrackingTouch.
		SeekBar bar = (SeekBar) player.findViewById(R.id.seekbar_font);
		bar.setProgress(25);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 25, true);
		assertEquals("00:00:25", text(R.id.tperc));
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("seek 25 1", Start.lastCall());
	}

	/**
	 * MPlayer.start with a URL, then one tick, shows Loading..., the URL as the title and the
	 * avplay icon.
	 */
	@Test
	public void statusTickShowsTheEngineStateHidesVideoControlsAndToastsTheMessage() {
		MPlayer.start("http://radio.example/live");
		tick(1);
		assertEquals("Loading...", text(R.id.status));
		assertEquals("http://radio.example/live", text(R.id.status_top));
		assertEquals(R.drawable.avplay, icon());
		// 3725 s is 1 h 2 min 5 s and 7200 s is 2 h, giving the two time labels. The values 51 and
		// 60 land as the seek bar's primary and secondary progress.
		MPlayer.update_status(3725, 7200, 51, 0, 60);
		MPlayer.stop(2);
		Globals.message = "Cannot open stream";
		// One tick after these callbacks refreshes labels, seek bar and icon, and toasts the
		// message with the connection hint appended.
		tick(1);
		assertEquals("01:02:05 02:00:00", text(R.id.timebar1) + " " + text(R.id.timebar2));
		SeekBar bar = (SeekBar) player.findViewById(R.id.seekbar_font);
		assertEquals(51, bar.getProgress());
		assertEquals(60, bar.getSecondaryProgress());
		assertEquals(R.drawable.npause, icon());
		assertEquals("Cannot open stream. Please check internet connection!!!", ShadowToast.getTextOfLatestToast());
		// A further tick must not toast the same message again, so the count stays at one.
		tick(1);
		assertEquals(1, ShadowToast.shownToastCount());

		// Five seconds after a 640x360 video is configured, the list view is hidden and the status
		// cleared. Deconfig brings the list back.
		MPlayer.jnativeConfig(640, 360);
		tick(5);
		assertEquals(View.GONE, player.findViewById(R.id.lview).getVisibility());
		assertEquals("", text(R.id.status));
		MPlayer.jnativeDeconfig();
		tick(5);
		assertEquals(View.VISIBLE, player.findViewById(R.id.lview).getVisibility());
	}

	/**
	 * With video configured, a plain tap hides the list, the rotate button and the action bar and
	 * sets fullscreen. A second tap shows them again, along with a banner that was hidden by hand.
	 */
	@Test
	public void tapTogglesVideoControlsAndDragsSetBrightnessOrSeek() {
		MPlayer.jnativeConfig(640, 360);
		touch();
		assertEquals(View.GONE, player.findViewById(R.id.lview).getVisibility());
		assertEquals(View.GONE, player.findViewById(R.id.rotate).getVisibility());
		assertFalse(player.getActionBar().isShowing());
		assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		player.findViewById(R.id.banner).setVisibility(View.GONE);
		touch();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, player.findViewById(R.id.status_top).getVisibility());
		assertTrue(player.getActionBar().isShowing());
		assertTrue(player.findViewById(R.id.banner).isShown());

		// Vertical drags in 20-pixel steps: 80 pixels up from 80 shows 100, which sets window
		// brightness to 1f. 80 pixels down from 30 shows 10.
		Globals.brightness = 80;
		touch(0, -20, 0, -40, 0, -60, 0, -80);
		assertEquals("Brightness : 100", text(R.id.status));
		assertEquals(1f, player.getWindow().getAttributes().screenBrightness, 0);
		Globals.brightness = 30;
		touch(0, 20, 0, 40, 0, 60, 0, 80);
		assertEquals("Brightness : 10", text(R.id.status));

		// A 45-pixel horizontal drag from position 100 sends seek 145 2, adding 45 to the
		// position, and tperc is empty once the finger lifts.
		MPlayer.update_status(100, 600, 16, 0, 0);
		touch(20, 0, 45, 0);
		assertEquals("seek 145 2", Start.lastCall());
		assertEquals("", text(R.id.tperc));
	}

	@Test
	public void volumeKeysShowTheVolumeAndBackTwiceExitsThroughTheEngine() {
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		// From 5, each key press moves the music stream by one: up gives 6, and two downs give 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals("Volume : 6", text(R.id.status));
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals("Volume : 4", text(R.id.status));

		// The first back only toasts and keeps the activity. The second sends nativeExit and
		// finishes it.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("Press again to exit!!!", ShadowToast.getTextOfLatestToast());
		assertFalse(player.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("nativeExit", Start.lastCall());
		assertTrue(player.isFinishing());
	}

	/**
	 * Each row sets repeat, playlist and playing, then calls stop(0) and compares the loads.
	 * Repeat 1 replays, 0 moves on but loads nothing after the last entry, and 2 wraps to the
	 * first. With .noplaylist, only repeat 2 replays the single file.
	 */
	@Test
	public void endOfPlaybackFollowsRepeatAndShuffle() {
		String[][] cases = { // repeat, shuffle, playlist, playing, what the engine then loads
				{ "1", "", "Road", "/m/b.mp3", "/m/b.mp3" },
				{ "0", "", "Road", "/m/b.mp3", "/m/c.mp3" },
				{ "0", "", "Road", "/m/c.mp3", null },
				{ "2", "", "Road", "/m/b.mp3", "/m/c.mp3" },
				{ "2", "", "Road", "/m/c.mp3", "/m/a.mp3" },
				{ "2", "", ".noplaylist", "/x/single.mp4", "/x/single.mp4" },
				{ "0", "", ".noplaylist", "/x/single.mp4", null } };
		for (String[] c : cases) {
			Globals.repeat = Integer.parseInt(c[0]);
			Globals.playlist = c[2];
			Globals.playing = c[3];
			// Cleared per case so the expected list holds only the loads caused by this case.
			ShadowMPlayer.calls.clear();
			MPlayer.stop(0);
			assertEquals(Arrays.toString(c), c[4] == null ? "[]" : "[loadfile \"" + c[4] + "\"]", ShadowMPlayer.calls.toString());
		}
		Globals.repeat = 0;
		// With shuffle on, the next load may be any of Road's three entries.
		Globals.shuffle = true;
		Globals.playlist = "Road";
		MPlayer.stop(0);
		assertTrue(Start.lastCall().matches("loadfile \"/m/[abc].mp3\""));

		// From position 30 with the fourth value 1: stop(2) sets started and dismiss to 1 and
		// keeps pts at 30. stop(1) sets stop to 1, leaves dismiss at 2 and zeroes pts and pause.
		MPlayer.update_status(30, 60, 50, 1, 0);
		Globals.dismiss = 2;
		MPlayer.stop(2);
		assertEquals("1 1 30", Globals.started + " " + Globals.dismiss + " " + Globals.pts);
		Globals.dismiss = 2;
		MPlayer.stop(1);
		assertEquals("1 2 0 0", Globals.stop + " " + Globals.dismiss + " " + Globals.pts + " " + Globals.pause);
	}

	@Test
	public void phoneCallPausesPlaybackAndItsEndResumesOnlyWhatWasPlaying() {
		TelephonyManager phone = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
		// Playing, reported with the fourth value 0, when the phone rings: one tick sends a single
		// pause.
		MPlayer.update_status(10, 60, 16, 0, 0);
		ShadowMPlayer.calls.clear();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		tick(1);
		assertEquals(Arrays.asList("pause"), ShadowMPlayer.calls);
		// The engine now reports paused, and the call ending sends a second pause.
		MPlayer.update_status(10, 60, 16, 1, 0);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		tick(1);
		assertEquals(Arrays.asList("pause", "pause"), ShadowMPlayer.calls);

		// The engine still reports paused from above, so an answered call and its end add nothing,
		// and the count stays at 2.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		tick(1);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		tick(1);
		assertEquals(2, ShadowMPlayer.calls.size());
	}

	/**
	 * aoinit(44100, 2) returns a positive value and starts the track playing. aouninit leaves it
	 * uninitialized.
	 */
	@Test
	public void engineCallbacksOpenAudioAndSwitchVideoMode() throws Exception {
		assertTrue(MPlayer.aoinit(44100, 2) > 0);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, MPlayer.audioTrack.getPlayState());
		// Polls up to 100 times at 20 ms, two seconds in all, because the exit message is logged
		// from the audio thread.
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("MPlayer").isEmpty(); i++)
			Thread.sleep(20);
		assertEquals("Audio Thread exited", ShadowLog.getLogsForTag("MPlayer").get(0).msg);
		MPlayer.aouninit();
		assertEquals(AudioTrack.STATE_UNINITIALIZED, MPlayer.audioTrack.getState());

		// After a video is configured while playback is reported, one tick sets
		// FLAG_KEEP_SCREEN_ON, and deconfig clears it.
		MPlayer.update_status(1, 60, 1, 0, 0);
		MPlayer.jnativeConfig(640, 360);
		tick(1);
		assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		MPlayer.jnativeDeconfig();
		tick(1);
		assertFalse((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	/** A finger put down at (160, 200), a second after the last gesture, moved by each (dx, dy) in turn, then lifted. */
	private void touch(float... moves) {
		tick(1);
		long now = SystemClock.uptimeMillis();
		float x = 160, y = 200;
		player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 0; i < moves.length; i += 2) {
			x = 160 + moves[i];
			y = 200 + moves[i + 1];
			// Move times grow by 10 ms per array index, so pairs (0,-20) and (0,-40) land at +0
			// and +20 ms.
			player.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The up comes at the last moved point, 10 ms per value plus 50 after the down. With no
		// moves, it is a 50 ms tap at (160, 200).
		player.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * moves.length + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Both halves are dispatched, so handlers acting on either down or up are reached.
	 */
	private void key(int code) {
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private void click(int id) {
		player.findViewById(id).performClick();
	}

	/**
	 * Moves the main looper's clock forward, running every message due within that time.
	 */
	private void tick(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/**
	 * The resource id the play button's current drawable was created from.
	 */
	private int icon() {
		return shadowOf(((ImageButton) player.findViewById(R.id.play)).getDrawable()).getCreatedFromResId();
	}
}
