/*
 * Loads album cover bitmaps for audio tracks from the Android MediaStore and falls back to a
 * bundled drawable. The two path-based entry points, getArtImageArtwork and getImageArtwork, call
 * getCursor to scan the external audio table for the row whose _data column equals the given path,
 * then check the cursor position with isOnFile. getArtImageArtwork reads the album_art column from
 * the albums table and decodes that file. getImageArtwork passes the row's song and album ids to
 * getArtwork, which streams the album-art URI and falls back to getArtworkFromFile and then
 * getDefaultArtwork. Each caller closes the cursors it gets.
 */
package com.tencent.zb.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.tencent.zb.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 获取专辑图
 */
public class ArtworkUtils {
    /**
     * Base URI for album art by album id; ContentUris.withAppendedId turns an id such as 7 into
     * .../albumart/7. Both getArtwork and getArtworkFromFile build on it.
     */
    public static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * Shared default decode options for the stream decode in getArtwork; because it is static, any
     * change to it affects every later call.
     */
    public static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

    /**
     * 获取专辑图
     */
    public static Bitmap getArtImageArtwork(Context context, String fileName) {

        Bitmap btm = null;
        String album_art = null;
        Cursor songCursor = null;
        Cursor albumCursor = null;

        try {
            // The cursor is left on the row whose path matches. If nothing matches, or the
            // library is empty, null is returned.
            songCursor = getCursor(context, fileName);
            // Returning here still runs the finally block, so the song cursor is closed on this
            // path too.
            if (!isOnFile(songCursor, fileName)) {
                return null;
            }
            // ALBUM_ID is read as a string and parsed; a null or non-numeric value throws, and the
            // catch below turns that into a null result.
            long album_id = Long.valueOf(songCursor.getString(songCursor
                    .getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID)));

            ContentResolver resolver = context.getContentResolver();
            // Queries the single album row for this id and asks only for the album_art column,
            // which holds a file path to the cover image.
            Uri albumUri = Uri.parse("content://media/external/audio/albums/"
                    + String.valueOf(album_id));
            String[] projection = new String[] { "album_art" };
            albumCursor = resolver.query(albumUri, projection, null, null, null);
            if (albumCursor.getCount() > 0 && albumCursor.getColumnCount() > 0) {
                // A fresh cursor sits before the first row, so one moveToNext lands on the first
                // row.
                albumCursor.moveToNext();
                album_art = albumCursor.getString(0);
            }
            // A track whose album has no cover path gets the bundled default rather than null,
            // while a path that cannot be decoded still yields null from decodeFile.
            if (album_art != null && !"".equals(album_art)) {
                btm = BitmapFactory.decodeFile(album_art);
            } else {
                btm = getDefaultArtwork(context);
            }
        } catch (Exception e) {
            // Any exception in the lookup is only logged, so the caller sees a null bitmap instead
            // of an error.
            Log.d("ArtworkUtils", "get album art error: " + e.toString());
        } finally {
            if (albumCursor != null) {
                albumCursor.close();
            }
            if (songCursor != null) {
                songCursor.close();
            }
        }

