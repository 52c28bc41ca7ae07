/*
 * Lets the user browse external storage for media and playlist files, then either play one or add
 * it to a named playlist. getDirs rebuilds the shared list of sorted folders followed by sorted
 * matching files, which VideoAdapter renders; it runs at startup, on folder taps and on back
 * presses, which climb through the parent field. Each file row's button either stores the path
 * through DataHelper_playlist or sets Globals and calls MPlayer.start before finishing, depending
 * on the "name" intent extra. The info task clears album.jpeg and info.txt under Globals.path,
 * calls the native info method off the UI thread, then shows whichever of those files exist.
 */
package com.belmelia.mplayer.neon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileBrowser extends Activity {

	ListView videolist;
	VideoAdapter va = new VideoAdapter();
	/**
	 * parent is the directory one level above the listing on screen; oldparent lets onBackPressed
	 * tell whether getDirs replaced it.
	 */
	File parent, oldparent;
	Dialog dialog;
	String playlist = "";
	/**
	 * Rows shown by the adapter, rebuilt by getDirs from dir_list followed by file_list.
	 */
	List<File> list = new ArrayList<File>();
	List<File> dir_list = new ArrayList<File>();
	List<File> file_list = new ArrayList<File>();
	/**
	 * Suffixes compared against lowercased file names by toAdd and fileType.
	 */
	String fileFilterVideo[] = new String[] { ".avi", ".mp4", ".flv",
			".mkv", ".rmvb", ".3gp", ".mpg", ".wmv", ".divx", ".webm" };
	String fileFilterAudio[] = new String[] { ".mp3", ".aac", ".m4a",
			".wma", ".mpga", ".wav", ".ogg", ".flac" };
	/**
	 * Labels for the filter dialog; only their first four characters are used to build the search
	 * pattern.
	 */
	String filter[] = new String[] { "AVI Video", "MP4 Video", "MKV Video",
			"MP3 Audio", "FLV Video", "PLS Playlist", "M3U Playlist",
			"RMVB Video", "3GP Video", "MPG Video", "WMV Video",
			"DIVX Video", "WEBM Video", "AAC Audio", "M4A Audio",
			"WMA Audio", "MPGA Audio", "WAV Audio", "OGG Audio",
			"FLAC Audio" };

	void search(String dir, String filter) {
	}

	void search_dialog() {
		dialog = new Dialog(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select");
		ListView modeList = new ListView(this);
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
				R.layout.filter, R.id.f_text1, filter);
		modeList.setAdapter(modeAdapter);
		modeList.setCacheColorHint(0);
		modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				// The label becomes a pattern, e.g. "AVI Video" gives "AVI " trimmed and
				// lowercased to "*.avi", and "DIVX Video" gives "*.divx"; the path passed is the
				// one held in parent.
				search(
						FileBrowser.this.parent.getAbsolutePath(),
						"*."
								+ filter[position].substring(0, 4)
										.trim().toLowerCase());
			}
		});
		builder.setView(modeList);
		// dialog is reassigned to the built alert so the item listener dismisses the dialog that
		// is actually shown.
		dialog = builder.create();

		dialog.show();
	}

	/**
	 * Matching is case-insensitive, so "CLIP.MP4" is accepted; .pls and .m3u playlists are
	 * accepted besides audio and video.
	 */
	public boolean toAdd(File f) {
		String name = f.getName().toLowerCase();
		for (String s : fileFilterVideo)
			if (name.endsWith(s))
				return true;

		for (String s : fileFilterAudio)
			if (name.endsWith(s))
				return true;

		return name.endsWith(".pls") || name.endsWith(".m3u");
	}

	/**
	 * Returns 0 for video, 1 for audio and 2 otherwise; among listed files only .pls and .m3u
	 * reach 2, and getView tests isDirectory before using the value.
	 */
	public int fileType(File f) {
		String name = f.getName().toLowerCase();
		for (String s : fileFilterVideo)
			if (name.endsWith(s))
				return 0;

		for (String s : fileFilterAudio)
			if (name.endsWith(s))
				return 1;

		return 2;
	}

	public void getDirs(File dir) {
		// A null listing (unreadable path or not a directory) leaves the previous rows and parent
		// unchanged, which onBackPressed uses to detect a failed climb.
		if (dir.listFiles() == null)
			return;
		getActionBar().setTitle(dir.getAbsolutePath());
		list.clear();
		dir_list.clear();
		file_list.clear();

		// Only the root has no parent, so at "/" parent stays "/".
		if (dir.getParent() != null)
			parent = new File(dir.getParent());
		else
			parent = new File("/");

		for (File file : dir.listFiles()) {
			if (file.isDirectory())
				dir_list.add(file);
			else if (toAdd(file))
				file_list.add(file);
		}
		// Folders are sorted and placed ahead of files; File ordering compares path names.
		Collections.sort(dir_list);
		for (File dirs : dir_list)
			list.add(dirs);
		Collections.sort(file_list);
		for (File files : file_list)
			list.add(files);

		va.notifyDataSetChanged();
		videolist.invalidateViews();
	}

	@Override
	public void onBackPressed() {
		// Trace from /storage/emulated/0: parent is /storage/emulated, it is listed and parent
		// becomes /storage; next press lists /storage and parent becomes "/", so the activity
		// closes. If listing fails, parent keeps the same object and the activity closes too.
		oldparent = parent;
		getDirs(parent);
		if (parent == oldparent || parent.getAbsolutePath().equals("/"))
			super.onBackPressed();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filebrowser);
		videolist = (ListView) findViewById(R.id.PhoneVideoList);
		playlist = getIntent().getStringExtra("name");

		videolist.setAdapter(va);

		videolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				try {
					File dir = new File(list.get(position).getAbsolutePath());

					// Only folder taps navigate; files are handled by the buttons in their rows.
					if (list.get(position).isDirectory()) {
						getDirs(dir);
					}
				} catch (Exception e) {
					Toast t = Toast.makeText(FileBrowser.this,
							"Failed to change directory", Toast.LENGTH_SHORT);
					t.show();
				}
			}
		});

		// Browsing starts at the external storage root.
		File dir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		getDirs(dir);
	}

	/**
	 * Reads the whole file into a buffer sized by its byte length; returns null when opening or
	 * reading throws IOException.
	 */
	public String readFile(String filename) {
		String content = null;
		File file = new File(filename);
		try {
			FileReader reader = new FileReader(file);
			char[] chars = new char[(int) file.length()];
			reader.read(chars);
			content = new String(chars);
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	public native int info(String name, int frame);

	public class info extends AsyncTask<String, String, Integer> {
		/**
		 * The progress dialog is non-cancelable, so the user waits until onPostExecute dismisses
		 * it.
		 */
		private ProgressDialog dialog = new ProgressDialog(FileBrowser.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Wait...");
			dialog.show();
			dialog.setCancelable(false);
			// Deleting the previous run's output first ensures the results dialog shows only files
			// left by this call.
			File f = new File(Globals.path + "album.jpeg");
			if (f.exists())
				f.delete();
			f = new File(Globals.path + "info.txt");
			if (f.exists())
				f.delete();
		}

		@Override
		protected void onProgressUpdate(String... values) {

		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(Integer values) {
			dialog.dismiss();
			Dialog di = new Dialog(FileBrowser.this);
			AlertDialog.Builder builder = new AlertDialog.Builder(FileBrowser.this);
			builder.setTitle("Info");
			LinearLayout ll = new LinearLayout(FileBrowser.this);
			TextView tv = new TextView(FileBrowser.this);
			File f = new File(Globals.path + "album.jpeg");
			// The image is added only when album.jpeg exists, at 320 by 240 pixels.
			if (f.exists()) {
				ImageView iv = new ImageView(FileBrowser.this);
				iv.setImageBitmap(BitmapFactory.decodeFile(f
						.getAbsolutePath()));
				ll.addView(iv, 320, 240);
			}
			f = new File(Globals.path + "info.txt");
			if (f.exists()) {
				tv.setText(readFile(f.getAbsolutePath()));
			}
			ll.addView(tv);
			builder.setView(ll);
			builder.create().show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Runs the native call on the worker thread with the clicked path and frame 1.
			return info(params[0], 1);
		}

	}

	/**
	 * Items and ids are just row positions; the data lives in list.
	 */
	public class VideoAdapter extends BaseAdapter {

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A fresh row is inflated on every call, choosing the folder or file layout by
		 * isDirectory.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (list.get(position).isDirectory()) {
				// row layout for a folder
				v = vi.inflate(R.layout.browseritem_folder, null);
			} else {
				// row layout for a file, with play/add and info buttons
				v = vi.inflate(R.layout.browseritem, null);
				Button btn = (Button) v.findViewById(R.id.b_pl_play);
				Button info = (Button) v.findViewById(R.id.b_pl_info);
				// The extra ".noplaylist" means play mode; any other value names the playlist to
				// add to.
				if (!playlist.equalsIgnoreCase(".noplaylist")) {
					btn.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.addfile, 0, 0);
					btn.setText("Add");
				} else {
					btn.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.playblack, 0, 0);
					btn.setText("Play");
				}
				// The position is copied into a final local so both click listeners can read it.
				final int index = position;
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (!playlist.equalsIgnoreCase(".noplaylist")) {
							DataHelper_playlist dh = new DataHelper_playlist(
									FileBrowser.this);
							dh.insert_file(playlist, list.get(index)
									.getAbsolutePath());
							dh.close();
							Toast toast = Toast.makeText(FileBrowser.this,
									"Added", Toast.LENGTH_SHORT);
							toast.show();
						} else {
							String n = list.get(index).getAbsolutePath();
							// Playlist detection accepts only all-lowercase or all-uppercase
							// suffixes, so "List.Pls" takes the else branch.
							if (n.endsWith(".pls") || n.endsWith(".m3u") || n.endsWith(".PLS") || n.endsWith(".M3U")) {
								// Globals.playlist tells the player whether the path is a playlist
								// file (".filelist") or a single media file (".noplaylist").
								Globals.playlist = ".filelist";
								Globals.playing = list.get(index).getAbsolutePath();
								MPlayer.start(Globals.playing);
								finish();
							} else {
								Globals.playlist = ".noplaylist";
								Globals.playing = list.get(index).getAbsolutePath();
								MPlayer.start(Globals.playing);
								finish();
							}
						}
					}
				});
				info.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String n = list.get(index).getAbsolutePath();
						info in = new info();
						in.execute(n);
					}
				});
			}
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			TextView tv1 = (TextView) v.findViewById(R.id.text1);
			// The type chooses the icon: movie for 0, audio for 1, playlist for 2.
			int type = fileType(list.get(position));
			if (list.get(position).isDirectory()) {
				icon.setImageDrawable(getResources().getDrawable(
						R.drawable.folder1));
			} else {
				if (type == 0)
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.movie));
				else if (type == 1)
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.audio));
				else if (type == 2)
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.plist));
			}
			tv1.setText(list.get(position).getName());
			return v;
		}
	}

}
