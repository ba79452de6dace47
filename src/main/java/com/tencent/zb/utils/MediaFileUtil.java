/*
 * Maps file extensions to MIME types through a fixed table built once when the class loads, and
 * sorts paths into image, video or audio by the type's prefix. getImageInfo reads only the image
 * header through BitmapFactory, and getVideoInfo reads metadata through MediaMetadataRetriever and
 * releases it on every path; both fall back to the type taken from the extension. The type checks
 * never open a file, so a misnamed file is judged by its name alone.
 */
package com.tencent.zb.utils;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.tencent.zb.models.ImageInfo;
import com.tencent.zb.models.VideoAudioInfo;

import java.util.HashMap;

/**
 * Tells image, video and audio files apart by their extension, and reads their sizes.
 */
public class MediaFileUtil {
    public static final String TAG = "MediaFileUtil";

    private static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        // A flat list of pairs, extension then type. The loop below reads it two at a time, so an
        // odd count would make it read past the end.
        String[] types = {
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "bmp", "image/bmp", "webp", "image/webp",
                "mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp", "3gpp", "video/3gpp",
                "mkv", "video/x-matroska", "webm", "video/webm", "avi", "video/avi", "mov", "video/quicktime",
                "wmv", "video/x-ms-wmv", "flv", "video/x-flv", "ts", "video/mp2ts",
                "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "amr", "audio/amr",
                "wav", "audio/x-wav", "ogg", "audio/ogg", "flac", "audio/flac", "mid", "audio/midi",
                "wma", "audio/x-ms-wma"};
        for (int i = 0; i < types.length; i += 2) {
            MIME_TYPES.put(types[i], types[i + 1]);
        }
    }

    /**
     * The MIME type of the path by its extension, "" when it is none of the media types.
     */
    public static String getFileType(String path) {
        // A null path or a path without a dot has no extension and gives "".
        if (path == null || path.lastIndexOf('.') < 0) {
            return "";
        }
        // The key is everything after the last dot, lower-cased: "/sdcard/DCIM/a.MP4" gives "mp4"
        // and so "video/mp4". A dot that appears only in a folder name, as in "/a.b/file", gives
        // "b/file", which is not in the table.
        String type = MIME_TYPES.get(path.substring(path.lastIndexOf('.') + 1).toLowerCase());
        return type == null ? "" : type;
    }

    public static boolean isImageFileType(String path) {
        // Relies on getFileType never returning null: an unknown path gives "", which matches no
        // prefix.
        return getFileType(path).startsWith("image/");
    }

    public static boolean isVideoFileType(String path) {
        return getFileType(path).startsWith("video/");
    }

    public static boolean isAudioFileType(String path) {
        return getFileType(path).startsWith("audio/");
    }

    public static ImageInfo getImageInfo(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded and no pixels are allocated; when decoding fails,
        // BitmapFactory sets outWidth and outHeight to -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The decoder's own type wins; the extension is used only when the file could not be
        // identified.
        String type = options.outMimeType != null ? options.outMimeType : getFileType(path);
        return new ImageInfo(options.outWidth, options.outHeight, type);
    }

    /**
     * Duration (ms), bitrate and, for a video, width and height; a value the file does not tell
     * stays null.
     */
    public static VideoAudioInfo getVideoInfo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return new VideoAudioInfo(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT),
                    getFileType(path));
        } catch (Exception e) {
            Log.e(TAG, "get video info error: " + e.toString());
            // On any failure, such as a missing file in setDataSource, every measure is null and
            // only the type from the extension is filled.
            return new VideoAudioInfo(null, null, null, null, getFileType(path));
        } finally {
            try {
                // Placed in finally so that the native retriever is released after success and
                // failure alike; a failing release is logged and not rethrown.
                retriever.release();
            } catch (Exception e) {
                Log.e(TAG, "release retriever error: " + e.toString());
            }
        }
    }
}
