/*
 * Binds a list of gifts to rows that show each gift's name, required points and picture, and
 * starts a chain of background tasks when a row's exchange button is pressed. The chain runs from
 * a profile fetch, to an edit dialog and profile upload, to the exchange call, and can end in a
 * share menu. Those tasks read and write this adapter's package fields: mActivity, mUser, mShared,
 * menuWindow and itemsOnClick. The adapter's progress dialog is shared by every task, each showing
 * it before its work and force-closing it afterwards. setGifts must be called before the list is
 * shown, or the list stays empty.
 */
package com.tencent.zb.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.Tencent;
import com.tencent.zb.BaseUiListener;
import com.tencent.zb.R;
import com.tencent.zb.models.Gift;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.widget.AlertDialog;
import com.tencent.zb.widget.ProgressDialog;
import com.tencent.zb.widget.SharePopupWindow;

import java.util.ArrayList;
import java.util.List;

public class GiftListFragmentAdapter extends BaseAdapter {
	/**
	 * Raw list whose elements getView casts to Gift; it is null until setGifts is called.
	 */
	private List mGifts;
	private ProgressDialog mLoadingDialog;
	private static final String TAG = "GiftAdapter";
	/**
	 * Assigned in getView, so the exchange tasks only find it set once at least one row has been
	 * bound.
	 */
	SharedPreferences mShared;
	Activity mActivity;
	TestUser mUser;
	/**
	 * Created by the exchange-success dialog and dismissed by itemsOnClick; it stays null until
	 * that dialog's share button is pressed.
	 */
	SharePopupWindow menuWindow;

	/**
	 * Static and replaced on every getView call, so the share listener uses whichever instance the
	 * last bound row created.
	 */
	public static Tencent mTencent;

	public static String mAppid;

	private DisplayImageOptions options;

	public GiftListFragmentAdapter(Activity activity, TestUser user) {
		mActivity = activity;
		mUser = user;
	}

	public void setGifts(List gifts) {
		mGifts = gifts;
	}

	/**
	 * 点击分享按钮
	 */
	View.OnClickListener itemsOnClick = new View.OnClickListener() {
		// Handles taps inside the share popup: closes the popup first, then builds the share
		// Bundle for the chosen target from the user's nick.
		public void onClick(View v) {
			menuWindow.dismiss();

			String title = mUser.getNick()
					+ "在QQ众测兑换了礼品，赶快来参与QQ众测任务吧！";

			String imageUrl = "https://share.example/assets/img/logo.png";
			Log.d("GiftAdapter", "image url is:" + imageUrl);
			Bundle bundle;
			ArrayList<String> imgList;
			// Any other view id only closes the popup and shares nothing.
			switch (v.getId()) {

			// 分享到qq
			case R.id.btn_share_qq:
				Log.d("GiftAdapter", "session valid: "
						+ mTencent.isSessionValid());
				Log.d("GiftAdapter", "openId: " + mTencent.getOpenId());

				bundle = new Bundle();
				bundle.putString("targetUrl",
						"http://share.example/giftListShare?type=2");
				bundle.putString("title", title);
				bundle.putString("imageUrl", imageUrl);
				bundle.putString("summary", "参与众测任务，领取丰厚礼品！");
				bundle.putString("appName", "QQ众测");
				bundle.putString("site", "QQ众测YOUR_QQ_APP_ID");

				mTencent.shareToQQ(mActivity, bundle, new BaseUiListener(
						mActivity));
				Log.d("GiftAdapter", "click share buton finish.");

				break;

			// 分享到qq空间
			case R.id.btn_share_qqzone:
				bundle = new Bundle();
				imgList = new ArrayList<String>();
				imgList.add(imageUrl);
				// The Qzone share takes its image as a list under "imageUrl", unlike the QQ share,
				// which takes a single string.
				bundle.putInt("req_type", 1);
				bundle.putString("title", title);// 标题
				bundle.putString("summary", "参与众测任务，领取丰厚礼品！");
				bundle.putString("targetUrl",
						"http://share.example/giftListShare?type=2");
				bundle.putStringArrayList("imageUrl", imgList);

				mTencent.shareToQzone(mActivity, bundle, new BaseUiListener(
						mActivity));
				break;
			default:
				break;

			}
		}
	};

