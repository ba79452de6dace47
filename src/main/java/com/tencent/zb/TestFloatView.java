/*
 * A draggable overlay that sits on top of other apps as a small translucent button and, when
 * tapped, widens to the full screen width to show the current test case's steps, expected result
 * and images. Touch events drive it: a down records where the finger grabbed the view, each move
 * shifts the window through the WindowManager, and an up is either treated as a tap (under 5
 * pixels of travel on both axes) or snaps the button to the nearer screen edge. The window layout
 * params are shared state supplied from outside through setParams, and every position or width
 * change writes them back with updateViewLayout. Links in the case text become OnUrlClickSpanFloat
 * spans that can swap in a keyword explanation panel, and tapping a loaded thumbnail opens a full
 * image viewer whose back action returns to the panel it came from.
 */
package com.tencent.zb;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.zb.models.KeywordExplain;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds four mutually exclusive panels inside one inflated layout (case detail box, explanation
 * box and two full image viewers) and switches between them only by toggling visibility.
 */
public class TestFloatView extends RelativeLayout {
    public static final String TAG="TestFloatView";
    //悬浮窗按钮UI
    public ImageView mState;
    //悬浮窗弹出对话框
    public RelativeLayout mAlertBox;
    /**
     * Container that receives one inflated thumbnail layout per image URL of the test case; it is
     * cleared on every tap before being refilled.
     */
    public ViewGroup mImagesGroup;
    public Button mPositiveBtn;
    public Button mNegativeBtn;
    public TextView mAlertMsg;
    /**
     * Wrapper around the case thumbnails, made visible only when at least one non-empty image URL
     * was added.
     */
    public View mDetailImgLayout;

    /**
     * Explanation panel shown in place of mAlertBox when a keyword link with d=1 has a matching
     * KeywordExplain entry.
     */
    public RelativeLayout mAlertBoxExplain;
    public TextView mTitleExplain;
    public Button mPositiveBtnExpain;
    public TextView mAlertMsgExplain;
    public ViewGroup mImagesGroupExplain;
    public View mDetailImgLayoutExplain;

    /**
     * Full-size viewer for case images; leaving it, by its image or its button, brings back
     * mAlertBox.
     */
    public RelativeLayout mImageCaseShowLayout;
    public Button mImageCaseShowBtn;
    public ImageView mImageCaseShow;

    /**
     * Full-size viewer for explanation images; leaving it brings back mAlertBoxExplain rather than
     * the case detail box.
     */
    public RelativeLayout mImageShowLayout;
    public Button mImageShowBtn;
    public ImageView mImageShow;

    public WindowManager mWindowManager;
    /**
     * Layout params of the overlay window, owned by the caller; setParams must run before any
     * touch or showFloatWindow call, since the position and width updates write to it directly.
     */
    public WindowManager.LayoutParams mParams;
    /**
     * Screen size is read once in the constructor, so the edge-snapping threshold uses that size.
     */
    public int mScreenWidth;
    public int mScreenHeight;
    /**
     * Taken from the layout params of test_float_content, so the layout is expected to give that
     * view fixed pixel dimensions rather than match_parent or wrap_content (which would appear
     * here as negative constants).
     */
    public int mViewWidth;
    public int mViewHeight;
    /**
     * Cached status bar height; 0 means not yet resolved, so the lookup is retried on each touch
     * until it succeeds.
     */
    public int mStatusBarHeight=0;
    /**
     * Offset of the finger inside the view at ACTION_DOWN, subtracted from the screen position so
     * the grabbed point stays under the finger while dragging.
     */
    public float xInView;
    public float yInView;
    /**
     * Latest finger position in screen coordinates, with the status bar height already removed
     * from the y value.
     */
    public float xInScreen;
    public float yInScreen;
    /**
     * Position at ACTION_DOWN, compared with the release position to tell a tap from a drag.
     */
    public float xDownInScreen;
    public float yDownInScreen;
    public TestUser mUser;
    public TestCase mTestCase;
    public String mTargetPkg;
    public String mTargetName;
    /**
     * Shared image options for thumbnails and full viewers, built once in the constructor.
     */
    public DisplayImageOptions mOptions;

