/*
 * Binds a list of guild member feedback records to rows showing the reporter, time, task and case,
 * screenshots, an attachment link, audit buttons and a result icon. setFeedbacks must supply both
 * the list and the shared selection map before the list asks for rows. getView builds or reuses
 * each row through its ViewHolder and attaches handlers that open images, download attachments or
 * start an audit task. Audit tasks call back into showProgress and closeProgress and edit
 * mFeedbacks, while showMore keeps at most one row expanded.
 */
package com.tencent.zb.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.refactor.library.SmoothCheckBox;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.zb.R;
import com.tencent.zb.models.TestCaseFlow;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.SharedPreferencesUtils;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.widget.ProgressDialog;
import com.tencent.zb.widget.ProgressDialog$Builder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class GuildFeedbackAdapter extends BaseAdapter {
    /**
     * Loaded from shared preferences whenever getView inflates a new row; the audit task and the
     * attachment download read it, so both need a bound row first.
     */
    TestUser mUser;
    private static final String TAG = "GuildFeedbackAdapter";
    List<TestCaseFlow> mFeedbacks;
    /**
     * Checkbox state per feedback id, shared with the caller through setFeedbacks and written by
     * row checkbox listeners; a missing id counts as unchecked.
     */
    public Map<Integer, Boolean> isSelected;
    Activity mActivity;
    /**
     * 0 marks the list of feedback still to be handled: there the handle area always shows and a
     * successful audit removes the item locally.
     */
    int mHandled;

    /**
     * Row view and position last passed to showMore, used to collapse that row when a different
     * row is expanded.
     */
    private View mLastView;
    private int mLastPosition;
    /**
     * Created on the first showProgress call and kept afterwards; closeProgress never clears it.
     */
    private ProgressDialog mLoadingDialog;
    private DisplayImageOptions mOptions;

    public GuildFeedbackAdapter(Activity activity, int handled) {
        this.mActivity = activity;
        this.mHandled = handled;
    }

    /**
     * With isForce false a showing dialog is only hidden; forcing, or a dialog that is not
     * showing, dismisses it. A null dialog, when showProgress was never called, is ignored.
     */
    public void closeProgress(boolean isForce) {
        if (mLoadingDialog != null) {
            if (!isForce && mLoadingDialog.isShowing()) {
                mLoadingDialog.hide();
            } else {
                mLoadingDialog.dismiss();
            }
        }
    }

    @Override
    public int getCount() {
        // Returns 0 until setFeedbacks supplies a list, so no rows are requested before then.
        return mFeedbacks != null ? mFeedbacks.size() : 0;
    }

    @Override
    public TestCaseFlow getItem(int i) {
        return mFeedbacks.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when an item is removed.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        GuildFeedbackAdapter$ViewHolder holder;

        // A fresh row is inflated and its views found once; a recycled row brings its holder back
        // from the tag.
        if (view == null) {
            holder = new GuildFeedbackAdapter$ViewHolder(this);
            view = View.inflate(mActivity, R.layout.guild_feedback_item, null);
            holder.mFeedbackContent = (TextView) view.findViewById(R.id.feedback_content);
            holder.mFeedbackUser = (TextView) view.findViewById(R.id.feedback_user);
            holder.mFeedbackTime = (TextView) view.findViewById(R.id.feedback_time);
            holder.mFeedbackResultLayout = (LinearLayout) view.findViewById(R.id.feedback_result);
            holder.mFeedbackResultIcon = (ImageView) view.findViewById(R.id.feedback_result_icon);
            holder.mFeedbackTaskName = (TextView) view.findViewById(R.id.feedback_task_name);
            holder.mFeedbackCaseName = (TextView) view.findViewById(R.id.feedback_case_name);
            holder.mShowMoreLayout = (LinearLayout) view.findViewById(R.id.feedback_layout);
            holder.mBugImageLayout = (LinearLayout) view.findViewById(R.id.bug_image_layout);
            holder.mAttachmentLayout = (LinearLayout) view.findViewById(R.id.attachment_layout);
            holder.mAttachmentTextView = (TextView) view.findViewById(R.id.attachment);
            holder.mFeedbackHandle = (LinearLayout) view.findViewById(R.id.feedback_handle_layout);
            holder.mGuildFeedbackSystemHandleNotice = (TextView) view.findViewById(R.id.user_info);
            holder.mFeedbackValidBtn = (LinearLayout) view.findViewById(R.id.user_feedback_res_valid_btn);
            holder.mFeedbackInvalidBtn = (LinearLayout) view.findViewById(R.id.user_feedback_res_invalid_btn);
            holder.mFeedbackMoreIconLayout = (LinearLayout) view.findViewById(R.id.less_content_layout);
            holder.mFeedbackMoreIcon = (ImageView) view.findViewById(R.id.less_content_icon);
            holder.mFeedbackSelect = (SmoothCheckBox) view.findViewById(R.id.checkbox);

            // The user is reread for each newly inflated row, not for recycled ones.
            mUser = (TestUser) new SharedPreferencesUtils(mActivity, "zb").getObject("mUser", null);
            TypefaceUtil.setTypeFace(mActivity, (ViewGroup) view);
            view.setTag(holder);
        } else {
            holder = (GuildFeedbackAdapter$ViewHolder) view.getTag();
        }

        TestCaseFlow mTestGuildFeedback = getItem(position);
        Log.d(TAG, "feedback: " + mTestGuildFeedback.toString());
        holder.mFeedbackTaskName.setText(mTestGuildFeedback.getTaskName());
        holder.mFeedbackCaseName.setText(mTestGuildFeedback.getCaseName());

        String time = String.valueOf(mTestGuildFeedback.getCreatedAt());
        // A zero datetime from the server is shown as a blank time rather than literally.
        if ("0000-00-00 00:00:00".equals(time)) {
            time = "";
        }
        holder.mFeedbackContent.setText(mTestGuildFeedback.getFeedbackContent());
        holder.mFeedbackUser.setText(mTestGuildFeedback.getUin());
        holder.mFeedbackTime.setText(time);

        //保存勾选的状态
        holder.mFeedbackSelect.a(null);
        // An id with no map entry, or a false entry, leaves the box unchecked; for example id 42
        // absent from the map gives setChecked(false).
        holder.mFeedbackSelect.setChecked(isSelected.get(mTestGuildFeedback.getId()) != null && isSelected.get(mTestGuildFeedback.getId()));
        //选择CheckBox改变状态时调用
        holder.mFeedbackSelect.a(new GuildFeedbackAdapter$1(this, mTestGuildFeedback));

        //处理公会成员反馈view
        if (mUser.getGuild().getIdentity() == 1) {
            //处理选择按钮框
            if (mTestGuildFeedback.isShowCheckBox() && mTestGuildFeedback.getNeedProcess() == 1) {
                // For identity 1 the checkbox appears only when the record asks for it and needs
                // processing (needProcess 1); other identities hide the checkbox, the handle area
                // and the notice.
                holder.mFeedbackSelect.setVisibility(View.VISIBLE);
            } else {
                holder.mFeedbackSelect.setVisibility(View.GONE);
            }
            // 处理框
            if (mHandled == 0) {
                holder.mFeedbackHandle.setVisibility(View.VISIBLE);
            } else {
                // Outside the unhandled list, the handle area follows the same rule as the
                // checkbox.
                if (mTestGuildFeedback.isShowCheckBox() && mTestGuildFeedback.getNeedProcess() == 1) {
                    holder.mFeedbackHandle.setVisibility(View.VISIBLE);
                } else {
                    holder.mFeedbackHandle.setVisibility(View.GONE);
                }
            }
            //处理是否为非关注游戏的系统消息
            if (mTestGuildFeedback.getNeedProcess() == 0) {
                // needProcess 0 shows the system-handled notice.
                holder.mGuildFeedbackSystemHandleNotice.setVisibility(View.VISIBLE);
            } else {
                holder.mGuildFeedbackSystemHandleNotice.setVisibility(View.GONE);
            }
        } else {
            holder.mFeedbackSelect.setVisibility(View.GONE);
            holder.mFeedbackHandle.setVisibility(View.GONE);
            holder.mGuildFeedbackSystemHandleNotice.setVisibility(View.GONE);
        }

        // Guild result 2 leaves only the valid button, 1 leaves only the invalid button, and any
        // other value shows both.
        if (mTestGuildFeedback.getGuildProcessResult() == 2) {
            holder.mFeedbackValidBtn.setVisibility(View.VISIBLE);
            holder.mFeedbackInvalidBtn.setVisibility(View.GONE);
        } else if (mTestGuildFeedback.getGuildProcessResult() == 1) {
            holder.mFeedbackValidBtn.setVisibility(View.GONE);
            holder.mFeedbackInvalidBtn.setVisibility(View.VISIBLE);
        } else {
            //处理是否有效框
            holder.mFeedbackValidBtn.setVisibility(View.VISIBLE);
            holder.mFeedbackInvalidBtn.setVisibility(View.VISIBLE);
        }

        // Options are rebuilt on every bind; one placeholder drawable covers loading, an empty URI
        // and failure, and images are cached in memory and on disk.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_photo)// 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ic_default_photo)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_default_photo)// 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .build();

        final String imageUrlString = mTestGuildFeedback.getImageUrl();
        // A null image string yields no entries; "a.png;;b.png" splits into three entries, and the
        // list keeps all three, so tap indices count the empty one too.
        String[] arrImgUrl = imageUrlString != null ? imageUrlString.split(";") : new String[0];
        final List<String> imageList = Arrays.asList(arrImgUrl);
        Log.d(TAG, "img length: " + arrImgUrl.length + ", image url: " + imageUrlString);

        // Thumbnails from the row's previous binding are cleared before new ones are added.
        holder.mBugImageLayout.removeAllViews();
        // An empty string still splits into one empty entry, so it is checked separately to hide
        // the strip.
        if (arrImgUrl.length == 0 || "".equals(imageUrlString) || imageUrlString == null) {
            holder.mBugImageLayout.setVisibility(View.GONE);
        } else {
            holder.mBugImageLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < arrImgUrl.length; i++) {
                final String imageUrl = arrImgUrl[i];
                Log.i(TAG, "value of select image " + i + " is:" + imageUrl);
                // Load image, decode it to Bitmap and return Bitmap to callback
                if (imageUrl != null && !"".equals(imageUrl))
                {
                    // Empty entries are skipped, so "a.png;;b.png" adds two thumbnails.
                    View view2 = LayoutInflater.from(mActivity).inflate(R.layout.feedback_image_item, null);
                    // Each thumbnail is 120 by 120 pixels, vertically centred, with 2-pixel side
                    // margins.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80 + 40, 80 + 40);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.leftMargin = 2;
                    params.rightMargin = 2;
                    view2.setLayoutParams(params);
                    final ImageView imageView = (ImageView) view2.findViewById(R.id.feedback_image);
                    // The tap handler is attached by the loader callback only after the image has
                    // loaded.
                    ImageLoader.getInstance().displayImage(imageUrl, imageView, mOptions,
                            new GuildFeedbackAdapter$2(this, imageView, imageList, imageUrl, imageUrlString));
                    holder.mBugImageLayout.addView(view2);
                }
            }
        }
        Log.d(TAG, "bug image count:" + holder.mBugImageLayout.getChildCount());

        // The attachment link shows only for a non-empty attachment URL.
        if (!"".equals(mTestGuildFeedback.getAttachment()) &&
                mTestGuildFeedback.getAttachment() != null) {
            holder.mAttachmentLayout.setVisibility(View.VISIBLE);
            String[] arrAttachmentUrl = mTestGuildFeedback.getAttachment().split("/");
            // The file name is the last path segment, e.g. "files/7/log.zip" gives "log.zip"; a
            // URL without slashes is used whole.
            final String attachmentFileName = arrAttachmentUrl[(arrAttachmentUrl.length - 1)];
            holder.mAttachmentTextView.setText(attachmentFileName + "   查看");
            holder.mAttachmentTextView.setTextColor(mActivity.getResources().getColor(R.color.light_blue));
            holder.mAttachmentTextView.setOnClickListener(new GuildFeedbackAdapter$3(this, mTestGuildFeedback, attachmentFileName));
        } else {
            holder.mAttachmentLayout.setVisibility(View.GONE);
        }

        // Handlers are replaced on every bind, so a recycled row audits its current record.
        holder.mFeedbackValidBtn.setOnClickListener(new GuildFeedbackAdapter$4(this, mTestGuildFeedback));

        holder.mFeedbackInvalidBtn.setOnClickListener(new GuildFeedbackAdapter$5(this, mTestGuildFeedback));

        //处理审核结果
        Log.d(TAG, "guild report result:" + mTestGuildFeedback.toString());
        // Guild result 0 with feedback status 1 hides the icon but keeps its layout space.
        if (mTestGuildFeedback.getGuildProcessResult() == 0 &&
                mTestGuildFeedback.getFeedbackProcessStatus() == 1) {
            Log.d(TAG, "no need show process status");
            holder.mFeedbackResultIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.mFeedbackResultIcon.setVisibility(View.VISIBLE);
            // Feedback status 2 or 3 decides the icon first; otherwise guild result 1 or 2 does,
            // and any other combination leaves the image set by an earlier binding.
            if (mTestGuildFeedback.getFeedbackProcessStatus() == 2) {
                holder.mFeedbackResultIcon.setImageResource(R.drawable.bf_error_icon);
            } else if (mTestGuildFeedback.getFeedbackProcessStatus() == 3) {
                holder.mFeedbackResultIcon.setImageResource(R.drawable.bf_valid_icon);
            } else if (mTestGuildFeedback.getGuildProcessResult() == 1) {
                holder.mFeedbackResultIcon.setImageResource(R.drawable.bf_common_task_processing_icon);
            } else if (mTestGuildFeedback.getGuildProcessResult() == 2) {
                holder.mFeedbackResultIcon.setImageResource(R.drawable.bf_valid_icon);
            }
        }

        // Every bind resets the row to collapsed, so an expanded state does not carry over to a
        // recycled row.
        holder.mFeedbackContent.setMaxLines(3);
        holder.mShowMoreLayout.setVisibility(View.GONE);
        holder.mFeedbackMoreIcon.setImageResource(R.drawable.bf_moreoption_icon);

        return view;
    }

    /**
     * Stores the caller's list and map as given; later changes to either are seen by later getView
     * calls.
     */
    public void setFeedbacks(List<TestCaseFlow> data, Map<Integer, Boolean> isSelected) {
        this.mFeedbacks = data;
        this.isSelected = isSelected;
    }

    /**
     * Expects a row view produced by getView, because its tag must be the holder.
     */
    public void showMore(View v, int position) {
        // Expanding a different row first collapses the previously tapped one, e.g. tapping row 2
        // then row 5 collapses 2 and expands 5; tapping the same row again only toggles it.
        if(mLastView != null && mLastPosition != position){
            GuildFeedbackAdapter$ViewHolder lastHolder = (GuildFeedbackAdapter$ViewHolder) mLastView.getTag();
            switch(lastHolder.mShowMoreLayout.getVisibility()){
                case View.VISIBLE:
                    lastHolder.mFeedbackContent.setMaxLines(3);
                    lastHolder.mShowMoreLayout.setVisibility(View.GONE);
                    lastHolder.mFeedbackMoreIcon.setImageResource(R.drawable.bf_moreoption_icon);
                    break;

                case View.GONE:
                    break;
            }
        }
        mLastPosition = position;
        mLastView = v;

        GuildFeedbackAdapter$ViewHolder holder = (GuildFeedbackAdapter$ViewHolder) mLastView.getTag();
        switch (holder.mShowMoreLayout.getVisibility()) {
            case View.VISIBLE:
                holder.mFeedbackContent.setMaxLines(3);
                holder.mShowMoreLayout.setVisibility(View.GONE);
                holder.mFeedbackMoreIcon.setImageResource(R.drawable.bf_moreoption_icon);
                break;

            case View.GONE:
                // Expanded content allows up to 30 lines instead of 3.
                holder.mFeedbackContent.setMaxLines(30);
                holder.mShowMoreLayout.setVisibility(View.VISIBLE);
                holder.mFeedbackMoreIcon.setImageResource(R.drawable.bf_upoption_icon);
                break;
        }
    }

    /**
     * Builds a non-cancelable dialog once and reuses it for every later call.
     */
    public void showProgress() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog$Builder(mActivity).create();
            mLoadingDialog.setMessage("请稍候...");
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.show();
    }

}
