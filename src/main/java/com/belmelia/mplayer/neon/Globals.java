/*
 * Keeps shared mutable state in static fields of a package-private class, so all code in the
 * package reads and writes a single copy.
 */
package com.belmelia.mplayer.neon;

class Globals {

	protected static int started = 0;
	public static int cache = 0;
	public static int len,percent,aspect,w,h;

	public static int eqid,callState,pause,full,repeat,brightness,dismiss,stop,wepause,pts;

	public static int count = 0;
	protected static int isvideo = 0;
	protected static boolean shuffle = false;
	public static String message = "";
	public static String playlist = "";
	public static String playing = "";
	/**
	 * Unlike the strings above, which start empty, this and the page tokens start as null.
	 */
	public static String path;
	public static String nextPageToken, prevPageToken;

}