    /**
     * Inflates the layout into this view, caches screen and view sizes, looks up every panel, and
     * wires the viewer images so tapping a full image closes that viewer.
     */
    public TestFloatView(Context context,  TestCase tc, TestUser tu) {
        super(context);
        mUser=tu;
        mTestCase=tc;
        mWindowManager=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        View.inflate(context, R.layout.test_float_window, this);
        View view=findViewById(R.id.test_float_content);
        mState=(ImageView) findViewById(R.id.test_state_progress);
        Point size=getSize(mWindowManager);
        mScreenWidth=size.x;
        mScreenHeight=size.y;
        mViewWidth=view.getLayoutParams().width;
        mViewHeight=view.getLayoutParams().height;
        // Alpha 80 of 255 is the idle, mostly transparent look; dragging raises it to 180 and
        // updateViewUI later restores 80.
        mState.getBackground().setAlpha(80);

        mAlertBox=(RelativeLayout) findViewById(R.id.alertBox);
        mPositiveBtn=(Button) findViewById(R.id.positive_button);
        mNegativeBtn=(Button) findViewById(R.id.negative_button);
        mAlertMsg=(TextView) findViewById(R.id.task_float_message);
        mDetailImgLayout = findViewById(R.id.detailImgs);
        mImagesGroup = (ViewGroup) findViewById(R.id.case_imgs);

        mAlertBoxExplain = (RelativeLayout) findViewById(R.id.alertBoxExplain);
        mAlertMsgExplain = (TextView) findViewById(R.id.task_float_message_explain);
        mTitleExplain = (TextView) findViewById(R.id.titleExplain);
        mPositiveBtnExpain = (Button) findViewById(R.id.positive_button_expain);

        mImageCaseShowLayout = (RelativeLayout) findViewById(R.id.imgCaseShow);
        mImageCaseShow = (ImageView) findViewById(R.id.imgCaseShowContentImgView);
        mImageCaseShowBtn = (Button) findViewById(R.id.positiveButtonImgCaseShow);

        // Tapping the enlarged case image closes the viewer and returns to the case detail box.
        mImageCaseShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(mImageCaseShow)) {
                    Log.d(TAG, "start to hide case image:" + mImageCaseShow.getTag());
                    Log.d(TAG, "go back to case detail from image view");
                    mAlertBox.setVisibility(View.VISIBLE);
                    mImageCaseShowLayout.setVisibility(View.GONE);
                    mAlertBoxExplain.setVisibility(View.GONE);
                }
            }
        });

        mImageShowLayout = (RelativeLayout) findViewById(R.id.imgShow);
        mImageShow = (ImageView) findViewById(R.id.imgShowContentImgView);
        mImageShowBtn = (Button) findViewById(R.id.positiveButtonImgShow);

        // Tapping the enlarged explanation image returns to the explanation panel, not the case
        // detail box.
        mImageShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(mImageShow)) {
                    Log.d(TAG, "start to hide image:" + mImageShow.getTag());
                    Log.d(TAG, "go back to case detail");
                    mAlertBox.setVisibility(View.GONE);
                    mImageShowLayout.setVisibility(View.GONE);
                    mAlertBoxExplain.setVisibility(View.VISIBLE);
                }
            }
        });

        mDetailImgLayoutExplain = findViewById(R.id.detailImgs_explain);
        mImagesGroupExplain = (ViewGroup) findViewById(R.id.case_imgs_explain);


        // Images are cached on disk but not in memory and decoded as RGB_565 (2 bytes per pixel
        // instead of 4), scaled down by an integer sample factor; the loading drawable stands in
        // for an empty URI or a failed load.
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.showImageForEmptyUri(R.drawable.loading);
        b.showImageOnFail(R.drawable.loading);
        b.cacheInMemory(false);
        b.cacheOnDisk(true);
        b.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        b.considerExifParams(true);
        b.bitmapConfig(Bitmap.Config.RGB_565);
        mOptions = b.build();
    }
    /**
     * Snaps the button to the nearer side, comparing the finger x with the screen centre minus
     * half the view width. Example: screen 1080 and view 100 give a threshold of 490, so a release
     * at x=400 moves the window to x=0, and one at x=600 moves it to 1080-100=980.
     */
    private void attract(){
        if(xInScreen<=(mScreenWidth/2-mViewWidth/2)){
            updateViewUI(true);
            updateViewPosition(0);
        }else{
            updateViewUI(false);
            updateViewPosition(mScreenWidth-mViewWidth);
        }
    }
    @SuppressWarnings("deprecation")
    public static Point getSize(WindowManager wm){
        if(Build.VERSION.SDK_INT<13)return getSize1(wm);
        return getSize2(wm);
    }
    @SuppressWarnings("deprecation")
    public static Point getSize1(WindowManager wm){
        int width=wm.getDefaultDisplay().getWidth();
        int height=wm.getDefaultDisplay().getHeight();
        return new Point(width,height);
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static Point getSize2(WindowManager wm){
        Point size=new Point();
        wm.getDefaultDisplay().getSize(size);
        Point size2=getSize1(wm);
        if(size.equals(size2)) {
            Log.w(TAG, "Size1 != Size2");
            return size2;
        }
        return size;
    }
    /**
     * Resolves the status bar height once and caches it; on tablets the lookup is skipped and 0 is
     * returned, so raw y values are used unchanged there.
     */
    private int getStatusBarHeight() {
        if (mStatusBarHeight == 0 && !DeviceUtil.isTablet(getContext())) {
            try {
                // status bar height is read from the hidden internal dimension resource
                Class<?> localClass = Class.forName("com.android.internal.R$dimen");

                // The resource id field is static, so the created instance only serves as the
                // argument to Field.get.
                Object obj = localClass.newInstance();

                Field localField = localClass.getField("status_bar_height");

                int i = (Integer) localField.get(obj);

                // Converts the internal dimension resource id into a pixel size for this device's
                // density.
                mStatusBarHeight = getResources().getDimensionPixelSize(i);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mStatusBarHeight;
    }
    /**
     * Moves the window so that the point grabbed at ACTION_DOWN follows the finger. Example:
     * grabbed at (30,40) inside the view with the finger now at (500,900) gives a window origin of
     * (470,860).
     */
    private void updateViewPosition(){
        mParams.x=(int)(xInScreen-xInView);
        mParams.y=(int)(yInScreen-yInView);
        mWindowManager.updateViewLayout(this, mParams);
    }
    public int getScreenHeight() {
        return mScreenHeight;
    }
    public int getScreenWidth() {
        return mScreenWidth;
    }
    public String getTargetName() {
        return mTargetName;
    }
    public int getViewHeight() {
        return mViewHeight;
    }
    public int getViewWidth() {
        return mViewWidth;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event){
        switch(event.getAction()){
        case MotionEvent.ACTION_DOWN:
            xInView=event.getX();
            yInView=event.getY();
            xDownInScreen=event.getRawX();
            // Raw y includes the status bar, so it is subtracted to match the y frame of the
            // window layout params.
            yDownInScreen=event.getRawY()-getStatusBarHeight();
            xInScreen=event.getRawX();
            yInScreen=event.getRawY()-getStatusBarHeight();
            break;
        case MotionEvent.ACTION_MOVE:
            // While dragging, the button switches to its pressed image and a more opaque
            // background (alpha 180).
            mState.setImageResource(R.drawable.onmouse);
            mState.setBackgroundResource(R.drawable.test_float_r_shape);
            mState.getBackground().setAlpha(180);
            xInScreen=event.getRawX();
            yInScreen=event.getRawY()-getStatusBarHeight();
            try{
                updateViewPosition();
            }catch(Exception e){
                Log.d(TAG,"move error:"+e);
            }
            break;
        case MotionEvent.ACTION_UP:
            // Travel under 5 pixels on both axes counts as a tap, e.g. down at (100,200) and up at
            // (103,198); anything larger is a drag that ends in edge snapping.
            if ((Math.abs(xDownInScreen-xInScreen)<5)&&(Math.abs(yDownInScreen-yInScreen)<5)) {
                Log.d(TAG,"Float Window Click, Back TestCase");
                Log.d(TAG,"mTargetPkg:"+mTargetPkg+", package name:"+getContext().getApplicationContext().getPackageName());
                Log.d(TAG,"shwo task detail");
                if(mTestCase !=null){
                    String content="";
                    // Type 2 cases show only their step text under a course-introduction heading;
                    // all other types show steps followed by expected results.
                    if (mTestCase.getType()==2) {
                        content="<b>课程介绍:</b>\r\n\r\n"+mTestCase.getStep();
                    } else {
                        content="<b>执行步骤:</b>\r\n\r\n"+mTestCase.getStep()+"\r\n\r\n<b>期望结果:</b>\r\n\r\n"+mTestCase.getExpectResult();
                    }
                    // Html.fromHtml ignores plain newlines, so they become <br>; CRLF is replaced
                    // first so "a\r\nb" yields a single break instead of a break plus a stray
                    // carriage return.
                    CharSequence html=Html.fromHtml(content.replaceAll("\r\n", "<br>").replaceAll("\n", "<br>"));
                    SpannableStringBuilder loc_sp = new SpannableStringBuilder(html);
                    URLSpan[] urlSpan = loc_sp.getSpans(0, html.length(), URLSpan.class);
                    Log.d(TAG,"url spans:"+urlSpan);
                    // Each URLSpan is swapped for an OnUrlClickSpanFloat over the same range with
                    // the same flags, so tapping a link runs the keyword handler instead of the
                    // default link action.
                    for(URLSpan loc_urlSpan : urlSpan) {

                        Log.d(TAG,"get url span:"+urlSpan);
                        int start = loc_sp.getSpanStart(loc_urlSpan);
                        int end = loc_sp.getSpanEnd(loc_urlSpan);
                        int flags = loc_sp.getSpanFlags(loc_urlSpan);
                        String url = loc_urlSpan.getURL();
                        Log.d(TAG,"link url: "+url);

                        OnUrlClickSpanFloat loc_clickSpan = new OnUrlClickSpanFloat(getContext(), url);
                        loc_sp.setSpan(loc_clickSpan, start, end, flags);
                        loc_sp.removeSpan(loc_urlSpan);
                    }
                    mAlertMsg.setLinksClickable(true);
                    // LinkMovementMethod is what routes taps on the text to the clickable spans.
                    mAlertMsg.setMovementMethod(LinkMovementMethod.getInstance());
                    mAlertMsg.setText(loc_sp);

                    boolean hasImage=false;
                    mImagesGroup.removeAllViews();
                    // Image URLs are separated by semicolons; empty entries are skipped, so
                    // "a.jpg;;b.jpg" yields two thumbnails.
                    List<String> imgs=Arrays.asList(mTestCase.getDetailImgs().trim().split(";"));
                    if (imgs != null&&imgs.size() > 0) {
                        for(int i=0;i<imgs.size();i++) {
                            final String imgUrl = imgs.get(i);
                            if(!"".equals(imgUrl)){
                                final LinearLayout imgLayout = (LinearLayout) View.inflate(getContext(), R.layout.test_case_steps_image, null);
                                final ImageView imageView=(ImageView) imgLayout.findViewById(R.id.case_img);
                                // The 20-pixel left gap is keyed on the position in the split
                                // list, not on how many thumbnails were already added.
                                if (i>0) {
                                    ViewGroup.MarginLayoutParams params=new ViewGroup.MarginLayoutParams(imageView.getLayoutParams());
                                    params.setMargins(20, 0, 0, 0);
                                    imageView.setLayoutParams(new LinearLayout.LayoutParams(params));
                                }
                                // The thumbnail only gets its click handler once loading
                                // completes, so a tap before the image arrives does nothing.
                                ImageLoader.getInstance().displayImage(imgUrl, imageView, mOptions, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        try{
                                            imageView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (v.equals(imageView)) {
                                                        Log.d(TAG, "start to show image:" + imgUrl);
                                                        // The full viewer loads the same URL again with the
                                                        // shared options and hides both text panels.
                                                        ImageLoader.getInstance().displayImage(imgUrl, mImageCaseShow, mOptions);
                                                        mImageCaseShowLayout.setVisibility(View.VISIBLE);
                                                        mAlertBoxExplain.setVisibility(View.GONE);
                                                        mAlertBox.setVisibility(View.GONE);

                                                        mImageCaseShowBtn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Log.d(TAG, "go back to case detail");
                                                                mAlertBox.setVisibility(View.VISIBLE);
                                                                mAlertBoxExplain.setVisibility(View.GONE);
                                                                mImageCaseShowLayout.setVisibility(View.GONE);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }catch(Exception e){
                                            Log.d(TAG, "onLoadingComplete exception: "+e);
                                        }
                                    }
                                });
                                mImagesGroup.addView(imgLayout);
                                hasImage=true;
                            }
                        }
                    }
                    if (hasImage) {
                        mDetailImgLayout.setVisibility(View.VISIBLE);
                    } else {
                        mDetailImgLayout.setVisibility(View.GONE);
                    }
                }
                // The positive button brings this app to the front and collapses the overlay back
                // to the small button.
                mPositiveBtn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG,"go back to TestCaseActivity");
                        DeviceUtil.openPackage(getContext(), getContext().getApplicationContext().getPackageName());
                        showFloatWindow();
                    }
                });
                // The negative button reopens the package of the user's test task and collapses
                // the overlay.
                mNegativeBtn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG,"mNegativeBtn click");
                        DeviceUtil.openPackage(getContext(), mUser.getTestTask().getPackageName());
                        showFloatWindow();
                    }
                });
                // Widening the window to the screen width makes room for the detail box;
                // showFloatWindow later restores mViewWidth.
                mParams.width=mScreenWidth;
                mWindowManager.updateViewLayout(this, mParams);
                mState.setVisibility(View.GONE);
                mAlertBox.setVisibility(View.VISIBLE);
            } else {
                // Not a tap, so the drag ends by snapping to the nearer screen edge.
                attract();
            }
            break;
        default:
            break;
        }
        return true;
    }
    public void setParams(WindowManager.LayoutParams params){
        mParams=params;
    }
    public void setTargetName(final String pkgName) {
        mTargetName = pkgName;
    }

    public void setTargetPkg(String pkg) {
        mTargetPkg = pkg;
    }
    /**
     * Decides the side from the current window x, treating missing params as x=0, which counts as
     * the left side.
     */
    public void updateViewUI(){
        boolean onLeft=((mParams!=null?mParams.x:0)<=(mScreenWidth/2-mViewWidth/2));
        updateViewUI(onLeft);
    }
    /**
     * Sets x to the given edge while y still follows the last touch position.
     */
    private void updateViewPosition(int x){
        mParams.x=x;
        mParams.y=(int)(yInScreen-yInView);
        mWindowManager.updateViewLayout(this, mParams);
    }
    /**
     * If the button is visible now, schedules a return to the idle image and alpha 80 after 3000
     * ms; the side argument does not change the result. The Handler binds to the calling thread's
     * Looper, so this must run on such a thread, normally the UI thread.
     */
    public void updateViewUI(boolean left){
        if (mState.getVisibility() == View.VISIBLE)  {
            new Handler().postDelayed(new Runnable(){
                public void run(){
                    mState.setImageResource(R.drawable.outmouse);
                    mState.setBackgroundResource(R.drawable.test_float_out_shape);
                    mState.getBackground().setAlpha(80);
                }
            }, 3000);
        }
    }
    /**
     * Collapses the overlay: hides the detail box, shows the button again and shrinks the window
     * back to the button width.
     */
    public void showFloatWindow() {
        mAlertBox.setVisibility(View.GONE);
        mState.setVisibility(View.VISIBLE);
        mParams.width=mViewWidth;
        mWindowManager.updateViewLayout(this, mParams);
        Log.d(TAG,"mState:"+mState.getVisibility());
    }
    /**
     * Inner, non-static class so clicks can reach mUser and the panels of the enclosing view.
     */
    public class OnUrlClickSpanFloat extends ClickableSpan {
        public static final String TAG="OnUrlClickSpanFloat";
        public Context context;
        public String url;
        public OnUrlClickSpanFloat(Context context, String url) {
            Log.d(TAG, "onclick span");
            this.url = url;
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            try {
                if(url != null&&!"".equals(url)){
                    // "?" is a regex metacharacter, so it is escaped; the query part is then split
                    // on "&" and "=".
                    String[] pattern = url.split("\\?");
                    Map<String,String> params = new HashMap<String,String>();
                    Log.d(TAG, "url pattern sise:" + pattern.length);
                    Log.d(TAG, "url params :" + pattern[1]);
                    if (pattern.length > 1) {
                        String[] para = pattern[1].split("&");
                        Log.d(TAG, "params size: " + para.length);
                        for(int i=0; i<para.length; i++) {
                            String p = para[i];
                            String[] e=p.split("=");
                            // Only pairs with exactly one "=" are kept, so "a=b=c" and "flag" are
                            // dropped. Example: "p?k=login&d=1" gives {k=login, d=1}.
                            if (e.length == 2) {
                                params.put(e[0], e[1]);
                            }
                        }
                    }
                    // The explanation panel opens only when the test task exists, the query holds
                    // both k and d, and d is exactly "1"; any other link click does nothing.
                    if (mUser.getTestTask()!= null && params.size() > 0&&params.containsKey("k")&&params.containsKey("d")&&"1".equals(params.get("d"))) {
                        String title = params.get("k");
                        String pkgName=mUser.getTestTask().getPackageName();
                        // Panels are swapped before the lookup; a missing entry swaps them back
                        // and returns.
                        mAlertBoxExplain.setVisibility(View.VISIBLE);
                        mAlertBox.setVisibility(View.GONE);
                        mTitleExplain.setText(title);
                        HashMap<String,KeywordExplain> elivesHashMap=((TestApplication)getContext().getApplicationContext()).getKeywordExplain();
                        Log.d(TAG, "explain: "+elivesHashMap);
                        // Explanations are keyed by the task package and the keyword joined with
                        // an underscore, e.g. "com.example.app_login".
                        KeywordExplain explain=elivesHashMap == null ? null : elivesHashMap.get(pkgName+"_"+title);
                        if (explain == null) {
                            Log.d(TAG, "no explain for: " + pkgName + "_" + title);
                            mAlertBoxExplain.setVisibility(View.GONE);
                            mAlertBox.setVisibility(View.VISIBLE);
                            return;
                        }
                        mAlertMsgExplain.setText(explain.getExplain());
                        // The explanation's positive button returns to the case detail box.
                        mPositiveBtnExpain.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                Log.d(TAG,"go back to show case detail float");
                                mAlertBox.setVisibility(View.VISIBLE);
                                mAlertBoxExplain.setVisibility(View.GONE);
                            }
                        });

                        mImagesGroupExplain.removeAllViews();
                        String explainImgs =explain.getExplainImg();
                        Log.d(TAG, "explain image list:"+explainImgs);
                        // Explanation images use the same semicolon list format and empty-entry
                        // skipping as the case images.
                        List<String> images=Arrays.asList(explainImgs.trim().split(";"));
                        boolean hasImage=false;
                        if (images != null&&images.size() > 0) {
                            for(int i=0;i<images.size();i++) {
                                final String imgUrl = images.get(i);
                                if(!"".equals(imgUrl)){
                                    final LinearLayout imgLayout = (LinearLayout) View.inflate(getContext(), R.layout.test_case_steps_image, null);
                                    final ImageView imageView=(ImageView) imgLayout.findViewById(R.id.case_img);
                                    if (i>0) {
                                        ViewGroup.MarginLayoutParams marginParams=new ViewGroup.MarginLayoutParams(imageView.getLayoutParams());
                                        marginParams.setMargins(20, 0, 0, 0);
                                        imageView.setLayoutParams(new LinearLayout.LayoutParams(marginParams));
                                    }
                                    ImageLoader.getInstance().displayImage(imgUrl, imageView, mOptions, new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            try{
                                                imageView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (v.equals(imageView)) {
                                                            Log.d(TAG, "start to show image:" + imgUrl);
                                                            // These thumbnails open the explanation viewer,
                                                            // whose button returns to the explanation panel.
                                                            ImageLoader.getInstance().displayImage(imgUrl, mImageShow, mOptions);
                                                            mImageShowLayout.setVisibility(View.VISIBLE);
                                                            mAlertBoxExplain.setVisibility(View.GONE);
                                                            mAlertBox.setVisibility(View.GONE);

                                                            mImageShowBtn.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    Log.d(TAG, "go back to explain");
                                                                    mAlertBox.setVisibility(View.GONE);
                                                                    mAlertBoxExplain.setVisibility(View.VISIBLE);
                                                                    mImageShowLayout.setVisibility(View.GONE);
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }catch(Exception e){
                                                Log.d(TAG, "onLoadingComplete exception: "+e);
                                            }

                                        }
                                    });
                                    mImagesGroupExplain.addView(imgLayout);
                                    hasImage=true;
                                }
                            }
                        }
                        if (hasImage) {
                            mDetailImgLayoutExplain.setVisibility(View.VISIBLE);
                        } else {
                            mDetailImgLayoutExplain.setVisibility(View.GONE);
                        }
                    }
                } else {
                    Log.d(TAG, "url is null");
                }
            } catch (Exception e) {
                Log.e(TAG, "on url click error: " + e.toString());
            }
        }
    }

}
