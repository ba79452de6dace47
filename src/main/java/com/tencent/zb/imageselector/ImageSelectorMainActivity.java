/*
 * Queries the media store once, in onCreate, for the paths of external images, and shows them in a
 * three-column grid. mSelected holds the checked paths in tap order, starting with those passed
 * in. A tap toggles a path, except that adding stops at mMax. After each change the grid is
 * redrawn and the done button's count is updated. Done returns mSelected, including the initial
 * paths that are still checked.
 */
package com.tencent.zb.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.zb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks images from the device's gallery. It starts with the "imageSelected" paths checked and
 * lets "leftImgNum" more be added; done returns the whole selection under "imageSelected".
 */
public class ImageSelectorMainActivity extends Activity {
    public static final String TAG = "ImageSelectorMainActivity";

    /**
     * An ArrayList because putStringArrayListExtra needs one.
     */
    private final ArrayList<String> mSelected = new ArrayList<String>();
    private final List<String> mImages = new ArrayList<String>();
    private int mMax;
    private Button mDone;
    private BaseAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getStringArrayList("imageSelected") != null) {
            // Preselected paths that are not among the gallery's images still count and are
            // returned, but they never appear in the grid.
            mSelected.addAll(extras.getStringArrayList("imageSelected"));
        }
        // For example, 2 preselected and a "leftImgNum" of 3 give an mMax of 5. With no extras,
        // mMax is 0 and nothing can be checked.
        mMax = mSelected.size() + (extras != null ? extras.getInt("leftImgNum", 0) : 0);
        // Loaded before the adapter exists, because the adapter reads mImages directly.
        loadImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mDone = new Button(this);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra("imageSelected", mSelected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(mDone);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        mAdapter = new ImageAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(mImages.get(position));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateDone();
    }

    /** Newest first, as the gallery shows them. */
    private void loadImages() {
        // Only the DATA column, the file path, is requested.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves mImages empty, so the grid shows nothing.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Index 0 is DATA, the only projected column.
            mImages.add(cursor.getString(0));
        }
        cursor.close();
    }

    private void toggle(String path) {
        // contains and remove compare paths by equals, so one path string toggles one entry.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() < mMax) {
            mSelected.add(path);
        } else {
            Toast.makeText(this, getString(R.string.image_select_max, mMax), Toast.LENGTH_SHORT).show();
            return;
        }
        // The whole grid is redrawn so that every frame matches mSelected.
        mAdapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        // The checked count and mMax fill the image_select_done format string.
        mDone.setText(getString(R.string.image_select_done, mSelected.size(), mMax));
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused views are only ones this adapter created, so they are ImageViews.
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(ImageSelectorMainActivity.this);
                // New cells are 110 dp tall, and the width fills the column.
                int size = (int) (110 * getResources().getDisplayMetrics().density);
                image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            String path = mImages.get(position);
            // A checked image is framed.
            boolean checked = mSelected.contains(path);
            // 8 px of padding lets the checked colour show around the image as a frame. The
            // padding is reset to 0 when a reused view is unchecked.
            int frame = checked ? 8 : 0;
            image.setPadding(frame, frame, frame, frame);
            image.setBackgroundResource(checked ? R.color.image_select_checked : android.R.color.transparent);
            ImageLoader.getInstance().displayImage("file://" + path, image);
            return image;
        }
    }
}
