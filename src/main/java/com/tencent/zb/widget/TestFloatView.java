/*
 * Provides a draggable overlay view placed through WindowManager, using layout params passed in by
 * setParams; those params and the target package must be set before touches arrive. A drag keeps
 * the grabbed point under the finger, and a release snaps the window to the nearer side edge. A
 * tap either launches the target package or, when the target is this app itself, widens the window
 * to screen width and shows the test case's steps and expected result in an alert box.
 * showFloatWindow undoes that expansion.
 */
package com.tencent.zb.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.zb.R;
import com.tencent.zb.TestCaseActivity;
import com.tencent.zb.models.TestCase;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;

import java.lang.reflect.Field;

public class TestFloatView extends RelativeLayout {

    private static final String TAG = "TestFloatView";

    //状态小图标
    ImageView mState;

    //弹出提示框
    private RelativeLayout mAlertBox;
    private TextView mAlertMsg;
    //提示框按钮
    private Button mPositiveBtn;
    private Button mNegativeBtn;

    //创建浮动窗口设置布局参数的对象
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    //屏幕宽高
    private int mScreenWidth;
    private int mScreenHeight;
    private int mViewWidth;
    private int mViewHeight;
    //浮窗触摸状态
    private int mStatusBarHeight = 0;
    /**
     * Offset of the finger inside the view at ACTION_DOWN, kept so the grabbed point stays under
     * the finger while dragging.
     */
    private float xInView;
    private float yInView;
    /**
     * Current finger position in screen coordinates, with y measured below the status bar; the
     * Down pair below keeps the starting point for tap detection.
     */
    private float xInScreen;
    private float yInScreen;
    private float xDownInScreen;
    private float yDownInScreen;

    private TestCase mTestCase;
    private String mTargetPkg;
    private String mTargetName;

    public TestFloatView(Context context, TestCase testCase) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        View.inflate(context, R.layout.float_layout, this);
        View mContentView = findViewById(R.id.float_layout_content);
        mState = (ImageView) findViewById(R.id.fl_iv_state);
        Point size = TestFloatView.getSize(mWindowManager);
        mScreenWidth = size.x;
        mScreenHeight = size.y;
        // These are the sizes declared in the layout XML, used as the collapsed window width and
        // in the edge-snapping midpoint test.
        mViewWidth = mContentView.getLayoutParams().width;
        mViewHeight = mContentView.getLayoutParams().height;
        Log.d(TAG, "mContentView:"+mContentView);
        // setAlpha takes 0 to 255; 80 is the resting alpha that updateViewUI restores after a drag
        // raises it to 180.
        mState.getBackground().setAlpha(80);  //设置背景透明度

