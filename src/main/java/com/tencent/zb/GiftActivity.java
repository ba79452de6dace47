/*
 * Hosts a gift list tab and a gift history tab, a GiftListFragment and a GiftHistFragment, in one
 * tabcontent container. onCreate creates both fragments once with the same intent extras, and each
 * tab button calls switchContent. That method adds a fragment the first time it is needed; later
 * calls only hide one and show the other, so both keep their state. The list tab is shown first,
 * and back simply finishes the activity.
 */
package com.tencent.zb;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.tencent.zb.fragment.BaseFragment;
import com.tencent.zb.fragment.BaseFragmentActivity;
import com.tencent.zb.fragment.GiftHistFragment;
import com.tencent.zb.fragment.GiftListFragment;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;

public class GiftActivity extends BaseFragmentActivity {

	public final static String TAG = "GiftActivity";
	public FragmentManager fm;
	public GiftHistFragment	giftHistFragment;
	public GiftListFragment	giftListFragment;
	public BaseFragment			mOldFragment;
	public Button	mButtonList;
	public Button	mButtonHist;
	public ImageButton mBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gifts_tab);
		// All setup is inside the try, so a failure only logs and can leave the screen partly
		// wired.
		try {
			Log.d(TAG, "onCreate");
			if (findViewById(R.id.tabcontent) != null) {
				if (savedInstanceState != null) {
					Log.d(TAG, "savedInstanceState is not null.");
				}
				Bundle arg = getIntent().getExtras();
				giftListFragment = new GiftListFragment();
				giftListFragment.setArguments(arg);
				giftHistFragment = new GiftHistFragment();
				// Both fragments share the same Bundle object as their arguments.
				giftHistFragment.setArguments(arg);
				
				mBack = (ImageButton) findViewById(R.id.back);
				mBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				
				mButtonList = (Button)findViewById(R.id.gift_list_tab);
				mButtonHist = (Button)findViewById(R.id.gift_history_tab);
				
				mButtonList.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						switchContent(mOldFragment, giftHistFragment, giftListFragment);
					}
					
				});
				
				mButtonHist.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						switchContent(mOldFragment, giftListFragment, giftHistFragment);
					}
					
				});
				
				// Starts on the gift list tab; the history fragment is added only when its tab is
				// first pressed.
				switchContent(mOldFragment, giftHistFragment, giftListFragment);
			}
		} catch (Exception e) {
			Log.d(TAG, "onCreate error:" + e.toString());
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Finishes directly rather than calling the default back handling.
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Runs the network check each time the screen returns to the foreground.
		DeviceUtil.checkNetwork(this);
	}

	public void onButtonClick(View v) {
		Log.d(TAG, "change tab:" + v.getId());
		try {
			switch (v.getId()) {
			case R.id.gift_list_tab:
				Log.d(TAG, "gift_list_tab");
				// Swaps content with replace through fm, which removes the fragments in the
				// container instead of hiding them as switchContent does.
				FragmentTransaction transactionFeedbackList = fm.beginTransaction();
				transactionFeedbackList.replace(R.id.tabcontent, giftListFragment);
				transactionFeedbackList.commitAllowingStateLoss();
				break;
			case R.id.gift_history_tab:
				Log.d(TAG, "gift_history_tab");
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.replace(R.id.tabcontent, giftHistFragment);
				transaction.commitAllowingStateLoss();
				break;
			}
		} catch (Exception e) {
			Log.d(TAG, "onButtonClick error:" + e.toString());
		}
	}
	
	// Adds "to" if needed, hides "hide" and shows "to"
	public void switchContent(BaseFragment from, BaseFragment hide, BaseFragment to)
	{
		try {
			Log.d(TAG, "start to move to:" + to.toString() );
			// Reference comparison; nothing happens only when from and to are the same object.
			if(from != to){
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				// Each fragment is added once; adding an already added fragment would throw.
				if(!to.isAdded()){
					Log.d(TAG, "fragment not added, start to add");
					transaction.add(R.id.tabcontent,to);
				}else{
					Log.d(TAG, "fragment has added, no need to add");
				}
				transaction.hide(hide);
				transaction.show(to);
				// The commit is still allowed after state is saved, at the risk of the switch
				// being lost on restore.
				transaction.commitAllowingStateLoss();
			}
		} catch (Exception e) {
			// Errors are only logged and leave the current tab showing.
			Log.d(TAG, "switchContent error:" + e.toString());
		}
	}
}