        return btm;
    }

    /**
     * 获取专辑图
     */
    public static Bitmap getArtwork(Context context, long song_id, long album_id,
            boolean allowdefault) {

        // A negative album id leaves no album row to look up, so the art can only come from the
        // song's own albumart URI; if song_id is also negative, the method goes straight to the
        // default or null.
        if (album_id < 0) {
            // This is something that is not in the database, so get the album
            // art
            // directly from the file.
            if (song_id >= 0) {
                Bitmap bm = getArtworkFromFile(context, song_id, -1);
                if (bm != null) {

                    return bm;
                }
            }
            if (allowdefault) {
                return getDefaultArtwork(context);
            }
            return null;
        }
        ContentResolver res = context.getContentResolver();
        // Album ids of zero or more are read from the album-art provider first.
        Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
        if (uri != null) {
            InputStream in = null;
            try {
                in = res.openInputStream(uri);
                // If the stream opens but does not decode, the default artwork is returned even
                // when allowdefault is false.
                Bitmap bm = BitmapFactory.decodeStream(in, null, sBitmapOptions);
                if (bm == null) {
                    bm = getDefaultArtwork(context);
                }
                return bm;
            } catch (FileNotFoundException ex) {
                // The album art thumbnail does not actually exist. Maybe the
                // user deleted it, or
                // maybe it never existed to begin with.
                Bitmap bm = getArtworkFromFile(context, song_id, album_id);
                // This second try passes the non-negative album_id, so getArtworkFromFile opens
                // the same album-art URI again, this time as a file descriptor instead of a
                // stream.
                if (bm != null) {
                    // A bitmap with no known config is copied to RGB_565; if the copy fails, the
                    // method returns the default or null according to allowdefault.
                    if (bm.getConfig() == null) {
                        bm = bm.copy(Bitmap.Config.RGB_565, false);
                        if (bm == null) {
                            if (allowdefault) {
                                return getDefaultArtwork(context);
                            } else {
                                return null;
                            }
                        }
                    }

                } else if (allowdefault) {
                    bm = getDefaultArtwork(context);
                }
                return bm;
            } finally {

                // The stream is closed after the return value is computed, on success and on the
                // FileNotFoundException path alike; other exceptions from openInputStream are not
                // caught here and reach the caller.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return null;
    }

    /**
     * Decodes artwork through a read-only file descriptor and returns null when the provider has
     * no file. At least one id must be non-negative, and a non-negative albumid takes priority:
     * (5, 9) reads albumart/9, while (5, -1) reads media/5/albumart.
     */
    public static Bitmap getArtworkFromFile(Context context, long song_id, long albumid) {
        Bitmap bm = null;
        if (albumid < 0 && song_id < 0) {
            throw new IllegalArgumentException("Must specify an album or a song id");
        }
        try {
            if (albumid < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/" + song_id + "/albumart");

                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    bm = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                    // The bitmap is fully decoded before the descriptor is closed, so it does not
                    // depend on the descriptor afterwards.
                    pfd.close();
                }
            } else {
                Uri uri = ContentUris.withAppendedId(sArtworkUri, albumid);

                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    bm = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                    pfd.close();
                }
            }
        } catch (FileNotFoundException ex) {
            // no artwork available, return null
        } catch (IOException ex) {
            // closing the descriptor failed; keep any decoded bitmap
        }
        return bm;
    }

    /**
     * Returns a cursor over every external audio row, sorted by TITLE_KEY and positioned on the
     * first row whose _data path equals fileName. With no match it ends after the last row, and on
     * an empty table it stays before the first row; isOnFile tells these cases apart. The caller
     * owns the cursor and must close it.
     */
    public static Cursor getCursor(Context context, String fileName) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Audio.Media.TITLE_KEY);

        // move the cursor to the row whose file path matches
        if (cursor.moveToFirst()) {
            while (true) {
                String str = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                // The short-circuit matters: moveToNext runs only when the current path did not
                // match, so a match leaves the cursor on that row. The scan is linear in the
                // number of tracks.
                if (str.equals(fileName) || (!cursor.moveToNext()))
                    break;
            }
        }
        return cursor;
    }

    /**
     * Decodes the bundled music drawable in RGB_565, which uses two bytes per pixel instead of the
     * four of ARGB_8888, and closes the resource stream even if decoding throws.
     */
    public static Bitmap getDefaultArtwork(Context context) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream in = context.getResources().openRawResource(R.drawable.music);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isOnFile(Cursor cursor, String fileName) {
        // The position checks come first, so getString is never called while the cursor sits
        // before the first row or after the last.
        return !cursor.isBeforeFirst() && !cursor.isAfterLast()
                && cursor.getString(cursor.getColumnIndexOrThrow("_data")).equals(fileName);
    }

    /**
     * 获取专辑大图
     */
    public static Bitmap getImageArtwork(Context context, String fileName) {
        // Unlike getArtImageArtwork, an unknown path here yields the default artwork, not null.
        Cursor cursor = getCursor(context, fileName);
        try {
            if (!isOnFile(cursor, fileName)) {
                return getDefaultArtwork(context);
            }
            // Columns are looked up by name in the all-columns media query.
            long songId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            Log.d("mp3 infp", "my cursor: " + cursor.toString() + ", songid: " + songId
                    + ", albemid: " + albumId);

            // allowdefault is true, so a missing or undecodable cover falls back to the bundled
            // drawable.
            return getArtwork(context, songId, albumId, true);
        } finally {
            cursor.close();
        }
    }
}
