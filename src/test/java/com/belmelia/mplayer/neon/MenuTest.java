/*
 * Clicks MPlayer's menu items and follows what they start or command. These are the video library
 * screen over a registered media provider, the audio and subtitle commands, aspect changes read
 * back from the TextureView transform, and the equalizer dialog. Each test launches a fresh main
 * screen, and addVideo inserts rows through the content resolver.
 */
package com.belmelia.mplayer.neon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	MPlayer player;

	@Before
	public void startMainScreen() throws Exception {
		player = Start.launch(new Intent(Intent.ACTION_MAIN)).get();
	}

	@Test
	public void videoLibraryListsVideosWithDurationAndPlaysTheTappedOne() {
		// The provider registered on the media authority takes addVideo's inserts and answers the
		// library's query.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		addVideo("Holiday.mp4", 3725000, "/sdcard/DCIM/Holiday.mp4");
		addVideo("Talk.mkv", 59000, "/sdcard/Movies/Talk.mkv");

		shadowOf(player).clickMenuItem(R.id.action_open);
		MMedia library = Start.follow(player, MMedia.class);
		ListView list = (ListView) library.findViewById(R.id.mm_list);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// 3725000 ms is 1 h 2 min 5 s and 59000 ms is 59 s, shown as the bracketed durations.
			assertEquals(Arrays.asList("Holiday.mp4 [01:02:05]", "Talk.mkv [00:00:59]").get(i),
					((TextView) row.findViewById(R.id.ltitle)).getText() + " " + ((TextView) row.findViewById(R.id.lduration)).getText());
		}
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).performItemClick(1);
		assertEquals("loadfile \"/sdcard/Movies/Talk.mkv\"", Start.lastCall());
		assertTrue(library.isFinishing());
	}

	@Test
	public void videoLibraryAsksEachRowsThumbnailByItsVideoAndClosesItsCursorOnLeaving() {
		List<Runnable> background = new ArrayList<Runnable>();
		// Thumbnail tasks are queued in the list instead of run, so they can be run after the
		// library is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		ThumbnailRecorder.asked.clear();
		Robolectric.setupContentProvider(ThumbnailRecorder.class, "media");
		addVideo("Holiday.mp4", 3725000, "/sdcard/DCIM/Holiday.mp4");
		addVideo("Talk.mkv", 59000, "/sdcard/Movies/Talk.mkv");

		shadowOf(player).clickMenuItem(R.id.action_open);
		MMedia library = Start.follow(player, MMedia.class);
		// Destroying the library closes its cursor. The queued tasks still ask for videos 1 and 2,
		// the ids that were last in each row's URI.
		new Instrumentation().callActivityOnDestroy(library);
		assertTrue(library.cursor.isClosed());
		for (Runnable task : background)
			task.run();
		assertEquals(Arrays.asList("1", "2"), ThumbnailRecorder.asked);
	}

	/** The media provider stand-in, noting the video whose thumbnail is asked for. */
	public static class ThumbnailRecorder extends MediaProvider {
		/**
		 * Static so the test can read it regardless of which provider instance Robolectric
		 * created. The test clears it before registering.
		 */
		static List<String> asked = new ArrayList<String>();

		@Override
		public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
			asked.add(uri.getLastPathSegment());
			// Throwing after recording makes every thumbnail lookup fail without needing image
			// data.
			throw new FileNotFoundException();
		}
	}

	@Test
	public void audioTrackAndSubtitleItemsCommandTheEngine() {
		shadowOf(player).clickMenuItem(R.id.action_change_audio_language);
		shadowOf(player).clickMenuItem(R.id.action_change_subtitle);
		// The call at index 0 was made while the activity was set up, so only the two menu
		// commands are compared.
		assertEquals(Arrays.asList("switch_audio", "sub_select"), ShadowMPlayer.calls.subList(1, 3));
	}

	@Test
	public void aspectItemsLetterboxTheVideoOnTheNextTick() {
		TextureView surface = (TextureView) player.findViewById(R.id.PlasmaView);
		float width = surface.getWidth(), height = surface.getHeight();
		MPlayer.jnativeConfig(400, 200);
		int[] items = { R.id.action_aspect_169, R.id.action_aspect_43, R.id.action_aspect_normal };
		// Heights for the surface's width at 16:9, 4:3, and 2:1 for normal, matching the 400x200
		// video configured above.
		float[] videoHeights = { width * 9 / 16, width * 3 / 4, width / 2 };
		for (int i = 0; i < items.length; i++) {
			shadowOf(player).clickMenuItem(items[i]);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			RectF video = new RectF(0, 0, width, height);
			// Mapping the whole surface through the transform gives where the video lands. It must
			// be full width and centered vertically.
			surface.getTransform(new Matrix()).mapRect(video);
			assertEquals(new RectF(0, (height - videoHeights[i]) / 2, width, (height + videoHeights[i]) / 2).toShortString(),
					video.toShortString());
		}
	}

	@Test
	public void equalizerDialogChecksTheCurrentPresetAndSetsTheChosenOne() {
		// Preset 2 starts checked. Clicking item 5 sends setEq 5 and moves the check there.
		Globals.eqid = 2;
		shadowOf(player).clickMenuItem(R.id.action_equalizer);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select Equalizer", shadowOf(dialog).getTitle());
		ListView presets = (ListView) shadowOf(dialog).getView();
		assertEquals(20, presets.getAdapter().getCount());
		assertEquals(2, presets.getCheckedItemPosition());
		shadowOf(presets).performItemClick(5);
		assertEquals("setEq 5", Start.lastCall());
		assertEquals(5, presets.getCheckedItemPosition());
	}

	private void addVideo(String name, long duration, String data) {
		ContentValues video = new ContentValues();
		video.put(MediaStore.Video.Media.DISPLAY_NAME, name);
		video.put(MediaStore.Video.Media.DURATION, duration);
		video.put(MediaStore.Video.Media.DATA, data);
		player.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
	}
}
