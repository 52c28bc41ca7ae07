package com.belmelia.mplayer.neon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The host's part of a run, Robolectric standing in for Android: launches MPlayer, with the file
 * or URL of -Dplay handed in as ACTION_VIEW, lets the status tick run, then prints the main
 * screen and the calls that reached the engine's stand-in.
 * mvn -q test -Dtest=Start -Dplay=/sdcard/Movies/clip.mp4
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Starts MPlayer as Android does in a new process: statics and engine fresh, manifest permissions granted. */
	static ActivityController<MPlayer> launch(Intent intent) throws Exception {
		// Every Globals field must be static, non-final and accessible here, and must be int,
		// boolean or String. Anything else makes f.set throw.
		ShadowMPlayer.calls.clear();
		for (Field f : Globals.class.getDeclaredFields())
			f.set(null, f.getType() == int.class ? (Object) 0 : f.getType() == boolean.class ? (Object) false : "");
		Application app = RuntimeEnvironment.getApplication();
		// Grants everything the manifest requests, so permission checks pass as if the user had
		// accepted them.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		return Robolectric.buildActivity(MPlayer.class, intent).setup();
	}

	/** Starts the activity that {@code from} asked for, as Android would. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Taking the intent removes it from the queue, so each started activity can be followed
		// only once. An intent of the wrong class fails here.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void run() throws Exception {
		String media = System.getProperty("play", "");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// A value containing "://" is parsed as a URI. Anything else is taken as a file path.
		if (!media.isEmpty())
			intent = new Intent(Intent.ACTION_VIEW, media.contains("://") ? Uri.parse(media) : Uri.fromFile(new File(media)));
		MPlayer player = launch(intent).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		System.out.println("title   : " + text(player, R.id.status_top));
		System.out.println("status  : " + text(player, R.id.status));
		System.out.println("time    : " + text(player, R.id.timebar1) + " / " + text(player, R.id.timebar2));
		System.out.println("repeat  : " + text(player, R.id.repeat_text) + "  shuffle: " + text(player, R.id.shuffle_text));
		System.out.println("engine  : " + ShadowMPlayer.calls);
	}

	/** The last call that reached the engine's stand-in. */
	static String lastCall() {
		// Throws if no call has reached the engine yet.
		return ShadowMPlayer.calls.get(ShadowMPlayer.calls.size() - 1);
	}

	private static String text(MPlayer player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}
}
