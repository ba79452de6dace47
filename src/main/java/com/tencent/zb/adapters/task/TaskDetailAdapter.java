/*
 * Builds the detail rows for a task's test cases. Each row shows the number and name, an optional
 * notice, the steps and the expected result; all three texts are parsed as HTML and their links
 * rerouted through OnUrlClickSpan. When the user's task has classify 1 and the adapter was built
 * with is_drawed 1, a per-case statistics panel is filled from a map keyed by case id. When the
 * adapter holds exactly one case, that case's semicolon-separated detail images load through
 * Universal Image Loader, and tapping a loaded image opens ImagePagerActivity at its index.
 * getView reuses the builder, charSequence, urlSpans and imagelist fields, so they hold only the
 * latest row's values.
 */
package com.tencent.zb.adapters.task;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.zb.ImagePagerActivity;
import com.tencent.zb.R;
import com.tencent.zb.activity.task.TaskDetailActivity;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.models.guild.GuildCaseStatics;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.TypefaceUtil;
import com.tencent.zb.widget.OnUrlClickSpan;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TaskDetailAdapter extends BaseAdapter {
    public static final String TAG = "TaskDetailAdapter";

    public TaskDetailActivity mActivity;
    public List<TestCase> mCases;
    public TestUser mUser;
    /**
     * Set only by the five-argument constructor and read only when classify is 1 and isDrawed is
     * 1.
     */
    public Map<Integer,GuildCaseStatics> mGuildCaseStaticsMap;
    public DisplayImageOptions mOptions;
    /**
     * The value 1 turns on the statistics panel; the three-argument constructor leaves it at 0.
     */
    public int isDrawed;

    /**
     * Scratch state shared by the notice, step and expected-result conversions within one getView
     * call and across calls; nothing outside getView should rely on these values.
     */
    public SpannableStringBuilder builder;
    public CharSequence charSequence;
    /**
     * Kept between calls and reset to null only when the image string is null, so an earlier list
     * stays until it is replaced.
     */
    public List<String> imagelist;
    public URLSpan[] urlSpans;

    /**
     * Leaves the statistics map null and isDrawed 0, so rows built through this constructor always
     * hide the statistics panel.
     */
    public TaskDetailAdapter(TaskDetailActivity activity, List<TestCase> cases, TestUser user) {
        mActivity = activity;
        mCases = cases;
        mUser = user;
    }

    public TaskDetailAdapter(TaskDetailActivity activity, List<TestCase> cases,Map<Integer,GuildCaseStatics> caseStaticses, int is_drawed, TestUser user) {
        mActivity = activity;
        mCases = cases;
        mUser = user;
        mGuildCaseStaticsMap = caseStaticses;
        isDrawed = is_drawed;
    }

    @Override
    public int getCount() {
        // Guards against a null list so the list view sees zero rows instead of failing.
        if (mCases != null) {
            return mCases.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return mCases.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public final class ViewHolder {
        public TextView num;
        public TextView title;
        public TextView notice;
        public TextView step;
        public TextView result;
        public TextView noticeTitle;
        public LinearLayout caseStatics;
        public TextView passUinCnt;
        public TextView notProcessNum;
    }

    @Override
    @TargetApi(11)
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mActivity, R.layout.test_detail_item, null);
            holder.num = (TextView) view.findViewById(R.id.test_detail_num);
            holder.title = (TextView) view.findViewById(R.id.test_detail_tile);
            holder.notice = (TextView) view.findViewById(R.id.test_detail_notice);
            holder.step = (TextView) view.findViewById(R.id.test_detail_step);
            holder.result = (TextView) view.findViewById(R.id.test_detail_ret);
            holder.noticeTitle = (TextView) view.findViewById(R.id.test_detail_notice_title);

            holder.caseStatics = (LinearLayout) view.findViewById(R.id.case_statics);
            holder.passUinCnt = (TextView) view.findViewById(R.id.pass_uin_cnt);
            holder.notProcessNum = (TextView) view.findViewById(R.id.not_process_num);

            // The typeface is applied only when a row is first inflated; recycled rows already
            // carry it.
            TypefaceUtil.setTypeFace(mActivity,(ViewGroup) view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        TestCase testCase = (TestCase) getItem(i);

        // The trailing spaces pad the number away from the title.
        holder.num.setText(mActivity.getString(R.string.test_case_number, i + 1) + "   ");
        holder.num.setTextColor(mActivity.getResources().getColor(R.color.gray_font));
        holder.title.setText(testCase.getName());

        // The notice and its heading appear only for a non-null, non-empty notice. Both are hidden
        // otherwise, which matters because a recycled row may still show the previous case's
        // notice.
        if (testCase.getNotice() != null && !"".equals(testCase.getNotice())) {
            holder.notice.setVisibility(View.VISIBLE);
            holder.noticeTitle.setVisibility(View.VISIBLE);
            // Line breaks become <br> (CRLF first, then LF) before HTML parsing, so the notice
            // keeps its line structure.
            charSequence = Html.fromHtml(testCase.getNotice().replaceAll("\r\n", "<br>").
                    replaceAll("\n", "<br>"));

            builder = new SpannableStringBuilder(charSequence);

            urlSpans = builder.getSpans(0, charSequence.length(), URLSpan.class);
            for (URLSpan urlSpan : urlSpans) {
                int start = builder.getSpanStart(urlSpan);
                int end = builder.getSpanEnd(urlSpan);
                int flags = builder.getSpanFlags(urlSpan);
                String url = urlSpan.getURL();
                Log.d(TAG, "link url: " + url);
                // Each URLSpan is swapped for an OnUrlClickSpan over the same range with the same
                // flags, then removed, so taps go through the user-aware handler.
                builder.setSpan(new OnUrlClickSpan(mActivity, url, mUser), start, end, flags);
                builder.removeSpan(urlSpan);
            }

            holder.notice.setLinksClickable(true);
            holder.notice.setMovementMethod(LinkMovementMethod.getInstance());

            holder.notice.setText(builder);
        } else {
            holder.notice.setVisibility(View.GONE);
            holder.noticeTitle.setVisibility(View.GONE);
        }

        // The steps are converted the same way as the notice, but unconditionally.
        charSequence = Html.fromHtml(testCase.getStep().replaceAll("\r\n", "<br>").
                replaceAll("\n", "<br>"));

        builder = new SpannableStringBuilder(charSequence);

        urlSpans = builder.getSpans(0, charSequence.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            int flags = builder.getSpanFlags(urlSpan);
            String url = urlSpan.getURL();
            Log.d(TAG, "link url: " + url);
            builder.setSpan(new OnUrlClickSpan(mActivity, url, mUser), start, end, flags);
            builder.removeSpan(urlSpan);
        }

        holder.step.setLinksClickable(true);
        holder.step.setMovementMethod(LinkMovementMethod.getInstance());
        holder.step.setText(builder);

        charSequence = Html.fromHtml(testCase.getExpectResult().replaceAll("\r\n", "<br>").
                replaceAll("\n", "<br>"));

        builder = new SpannableStringBuilder(charSequence);
        urlSpans = builder.getSpans(0, charSequence.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            int flags = builder.getSpanFlags(urlSpan);

            String url = urlSpan.getURL();
            Log.d(TAG, "link url: " + url);
            builder.setSpan(new OnUrlClickSpan(mActivity, url, mUser), start, end, flags);
            builder.removeSpan(urlSpan);
        }

        holder.result.setLinksClickable(true);
        holder.result.setMovementMethod(LinkMovementMethod.getInstance());
        holder.result.setText(builder);

        // Statistics show only when all three conditions hold: task classify 1, isDrawed 1 and a
        // map entry for this case id.
        if(mUser.getTestTask().getClassify()==1 && isDrawed==1){
            GuildCaseStatics statics = mGuildCaseStaticsMap.get(testCase.getId());
            if(statics!=null){
                holder.caseStatics.setVisibility(View.VISIBLE);
                // For example, passUinCnt 3 and execUinCnt 5 show "3/5"; notProcessNum 2 and
                // processNum 6 show "2/8", meaning unprocessed out of all processed plus
                // unprocessed.
                holder.passUinCnt.setText(String.valueOf(statics.getPassUinCnt())+"/"+String.valueOf(statics.getExecUinCnt()));
                holder.notProcessNum.setText(String.valueOf(statics.getNotProcessNum())+"/"+String.valueOf(statics.getNotProcessNum()+statics.getProcessNum()));
            }else{
                holder.caseStatics.setVisibility(View.GONE);
            }
        }else{
            holder.caseStatics.setVisibility(View.GONE);
        }

        // 报告细节图片
        Log.d(TAG, "case count in task:" + getCount());
        View imgsView = view.findViewById(R.id.detailImgs);
        Log.d(TAG, "testCase:" + testCase);
        final String sImagelist = testCase.getDetailImgs();
        // Images are considered only when the list holds exactly one case. A null image string
        // passes this test and clears imagelist below, while an empty string goes to the else
        // branch.
        if (getCount() == 1 && !"".equals(sImagelist)) {
            // The block starts hidden and becomes visible only when at least one image view is
            // added.
            imgsView.setVisibility(View.GONE);
            ViewGroup caseImgsView = (ViewGroup) view.findViewById(R.id.case_imgs);
            // Clears the image views from a recycled row or an earlier getView call, so images are
            // not added twice.
            caseImgsView.removeAllViews();

            boolean hasImage = false;   // 有图片才展示
            if (sImagelist == null) {
                Log.d(TAG, "image list is null.");
                imagelist = null;
            }
            if (sImagelist != null && !"".equals(sImagelist)) {
                // For example, "a.jpg;b.jpg;" splits into ["a.jpg", "b.jpg"], since split drops
                // trailing empty strings; "a;;b" keeps an empty middle entry, which the loop
                // skips.
                String[] res = sImagelist.trim().split(";");
                imagelist = Arrays.asList(res);
            }
            if (imagelist != null && imagelist.size() > 0) {
                for (int index = 0; index < imagelist.size(); index++) {
                    final String imgUrl = imagelist.get(index);
                    if ("".equals(imgUrl)) {
                        continue;
                    }
                    LinearLayout caseImgView = (LinearLayout) View.inflate(mActivity, R.layout.test_case_steps_image, null);
                    final ImageView imageView = (ImageView) caseImgView.findViewById(R.id.case_img);
                    // This is the position in the full split list, counting skipped empty entries;
                    // it goes to the pager together with the raw, unsplit string.
                    final int imgIndex = index;
                    // Only images after the first get a 20-pixel left margin, so the first one
                    // sits flush.
                    if (index > 0) {
                        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(imageView.getLayoutParams());
                        params.setMargins(20, 0, 0, 0);
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(params));
                    }

                    // 配置显示参数
                    DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
                    optionsBuilder.showImageOnLoading(R.drawable.loading);
                    optionsBuilder.showImageForEmptyUri(R.drawable.loading);
                    optionsBuilder.showImageOnFail(R.drawable.loading);
                    optionsBuilder.resetViewBeforeLoading(true);
                    optionsBuilder.cacheInMemory(true);
                    optionsBuilder.cacheOnDisk(true);
                    optionsBuilder.considerExifParams(true);
                    optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
                    mOptions = optionsBuilder.build();
                    // 加载图片显示
                    ImageLoader.getInstance().displayImage(imgUrl, imageView, mOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The tap handler is attached only after a successful load, so tapping
                            // a placeholder or a failed image does nothing; any exception here is
                            // only logged.
                            try {
                                // The disk-cache file is used only in the log line below.
                                File file = ImageLoader.getInstance().getDiskCache().get(imgUrl);
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(v.equals(imageView)) { // 是否图片所在控件
                                            Intent intent = new Intent(mActivity, ImagePagerActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("imgList", sImagelist);
                                            bundle.putInt("imgIndex", imgIndex);
                                            intent.putExtras(bundle);
                                            mActivity.startActivity(intent);
                                        }
                                    }
                                });
                                Log.d(TAG, "onLoadingComplete: " + imageUri + ";cache file:" + file);
                            } catch (Exception e) {
                                Log.d(TAG, "onLoadingComplete exception: " + e);
                            }
                        }
                    });

                    // 加入布局
                    caseImgsView.addView(caseImgView);
                    // Set once a non-empty URL has been queued, whether or not it later loads.
                    hasImage = true;
                }

                if (hasImage) {
                    imgsView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            Log.d(TAG, "set image visible gone");
            // Hidden when the list holds more or fewer than one case, or when the image string is
            // empty.
            imgsView.setVisibility(View.GONE);
        }

        return view;
    }

    public void setTestCases(List<TestCase> cases) {
        // Empties the previously held list in place, so any caller still holding that list sees it
        // cleared. mCases must be non-null here, and no change notification is sent.
        mCases.clear();
        mCases = null;
        mCases = cases;
    }

    public void setTestCasesStaitcs(Map<Integer,GuildCaseStatics> caseStaticses){
        // Needs an existing map, which only the five-argument constructor supplies; the old map is
        // cleared in place before the new one is adopted.
        mGuildCaseStaticsMap.clear();
        mGuildCaseStaticsMap = null;
        mGuildCaseStaticsMap = caseStaticses;
    }
}