        //弹出提示框
        mAlertBox = (RelativeLayout) findViewById(R.id.alert_box);
        mPositiveBtn = (Button) findViewById(R.id.alertPositiveBtn);
        mNegativeBtn = (Button) findViewById(R.id.alertNegativeBtn);
        mAlertMsg = (TextView) findViewById(R.id.al_scrollview_text);
        mTestCase = testCase;
    }

    /**
     * 将小悬浮窗吸附到最近的屏幕左右边缘
     */
    private void attract() {
        // Compares the last finger x with the screen midpoint minus half the view width. With a
        // 1080 px screen and a 120 px view the threshold is 480, so a release at x=400 pins the
        // window to x=0 and one at 600 pins it to 960.
        if (xInScreen <= mScreenWidth/2 - mViewWidth/2) {
            updateViewUI(true);
            updateViewPosition(0);
        }
        else {
            updateViewUI(false);
            updateViewPosition(mScreenWidth-mViewWidth);
        }
    }

    @SuppressWarnings("deprecation")
    public static Point getSize(final WindowManager wm) {
        // Uses the older Display getWidth/getHeight below API 13, where Display.getSize is not
        // available.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) ? getSize1(wm) : getSize2(wm);
    }

    @SuppressWarnings("deprecation")
    private static Point getSize1(final WindowManager wm) {
        final int width = wm.getDefaultDisplay().getWidth();
        final int height = wm.getDefaultDisplay().getHeight();
        return new Point(width, height);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static Point getSize2(final WindowManager wm) {
        final Point p = new Point();
        wm.getDefaultDisplay().getSize(p);
        final Point p1 = getSize1(wm);
        // When both measurements agree, the older one is returned; otherwise the getSize result is
        // used.
        if (p.equals(p1)) {
            Log.w(TAG, "Size1 != Size2");
            return p1;
        } else {
            return p;
        }
    }

    /**
     * 获取手机状态栏高度
     */
    private int getStatusBarHeight() {
        // Reads the framework's internal status_bar_height dimension id by reflection and converts
        // it to pixels. Any exception leaves the cached value at 0.
        if (mStatusBarHeight == 0 && !DeviceUtil.isTablet(getContext())) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                mStatusBarHeight = getResources().getDimensionPixelSize(x);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mStatusBarHeight;
    }

    /**
     * 更新浮动窗口的位置
     */
    private void updateViewPosition() {
        //参考屏幕位置
        mParams.x = (int) (xInScreen-xInView);  //起始位置坐标,相对屏幕
        mParams.y = (int) (yInScreen-yInView);
        mWindowManager.updateViewLayout(TestFloatView.this, mParams);
    }

    /**
     * Used by attract: x is pinned to an edge while y still follows the finger.
     */
    private void updateViewPosition(int x) {
        //参考屏幕位置
        mParams.x = x;  //起始位置坐标,相对屏幕
        mParams.y = (int) (yInScreen-yInView);
        mWindowManager.updateViewLayout(TestFloatView.this, mParams);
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
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                // Raw coordinates include the status bar, but window y is placed below it, so the
                // bar height is subtracted to keep the two in the same frame.
                yDownInScreen = event.getRawY() - getStatusBarHeight();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                break;

            case MotionEvent.ACTION_MOVE:
                mState.setImageResource(R.drawable.list_state_mode_host_on);
                mState.setBackgroundResource(R.drawable.list_state_mode_host_ch); //选中背景
                mState.getBackground().setAlpha(180);  //设置透明度
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                // 手指移动时，更新小悬浮窗的位置
                try {
                    // updateViewLayout throws if the view is not attached to the window manager;
                    // catching it keeps a drag from crashing the touch handler.
                    updateViewPosition();
                }
                catch (Exception e) {
                    Log.d(TAG, "move error:" + e);
                }
                break;

            case MotionEvent.ACTION_UP:
                //判断点击的状态
                if (Math.abs(xDownInScreen-xInScreen)<5 && Math.abs(yDownInScreen-yInScreen)<5) {
                    //点击事件
                    Log.d(TAG, "Float Window Click, Back TestCase");
                    Log.d(TAG, "mTargetPkg:"+mTargetPkg + ", package name:" + getContext().getApplicationContext().getPackageName());
                    // A different package is brought forward with the icon restored. Only a tap
                    // while this app itself is the target opens the details box.
                    if (!mTargetPkg.equals(getContext().getApplicationContext().getPackageName())) {
                        try {
                            DeviceUtil.startApp(getContext(), mTargetPkg);
                            //恢复为小悬浮窗
                            showFloatWindow();
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.e(TAG, "start app error" + mTargetPkg);
                            showFloatWindow();
                        }
                    } else {
                        Log.d(TAG, "shwo task detail 1");
                        String content =  "<b>执行步骤:</b>\r\n\r\n" +
                                mTestCase.getStep() + "\r\n\r\n" +
                                "<b>期望结果:</b>\r\n\r\n" +
                                mTestCase.getExpectResult();
                        // Literal CRLF pairs are replaced before lone LF, so no stray CR is left
                        // behind; Html.fromHtml would otherwise collapse the line breaks.
                        content = content.replaceAll("\r\n", "<br>");
                        content = content.replaceAll("\n", "<br>");
                        mAlertMsg.setText(Html.fromHtml(content));
                        mAlertMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
                        mPositiveBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d(TAG, "go back to TestCaseActivity");
                                Intent intent = new Intent(getContext(), TestCaseActivity.class);
                                // NEW_TASK is needed to start an activity from this non-Activity
                                // context; CLEAR_TOP reuses an existing TestCaseActivity and
                                // clears anything above it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                getContext().startActivity(intent);
                                showFloatWindow();
                            }
                        });
                        mNegativeBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d(TAG, "mNegativeBtn click");
                                showFloatWindow();
                            }
                        });
                        Log.d(TAG, "shwo task detail 2");
                        //弹出提示框,占满屏幕宽度
                        mParams.width = mScreenWidth;
                        mWindowManager.updateViewLayout(TestFloatView.this, mParams);
                        mState.setVisibility(View.GONE);
                        Log.d(TAG, "shwo task detail 3");
                        mAlertBox.setVisibility(View.VISIBLE);
                    }
                    // Breaking here skips attract, so a tap never snaps the window to an edge.
                    break;
                }
                //并松手判断是否为边界
                attract();
                break;
            default:
                break;
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    public void setTargetName(String targetName) {
        this.mTargetName = targetName;
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.mParams = params;
    }
    public void setTargetPkg(String targetPkg) {
        mTargetPkg = targetPkg;
    }

    /**
     * 隐藏提示框,恢复显示小悬浮窗
     */
    public void showFloatWindow() {
        // Reverses the tap expansion: hides the alert, shows the icon again and shrinks the window
        // back to its layout width.
        mAlertBox.setVisibility(View.GONE);
        mState.setVisibility(View.VISIBLE);
        mParams.width = mViewWidth;
        mWindowManager.updateViewLayout(TestFloatView.this, mParams);
        Log.d(TAG, "test float width:" + mParams.width);
        Log.d(TAG, "mState:" + mState.getVisibility());
    }

    public void updateViewUI() {
        boolean leftSideFlag;
        if (mParams != null) {
            int x = mParams.x;
            // Uses the same midpoint test as attract, but on the window's current x instead of the
            // finger position; without params it assumes x=0.
            leftSideFlag = (x <= mScreenWidth / 2 - mViewWidth / 2);
        } else {
            leftSideFlag = (0 <= mScreenWidth / 2 - mViewWidth / 2);
        }
        updateViewUI(leftSideFlag);
    }

    /**
     * 更新小悬浮窗的界面
     */
    public void updateViewUI(final boolean leftSide) {
        // After 3 s, restores the resting icon and alpha 80, undoing the highlight set during
        // ACTION_MOVE. new Handler() binds to the calling thread's looper, so this must run on a
        // looper thread such as the UI thread.
        if (mState.getVisibility() == View.VISIBLE) {
            // 延迟3000ms恢复悬浮窗图标
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mState.setImageResource(R.drawable.list_state_busy_on_1);
                    mState.setBackgroundResource(R.drawable.list_state_mode_host_n);
                    mState.getBackground().setAlpha(80);  //设置透明度
                }
            }, 3000);
        }
    }
}
