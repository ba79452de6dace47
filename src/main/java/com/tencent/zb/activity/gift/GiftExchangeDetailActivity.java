/*
 * Shows one gift-exchange record that arrives in the starting Intent under the key "giftHistory".
 * onCreate reads that GiftHistory once, copies its fields into the layout's text views, decides
 * which sections are visible and starts an asynchronous load of the gift image. Nothing is
 * refreshed afterwards. The back bar closes the screen.
 */
package com.tencent.zb.activity.gift;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.models.GiftHistory;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Every view field is assigned only in onCreate and is never reassigned, so the screen reflects
 * the record as it was when opened.
 */
public class GiftExchangeDetailActivity extends BaseActivity {
	public static final String TAG = "GiftExchangeDetailActivity";
	public Activity mActivity;
	public TestUser mUser;
	public SharedPreferences mShared;
	public LinearLayout mBack;
	public TextView mGiftName;
	public TextView mIntegral;
	public TextView mExchaneTime;
	public LinearLayout mRecipientLayout;
	public TextView mRecipient;
	public TextView mPhoneNo;
	public TextView mAddress;
	public TextView mSendTime;
	public TextView mGiftStatus;
	public GiftHistory mGiftHistory;
	public ImageView mGiftImage;
	public DisplayImageOptions options;
	public TextView mGiftSendDetail;
	public LinearLayout mGiftSendDetailLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate.");
		mActivity = this;
		setContentView(R.layout.gift_exchange_detail);
		mUser = UserUtil.getUser(mActivity);
		
		// The caller must supply this extra. Every line below dereferences it without a check.
		mGiftHistory = (GiftHistory) this.getIntent().getSerializableExtra("giftHistory");
		mShared = mActivity.getSharedPreferences("zb", 0);
		
		mGiftName = (TextView) findViewById(R.id.gift_name);
		mGiftName.setText(mGiftHistory.getGiftName());
		
        mIntegral = (TextView) findViewById(R.id.integral_val);
        // The used points are a long, so they are converted to text before they are shown.
        mIntegral.setText(String.valueOf(mGiftHistory.getUsedIntegral()));
        
        mExchaneTime = (TextView) findViewById(R.id.exchange_time);
        mExchaneTime.setText(mGiftHistory.getCreatedAt());
        
        mRecipientLayout = (LinearLayout) findViewById(R.id.recipient_layout);
        mRecipient = (TextView) findViewById(R.id.recipient_val);
        mRecipient.setText(mGiftHistory.getRecipient());
        
        mPhoneNo = (TextView) findViewById(R.id.phoneNo_val);
        mPhoneNo.setText(mGiftHistory.getPhoneNo());
        
        mAddress = (TextView) findViewById(R.id.address_val);
        mAddress.setText(mGiftHistory.getAddress());
        
        // Only gift kind 1 shows the recipient block. For any other kind, the recipient, phone and
        // address views are still filled above, but the block is removed from the layout.
        if (mGiftHistory.getGiftKind() == 1) {
        	mRecipientLayout.setVisibility(View.VISIBLE);
        } else {
        	mRecipientLayout.setVisibility(View.GONE);
        }
        
        mSendTime = (TextView) findViewById(R.id.send_time);
        
        mGiftStatus = (TextView) findViewById(R.id.gift_status);
        
        // States 1 and 2 each have their own label. Any other value falls to the third label,
        // including the 0 that the list screen stores when "state" is absent.
        if (mGiftHistory.getState() == 1) {
        	mGiftStatus.setText("已发放");
        } else if (mGiftHistory.getState() == 2) {
        	mGiftStatus.setText("发放驳回");
        } else {
        	mGiftStatus.setText("未发放");
        }

        mGiftSendDetail = (TextView) findViewById(R.id.gift_send_detail);
        mGiftSendDetail.setText(mGiftHistory.getDetail());
        
        mGiftSendDetailLayout = (LinearLayout) findViewById(R.id.gift_send_detail_layout);
        // Both an empty and a null detail hide the section, so the detail text set above only
        // appears when it has content.
        if ("".equals(mGiftHistory.getDetail()) || mGiftHistory.getDetail() == null) {
        	mGiftSendDetailLayout.setVisibility(View.GONE);
        } else {
        	mGiftSendDetailLayout.setVisibility(View.VISIBLE);
        }
        
		// 显示图片的配置
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// The same loading drawable covers the in-progress, empty-address and failed cases, so a
		// missing or broken image leaves the placeholder in place.
		builder.showImageOnLoading(R.drawable.loading);
		builder.showImageForEmptyUri(R.drawable.loading);
		builder.showImageOnFail(R.drawable.loading);
		// Memory and disk caching let the same image be reused when the record is opened again,
		// without a new download.
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
        builder.considerExifParams(true);
		// RGB_565 stores two bytes per pixel and has no alpha, which halves bitmap memory compared
		// with ARGB_8888.
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		options = builder.build();
		mGiftImage = (ImageView) findViewById(R.id.gift_image);
		// displayImage returns at once. The bitmap replaces the placeholder later, when loading
		// finishes.
		ImageLoader.getInstance().displayImage(mGiftHistory.getImageSrc(), mGiftImage, options);
		
        mBack = (LinearLayout) findViewById(R.id.back_layout);
        mBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // finish closes only this screen and returns to the one that started it.
                mActivity.finish();
            }
        });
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

}
