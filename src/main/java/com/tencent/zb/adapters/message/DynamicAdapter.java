/*
 * Shows a list of Dynamic feed items, each row with a text line rendered as HTML, an update time
 * and an icon loaded through Universal Image Loader. The caller sets the list through setDynamics,
 * and getView reuses rows through a ViewHolder tag, rebuilding the image display options on every
 * call. The adapter also owns a loading dialog tied to its activity: showProgress creates and
 * shows it, closeProgress dismisses it, and clear drops the image loader's in-memory cache.
 */
package com.tencent.zb.adapters.message;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.zb.R;
import com.tencent.zb.models.Dynamic;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.widget.ProgressDialog;

import java.util.List;

public class DynamicAdapter extends BaseAdapter {

    public static final String TAG = "DynamicAdapter";

    public Activity mActivity;

    public List<Dynamic> mDynamics;

    /**
     * Rebuilt on every getView call, so it holds whatever options the most recent row used.
     */
    public DisplayImageOptions options;

    /**
     * Created lazily on the first showProgress and reused after that.
     */
    public ProgressDialog mLoadingDialog;


    public DynamicAdapter(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        if (mDynamics != null) {
            return mDynamics.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mDynamics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHodler;
        if (convertView == null) {
            viewHodler = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.dynamic_item, null);
            viewHodler.updateAt = (TextView) convertView.findViewById(R.id.update_time);
            viewHodler.description = (TextView) convertView.findViewById(R.id.dynamic_desc);
            viewHodler.icon = (ImageView) convertView.findViewById(R.id.dynamic_icon);
            viewHodler.excellentBugView = (ImageView) convertView.findViewById(R.id.excellent_bug_more_img);
            TypefaceUtil.setTypeFace(mActivity, (ViewGroup) convertView);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHolder) convertView.getTag();
        }
        Dynamic dynamic = (Dynamic) getItem(position);
        String dynic;
       // The title wins whenever it is not exactly the empty string, and only an empty title falls
       // back to the description. A null title also takes the title branch, since null does not
       // equal "".
       if (!"".equals(dynamic.getTitle())) {
            dynic = dynamic.getTitle();
        } else {
            dynic = dynamic.getDescription();
        }
        // Html.fromHtml turns markup in the text into styled spans, so a title such as
        // "<b>New</b>" shows in bold instead of showing its tags.
        viewHodler.description.setText(Html.fromHtml(dynic));
        viewHodler.updateAt.setText(dynamic.getUpdatedAt());

        // The same loading drawable is shown while loading, on failure and for an empty URL.
        // Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
        // pixel instead of the four of ARGB_8888.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageOnFail(R.drawable.loading);
        optionsBuilder.showImageOnLoading(R.drawable.loading);
        optionsBuilder.showImageForEmptyUri(R.drawable.loading);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.considerExifParams(true);
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        options = optionsBuilder.build();

        Log.d(TAG, "icon url: " + dynamic.getIcon());
        // Loads asynchronously, so a recycled icon view shows the loading drawable until this
        // row's image arrives.
        ImageLoader.getInstance().displayImage(dynamic.getIcon(), viewHodler.icon,
                options);

        return convertView;
    }

    public void setDynamics(List<Dynamic> dynamics) {
        this.mDynamics = dynamics;
    }

    public void clear() {
        // Clears only the image loader's shared memory cache; the disk cache and the adapter's
        // list are left as they are.
        ImageLoader.getInstance().clearMemoryCache();
    }


    public void showProgress() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog.Builder(
                    mActivity).create();
        }
        // Skips showing when the activity is finishing, so the dialog is not attached to a window
        // being torn down; the dialog object is kept for later calls.
        if (!mActivity.isFinishing()) {
            mLoadingDialog.show();
        }
    }

    public void closeProgress() {
        // Does nothing if showProgress never ran or the dialog is already hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
    public final class ViewHolder {
        public TextView updateAt;
        public TextView description;
        public ImageView icon;
        public ImageView excellentBugView;
    }
}
