/*
 * Hosts two tab fragments, integral ranking and integral history, in the R.id.tabcontent
 * container. onCreate builds both fragments with the launch intent's extras and wires the back
 * button and the two tab buttons. It then opens history when the extra "page" is 2, and ranking
 * otherwise. The tab buttons go through switchContent, which adds a fragment on first use and
 * afterwards only hides one fragment and shows the other. onButtonClick instead replaces the
 * container's content.
 */
package com.tencent.zb;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.fragment.BaseFragmentActivity;
import com.tencent.zb.fragment.TestIntegralHistFragment;
import com.tencent.zb.fragment.TestIntegralRankFragment;
import com.tencent.zb.utils.Log;

@SuppressLint("NewApi")
public class TestIntegralRankActivity extends BaseFragmentActivity {
    public final static String TAG = "TestIntegralRankActivity";

    public ImageButton mBack;
    public Button mButtonRank;
    public Button mButtonHist;
    public TestIntegralRankFragment testIntegralRankFregment;
    public TestIntegralHistFragment testIntegralHistFragment;
    /**
     * Passed as the first argument of every switchContent call; a switch is skipped only when it
     * is the same object as the target fragment.
     */
    public BaseFragment mOldFragment;

    public FragmentManager fm;

    @Override
    public void onBackPressed(){
        // Back always just closes the activity.
        finish();
    }

    /**
     * Uses the fm field for its transactions. A replace removes whatever fragment the container
     * held, unlike the hide and show in switchContent.
     */
    public void onButtonClick(View view){
        Log.d(TAG, "change tab:" + view.getId());
        try {
            FragmentTransaction ftr = null;
            switch (view.getId()) {
                case R.id.integral_history_tab:
                    Log.d(TAG, "integral_history_tab");
                    ftr = fm.beginTransaction();
                    ftr.replace(R.id.tabcontent, testIntegralHistFragment);
                    // commitAllowingStateLoss still commits after the activity's state was saved,
                    // but the change may be lost if the activity is later restored.
                    ftr.commitAllowingStateLoss();
                    break;
                case R.id.integral_rank_tab:
                    Log.d(TAG, "integral_rank_tab");
                    ftr = fm.beginTransaction();
                    ftr.replace(R.id.tabcontent, testIntegralRankFregment);
                    ftr.commitAllowingStateLoss();
                default:
                    break;
            }
        }catch (Exception e){
            Log.d(TAG, "onButtonClick error:" + e.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.setContentView(R.layout.test_integral_tab);
            //Initial Bundle which was passed with the starting intent
            View view = findViewById(R.id.tabcontent);
            // Everything below, including choosing the first tab, runs only when the layout has
            // the container.
            if (view != null){
                // The same extras bundle becomes the arguments of both fragments.
                Bundle b = getIntent().getExtras();

                testIntegralRankFregment = new TestIntegralRankFragment();
                testIntegralRankFregment.setArguments(b);

                testIntegralHistFragment = new TestIntegralHistFragment();
                testIntegralHistFragment.setArguments(b);

                mBack = (ImageButton) findViewById(R.id.back);
                mBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

                mButtonRank = (Button) this.findViewById(R.id.integral_rank_tab);
                mButtonHist = (Button) this.findViewById(R.id.integral_history_tab);

                mButtonRank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The rank button hides history and shows ranking; the history button
                        // below does the reverse.
                        switchContent(mOldFragment, testIntegralHistFragment, testIntegralRankFregment);
                    }
                });

                mButtonHist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchContent(mOldFragment, testIntegralRankFregment, testIntegralHistFragment);
                    }
                });

                // With page 2 the history button is clicked. Any other value, including the
                // default 0 when the key is missing, shows ranking. With no extras at all, b is
                // null, this call throws, the catch logs it, and no tab is shown.
                Long page = b.getLong("page", 0);
                if (page == 2){  //跳转到积分历史
                    // performClick runs the history listener, so both paths end in switchContent.
                    mButtonHist.performClick();
                }else {
                    switchContent(mOldFragment, testIntegralHistFragment, testIntegralRankFregment);
                }
            }
        }catch (Exception e){
            Log.d(TAG, "onCreate error:" + e.toString());
        }
    }

    public void switchContent(BaseFragment mOldFragment, BaseFragment fromFragment, BaseFragment toFragment){
        try {
            Log.d(TAG, "start to move to:" + toFragment.toString());
            if (mOldFragment != toFragment) {
                FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
                if (!toFragment.isAdded()) {    //先判断是否被add过
                    Log.d(TAG, "fragment not added, start to add");
                    ftr.add(R.id.tabcontent, toFragment);
                } else {
                    Log.d(TAG, "fragment has added, no need to add");
                }
                // Hide and show keep both fragments attached, so switching back does not rebuild
                // the hidden fragment's view.
                ftr.hide(fromFragment);
                ftr.show(toFragment);
                // Nothing is committed when the target is already mOldFragment.
                ftr.commitAllowingStateLoss();
            }
        }catch (Exception e){
            Log.d(TAG, "switchContent error:" + e.toString());
        }
    }
}
