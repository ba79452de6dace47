// Stand-in for PictureSelector's picker screen (not its code): lists the media files of the asked kind found on the
// external storage, newest first, and lets the user tick them: one in single mode, else up to the maximum, with the
// preselected ones ticked. "完成" returns them as LocalMedia; back returns nothing. With compression on, an image larger
// than the minimum size is scaled to at most 1280 px a side and saved as a JPEG in the cache directory, and its
// compressPath names that copy; a smaller image (or a GIF) names itself.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Walks the external storage directory itself, skipping dot-named entries and judging each file's
 * kind by its extension alone, and shows the matches as text rows of paths relative to that
 * directory. PictureSelector's picker instead reads the system media store and shows a grid of
 * thumbnails, with folder and preview screens.
 */
public class PictureSelectorActivity extends Activity {
    static final String EXTRA_MIME_TYPE = "mimeType";
    static final String EXTRA_MAX = "maxSelectNum";
    static final String EXTRA_MIN = "minSelectNum";
    static final String EXTRA_MODE = "selectionMode";
    static final String EXTRA_COMPRESS = "compress";
    static final String EXTRA_COMPRESS_MIN_KB = "minimumCompressSize";
    static final String EXTRA_SELECTION = "selectionMedia";
    static final String EXTRA_RESULT = "extra_result_media";
    private static final int SINGLE = 1;
    private static final int MAX_SIDE = 1280;
    private static final String[][] TYPES = {
            {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
            {"bmp", "image/bmp"}, {"webp", "image/webp"}, {"mp4", "video/mp4"}, {"3gp", "video/3gpp"},
            {"mkv", "video/x-matroska"}, {"webm", "video/webm"}, {"avi", "video/avi"}, {"mov", "video/quicktime"},
            {"mp3", "audio/mpeg"}, {"amr", "audio/amr"}, {"wav", "audio/x-wav"}, {"aac", "audio/aac"},
            {"m4a", "audio/mp4"}, {"ogg", "audio/ogg"}, {"flac", "audio/flac"}};

    private final List<File> mFiles = new ArrayList<>();
    private ListView mListView;
    private Button mDone;
    private int mMax;
    private int mMin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMax = getIntent().getIntExtra(EXTRA_MAX, 9);
        mMin = getIntent().getIntExtra(EXTRA_MIN, 0);
        final boolean single = getIntent().getIntExtra(EXTRA_MODE, PictureConfig.MULTIPLE) == SINGLE;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mListView = new ListView(this);
        mListView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListView.getCheckedItemCount() > mMax) {
                    mListView.setItemChecked(position, false);
                    Toast.makeText(PictureSelectorActivity.this, "最多选择" + mMax + "个", Toast.LENGTH_SHORT).show();
                }
                updateDone();
            }
        });
        root.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        mDone = new Button(this);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        root.addView(mDone, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateDone();
        new ScanTask(single).execute(Environment.getExternalStorageDirectory());
    }

    private void updateDone() {
        int count = mListView.getCheckedItemCount();
        mDone.setText("完成(" + count + "/" + mMax + ")");
        mDone.setEnabled(count >= mMin);
    }

    static String mimeType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        for (String[] type : TYPES) {
            if (type[0].equals(extension)) {
                return type[1];
            }
        }
        return null;
    }

    private static void collect(File dir, int kind, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, kind, out);
            } else {
                String type = mimeType(child.getName());
                if (type != null && (kind == PictureMimeType.ofAll() || PictureMimeType.pictureToVideo(type) == kind)) {
                    out.add(child);
                }
            }
        }
    }

    private class ScanTask extends AsyncTask<File, Void, List<File>> {
        private final boolean mSingle;

        ScanTask(boolean single) {
            mSingle = single;
        }

        @Override
        protected List<File> doInBackground(File... roots) {
            List<File> files = new ArrayList<>();
            collect(roots[0], getIntent().getIntExtra(EXTRA_MIME_TYPE, PictureMimeType.ofAll()), files);
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            return files;
        }

        @Override
        protected void onPostExecute(List<File> files) {
            mFiles.addAll(files);
            List<String> names = new ArrayList<>();
            String root = Environment.getExternalStorageDirectory().getPath() + "/";
            for (File file : files) {
                names.add(file.getPath().replace(root, ""));
            }
            mListView.setAdapter(new ArrayAdapter<>(PictureSelectorActivity.this, mSingle
                    ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_multiple_choice, names));
            @SuppressWarnings("unchecked")
            List<LocalMedia> selection = (List<LocalMedia>) getIntent().getSerializableExtra(EXTRA_SELECTION);
            if (selection != null) {
                for (LocalMedia media : selection) {
                    int position = indexOf(media.getPath());
                    if (position >= 0) {
                        mListView.setItemChecked(position, true);
                    }
                }
            }
            updateDone();
        }
    }

    private int indexOf(String path) {
        for (int i = 0; i < mFiles.size(); i++) {
            if (mFiles.get(i).getPath().equals(path)) {
                return i;
            }
        }
        return -1;
    }

    private void finishWithSelection() {
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (int i = 0; i < mFiles.size(); i++) {
            if (checked != null && checked.get(i)) {
                File file = mFiles.get(i);
                String type = mimeType(file.getName());
                result.add(new LocalMedia(file.getPath(), compress(file, type), type));
            }
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result));
        finish();
    }

    private String compress(File file, String type) {
        if (!getIntent().getBooleanExtra(EXTRA_COMPRESS, false) || PictureMimeType.pictureToVideo(type) != 1) {
            return null;
        }
        if ("image/gif".equals(type) || file.length() <= getIntent().getIntExtra(EXTRA_COMPRESS_MIN_KB, 100) * 1024L) {
            return file.getPath();
        }
        // A power-of-two decode down to at most 1280 px a side, saved as a JPEG at quality 60 in
        // the cache directory, takes the place of the library's Luban compressor, so compressPath
        // files differ in size and quality from the library's.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return file.getPath();
        }
        File out = new File(getCacheDir(), System.currentTimeMillis() + "_" + file.getName() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            return out.getPath();
        } catch (IOException e) {
            return file.getPath();
        } finally {
            bitmap.recycle();
        }
    }
}
