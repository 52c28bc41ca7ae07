// Stand-in for the native engine libmplayer.so, which is not here: a Robolectric shadow of
// MPlayer's native methods (named in robolectric.properties). It plays nothing and calls nothing
// back; it records, in order, each call that reaches it, so that a run can read what the app asked
// of the engine. The native methods it leaves out answer 0 or null.
package com.belmelia.mplayer.neon;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(MPlayer.class)
public class ShadowMPlayer extends ShadowActivity {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	static String path;

	@Implementation
	protected static void play(String file, int eqid, int is_mediacodec) {
		calls.add(file);
	}

	@Implementation
	protected static void nativeCommand(String command) {
		calls.add(command);
	}

	@Implementation
	protected void setEq(int id) {
		calls.add("setEq " + id);
	}

	@Implementation
	protected void setPath(String path) {
		ShadowMPlayer.path = path;
		calls.add("setPath " + path);
	}

	@Implementation
	protected void nativeExit() {
		calls.add("nativeExit");
	}

	// no decoded audio: the thread that aoinit starts ends at once
	@Implementation
	protected static int drain() {
		return -1;
	}
}
