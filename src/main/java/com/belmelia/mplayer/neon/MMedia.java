/*
 * Lists videos from the device MediaStore and starts playback of the tapped one. onCreate queries
 * id, duration, display name and file path into a cursor that the adapter and click listener share
 * until onDestroy closes it. Each row is filled by moving that cursor to its position, and its
 * thumbnail is fetched by media id in a background task.
 */
package com.belmelia.mplayer.neon;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class MMedia extends Activity {

	Cursor cursor;
	CustomAdapter va = new CustomAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_store);
		ListView lv = (ListView) findViewById(R.id.mm_list);
		String[] columns = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DATA };
		cursor = getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, null);
		lv.setAdapter(va);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// If the position cannot be reached nothing happens; otherwise the DATA column
				// gives the file path to play.
				if (cursor.moveToPosition(position)) {
					MPlayer.start(cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.DATA)));
					MMedia.this.finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		cursor.close();
		super.onDestroy();
	}

	/**
	 * Same steps as the list's click listener: move the cursor, start the file path, finish.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (cursor.moveToPosition(position)) {
			MPlayer.start(cursor.getString(cursor
					.getColumnIndex(MediaStore.Video.Media.DATA)));
			MMedia.this.finish();
		}
	}

	public class CustomAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cursor.getCount();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			LayoutInflater videoInflator = (LayoutInflater) MMedia.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView = videoInflator.inflate(R.layout.list_row,
					viewGroup, false);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.position = position;
			viewHolder.path = "";
			viewHolder.videoTitle = (TextView) customView
					.findViewById(R.id.ltitle);
			viewHolder.videoDuration = (TextView) customView
					.findViewById(R.id.lduration);
			viewHolder.videoThumbnail = (ImageView) customView
					.findViewById(R.id.lthumbnail);
			customView.setTag(viewHolder);
			try {
				if (cursor.moveToPosition(position)) {
					viewHolder.id = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Video.Media._ID));
					// Duration is stored in milliseconds; e.g. 3725000 becomes 3725 seconds,
					// formatted as "[01:02:05]".
					long duration = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000;
					viewHolder.videoTitle.setText(cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
					viewHolder.videoDuration.setText(String.format(
							"[%02d:%02d:%02d]", duration / 3600,
							(duration / 60) % 60, (duration) % 60));
				}
			} catch (Exception e) {
			}
			// Thumbnails are loaded off the UI thread so scrolling is not blocked by the query.
			new AsyncTask<ViewHolder, Void, Bitmap>() {
				private ViewHolder v;

				@Override
				protected Bitmap doInBackground(ViewHolder... viewHolders) {
					Bitmap bitmap = null;
					this.v = viewHolders[0];
					try {
						// id stays 0 when the cursor move failed or threw, and then no thumbnail
						// is requested.
						if (v.id > 0) {
							bitmap = MediaStore.Video.Thumbnails.getThumbnail(
									getContentResolver(), v.id,
									MediaStore.Video.Thumbnails.MINI_KIND, null);
						}
					} catch (Exception e) {
						Log.e("VPLAYER","Cursor destroyed");
					}
					return bitmap;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					super.onPostExecute(result);
					// A null result leaves the row without a thumbnail.
					if (v.position == position) {
						if (result != null)
							v.videoThumbnail.setImageBitmap(result);
					}
				}
			}.execute(viewHolder);
			return customView;
		}

		/**
		 * Holds a row's position, media id and views so the thumbnail task can reach them.
		 */
		class ViewHolder {
			public String path;
			public int position;
			public long id;
			public TextView videoTitle;
			public TextView videoDuration;
			public ImageView videoThumbnail;
		}
	}
}
