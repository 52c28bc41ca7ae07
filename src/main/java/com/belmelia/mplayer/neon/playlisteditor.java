/*
 * Lists and edits the files of one playlist, whose name arrives as the "name" intent extra and
 * keys every DataHelper_playlist call. Entries come from getFiles into list and are drawn by the
 * inner VideoAdapter. Adding a URL, deleting an entry or returning from the file browser reloads
 * list from the database and then notifies the adapter. Playing an entry starts MPlayer at that
 * path and finishes with a result intent, which the playlist screen treats as a signal to close as
 * well.
 */
package com.belmelia.mplayer.neon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class playlisteditor extends Activity {
	
	ListView videolist;
	String name;
	VideoAdapter va=new VideoAdapter();
	List<String> list=new ArrayList<String>();

	@Override	
	 protected void onActivityResult(int requestCode,
			 int resultCode, Intent data) {
		// Reloads whatever the result code or data, so anything stored during the file browser
		// visit is listed on return.
		DataHelper_playlist dh=new DataHelper_playlist(this);
		list=dh.getFiles(name);
		dh.close();
		va.notifyDataSetChanged();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_playlist_editor, menu);

	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    if (id == R.id.action_add_files){
	    	Intent intent = new Intent(this, FileBrowser.class);
			// Passes the playlist name under the same key this screen reads in onCreate.
			intent.putExtra("name", name);
            startActivityForResult(intent, 0);
	    }
	    if (id == R.id.action_add_url){
	    	final Dialog dialog =new Dialog(this);
			dialog.setContentView(R.layout.openurl);
			dialog.setTitle("Open URL");
			dialog.setCancelable(true);
			
			final EditText edit=(EditText) dialog.findViewById(R.id.url_url);
			Button bclear= (Button) dialog.findViewById(R.id.bclear);
			bclear.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					edit.setText("");
					
				}
			});
			Button bcancel= (Button) dialog.findViewById(R.id.bcancel);
			bcancel.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
			Button badd=(Button) dialog.findViewById(R.id.badd_url);
			badd.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// The emptiness check uses the untrimmed text while the stored value is
					// trimmed: "  a.mp4 " is saved as "a.mp4".
					if (edit.getText().toString().compareTo("")!=0){
						DataHelper_playlist dh=new DataHelper_playlist(playlisteditor.this);
						dh.insert_file(name, edit.getText().toString().trim());
						list=dh.getFiles(name);
						dh.close();
						va.notifyDataSetChanged();						
					}
					// Dismissed whether or not anything was added, unlike the new-playlist dialog.
					dialog.dismiss();
				}
			});
			dialog.show();
	    }
	    return super.onOptionsItemSelected(item);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlisteditor);
        // If the extra is absent, name is null and the title below reads "Playlist Editor(null)".
        name=getIntent().getStringExtra("name");
		
        getActionBar().setTitle("Playlist Editor("+name+")");
        videolist = (ListView)findViewById(R.id.playlistedit_listview);
		videolist.setAdapter(va);
		DataHelper_playlist dh=new DataHelper_playlist(this);
		list=dh.getFiles(name);
		dh.close();
		va.notifyDataSetChanged();
		
    }
	
	// URLs are shown in full, local paths by file name only
	String getName(String name){
		if(name.contains("://"))
			return name;
		// "/sdcard/Movies/a.mp4" gives "a.mp4"; with no slash, lastIndexOf gives -1, so the
		// substring starts at 0 and the whole string is kept.
		return name.substring(name.lastIndexOf("/") + 1);
	}

	public class VideoAdapter extends BaseAdapter{	
	    @Override
		public int getCount() {
		    return list.size();
		}
	
		@Override
		public Object getItem(int position) {
		    return position;
		}
	
		@Override
		public long getItemId(int position) {
		    return position;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates a new row on every call; convertView is not reused.
			View v = inflater.inflate(R.layout.fs_item_peditor, null);
					
			TextView tv1=(TextView)v.findViewById(R.id.fs_text1);
			ImageView img=(ImageView) v.findViewById(R.id.fs_img);
			img.setImageDrawable(getResources().getDrawable(R.drawable.movie));
			tv1.setText(getName(list.get(position)));
			Button del=(Button) v.findViewById(R.id.b_fs_editor);
			del.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					DataHelper_playlist dh=new DataHelper_playlist(playlisteditor.this);
					// The position was captured when this row was drawn; the reload and notify
					// below redraw the rows, so later taps use the updated positions.
					dh.deleteItem(name, list.get(position));
					list=dh.getFiles(name);
					dh.close();				
					va.notifyDataSetChanged();					
				}
			});
			Button play=(Button) v.findViewById(R.id.b_fs_play);
			play.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					Globals.playlist=name;
					// Playback begins at the tapped entry, not at the start of the playlist.
					MPlayer.start(list.get(position));
					Intent intentMessage = new Intent();
					intentMessage.putExtra("exit", "exit");
					// The result code is RESULT_CANCELED, but the playlist screen checks only that
					// data is non-null, so this extra is what makes it close too.
					setResult(RESULT_CANCELED, intentMessage);
					finish();					
				}
			});
			
			// tapping the title removes the entry as well
			tv1.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					DataHelper_playlist dh=new DataHelper_playlist(playlisteditor.this);
					dh.deleteItem(name, list.get(position));
					list=dh.getFiles(name);
					dh.close();				
					va.notifyDataSetChanged();					
				}
			});
			
			return v;
		}
	}
}
