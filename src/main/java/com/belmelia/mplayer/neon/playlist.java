/*
 * Shows the saved playlists in a list, reading their names from DataHelper_playlist into l and
 * drawing each row through the inner VideoAdapter, which asks the database for that playlist's
 * item count as it draws. A menu action opens a dialog that inserts a playlist and reloads l. Each
 * row's add button opens playlisteditor for a result, and its play button passes the playlist's
 * first stored file to MPlayer.start. Every reload assigns a new list to l and must be followed by
 * notifyDataSetChanged, because the adapter reads the field on each call.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class playlist extends Activity {

	ListView videolist;
	VideoAdapter va = new VideoAdapter();
	/**
	 * Starts empty, so the adapter reports zero rows until onCreate has loaded the names.
	 */
	List<String> l = new ArrayList<String>();
	
	@Override
	 protected void onActivityResult(int requestCode,
			 int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the editor returns data only when it started playback
		if (data!=null){
			finish();
		}
		
		// Rows are redrawn even though l is not reloaded; getView fetches each count again, so
		// files added or removed in the editor show up in the counts.
		va.notifyDataSetChanged();
		
		
	}
	
	void show_new_playlist_dialog(){
		final Dialog dialog =new Dialog(this);
		dialog.setContentView(R.layout.addplay);
		dialog.setTitle("New Playlist");
		dialog.setCancelable(true);
		
		final EditText edit=(EditText) dialog.findViewById(R.id.play_name);
		Button cancel= (Button) dialog.findViewById(R.id.play_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		Button add=(Button) dialog.findViewById(R.id.bplay_add);
		add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty name writes nothing and leaves the dialog open.
				if (edit.getText().toString().length()>0){
					DataHelper_playlist dh=new DataHelper_playlist(playlist.this);
					dh.insert_playlist(edit.getText().toString());
					// Replaces l with a fresh read, so the new playlist appears in whatever order
					// getPlaylist returns.
					l=dh.getPlaylist();
					dh.close();
					playlist.this.va.notifyDataSetChanged();
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_playlist, menu);

	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId()) {
	    case R.id.action_new_playlist:
	    	show_new_playlist_dialog();
	    }
	    // Reached for every item, including the one handled above.
	    return super.onOptionsItemSelected(item);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle("Playlist");
        setContentView(R.layout.playlist);
        
        videolist = (ListView)findViewById(R.id.playlist_listview);
        // The adapter is attached while l is still empty; the load below fills it and notifies the
        // adapter.
        videolist.setAdapter(va);
        videolist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				
				Intent intent = new Intent(playlist.this, playlisteditor.class);
				// Opened with startActivity, so returning from this path does not pass through
				// onActivityResult.
				intent.putExtra("name", l.get(position));
                startActivity(intent);
			}
		});
        DataHelper_playlist dh=new DataHelper_playlist(this);
        l=dh.getPlaylist();
        dh.close();
        
        va.notifyDataSetChanged();
    }    

	public class VideoAdapter extends BaseAdapter{	
	    @Override
        public int getCount() {
            return l.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the name; every caller reads names through
            // l.get(position).
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is ignored, and each row opens
            // its own database helper for its count.
            View v = inflater.inflate(R.layout.playlist_item, null);
            
            TextView tv1=(TextView)v.findViewById(R.id.pl_text1);
            TextView tv2=(TextView)v.findViewById(R.id.pl_text2);
            
            tv1.setText(l.get(position));
            DataHelper_playlist dh=new DataHelper_playlist(playlist.this);
            tv2.setText("items: "+dh.getCount(l.get(position)));
            dh.close();
            
            ImageView img=(ImageView) v.findViewById(R.id.pl_img);
            img.setImageDrawable(getResources().getDrawable(R.drawable.list));
            
            final Button add=(Button) v.findViewById(R.id.b_pl_add);
            add.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(playlist.this, playlisteditor.class);
					intent.putExtra("name", l.get(position));
	                // Requested for a result so that onActivityResult redraws the counts, or
	                // closes this screen when playback started in the editor.
	                startActivityForResult(intent, 0);
					
				}
			});
            final Button play=(Button) v.findViewById(R.id.b_pl_play);
            play.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DataHelper_playlist dh=new DataHelper_playlist(playlist.this);
					List<String> l1=dh.getFiles(l.get(position));
					dh.close();
					// An empty playlist only shows a toast and keeps this screen open.
					if (l1.size()>0){
						// Recorded before playback starts; only the first file, at index 0, is
						// passed to the player.
						Globals.playlist=l.get(position);
						
						MPlayer.start(l1.get(0));
						finish();						
					}else {
						Toast toast=Toast.makeText(playlist.this, "Blank playlist!!!", Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			});
            
            return v;
        }
	}
}