	@Override
	public int getCount() {
		// A null list counts as empty, so the list can be shown before setGifts runs.
		return mGifts != null ? mGifts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mGifts.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final GiftListFragmentAdapterViewHolder gHolder;
		// A new row gets its child views looked up once and stored in a holder tag; a recycled row
		// reuses that holder, so all fields below must be rebound every call.
		if (convertView == null) {
			gHolder = new GiftListFragmentAdapterViewHolder();

			convertView = View.inflate(mActivity, R.layout.task_row, null);

			gHolder.name = (TextView) convertView.findViewById(R.id.gift_name);
			gHolder.integration = (TextView) convertView
					.findViewById(R.id.por_integration);
			gHolder.integrationDes = (TextView) convertView
					.findViewById(R.id.gift_integration_des);
			gHolder.imgSrc = (ImageView) convertView.findViewById(R.id.gift_pic);
			gHolder.exchangeBtn = (Button) convertView
					.findViewById(R.id.exchange_button);
			convertView.setTag(gHolder);
		} else {
			gHolder = (GiftListFragmentAdapterViewHolder) convertView.getTag();
		}
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity);
		final Gift mGift = (Gift) getItem(position);
		gHolder.name.setText(mGift.getName());
		gHolder.integration.setText(String.valueOf(mGift.getIntegration()));
		Log.d(TAG, "gift name:" + mGift.getName());

		// The points balance is read again each time a row is bound, and the click listener
		// captures that value. A balance saved later is not seen until the row is bound again.
		mShared = mActivity.getSharedPreferences("zb", Context.MODE_PRIVATE);
		final String integral = mShared.getString("integral", "0");
		gHolder.exchangeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断积分是否足够
				if (Integer.valueOf(integral) < mGift.getIntegration()) {
					// Not enough points, for example a balance of "30" against a gift costing 50:
					// only a notice is shown and no task starts. A balance string that is not an
					// integer makes Integer.valueOf throw inside the click.
					new AlertDialog.Builder(mActivity)
							.setTitle("兑换提示")
							.setMessage("亲，您的积分不够，当前积分：" + integral)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											Log.d(TAG, "integral : "
													+ integral);
										}
									}).create().show();

				}
				// 同步兑换礼品
				else {
					// Enough points: the profile fetch starts, and it leads on to the confirmation
					// dialogs.
					new GiftListFragmentAdapterSyncExchangeConfirm(
							GiftListFragmentAdapter.this, mGift)
							.execute((Void) null);
				}

			}
		});

		// 图片显示选项
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_stub)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_stub)
				// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型
				.build(); // 构建完成
		// Loads the picture asynchronously into the recycled ImageView; the stub drawable shows
		// while loading, for an empty URI and on failure.
		ImageLoader.getInstance().displayImage(mGift.getImgSrc(),
				gHolder.imgSrc, options);
		return convertView;
	}

	/**
	 * Creates the dialog lazily once and reuses it for every task.
	 */
	public void showProgress() {
		if (mLoadingDialog == null)
			mLoadingDialog = new ProgressDialog.Builder(mActivity).create();

		mLoadingDialog.show();
	}

	/**
	 * With force, the dialog is always dismissed. Without force, a showing dialog is only hidden
	 * and one that is not showing is dismissed. Calls made before showProgress do nothing.
	 */
	public void closeProgress(boolean force) {
		if (mLoadingDialog != null) {
			if (force || !mLoadingDialog.isShowing())
				mLoadingDialog.dismiss();
			else
				mLoadingDialog.hide();
		}
	}
}
