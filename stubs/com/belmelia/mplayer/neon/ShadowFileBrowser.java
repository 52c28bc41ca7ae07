// Stand-in for the native engine libmplayer.so (see ShadowMPlayer): FileBrowser's native info(),
// which writes info.txt, naming the file and its size, into the folder that setPath gave. No
// album art.
package com.belmelia.mplayer.neon;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@Implements(FileBrowser.class)
public class ShadowFileBrowser extends ShadowActivity {

	@Implementation
	protected int info(String name, int frame) {
		ShadowMPlayer.calls.add("info " + name);
		File file = new File(name);
		try (FileWriter out = new FileWriter(new File(ShadowMPlayer.path, "info.txt"))) {
			out.write("File: " + file.getName() + "\nSize: " + file.length() + " bytes\n");
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
