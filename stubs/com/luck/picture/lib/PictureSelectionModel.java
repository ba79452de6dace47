// Stand-in for PictureSelector's PictureSelectionModel (not its code): collects the options of one pick and starts
// the picker. The picker honours the kind of media, the selection mode and counts, the preselected files and the
// compression of images; cropping, the camera entry and the display options are taken and not used.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one Intent to PictureSelectorActivity, with the media kind set at construction and an
 * extra for each honoured option, so a repeated call overwrites its earlier value. forResult
 * starts that activity for the caller's request code, and the result comes back to the Activity
 * given at construction.
 */
public class PictureSelectionModel {
    private final Activity mActivity;
    private final Intent mIntent;

    PictureSelectionModel(Activity activity, int mimeType) {
        mActivity = activity;
        mIntent = new Intent(activity, PictureSelectorActivity.class).putExtra(PictureSelectorActivity.EXTRA_MIME_TYPE, mimeType);
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_MAX, maxSelectNum);
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_MIN, minSelectNum);
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_MODE, selectionMode);
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_COMPRESS, compress);
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_COMPRESS_MIN_KB, kb);
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selection) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_SELECTION, new ArrayList<>(selection));
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean enable) {
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean enable) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean synOrAsy) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        return this;
    }

    public PictureSelectionModel hideBottomControls(boolean hide) {
        return this;
    }

    public PictureSelectionModel isGif(boolean isGif) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enabled) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean circle) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean show) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean show) {
        return this;
    }

    public PictureSelectionModel openClickSound(boolean sound) {
        return this;
    }

    public PictureSelectionModel isDragFrame(boolean drag) {
        return this;
    }

    public void forResult(int requestCode) {
        mActivity.startActivityForResult(mIntent, requestCode);
    }
}
