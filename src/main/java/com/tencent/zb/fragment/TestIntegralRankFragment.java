/*
 * Shows the signed-in user's integral ranking. Building the view loads the user's avatar and
 * starts a background task that fetches rank data from the server. The task's background step
 * stores the parsed response in fields of the fragment, and its post-execute step, which runs
 * later on the UI thread, reads those fields. It uses them to fill in the user's rank, experience
 * and grade, and builds one map per ranked entry for the list adapter. The adapter gives each row
 * its own view type so rows are never recycled across positions, and it swaps the number of the
 * first three rows for the top1 to top3 drawables. Tapping the description text opens a web page
 * in SafeWebActivity.
 */
package com.tencent.zb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tencent.zb.R;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;
import com.tencent.zb.utils.UserUtil;
import com.tencent.zb.utils.http.IntegralHttpRequest;
import com.tencent.zb.webview.SafeWebActivity;
import com.tencent.zb.widget.CircleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestIntegralRankFragment extends BaseFragment {
	public static final String TAG = "TestIntegralRankFragment";
	public Activity mActivity;
	public TestUser mUser;
	public TextView mIntegralDesc;
	public TextView mUserRank;
	public TextView mMyExprience;
	public TextView mMyGrade;
	public ListView mRankListView;
	public List<Map<String, Object>> mListData;
	/**
	 * Stays null when the response has no "rank" key; the row loop treats null as an empty list.
	 */
	public JSONArray mRankJson;
	/**
	 * Zero means either that the key was missing or that the server sent 0; both show the fallback
	 * label instead of a position.
	 */
	public int mUserIndex;
	public String mBigRankName;
	public String mSmallRankName;
	public int mMyIntegralVal;
	public int mMyExperienceVal;
	public ImageView mUserAvatar;
	/**
	 * Shared by the header avatar and every row avatar, so all of them use the same placeholder
	 * and caching rules.
	 */
	public DisplayImageOptions options;
	
	@Override
	public View onDoCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.test_integral_rank, container, false);

		try {
			mActivity = getActivity();
			mListData = new ArrayList<Map<String, Object>>();
			getArguments();
			// Used by the avatar load, the click intent and the rank request; if it is null, the
			// avatar call below throws, the catch logs it, and the rank task never starts.
			mUser = UserUtil.getUser(mActivity);
			
			mIntegralDesc = (TextView) view.findViewById(R.id.integral_desc);

			// Blue, underlined, anti-aliased text makes the description look like a tappable link.
			mIntegralDesc.setTextColor(Color.BLUE);
			mIntegralDesc.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			mIntegralDesc.getPaint().setAntiAlias(true);
			
			mIntegralDesc.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The web activity gets a title, a page address and the serialized user
					// through the bundle.
					Intent intent = new Intent(mActivity, SafeWebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", "积分说明");
					bundle.putString("url", "https://tasks.example/index.php/appWebIntegralDesc?");
					bundle.putSerializable("user", mUser);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			});
			
			mUserRank= (TextView) view.findViewById(R.id.test_rank_val);
			mUserAvatar = (ImageView) view.findViewById(R.id.test_user_avatar);
			mMyExprience= (TextView) view.findViewById(R.id.my_rank_experience_val);
			mMyGrade= (TextView) view.findViewById(R.id.test_grade_val);
			
			
			mRankListView = (ListView) view.findViewById(R.id.rankList);

			// The same loading drawable stands in while an image loads, when its URI is empty and
			// when it fails to load.
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.showImageOnLoading(R.drawable.loading);
			builder.showImageForEmptyUri(R.drawable.loading);
			builder.showImageOnFail(R.drawable.loading);

			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.considerExifParams(true);
			// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves bitmap
			// memory at the cost of alpha.
			builder.bitmapConfig(Bitmap.Config.RGB_565);
			options = builder.build();
			
			ImageLoader.getInstance().displayImage(mUser.getAvatar(), mUserAvatar, options);
			
			// Started only after every widget has been looked up, because onPostExecute writes
			// into them.
			SyncGetUserRank syncGetUserRank = new SyncGetUserRank();
			syncGetUserRank.execute();

		} catch (Exception e) {
			Log.e(TAG, "onDoCreateView error: " + e.toString());
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Runs the rank request off the UI thread; doInBackground only writes fields, and
	 * onPostExecute alone touches views, so the fields must be fully set before it returns true.
	 */
	public class SyncGetUserRank extends AsyncTask<Void, Void, Boolean> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			Log.d(TAG, "SyncGetUserRank start");
			try {
				JSONObject responseData = IntegralHttpRequest.getUserRank(mUser);
				
				Log.d(TAG, "get data from server: " + responseData.toString());
				
				// A cancel that arrives while the request is running skips parsing, and the task
				// reports failure.
				if (isCancelled()) {
					return false;
				}
				
				// Each key is optional and falls back to null, 0 or an empty string; a present but
				// non-numeric value makes getInt throw, which ends in the catch and returns false.
				mRankJson = responseData.has("rank") ? responseData.getJSONArray("rank") : null;
				mUserIndex = responseData.has("userIndex") ? responseData.getInt("userIndex"):0;
				mMyIntegralVal = responseData.has("myIntegral") ? responseData.getInt("myIntegral"):0;
				mMyExperienceVal = responseData.has("myExperience") ? responseData.getInt("myExperience"):0;
				mBigRankName = responseData.has("myBigRankName") ? responseData.getString("myBigRankName") : "";
				mSmallRankName = responseData.has("mySmallRankName") ? responseData.getString("mySmallRankName") : "";
				
				Log.d(TAG, "SyncGetUserRank user index:" + mUserIndex);
				return true;
			} catch (Exception e) {
				Log.e(TAG, "SyncSubmitFeedback response is unknow", e);
				return false;
			}
		}

		@Override
		public void onPostExecute(final Boolean isSuccess) {
			super.onPostExecute(isSuccess);
			try {
				// For example, a userIndex of 7 shows the position text built around 7, while 0
				// shows the out-of-range label.
				if (isSuccess) {
					
					//设置我的排名
					if (!String.valueOf(mUserIndex).equals("0")) {
						mUserRank.setText("第" + String.valueOf(mUserIndex) + "名");
					} else {
						mUserRank.setText("100名以外");
					}
					//设置我的经验值
					mMyExprience.setText(String.valueOf(mMyExperienceVal));
					
					//设置我的等级
					mMyGrade.setText(mBigRankName + mSmallRankName);
					
					Log.d(TAG, "my grade: " + mBigRankName + mSmallRankName);
					
					Log.d(TAG, "user index:" + mUserIndex);
					// The progress is closed before the rows are parsed, so a JSONException in a
					// row still leaves it dismissed, though the list then gets no adapter.
					closeProgress();
					for (int index = 0; mRankJson != null && index < mRankJson.length(); index++) {
						
						JSONObject item = mRankJson.getJSONObject(index);
						Map<String, Object> map = new HashMap<String, Object>();
						
						Log.d(TAG, "index:" + item.getInt("order") + "avatar:" + item.getString("avatar") + "username:" + item.getString("userName") + "integral" + item.getInt("integral"));
						
						// order is the 1-based list position (index 0 gives 1) and drives the
						// avatar and top-three handling in getView; "index" keeps the server's own
						// order for display.
						map.put("order", index + 1);
						map.put("index", String.valueOf(item.getInt("order")));
						map.put("avatar", item.getString("avatar"));
						map.put("username", item.getString("userName"));
						map.put("integral", String.valueOf(item.getInt("integral")));
						map.put("experience", String.valueOf(item.getInt("experience")));
						map.put("bigRank", String.valueOf(item.getInt("bigRank")));
						map.put("smallRank", String.valueOf(item.getInt("smallRank")));
						map.put("bigRankName", item.getString("bigRankName"));
						map.put("smallRank", item.getString("smallRankName"));
						// Joined big and small rank names, shown in the grade column of each row.
						map.put("rank", item.getString("bigRankName") + item.getString("smallRankName"));
						mListData.add(map);

					}

					Log.d(TAG, "map count: " + mListData.size());
					// Binds the server order to the number view, the username, the experience
					// value to the integral view, and the joined rank name to the grade view.
					SimpleAdapter sa = new SimpleAdapter(mActivity, mListData, R.layout.test_integral_rank_item,
							new String[] {"index", "username", "experience", "rank" }, new int[] {
									R.id.test_order_int, R.id.test_user_name_val,
									R.id.test_rank_integral_val, R.id.test_grade_val}){
						@Override
				        public View getView(int position, View convertView, ViewGroup parent) {
							
				            View v = super.getView(position, convertView, parent);
				            // 得到当前item对应的map对象
				            HashMap<String, Object> map = (HashMap<String, Object>)getItem(position);
				            
				            // Read back from the map rather than taken from position, so the first
				            // row yields 1.
				            int order = (Integer) map.get("order");
				            
				            Log.d(TAG, "SimpleAdapter position:" + order);

				            //头像
				            if (order > 0) {
				            	// Each avatar is loaded asynchronously into its row's image view
				            	// with the shared options.
				            	ImageLoader.getInstance().displayImage((String) map.get("avatar"), (ImageView)v.findViewById(R.id.test_rank_avatar), options);
				            }
				            
				            //数字
				            switch(order) {
				            case 1:
				            	((TextView)v.findViewById(R.id.test_order_int)).setVisibility(View.GONE);
				            	ImageView topImg1 = ((ImageView)v.findViewById(R.id.test_order_image));
				            	topImg1.setImageResource(R.drawable.top1);
				            	topImg1.setVisibility(View.VISIBLE);
				            	break;
				            case 2:
				            	((TextView)v.findViewById(R.id.test_order_int)).setVisibility(View.GONE);
				            	ImageView topImg2 = ((ImageView)v.findViewById(R.id.test_order_image));
				            	topImg2.setImageResource(R.drawable.top2);
				            	topImg2.setVisibility(View.VISIBLE);
				            	break;
				            case 3:
				            	((TextView)v.findViewById(R.id.test_order_int)).setVisibility(View.GONE);
				            	ImageView topImg3 = ((ImageView)v.findViewById(R.id.test_order_image));
				            	topImg3.setImageResource(R.drawable.top3);
				            	topImg3.setVisibility(View.VISIBLE);
				            	break;
				            }
				            return v;
				        }
						
						/*
						* 关闭item回收
						* 如果关闭item回收，item所在holderView里头的控件值不会缓存
						* @see android.widget.BaseAdapter#getViewTypeCount()
						*/
						@Override
						public int getViewTypeCount() {
							// ListView不接受小于1的类型数
							return Math.max(getCount(), 1);
						}
						
						/*
						* 与getViewTypeCount配合使用
						* @see android.widget.BaseAdapter#getItemViewType(int)
						*/
						@Override
						public int getItemViewType(int position) {
							// Every position is its own view type, so ListView only passes back a
							// convertView built for that same position; for 20 rows
							// getViewTypeCount returns 20, and for an empty list it returns 1.
							return position;
						}
						
					};
					// Setting the adapter here, once all maps are built, makes the list draw every
					// row in one pass.
					mRankListView.setAdapter(sa);
				
					Log.d(TAG, "SyncGetUserRank success");
				} else {
					closeProgress();
				}
			} catch (JSONException e) {
				Log.e(TAG, "get integral error: " + e.toString());
			}
		}

	}

	public static class ViewHolder {
    	/**
    	 * References to one rank row's widgets: number, top image, avatar, name, grade and
    	 * experience.
    	 */
    	public TextView orderInt;
    	public ImageView orderImg;
    	public CircleImageView avatar;
    	public TextView username;
    	public TextView grade;
    	public TextView experience;
    }

}
