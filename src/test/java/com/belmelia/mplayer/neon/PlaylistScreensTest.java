/*
 * Walks the screens that choose what to play: the open-URL dialog, the playlists screen, the
 * playlist editor and the file browser. It checks both engine calls and what ends up in the
 * playlist database. Playlists are seeded and read through separate DataHelper_playlist instances,
 * each closed after use. Child screens are built with Start.follow from the intent the parent
 * started, and results are passed back by hand with receiveResult so the parent's result handling
 * runs.
 */
package com.belmelia.mplayer.neon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistScreensTest {
	MPlayer player;

	@Before
	public void startMainScreen() throws Exception {
		player = Start.launch(new Intent(Intent.ACTION_MAIN)).get();
	}

	@Test
	public void openUrlDialogPlaysEachKindOfSourceWithoutPlaylist() {
		String[][] urls = {
				{ "rtsp://cam.example/live", "loadfile \"ffmpeg://rtsp://cam.example/live\"" },
				{ "rtmpe://tv.example/ch", "loadfile \"ffmpeg://rtmpe://tv.example/ch\"" },
				{ "pls://radio.example/list.pls", "loadlist \"radio.example/list.pls\"" },
				{ "http://radio.example/hits.m3u", "loadlist \"http://radio.example/hits.m3u\"" },
				{ " http://media.example/a.mp3 ", "loadfile \"http://media.example/a.mp3\"" } };
		for (String[] url : urls) {
			Dialog dialog = urlDialog(url[0]);
			dialog.findViewById(R.id.badd_url).performClick();
			assertFalse(dialog.isShowing());
			assertEquals(url[1], Start.lastCall());
			assertEquals(".noplaylist", Globals.playlist);
		}
		// Clearing the field and then adding closes the dialog without a call. Cancel also sends
		// nothing, so the list stays empty.
		ShadowMPlayer.calls.clear();
		Dialog dialog = urlDialog("http://media.example/b.mp3");
		dialog.findViewById(R.id.bclear).performClick();
		assertEquals("", ((EditText) dialog.findViewById(R.id.url_url)).getText().toString());
		dialog.findViewById(R.id.badd_url).performClick();
		assertFalse(dialog.isShowing());
		dialog = urlDialog("http://media.example/c.mp3");
		dialog.findViewById(R.id.bcancel).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(ShadowMPlayer.calls.isEmpty());
	}

	@Test
	public void playlistsScreenListsAddsAndPlaysPlaylists() {
		shadowOf(player).clickMenuItem(R.id.action_playlist);
		playlist screen = Start.follow(player, playlist.class);
		// A fresh database shows only Default, with no items.
		assertEquals(Arrays.asList("Default items: 0"), rows(screen, R.id.playlist_listview, R.id.pl_text1, R.id.pl_text2));

		// An empty name keeps the dialog open and adds nothing. Road is added as a second row.
		newPlaylist(screen, "");
		newPlaylist(screen, "Road");
		assertEquals(Arrays.asList("Default items: 0", "Road items: 0"),
				rows(screen, R.id.playlist_listview, R.id.pl_text1, R.id.pl_text2));
		// Playing an empty playlist only toasts, and the screen stays open.
		row(screen, R.id.playlist_listview, 1).findViewById(R.id.b_pl_play).performClick();
		assertEquals("Blank playlist!!!", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		addItems("Road", "/music/one.mp3", "/music/two.mp3");
		assertEquals("Road items: 2", rows(screen, R.id.playlist_listview, R.id.pl_text1, R.id.pl_text2).get(1));
		// With two items, play loads the first, makes Road the playlist and closes the screen.
		row(screen, R.id.playlist_listview, 1).findViewById(R.id.b_pl_play).performClick();
		assertEquals("loadfile \"/music/one.mp3\"", Start.lastCall());
		assertEquals("Road", Globals.playlist);
		assertTrue(screen.isFinishing());

		shadowOf(player).clickMenuItem(R.id.action_playlist);
		screen = Start.follow(player, playlist.class);
		// Tapping a row opens its editor, titled with that playlist's name.
		shadowOf((ListView) screen.findViewById(R.id.playlist_listview)).performItemClick(1);
		assertEquals("Playlist Editor(Road)", Start.follow(screen, playlisteditor.class).getActionBar().getTitle());
		// The add button starts the editor for a result. Playing row 1 there loads two.mp3, and
		// passing the editor's result back closes the playlists screen.
		row(screen, R.id.playlist_listview, 1).findViewById(R.id.b_pl_add).performClick();
		Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
		playlisteditor editor = Start.follow(screen, playlisteditor.class);
		row(editor, R.id.playlistedit_listview, 1).findViewById(R.id.b_fs_play).performClick();
		assertEquals("loadfile \"/music/two.mp3\"", Start.lastCall());
		shadowOf(screen).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void playlistEditorListsAddsRemovesAndPlaysEntries() throws Exception {
		addItems("Default", "/sdcard/Music/song.mp3", "http://radio.example/stream.mp3", "/sdcard/Movies/film.mkv");
		shadowOf(player).clickMenuItem(R.id.action_playlist);
		playlist screen = Start.follow(player, playlist.class);
		shadowOf((ListView) screen.findViewById(R.id.playlist_listview)).performItemClick(0);
		playlisteditor editor = Start.follow(screen, playlisteditor.class);
		assertEquals("Playlist Editor(Default)", editor.getActionBar().getTitle());
		// Local files show by file name and URLs in full, in the order film, song, stream.
		assertEquals(Arrays.asList("film.mkv", "song.mp3", "http://radio.example/stream.mp3"),
				rows(editor, R.id.playlistedit_listview, R.id.fs_text1));

		// An empty URL and a padded one both close the dialog. The padded one is added trimmed, as
		// the list below shows.
		for (String url : new String[] { "", " http://tv.example/news.ts " }) {
			shadowOf(editor).clickMenuItem(R.id.action_add_url);
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.url_url)).setText(url);
			dialog.findViewById(R.id.badd_url).performClick();
			assertFalse(dialog.isShowing());
		}
		// Removing row 0, then the new row 1, drops film.mkv and the old stream, leaving song and
		// the added URL.
		row(editor, R.id.playlistedit_listview, 0).findViewById(R.id.b_fs_editor).performClick();
		row(editor, R.id.playlistedit_listview, 1).findViewById(R.id.fs_text1).performClick();
		assertEquals(Arrays.asList("song.mp3", "http://tv.example/news.ts"), rows(editor, R.id.playlistedit_listview, R.id.fs_text1));

		File storage = Environment.getExternalStorageDirectory();
		new File(storage, "clip.mp4").createNewFile();
		// The browser is started for a result with the playlist name. Adding clip.mp4 there and
		// returning even with RESULT_CANCELED leaves editor.list with full paths, clip.mp4 among
		// them.
		shadowOf(editor).clickMenuItem(R.id.action_add_files);
		Intent request = shadowOf(editor).peekNextStartedActivityForResult().intent;
		FileBrowser browser = Start.follow(editor, FileBrowser.class);
		assertEquals("Default", request.getStringExtra("name"));
		row(browser, R.id.PhoneVideoList, 0).findViewById(R.id.b_pl_play).performClick();
		shadowOf(editor).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("/sdcard/Music/song.mp3", new File(storage, "clip.mp4").getAbsolutePath(),
				"http://tv.example/news.ts"), editor.list);

		// Playing row 2 loads the added URL, makes Default the playlist and closes the editor.
		row(editor, R.id.playlistedit_listview, 2).findViewById(R.id.b_fs_play).performClick();
		assertEquals("loadfile \"http://tv.example/news.ts\"", Start.lastCall());
		assertEquals("Default", Globals.playlist);
		assertTrue(editor.isFinishing());
	}

	@Test
	public void fileBrowserListsMediaByFolderAddsPlaysAndShowsInfo() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		// Every file gets ten bytes except song.mp3, which gets five so the info dialog's size can
		// be checked.
		for (String name : new String[] { "Music/b.ogg", "Music/a.flac", "Movies/x.mkv", "notes.txt", "CLIP.MP4", "MIX.M3U" })
			create(new File(storage, name), "0123456789");
		create(new File(storage, "song.mp3"), "12345");
		new File(storage, "Empty").mkdirs();
		Intent intent = new Intent(player, FileBrowser.class).putExtra("name", "Default");
		FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, intent).setup().get();
		assertEquals(storage.getAbsolutePath(), browser.getActionBar().getTitle());
		// Folders come first, then files. notes.txt is left out, while the empty folder still
		// shows.
		assertEquals(Arrays.asList("Empty", "Movies", "Music", "CLIP.MP4", "MIX.M3U", "song.mp3"), rows(browser, R.id.PhoneVideoList, R.id.text1));
		int[] icons = { R.drawable.folder1, R.drawable.folder1, R.drawable.folder1, R.drawable.movie, R.drawable.plist, R.drawable.audio };
		for (int i = 0; i < icons.length; i++)
			assertEquals(icons[i], icon(browser, i));

		// Item 2 is Music: opening it lists a.flac before b.ogg. Add on row 1 stores b.ogg's full
		// path in Default.
		shadowOf((ListView) browser.findViewById(R.id.PhoneVideoList)).performItemClick(2);
		assertEquals(Arrays.asList("a.flac", "b.ogg"), rows(browser, R.id.PhoneVideoList, R.id.text1));
		Button add = (Button) row(browser, R.id.PhoneVideoList, 1).findViewById(R.id.b_pl_play);
		assertEquals("Add", add.getText().toString());
		add.performClick();
		assertEquals("Added", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(new File(storage, "Music/b.ogg").getAbsolutePath()), files("Default"));
		// Back inside a folder returns to the storage root instead of finishing the browser.
		browser.onBackPressed();
		assertEquals(storage.getAbsolutePath(), browser.getActionBar().getTitle());
		assertFalse(browser.isFinishing());

		// Background tasks run at once, so the info dialog exists after the idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		row(browser, R.id.PhoneVideoList, 5).findViewById(R.id.b_pl_info).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Info", shadowOf(info).getTitle());
		LinearLayout view = (LinearLayout) shadowOf(info).getView();
		assertEquals("File: song.mp3\nSize: 5 bytes\n", ((TextView) view.getChildAt(0)).getText().toString());

		// Opened with .noplaylist, the button reads Play. song.mp3 is loaded with loadfile and
		// playlist .noplaylist, and MIX.M3U with loadlist and playlist .filelist.
		String[][] plays = { { "loadfile", "song.mp3", ".noplaylist" }, { "loadlist", "MIX.M3U", ".filelist" } };
		for (int i = 0; i < plays.length; i++) {
			intent = new Intent(player, FileBrowser.class).putExtra("name", ".noplaylist");
			browser = Robolectric.buildActivity(FileBrowser.class, intent).setup().get();
			Button play = (Button) row(browser, R.id.PhoneVideoList, 5 - i).findViewById(R.id.b_pl_play);
			assertEquals("Play", play.getText().toString());
			play.performClick();
			assertEquals(plays[i][0] + " \"" + new File(storage, plays[i][1]).getAbsolutePath() + "\"", Start.lastCall());
			assertEquals(plays[i][2], Globals.playlist);
			assertTrue(browser.isFinishing());
		}
	}

	private Dialog urlDialog(String text) {
		shadowOf(player).clickMenuItem(R.id.action_open_url);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.url_url)).setText(text);
		return dialog;
	}

	private void newPlaylist(playlist screen, String name) {
		shadowOf(screen).clickMenuItem(R.id.action_new_playlist);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.play_name)).setText(name);
		dialog.findViewById(R.id.bplay_add).performClick();
		assertEquals(name.isEmpty(), dialog.isShowing());
	}

	/**
	 * Builds a new row view from the adapter instead of reading an on-screen child, so rows
	 * outside the visible area work too.
	 */
	private static View row(Activity screen, int listId, int position) {
		ListView list = (ListView) screen.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Joins the given text views of each row with single spaces, one string per row.
	 */
	private static List<String> rows(Activity screen, int listId, int... textIds) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < ((ListView) screen.findViewById(listId)).getAdapter().getCount(); i++) {
			StringBuilder row = new StringBuilder();
			for (int id : textIds)
				row.append(row.length() > 0 ? " " : "").append(((TextView) row(screen, listId, i).findViewById(id)).getText());
			rows.add(row.toString());
		}
		return rows;
	}

	private static int icon(Activity screen, int position) {
		return shadowOf(((ImageView) row(screen, R.id.PhoneVideoList, position).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Writes straight to the database through its own helper, closed afterwards so the screens
	 * read committed rows.
	 */
	private static void addItems(String playlist, String... items) {
		DataHelper_playlist dh = new DataHelper_playlist(RuntimeEnvironment.getApplication());
		for (String item : items)
			dh.insert_file(playlist, item);
		dh.close();
	}

	private static List<String> files(String playlist) {
		DataHelper_playlist dh = new DataHelper_playlist(RuntimeEnvironment.getApplication());
		List<String> files = dh.getFiles(playlist);
		dh.close();
		return files;
	}

	private static void create(File file, String text) throws Exception {
		// Missing parent folders are made first, so nested names like Music/b.ogg can be written.
		file.getParentFile().mkdirs();
		java.nio.file.Files.write(file.toPath(), text.getBytes());
	}
}
