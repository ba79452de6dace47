/*
 * Plays the media file whose path arrives in the videoFile extra in a VideoView with playback
 * controls, starting at once. For audio files, the artwork bitmap from ArtworkUtils becomes the
 * view's background. The back image finishes the activity.
 */
package com.tencent.zb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.tencent.zb.utils.ArtworkUtils;
import com.tencent.zb.utils.MediaFileUtil;

public class VideoViewActivity extends Activity {

    public VideoView mVideoView;

    public ImageView mImageBack;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view);
        // getExtras() must be non-null, so the caller has to pass the path in an extras bundle.
        String videoFile = this.getIntent().getExtras().getString("videoFile");

        mVideoView = (VideoView) findViewById(R.id.videoview);
        // Audio has no picture, so the artwork fills the view instead; other files skip this
        // lookup.
        if (MediaFileUtil.isAudioFileType(videoFile)) {
            Bitmap bitMap = ArtworkUtils.getArtImageArtwork(this, videoFile);
            mVideoView.setBackground(new BitmapDrawable(bitMap));
        }
        mVideoView.setVideoPath(videoFile);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.start();

        mImageBack = (ImageView) findViewById(R.id.back);
        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
