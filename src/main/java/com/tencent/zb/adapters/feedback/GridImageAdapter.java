/*
 * Each cell is built in code with a fixed height: an image, a centred label and a top-right delete
 * mark. setList keeps the caller's own list and map, so changes made on either side are seen by
 * both. setList does not notify the view. Tapping the add cell calls the listener given to the
 * constructor. Tapping a picked item calls the optional item listener.
 */
package com.tencent.zb.adapters.feedback;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.zb.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Grid of the picked images or attachments, with a "+" cell while fewer than the maximum are
 * picked. The adapter works on the caller's list and URL map: removing an item drops it from
 * both, so it is no longer sent.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    /** Called when the "+" cell is tapped. */
    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    /** Called when a picked item is tapped, with its position in the list. */
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    private final Context mContext;
    private final onAddPicClickListener mOnAddPicClickListener;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Empty until setList, so the grid shows only the add cell.
     */
    private List<LocalMedia> mList = new ArrayList<LocalMedia>();
    private HashMap<String, String> mUploadedUrl = new HashMap<String, String>();
    /**
     * With the default of 8, the add cell disappears once eight items are picked.
     */
    private int mSelectMax = 8;

    public GridImageAdapter(Context context, onAddPicClickListener onAddPicClickListener) {
        mContext = context;
        mOnAddPicClickListener = onAddPicClickListener;
    }

    public void setSelectMax(int selectMax) {
        mSelectMax = selectMax;
    }

    /**
     * The uploaded URLs are keyed by the original path of each item.
     */
    public void setList(List<LocalMedia> list, HashMap<String, String> uploadedUrl) {
        mList = list;
        mUploadedUrl = uploadedUrl;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Three picked under a maximum of 8 give four cells, the last one being "+". Eight picked
        // give exactly eight cells.
        return mList.size() < mSelectMax ? mList.size() + 1 : mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cells are 80 dp tall, and the width fills the grid column.
        int size = (int) (80 * mContext.getResources().getDisplayMetrics().density);
        FrameLayout cell = new FrameLayout(mContext);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        cell.setBackgroundResource(R.color.grid_image_cell_bg);
        return new ViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Holders are recycled and cells for other file types load no image, so an old bitmap
        // would stay visible without this reset.
        holder.image.setImageDrawable(null);
        // Only the extra position that getItemCount adds below the maximum can equal the list
        // size.
        if (position == mList.size()) {
            holder.label.setText("+");
            holder.label.setTextSize(32);
            holder.delete.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnAddPicClickListener.onAddPicClick();
                }
            });
            return;
        }
        LocalMedia media = mList.get(position);
        // A recycled holder may have been the add cell with its text at size 32, so the size is
        // set again here.
        holder.label.setTextSize(12);
        // Images show themselves; a video or an audio file shows its name.
        if (PictureMimeType.pictureToVideo(media.getPictureType()) == 1) {
            holder.label.setText("");
            ImageLoader.getInstance().displayImage("file://" + media.getPath(), holder.image);
        } else {
            // For these items the image stays cleared and the file name is the only content.
            holder.label.setText(new File(media.getPath()).getName());
        }
        // Made visible again because the add cell hides it, and holders move between the two
        // kinds.
        holder.delete.setVisibility(View.VISIBLE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, because earlier deletions shift the items. The
                // checks skip a holder that is no longer bound, and an index past the list.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && index < mList.size()) {
                    // The removed item's original path is its key in the URL map. A full redraw
                    // follows: with a maximum of 8 and eight picked, deleting one leaves seven
                    // items plus the add cell.
                    mUploadedUrl.remove(mList.remove(index).getPath());
                    notifyDataSetChanged();
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is looked up when tapped, so it matches the list after any
                    // deletions since binding.
                    mOnItemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    /**
     * Children are stacked in the FrameLayout in order: the image at the bottom, the label over
     * it, and the delete mark on top at the top end.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView label;
        TextView delete;

        public ViewHolder(FrameLayout cell) {
            super(cell);
            Context context = cell.getContext();
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            cell.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            delete = new TextView(context);
            delete.setText("×");
            delete.setTextSize(18);
            delete.setTextColor(context.getResources().getColor(R.color.grid_image_delete));
            // Padding is in raw pixels, so the mark's spacing does not scale with density.
            delete.setPadding(12, 0, 12, 0);
            cell.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
    }
}
