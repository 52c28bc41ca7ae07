/*
 * Launches MPlayer with a VIEW intent for a file whose path holds a space. After one second of
 * main-looper time, it checks that the engine got loadfile for the plain path and that the title
 * shows only the file name. It also checks that the controls and banner are shown and that the
 * banner holds the activity's own config object.
 */
package com.belmelia.mplayer.neon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evriria.sdk.EvriRiaBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MPlayerTest {

	@Test
	public void viewIntentForAFileStartsTheMainScreenAndPlaysIt() throws Exception {
		MPlayer player = Start.launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/sdcard/Movies/My clip.mp4")))).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals("loadfile \"/sdcard/Movies/My clip.mp4\"", Start.lastCall());
		assertEquals("My clip.mp4", ((TextView) player.findViewById(R.id.status_top)).getText().toString());
		assertEquals(View.VISIBLE, player.findViewById(R.id.lview).getVisibility());
		assertTrue(player.findViewById(R.id.play).isShown());
		EvriRiaBanner banner = (EvriRiaBanner) player.findViewById(R.id.banner);
		assertTrue(banner.isShown());
		assertSame(player.config, banner.getConfig());
	}
}
