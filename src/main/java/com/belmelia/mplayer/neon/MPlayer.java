/*
 * Plays media through a native library from an Activity that turns button presses, menu choices
 * and gestures into text commands, and shows playback state on screen. The static initializer
 * loads the library and starts a thread that runs native main over the shared data array. aoinit
 * starts a second thread that copies PCM bytes from that array into an AudioTrack. Static methods
 * such as update_status, stop and jnativeConfig write playback fields into Globals, and
 * mUpdateTimeTask reads those fields once a second to refresh the seek bar, labels, video
 * transform and control visibility. start, next, prev, shuffle and stop decide what is loaded and
 * what plays after a track ends.
 */
package com.belmelia.mplayer.neon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evriria.sdk.EvriRiaBanner;
import com.evriria.sdk.EvriRiaConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class MPlayer extends Activity implements
		GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, TextureView.SurfaceTextureListener {

    /**
     * Video output. Its SurfaceTexture is handed to native code when it becomes available and
     * taken back when it is destroyed, and its size drives the letterbox transform in
     * mUpdateTimeTask.
     */
    TextureView textureView;


	/**
	 * Shared between native main and the audio thread: after drain returns n, the audio thread
	 * writes the first n bytes of this array to the AudioTrack, so 65536 bytes is the most any one
	 * write can carry.
	 */
	static byte data[] = new byte[65536];
	static AudioTrack audioTrack;
	/**
	 * Minimum AudioTrack buffer size for the current rate and channels, and aoinit's return value
	 * when it succeeds.
	 */
	static int outsize;

	SeekBar timeline;
	TextView tv, status, timebar1, timebar2, status_top, repeat_status, shuffle_status;
	TelephonyManager tm;
	ImageButton play;
	Dialog dialog;
	EvriRiaConfig      config;

	GestureDetectorCompat mDetector; 

	/**
	 * Static so that the static next, prev and shuffle can query playlists; it is assigned in
	 * onCreate, so those methods need onCreate to have run first.
	 */
	static DataHelper_playlist dh;


	static {
        // The library must be loaded before main is called. main runs on its own thread, so class
        // loading does not wait for it.
        System.loadLibrary("mplayer");
		Thread myThread = new Thread() { // create a thread
			public void run() {
				main(data);
			}
		};
		myThread.start();
		// One BufferInfo is created here and shared by all codec use, because the codec fields are
		// static too.
		info = new MediaCodec.BufferInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mUpdateTimeTask reposts itself every second, so without this removal it would keep
		// running after the Activity is destroyed.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * Maps the channel count to a mask (1 is mono, 2 is stereo, anything else leaves 0), builds a
	 * streaming 16-bit AudioTrack of the minimum buffer size, starts it and launches the pump
	 * thread. Returns that size, or -1 if any step throws. For example, 44100 Hz with 2 channels
	 * returns getMinBufferSize(44100, stereo, PCM16).
	 */
	static int aoinit(int sample, int channels) {
		int size, channelsmode = 0;
		if (channels == 1)
			channelsmode = AudioFormat.CHANNEL_OUT_MONO;
		else if (channels == 2)
			channelsmode = AudioFormat.CHANNEL_OUT_STEREO;

		outsize = AudioTrack.getMinBufferSize(sample, channelsmode, AudioFormat.ENCODING_PCM_16BIT);
		size = -1;

		try {
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sample, channelsmode, AudioFormat.ENCODING_PCM_16BIT,
					outsize, AudioTrack.MODE_STREAM);
			audioTrack.play();
			Thread myThread = new Thread() { // create a thread

				public void run() {
					int ret;

					// A positive drain result is a byte count to write from data. -1 ends the
					// thread. Any other value retries at once.
					while (true) {
						ret = drain();
						if (ret > 0) {
							audioTrack.write(data, 0, ret);
						} else if (ret == -1) {
							Log.e("MPlayer", "Audio Thread exited");
							break;
						}
					}
				}
			};
			myThread.start();
			size = outsize;
		} catch (Exception e) {
		}

		return size;
	}

	/**
	 * Ignores its argument and returns 0; sound reaches the track through the pump thread started
	 * in aoinit.
	 */
	static int aoplay(int out) {
		return 0;
	}

	/**
	 * Any exception, including the one thrown when aoinit never created a track, is printed and
	 * swallowed.
	 */
	static void aouninit() {
		try {
			audioTrack.stop();
			audioTrack.release();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	static MediaCodec codec;
	static MediaCodec.BufferInfo info;

	static int format;
	static ByteBuffer inputBuffers;
	static ByteBuffer outputBuffers;

	static boolean isMedia() {
		// MediaCodec exists from API level 16.
		return (Build.VERSION.SDK_INT >= 16);
	}

	/**
	 * Vertical drag offset at the last brightness step. onDown resets it to 0 so that the next
	 * scroll takes a new starting point.
	 */
	static float last;

	/**
	 * Adds d, clamps the result to 10..100 and applies it as a fraction of full window brightness.
	 * For example, 95 + 10 becomes 100 and gives 1.0, and 15 - 10 becomes 5, which is raised to 10
	 * and gives 0.1.
	 */
	private void setBrightness(int d) {

		Globals.brightness += d;

		if (Globals.brightness < 10)
			Globals.brightness = 10;
		else if (Globals.brightness > 100)
			Globals.brightness = 100;

		status.setText("Brightness : " + Globals.brightness);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = (float) Globals.brightness / 100;
		getWindow().setAttributes(lp);
	}

	/**
	 * setEq receives the list position, so the order of stringArray decides which id each label
	 * sends. The dialog stays open after a click so that other presets can be tried, and the check
	 * mark moves to the new Globals.eqid.
	 */
	void equ_dialog() {
		// This Dialog is replaced by builder.create() before anything is shown.
		dialog = new Dialog(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Equalizer");

		final ListView modeList = new ListView(this);
		String[] stringArray = new String[] {
				"None", "CLASSICAL", "CLUB ", "DANCE","FULL_BASS", "FULL_BASS_TREBLE", "FULL_TREBLE",
				"LAPTOP_SPEAKERS_HEADPHONES", "LARGE_HALL", "LIVE", "PARTY", "POP", "REGGAE", "ROCK", "SKA", "SOFT",
				"SOFT_ROCK", "TECHNO", "ExtraStereo", "VolNorm"};

		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_checked, android.R.id.text1,
				stringArray);
		modeList.setAdapter(modeAdapter);
		modeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		modeList.setItemChecked(Globals.eqid, true);
		modeList.setCacheColorHint(0);

		modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setEq(position);
				modeList.setItemChecked(Globals.eqid, false);
				Globals.eqid = position;
				modeList.setItemChecked(Globals.eqid, true);

			}
		});
		builder.setView(modeList);
		dialog = builder.create();

		dialog.show();
	}

	/**
	 * Position 0 sends speed_set 1 and the others send fixed key events to native code. Every
	 * click closes the dialog.
	 */
	void speed_dialog() {
		dialog = new Dialog(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Speed");

		final ListView modeList = new ListView(this);
		String[] stringArray = new String[] { "Normal", "Slower", "Faster", "Half", "Double" };

		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				android.R.id.text1, stringArray);

		modeList.setAdapter(modeAdapter);
		modeList.setCacheColorHint(0);

		modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					nativeCommand("speed_set 1");
					break;
				case 1:
					nativeCommand("key_down_event 91");
					break;
				case 2:
					nativeCommand("key_down_event 93");
					break;
				case 3:
					nativeCommand("key_down_event 123");
					break;
				case 4:
					nativeCommand("key_down_event 125");
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});

		builder.setView(modeList);
		dialog = builder.create();

		dialog.show();
	}
	/**
	 * Sources that contain "://" are shown whole, and paths are cut after the last slash, so
	 * "/music/a/b.mp3" becomes "b.mp3". A string with no slash is kept whole because lastIndexOf
	 * returns -1 and substring(0) is used.
	 */
	String getName(String file) {
		if (file.contains("://")) return file;
		return file.substring(file.lastIndexOf("/")+1);
	}

	/**
	 * Only stores the values; the screen changes on the next mUpdateTimeTask tick. pts and len are
	 * formatted as seconds, and percent becomes the seek bar progress.
	 */
	public static void update_status(int pts, int len, int percent, int paused, int cache) {
		Globals.len = len;
		Globals.pts = pts;
		Globals.pause = paused;
		Globals.percent = percent;
		Globals.cache = cache;
	}

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
        // Each time the texture becomes available, native code gets a new Surface that wraps it.
        setSurface(new Surface(surfaceTexture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
        return;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        desetSurface();
        // Returning false tells TextureView that the application, not the view, releases the
        // SurfaceTexture.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        return;
    }

	/**
	 * Creates Globals.path plus dir, with any missing parents, when it is not already a directory.
	 * The result of mkdirs is not checked.
	 */
	private void _dirChecker(String dir) {
		File f = new File(Globals.path + dir);
		if(!f.isDirectory()) {
			f.mkdirs();
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. Neither stream is closed here.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}

	private void SavePreferences(String key, boolean value) {
		// Uses the Activity's private preference file, and commit writes synchronously.
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Created when the Activity is constructed, so it posts to the main thread and mUpdateTimeTask
	 * may touch views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Seconds since the last user interaction. Touches, seek-bar drags and showing the controls
	 * reset it, and at 5 the tick hides or shows the controls.
	 */
	int sec = 0;

	private SeekBar.OnSeekBarChangeListener oTimeline = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar sb) {
			tv.setBackgroundColor(0x00000000);
			tv.setText("");
			// The seek goes out only on release, with the bar's progress as its target, so
			// dragging does not send a seek for every step.
			nativeCommand("seek " + sb.getProgress() + " 1");
		}

		@Override
		public void onStartTrackingTouch(SeekBar sb) {
		}

		@Override
		public void onProgressChanged(SeekBar sb, int incr, boolean b) {
			if (b) {
			    sec = 0;
				tv.setBackgroundColor(0x33333333);
				tv.setTextColor(0xffffffff);
				// Progress is treated as a percentage of the length. For example, len 3600 with
				// progress 25 gives 900, which is shown as "00:15:00".
				int prg = Globals.len * (incr) / (100);
				tv.setText(String.format("%02d:%02d:%02d",prg/3600, (prg / 60) % 60, prg % 60));
			}
		}
	};

	/**
	 * Counts consecutive back presses. Any other key, and each five-second idle tick, reset it.
	 */
	int backCount = 0;
	/**
	 * Runs about once a second on the main thread and reposts itself at the end, so an exception
	 * thrown before the repost stops all later updates.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {

			// When a call starts, the task remembers whether playback was already paused and
			// pauses it if it was playing. When the state returns to 0 (idle), it resumes only if
			// playback was playing before the call and is paused now.
			int state = tm.getCallState();
			if ((state > 0) && (Globals.callState == 0)) {
				Globals.callState = state;
				Globals.wepause = Globals.pause;
				if (Globals.pause == 0)
					nativeCommand("pause");

			}
			if ((state == 0) && (Globals.callState > 0)) {
				Globals.callState = state;
				if ((Globals.wepause == 0) && (Globals.pause == 1))
					nativeCommand("pause");
			}


            // resize surfaceviews

			int w = 0, h = 0;

			// Fits the video inside the view while keeping its ratio: aspect is video height over
			// width unless Globals.aspect forces 0.5625 (value 2) or 0.75 (value 1). For example,
			// a 1920x1080 view with 640x480 video gives aspect 0.75. Since 1080 is not greater
			// than 1440, w becomes 1440, so the scale is 0.75 by 1 with xoff 240 and yoff 0.
			if (Globals.w > 0 && Globals.h > 0) {
			    w = textureView.getWidth();
			    h = textureView.getHeight();
                double aspect = (double) Globals.h / (double) Globals.w;

                if (Globals.aspect == 2)
                    aspect = 0.5625;
                if (Globals.aspect == 1)
                    aspect = 0.75;

                if (h > (int)(w * aspect)	) {
                    h = (int) (w * aspect);
                } else {
                    w = (int) ( (h) / aspect);
                }

                int xoff =  (textureView.getWidth() - w) / 2;
                int yoff =  (textureView.getHeight() - h) / 2;

                Matrix txform = new Matrix();
                textureView.getTransform(txform);
                txform.setScale((float) w / (float) textureView.getWidth(), (float) h / (float) textureView.getHeight());
                txform.postTranslate(xoff, yoff);
                textureView.setTransform(txform);
            }


            // start sets dismiss to 2, so "Loading..." stays until stop changes it.
            if (Globals.dismiss == 2)
				status.setText("Loading...");
			// The control labels are refreshed only while Globals.full is 0.
			if (Globals.full == 0) {
			    switch (Globals.repeat) {
                    case 0:
                    repeat_status.setText("");
					break;
			    case 1:
					repeat_status.setText("1");
					break;
			    case 2:
					repeat_status.setText("All");
					break;
			    }

			    if (Globals.shuffle) {
                    shuffle_status.setText("On");
			    } else {
                    shuffle_status.setText("");
			    }

				timeline.setProgress(Globals.percent);
				timeline.setSecondaryProgress(Globals.cache);
				// Seconds to hh:mm:ss, for example 3725 becomes "01:02:05".
				timebar1.setText(String.format("%02d:%02d:%02d", Globals.pts / 3600, (Globals.pts / 60) % 60,Globals.pts % 60));
				timebar2.setText(String.format("%02d:%02d:%02d", Globals.len / 3600, (Globals.len / 60) % 60,Globals.len % 60));

				status_top.setText(getName(Globals.playing));

				// The pause icon appears only while playback is unpaused and has moved past
				// position 0.
				if ((Globals.pause == 0) && (Globals.pts > 0))
			    	play.setImageResource(R.drawable.npause);
				else
			    	play.setImageResource(R.drawable.avplay);

			}

			// The screen is kept on only while video plays unpaused.
			if ((Globals.pause == 0) && (Globals.isvideo == 1))
				getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			else
				getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// After five idle ticks the seek preview is cleared. For video the controls are hidden
			// if shown, and for audio they are shown if hidden.
			sec++;
			if (sec >= 5) {
				tv.setText("");

				LinearLayout llbar = (LinearLayout) findViewById(R.id.lview);
				if (Globals.isvideo == 1) {
					if (llbar.getVisibility() == View.VISIBLE)
					    toggleControls();
				} else if (llbar.getVisibility() != View.VISIBLE)
					toggleControls();

				if (Globals.dismiss != 2)
					status.setText("");
				backCount = 0;
				sec = 0;
			}

			if (Globals.message!="")
			{
				// A message left in Globals is shown once, then cleared so that later ticks do not
				// repeat it.
				Toast t = Toast.makeText(getApplicationContext(), Globals.message+". Please check internet connection!!!", Toast.LENGTH_LONG);
				t.show();
				Globals.message="";
			}
			mHandler.postDelayed(this, 1000);
		}
	};


	/**
	 * Takes a full command string plus the equalizer id and a flag; start always passes 0 for the
	 * flag.
	 */
	public static native void play(String file, int eqid,int is_mediacodec);

	public native void setPath(String path);

	public native int setSurface(Surface surface);

	public native void desetSurface();

	public native void nativeExit();

	public native void quit();

	static native void nativeWH(int native_x, int native_y);

	public static native int nativeTouch(int native_x, int native_y);

	/**
	 * Accepts text commands such as "pause", "seek N 1" and "pt_step 1". It is static, so the
	 * static helpers can use it.
	 */
	public static native void nativeCommand(String command);

	public native int isplaying();

	public native int ispaused();

	public native void setEq(int id);

	public static native int isthumb(String file, String thumb);
    public static native int isalbum(String file, String thumb, int where);
    public static native int drain();
    public static native int getdata(byte[] data);
    public static native void main(byte[] data);

	/**
	 * Creates and starts a video/avc decoder of the given size with no output surface, and resets
	 * format to 0. Failures are printed and not rethrown.
	 */
	static void init(int width, int height) {
		try {
			codec = MediaCodec.createDecoderByType("video/avc");
			codec.configure(MediaFormat.createVideoFormat("video/avc", width, height), null, null, 0);
			Log.e("MPlayer", "Codec Name=" + codec.getCodecInfo().getName());
			format = 0;
			codec.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects codec to have been created by init, and clears the field after release.
	 */
	static void uninit() {
		codec.stop();
		codec.release();
		codec = null;
	}

	/**
	 * Ignores its arguments and always returns 0.
	 */
	public static int fillBuffer(int len, long pts, int key) {
		return 0;
	}


	/**
	 * For ".filelist" the native player steps forward itself. Otherwise dh supplies the entry
	 * after Globals.playing for this type, and an empty result plays nothing. stop passes 1 or 2,
	 * and the next button passes Globals.repeat.
	 */
	public static void next(int type) {
		if (Globals.playlist.equalsIgnoreCase(".filelist")) {
			nativeCommand("pt_step 1");
		} else {
			String data = dh.getNext(Globals.playlist, Globals.playing, type);

			if (!data.equalsIgnoreCase(""))
				start(data);
		}
	}

	/**
	 * Same as next, stepping backwards with type 0.
	 */
	public static void prev() {
		if (Globals.playlist.equalsIgnoreCase(".filelist")) {
			nativeCommand("pt_step -1");
		} else {
			String data = dh.getPrev(Globals.playlist, Globals.playing, 0);
			if (!data.equalsIgnoreCase(""))
				start(data);
		}
	}

	/**
	 * Works only for database playlists; for ".filelist" it does nothing.
	 */
	public static void shuffle() {
		if (!Globals.playlist.equalsIgnoreCase(".filelist")) {
				String data = dh.getShuffle(Globals.playlist);
				if (!data.equalsIgnoreCase(""))
					start(data);
		}
	}

    public static void update() {
    }

    /**
     * Clear empties the field and Cancel closes the dialog. Add sets the playlist to
     * ".noplaylist", so the track-end logic in stop will not step through a stored playlist, then
     * starts the trimmed text.
     */
    public void showURL() {
	    final Dialog dialog1 = new Dialog(this);

        dialog1.setContentView(R.layout.openurl);
	    dialog1.setTitle("Open URL");

	    dialog1.setCancelable(true);
        final EditText edit = (EditText) dialog1.findViewById(R.id.url_url);

        Button button3 = (Button) dialog1.findViewById(R.id.bclear);
        button3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edit.setText("");
            }
        });

        Button button4 = (Button) dialog1.findViewById(R.id.bcancel);
        button4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });

        Button button1 = (Button) dialog1.findViewById(R.id.badd_url);
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (edit.getText().toString().compareTo("") !=0) {
                    Globals.playlist = ".noplaylist";
                    start(edit.getText().toString().trim());
                }
                dialog1.dismiss();

            }
        });
        dialog1.show();
    }



    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The aspect items only set Globals.aspect; the transform changes on the next tick.
		case R.id.action_open:
			showPlay();
			break;
		case R.id.action_playlist:
			showPlaylist();
			break;
        case R.id.action_open_url:
            showURL();
            break;
		case R.id.action_change_audio_language:
			nativeCommand("switch_audio");
			break;
		case R.id.action_change_subtitle:
			nativeCommand("sub_select");
			break;
		case R.id.action_aspect_169:
			Globals.aspect = 2;
			break;
		case R.id.action_aspect_43:
			Globals.aspect = 1;
			break;
		case R.id.action_aspect_normal:
			Globals.aspect = 0;
			break;
		case R.id.action_equalizer:
			equ_dialog();
			break;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		config = new EvriRiaConfig(this, "EVRIRIA_PLACEMENT_ID");
		
		// Stored with a trailing slash so that _dirChecker can append names, and passed to native
		// code before anything plays.
		Globals.path = getFilesDir().getPath()+"/";
		setPath(Globals.path);

        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		dh = new DataHelper_playlist(this);

		// Must come before setContentView, because the platform rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		setContentView(R.layout.surface);
		
		EvriRiaBanner banner = (EvriRiaBanner) findViewById(R.id.banner);
		banner.configure(config).show();
		
		status_top = (TextView) findViewById(R.id.status_top);
        repeat_status = (TextView) findViewById(R.id.repeat_text);
        shuffle_status = (TextView) findViewById(R.id.shuffle_text);
        tv = (TextView) findViewById(R.id.tperc);


        textureView = (TextureView) findViewById(R.id.PlasmaView);
        textureView.setSurfaceTextureListener(this);

        // Instantiate the gesture detector with this activity as the
        // GestureDetector.OnGestureListener
        mDetector = new GestureDetectorCompat(this,this);
        // Set the gesture detector as the double tap
        // listener.
        mDetector.setOnDoubleTapListener(this);

		ImageButton osd_prev = (ImageButton) findViewById(R.id.prev);
		osd_prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MPlayer.prev();
			}
		});

		ImageButton osd_next = (ImageButton) findViewById(R.id.next);
		osd_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MPlayer.next(Globals.repeat);
			}
		});

        // Cycles repeat 0, 1, 2, 0 and turns shuffle off. The shuffle button sets repeat to 0, so
        // the two modes exclude each other.
        ImageButton repeat = (ImageButton) findViewById(R.id.repeat);
        repeat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Globals.shuffle = false;
                Globals.repeat++;
                if (Globals.repeat > 2)
                    Globals.repeat = 0;

                switch (Globals.repeat) {
                    case 0:
                        repeat_status.setText("Off");
                        break;
                    case 1:
                        repeat_status.setText("1");
                        break;
                    case 2:
                        repeat_status.setText("All");
                        break;
                }
            }
        });

        ImageButton shuffle = (ImageButton) findViewById(R.id.shuffle);
        shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Globals.shuffle) {
                    Globals.shuffle = false;
                    shuffle_status.setText("Off");
                }
                else {
                    Globals.shuffle = true;
                    Globals.repeat = 0;
                    shuffle_status.setText("On");
                }
            }
        });

		// Switches between a sensor-landscape lock and an unspecified orientation.
		ImageButton rotate = (ImageButton) findViewById(R.id.rotate);
		rotate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
			}
		});


		timeline = (SeekBar) findViewById(R.id.seekbar_font);
		timeline.setOnSeekBarChangeListener(oTimeline);


		timebar1 = (TextView) findViewById(R.id.timebar1);
		timebar2 = (TextView) findViewById(R.id.timebar2);

		status = (TextView) findViewById(R.id.status);
		play = (ImageButton) findViewById(R.id.play);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Position 0 is taken to mean nothing is playing, so the last source is started
				// again; otherwise the click toggles pause.
				if (Globals.pts == 0)
					start(Globals.playing);
				else
					nativeCommand("pause");
			}
		});

		ImageButton stop = (ImageButton) findViewById(R.id.stop);
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				nativeCommand("stop");
			}
		});

		// Opened with data: a file URI passes its path, and any other scheme passes the whole URI
		// text.
		if ((Intent.ACTION_VIEW.equals(getIntent().getAction())) || (getIntent().getData() != null)) 
		{
			Globals.count = 0;
			if ((getIntent().getData()).getScheme().equals("file"))
				start(getIntent().getData().getPath().trim());
			else
				start(getIntent().getData().toString().trim());
		} 
		// The first refresh runs one second after creation; each run schedules the next.
		mHandler.postDelayed(mUpdateTimeTask, 1000);

	}


	@Override
	public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
		return false;
	}


	@Override
	public boolean onDoubleTap(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent motionEvent) {
		return false;
	}

	public static void start(String src) {

		Globals.playing = src;
		Globals.dismiss = 2;
		if (src.startsWith("rtmp://") || src.startsWith("rtmpe://") || src.startsWith("rtmpt://") || src.startsWith("rtsp://")) {
        	play("loadfile " + quoteArg("ffmpeg://" + src), Globals.eqid, 0);
        } else if (src.startsWith("pls://")){
            play("loadlist " + quoteArg(src.substring(6)), Globals.eqid, 0);
        } else if (src.toLowerCase().endsWith(".pls") || src.toLowerCase().endsWith(".m3u")){
            play("loadlist " + quoteArg(src), Globals.eqid, 0);
        } else {
            play("loadfile " + quoteArg(src), Globals.eqid, 0);
        }
	}

	/**
	 * Drops CR, LF and NUL and escapes double quotes before wrapping the text in quotes, so the
	 * source stays one argument on one command line. For example, a"b becomes "a\"b".
	 */
	private static String quoteArg(String s) {
		return "\"" + s.replace("\r", "").replace("\n", "").replace("\0", "").replace("\"", "\\\"") + "\"";
	}

	public void showPlaylist() {
		Intent intent = new Intent(this, playlist.class);
		startActivity(intent);
	}

	public void showPlay() {
		Intent intent = new Intent(this, MMedia.class);
		startActivity(intent);
	}

	/**
	 * Volume keys adjust the music stream, show the level and consume the event. The first back
	 * press only shows a toast. The second press calls nativeExit and goes to super, and later
	 * presses go to super without nativeExit. Other keys reset the count.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn = true;
		Toast exiting;

		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			AudioManager audioMan = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				audioMan.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				audioMan.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
			status.setText("Volume : " + audioMan.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			backCount++;
			if (backCount == 1) {
				exiting = Toast.makeText(this, "Press again to exit!!!",Toast.LENGTH_SHORT);
				exiting.show();
			} else {
				if (backCount == 2)
					nativeExit();
				rtn = super.onKeyDown(keyCode, event);
			}
		} else {
			backCount = 0;
			rtn = super.onKeyDown(keyCode, event);
		}
		return rtn;
	}

	int is_scroll;
	/**
	 * Resets the idle counter and feeds the gesture detector. When the finger lifts after a
	 * horizontal seek preview, it seeks to is_scroll in mode 2. A target of 0 looks the same as no
	 * preview, so it is not sent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    sec = 0;
	    mDetector.onTouchEvent(event);
		if ((event.getAction() == MotionEvent.ACTION_UP) && (is_scroll > 0)) {
			nativeCommand("seek " + is_scroll + " 2");
			is_scroll = 0;
			tv.setText("");
		}
        return super.onTouchEvent(event);
	}

	/**
	 * Values 0 and 1 set Globals.stop. Every value except 1 sets dismiss to 1, which ends
	 * "Loading...". Value 2 only marks started and keeps the position fields, and every other
	 * value clears them. Only 0 then chooses what comes next: repeat 1 replays the source; shuffle
	 * asks dh for an entry; repeat 0 advances with next(1) unless the playlist is ".noplaylist";
	 * repeat 2 advances with next(2) or replays a single source.
	 */
	public static void stop(int decode) {

		if ((decode == 0) || (decode == 1))
			Globals.stop = 1;
		if (decode != 1)
			Globals.dismiss = 1;

		if (decode == 2)
			Globals.started = 1;
		else {
			Globals.pts = 0;
			Globals.len = 0;
			Globals.percent = 0;
			Globals.cache = 0;
			Globals.pause = 0;

			if (decode == 0) {
				if (Globals.repeat == 1)
					start(Globals.playing);
				else if (Globals.shuffle) {
					shuffle();
				} else 
				    if (Globals.repeat == 0) {
					if (!Globals.playlist.equalsIgnoreCase(".noplaylist"))
						next(1);
				    } else if (Globals.repeat == 2) {
					    if (Globals.playlist.equalsIgnoreCase(".noplaylist"))
						    start(Globals.playing);
					    else
						    next(2);
					}
			}

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A single tap shows or hides the controls.
        toggleControls();
        return true;
    }

    @Override
	public boolean onDown(MotionEvent e) {
		// Each new touch clears the brightness reference so that onScroll takes a new starting
		// point.
		last = 0;
		return true;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent motionEvent) {

	}

	@Override
	public void onShowPress(MotionEvent motionEvent) {

	}

	/**
	 * The target is pts plus s, where s is the horizontal drag in pixels, so one pixel is one
	 * second. For example, pts 100 with a 50 px drag gives "00:02:30". A target outside 0..len
	 * leaves the label and is_scroll unchanged.
	 */
	void newseek(int s) {

		tv.setBackgroundColor(0x33333333);
		tv.setTextColor(0xffffffff);
		int prg = Globals.pts + s;
		if ((prg >= 0) && (prg <= Globals.len))  {
			tv.setText(String.format("%02d:%02d:%02d",prg/3600, (prg / 60) % 60, prg % 60));
			is_scroll  = prg;
		}
	}

	/**
	 * A drag with almost no horizontal step changes brightness by 10 for each 15 px moved since
	 * the last step; moving up raises it and moving down lowers it. A drag with almost no vertical
	 * step previews a seek. Diagonal moves do neither.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if ((distanceX>-1) && (distanceX< 1)){
			float cur = e2.getY() - e1.getY();
			if (last == 0 )
				last = e2.getY() - e1.getY();

			if ((last - cur) > 15) {
				setBrightness(10);
				last = cur;
			} else if ((last - cur) < -15) {
				setBrightness(-10);
				last = cur;
			}
		} else if ((distanceY>-1) && (distanceY< 1)){
			int cur = (int) (e2.getX() - e1.getX());
			newseek(cur);
		}
		return true;
	}

	/**
	 * Showing brings back the bar, banner, title, action bar and rotate button, leaves fullscreen
	 * and resets the idle counter. Hiding happens only for video, so audio keeps its controls.
	 */
	void toggleControls() {
		LinearLayout llbar = (LinearLayout) findViewById(R.id.lview);
		TextView status_top = (TextView) findViewById(R.id.status_top);
		ImageButton rotate = (ImageButton) findViewById(R.id.rotate);

		if (llbar.getVisibility() == View.GONE) {
			llbar.setVisibility(View.VISIBLE);
			EvriRiaBanner banner = (EvriRiaBanner) findViewById(R.id.banner);
			banner.configure(config).show();
			status_top.setVisibility(View.VISIBLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActionBar().show();
			rotate.setVisibility(View.VISIBLE);
			sec = 0;
		} else {
			if (Globals.isvideo == 1) {
				llbar.setVisibility(View.GONE);
				status_top.setVisibility(View.GONE);
				rotate.setVisibility(View.GONE);
				getActionBar().hide();

					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

			}
		}
	}



	/**
	 * Records the video size used by the letterbox transform and marks the source as video. Always
	 * returns null.
	 */
	public static Bitmap jnativeConfig(int w, int h) {
	    Globals.isvideo = 1;
        Globals.w = w;
	    Globals.h = h;
        return null;
	}

	/**
	 * Clears the video flag, so the next tick stops keeping the screen on and stops auto-hiding
	 * the controls. Globals.w and Globals.h keep their last values.
	 */
	public static void jnativeDeconfig() {
		Globals.isvideo = 0;
	}

    /**
     * Applies and stores an equalizer choice from a selection widget. It is an inner class because
     * setEq is an instance method of the Activity.
     */
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            setEq(pos);
            Globals.eqid = pos;

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

}
