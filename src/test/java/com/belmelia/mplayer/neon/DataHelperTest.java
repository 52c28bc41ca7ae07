/*
 * Exercises DataHelper_playlist directly on the application context. The setup puts three files in
 * Road and one in Default, closed again after each test. The tests read them back through getNext,
 * getPrev and getShuffle.
 */
package com.belmelia.mplayer.neon;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
	DataHelper_playlist dh;

	@Before
	public void playlistOfThree() {
		dh = new DataHelper_playlist(RuntimeEnvironment.getApplication());
		for (String item : new String[] { "/m/a.mp3", "/m/b.mp3", "/m/c.mp3", "/other/x.mp3" })
			dh.insert_file(item.startsWith("/m/") ? "Road" : "Default", item);
	}

	@After
	public void close() {
		dh.close();
	}

	@Test
	public void nextAndPrevStepWithinThePlaylistAndWrapOnlyForRepeatAll() {
		// Of the repeat values, only 2 wraps from last to first. A file outside the playlist
		// yields an empty string, as does prev from the first entry.
		assertEquals("/m/b.mp3", dh.getNext("Road", "/m/a.mp3", 1));
		assertEquals("", dh.getNext("Road", "/m/c.mp3", 1));
		assertEquals("", dh.getNext("Road", "/m/c.mp3", 0));
		assertEquals("/m/a.mp3", dh.getNext("Road", "/m/c.mp3", 2));
		assertEquals("", dh.getNext("Road", "/other/x.mp3", 2));
		assertEquals("/m/b.mp3", dh.getPrev("Road", "/m/c.mp3", 0));
		assertEquals("", dh.getPrev("Road", "/m/a.mp3", 0));
	}

	@Test
	public void shuffleReachesEveryEntryOfThePlaylist() {
		Set<String> picked = new HashSet<String>();
		// 200 draws over three entries make missing one of them vanishingly unlikely.
		for (int i = 0; i < 200; i++)
			picked.add(dh.getShuffle("Road"));
		assertEquals(new HashSet<String>(Arrays.asList("/m/a.mp3", "/m/b.mp3", "/m/c.mp3")), picked);
	}
}
