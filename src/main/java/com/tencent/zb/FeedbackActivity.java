/*
 * Hosts two tabs, a TestFeedbackFragment and a FeedbackListFragment, in one tabcontent container.
 * onCreate builds both fragments once, with the same intent extras, and the tab buttons call
 * switchContent. On a fragment's first use switchContent adds it; after that it only hides one and
 * shows the other. Because of this, both instances stay alive between switches, and the list tab
 * is shown first.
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
import com.tencent.zb.fragment.FeedbackListFragment;
import com.tencent.zb.fragment.TestFeedbackFragment;
import com.tencent.zb.utils.Log;

@SuppressLint("NewApi")
public class FeedbackActivity extends BaseFragmentActivity {

	public final static String TAG = "FeedbackActivity";
	public FragmentManager fm;
	public FeedbackListFragment	feedbackListFragment;
	public TestFeedbackFragment	testFeedbackFragment;
	public BaseFragment			mOldFragment;
	public Button	mButtonFeedback;
	public Button	mButtonFeedbackList;
	public ImageButton	mBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_tab);
		// Setup runs only when the layout has the tabcontent container; otherwise no fragments or
		// listeners are created.
		if (findViewById(R.id.tabcontent) != null) {
			if (savedInstanceState != null) {
				Log.d(TAG, "savedInstanceState is not null.");
			}
			Bundle arg = getIntent().getExtras();
			mBack = (ImageButton) findViewById(R.id.back);
			mBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			testFeedbackFragment = new TestFeedbackFragment();
			// Both fragments receive the same Bundle object as their arguments.
			testFeedbackFragment.setArguments(arg);
			feedbackListFragment = new FeedbackListFragment();
			feedbackListFragment.setArguments(arg);
			
			mButtonFeedback = (Button)findViewById(R.id.testfeedback_tab);
			mButtonFeedbackList = (Button)findViewById(R.id.feedback_list_tab);
			
			mButtonFeedback.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switchContent(mOldFragment, feedbackListFragment, testFeedbackFragment);
				}
				
			});
			
			mButtonFeedbackList.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switchContent(mOldFragment, testFeedbackFragment, feedbackListFragment);
				}
				
			});
			// Starts on the list tab; the test feedback fragment is added only when its tab is
			// first pressed.
			switchContent(mOldFragment, testFeedbackFragment, feedbackListFragment);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "on resume");
	}

	public void onButtonClick(View v) {
		Log.d(TAG, "change tab:" + v.getId());
		switch (v.getId()) {
		// Unlike switchContent, replace removes the fragments currently in the container rather
		// than hiding them, and it uses fm instead of getSupportFragmentManager().
		case R.id.feedback_list_tab:
			Log.d(TAG, "feedback_list_tab");
			FragmentTransaction transactionFeedbackList = fm.beginTransaction();
			transactionFeedbackList.replace(R.id.tabcontent, feedbackListFragment);
			transactionFeedbackList.commitAllowingStateLoss();
			break;
		case R.id.testfeedback_tab:
			Log.d(TAG, "feedback_tab");
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.tabcontent, testFeedbackFragment);
			transaction.commitAllowingStateLoss();
			break;
		}
	}
	
	// Adds "to" if needed, hides "hide" and shows "to"
	public void switchContent(BaseFragment from, BaseFragment hide, BaseFragment to)
	{
		try {
			Log.d(TAG, "start to move to:" + to.toString() );
			// Reference comparison; the transaction is skipped only when from and to are the same
			// object.
			if(from != to){
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				// Adding only on first use keeps one instance of each fragment in the container;
				// adding an already added fragment throws.
				if(!to.isAdded()){
					Log.d(TAG, "fragment not added, start to add");
					transaction.add(R.id.tabcontent,to);
				}else{
					Log.d(TAG, "fragment has added, no need to add");
				}
				transaction.hide(hide);
				transaction.show(to);
				// commitAllowingStateLoss lets the switch go through even after state has been
				// saved, though it may then be lost on restore.
				transaction.commitAllowingStateLoss();
			}
		} catch (Exception e) {
			// Failures are only logged, and the visible tab stays as it was.
			Log.d(TAG, "switchContent error:" + e.toString());
		}
	}
}
