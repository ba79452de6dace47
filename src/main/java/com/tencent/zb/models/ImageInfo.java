package com.tencent.zb.models;

/**
 * Size and type of an image to upload. The field names are sent, lowercased, as the keys of the
 * upload check (StringUtil.obj2Map), so the class holds no other fields.
 */
public class ImageInfo {
    public int width;
    public int height;
    public String mimeType;

    public ImageInfo(int width, int height, String mimeType) {
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
    }

    @Override
    public String toString() {
        return "ImageInfo [width=" + width + ", height=" + height + ", mimeType=" + mimeType + "]";
    }
}
