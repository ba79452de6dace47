package com.tencent.zb.models;

/**
 * Duration (ms), bitrate, size and type of a video or audio file to upload. As with ImageInfo the
 * field names are the keys sent; a null field is left out.
 */
public class VideoAudioInfo {
    public String duration;
    public String bitrate;
    public String width;
    public String height;
    public String mimeType;

    public VideoAudioInfo(String duration, String bitrate, String width, String height, String mimeType) {
        this.duration = duration;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
    }

    @Override
    public String toString() {
        return "VideoAudioInfo [duration=" + duration + ", bitrate=" + bitrate + ", width=" + width
                + ", height=" + height + ", mimeType=" + mimeType + "]";
    }
}
