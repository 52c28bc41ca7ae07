/*
 * Stores playlists and the files in each one in an on-device SQLite database with two tables: one
 * for playlist names and one for (playlist name, file) pairs. The constructor opens a writable
 * database that stays open until close() is called, and every other method uses it. Reads run a
 * new query for each call and walk the cursor, so the order of a playlist is whatever order SQLite
 * returns its rows in. The navigation helpers use that order to pick the previous, next or a
 * random file. The nested helper creates the schema and seeds one playlist on first open.
 */
package com.belmelia.mplayer.neon;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DataHelper_playlist {


    /**
     * Changing this file name makes the class open a separate, empty database.
     */
    private static final String DATABASE_NAME = "playlist.db";

    /**
     * Raising this value runs onUpgrade, which drops both tables and loses every stored playlist.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME_PLAYLIST = "playlist";
    private static final String TABLE_NAME_ITEMS = "playlist_items";

    private Context context;

    /**
     * The playlist table declares name UNIQUE, so inserting a name that already exists fails.
     */
    private static final String INSERT_PLAYLIST = "insert into "
            + TABLE_NAME_PLAYLIST + "(name) values (?)";
    /**
     * The items table is UNIQUE on (name, item), so the same file can appear once per playlist.
     */
    private static final String INSERT_ITEMS = "insert into "
            + TABLE_NAME_ITEMS + "(name,item) values (?,?)";

    private SQLiteDatabase db;
    OpenHelper openHelper;

    /**
     * getWritableDatabase runs OpenHelper.onCreate on first use, so a fresh database already holds
     * the "Default" playlist when the constructor returns.
     */
    public DataHelper_playlist(Context context) {
        this.context = context;
        openHelper = new OpenHelper(this.context);
        db = openHelper.getWritableDatabase();
    }

    /**
     * The database is closed before its helper; no other method may be called afterwards.
     */
    public void close() {
        db.close();
        openHelper.close();
    }

    /**
     * Returns the new row ID. If the insert throws, for example on a duplicate name, the exception
     * is only printed and 0 is returned.
     */
    public long insert_playlist(String nm) {

        long rowId = 0;
        try {
            SQLiteStatement insertStmt;
            insertStmt = db.compileStatement(INSERT_PLAYLIST);
            insertStmt.bindString(1, nm);
            rowId = insertStmt.executeInsert();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }


    /**
     * nm is the playlist name and file the item; nothing checks that nm exists in the playlist
     * table. Failures return 0 in the same way as insert_playlist.
     */
    public long insert_file(String nm, String file) {

        long rowId = 0;
        try {
            SQLiteStatement insertStmt;
            insertStmt = db.compileStatement(INSERT_ITEMS);
            insertStmt.bindString(1, nm);
            insertStmt.bindString(2, file);
            rowId = insertStmt.executeInsert();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * The query has no ORDER BY; an empty table gives an empty list.
     */
    public List<String> getPlaylist() {
        List<String> entries = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME_PLAYLIST,
                new String[]{"name"}, null, null,
                null, null, null);

        if (cursor.moveToFirst()) {
            do
                entries.add(cursor.getString(0));
            while (cursor.moveToNext());
        }

        if (cursor != null
                && !cursor.isClosed()) {
            cursor.close();
        }
        return entries;
    }

    /**
     * Matches the playlist name with "=", so "Default" and "default" are different playlists.
     */
    public List<String> getFiles(String playlistname) {
        List<String> files = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME_ITEMS,
                new String[]{"item"}, "name=?", new String[]{playlistname},
                null, null, null, null);

        if (cursor.moveToFirst()) {
            do
                files.add(cursor.getString(0));
            while (cursor.moveToNext());
        }

        if (cursor != null
                && !cursor.isClosed()) {
            cursor.close();
        }

        return files;
    }

    /**
     * Finds the first item equal to filename, ignoring case, and steps back one row. With items a,
     * b, c: "b" gives "a"; "a" has no previous row and gives ""; an unknown name also gives "".
     */
    public String getPrev(String playlistname, String filename, int repeat_val) {
        String prev = "";
        Cursor cursor = db.query(TABLE_NAME_ITEMS,
                new String[]{"item"}, "name=?", new String[]{playlistname},
                null, null, null, null);

        if (cursor.moveToFirst()) {
            do
                if (cursor.getString(0).equalsIgnoreCase(filename)) {
                    if (cursor.moveToPrevious()) {
                        prev = cursor.getString(0);
                    }
                    break;
                }
            while (cursor.moveToNext());
        }

        if (cursor != null
                && !cursor.isClosed()) {
            cursor.close();
        }
        return prev;
    }

    /**
     * Finds the first item equal to filename, ignoring case, and returns the row after it. With
     * items a, b, c: "b" gives "c"; "c" gives "a" when repeat_val is 2 and "" otherwise.
     */
    public String getNext(String playlistname, String filename, int repeat_val) {
        String next = "";
        Cursor cursor = db.query(TABLE_NAME_ITEMS,
                new String[]{"item"}, "name=?", new String[]{playlistname},
                null, null, null, null);

        if (cursor.moveToFirst()) {
            do
                if (cursor.getString(0).equalsIgnoreCase(filename)) {
                    if (cursor.moveToNext()) {
                        next = cursor.getString(0);
                    } else {
                        // Wrap around to the first item when repeating the whole list
                        if (repeat_val == 2) {
                            cursor.moveToFirst();
                            next = cursor.getString(0);
                        }
                    }
                    // The break stops the loop from calling moveToNext again after the cursor has
                    // already moved past the match.
                    break;
                }
            while (cursor.moveToNext());
        }

        if (cursor != null
                && !cursor.isClosed()) {
            cursor.close();
        }
        return next;
    }

    /**
     * Picks a row uniformly at random and may return the file that is playing now; a playlist with
     * zero or one item returns "".
     */
    public String getShuffle(String playlistname) {
        String shuffle = "";
        Cursor cursor = db.query(TABLE_NAME_ITEMS,
                new String[]{"item"}, "name=?", new String[]{playlistname},
                null, null, null, null);
        if (cursor.getCount() > 1) {
            Random rn = new Random();
            cursor.moveToPosition(rn.nextInt(cursor.getCount()));
            shuffle = cursor.getString(0);
        }

        if (cursor != null
                && !cursor.isClosed()) {
            cursor.close();
        }
        return shuffle;
    }


    /**
     * Counts the matching rows through the cursor instead of running a COUNT query.
     */
    public int getCount(String playlistname) {
        Cursor cursor = db.query(TABLE_NAME_ITEMS,
                new String[]{"item"}, "name=?", new String[]{playlistname},
                null, null, null, null);

        int count = cursor.getCount();

        if (cursor != null
                && !cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }

    public void deleteAll() {
    }

    /**
     * String.valueOf turns a null argument into the text "null", so a null name only matches rows
     * whose name is literally "null".
     */
    public void deleteItem(String name, String file) {
        db.delete(TABLE_NAME_ITEMS, "name=? and item=?",
                new String[]{String.valueOf(name), String.valueOf(file)});
    }

    /**
     * Called by SQLiteOpenHelper when the database file is missing or its stored version differs
     * from DATABASE_VERSION.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME_PLAYLIST
                    + "(name TEXT UNIQUE)");
            db.execSQL("CREATE TABLE " + TABLE_NAME_ITEMS
                    + "(name TEXT,item TEXT,UNIQUE(name,item))");
            // Seeds a "Default" playlist, so getPlaylist on a fresh database returns one entry.
            db.execSQL("INSERT INTO " + TABLE_NAME_PLAYLIST + " values(\"Default\")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // The upgrade keeps no data: both tables are dropped, then recreated empty apart from
            // the "Default" row.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PLAYLIST);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ITEMS);
            onCreate(db);
        }
    }
}
