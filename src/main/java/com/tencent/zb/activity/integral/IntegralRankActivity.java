/*
 * Shows the user's own rank, experience and grade above a leaderboard list, plus a link that opens
 * the points description page in an in-app web view. onCreate wires the views, builds shared image
 * options and loads the user's avatar, then starts one SyncGetUserRank task. That task fetches the
 * rank reply off the main thread into activity fields. On the main thread it fills the header
 * views and turns each leaderboard entry into a map for a SimpleAdapter. The adapter's getView
 * adds each row's avatar and, in the first three rows, swaps the number for a medal image.
 */
package com.tencent.zb.activity.integral;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tencent.zb.BaseActivity;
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

public class IntegralRankActivity extends BaseActivity {

    public static final String TAG = "IntegralRankActivity";
    
    public Activity mActivity;
    
    public TestUser mUser;

    public TextView mUsername;
    
    public TextView mUserRank;

    public ImageView mUserAvatar;
    
    public TextView mMyExprience;
    
    public TextView mMyGrade;
    
    public TextView mIntegralDesc;
    
    public ListView mRankListView;
    
    public LinearLayout mBack;
    
    /**
     * Shared by the header avatar and every row avatar, so all of them use the same placeholder
     * and caching.
     */
    public DisplayImageOptions options;
    
    public int mMyIntegralVal;
    
    public int mMyExperienceVal;

    /**
     * Leaderboard position from the server; 0, which is also used when the reply lacks userIndex,
     * shows the outside-top-100 label instead of a position.
     */
    public int mUserIndex;

    public String mBigRankName;

    public String mSmallRankName;

    /**
     * Leaderboard entries from the reply, or null when the reply has no rank key, in which case
     * the row loop adds nothing.
     */
    public JSONArray mRankJson;

    /**
     * Row maps for the SimpleAdapter; each holds the display strings and the 1-based order that
     * getView reads.
     */
    public List<Map<String, Object>> mListData;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate.");

        mActivity = this;
        setContentView(R.layout.test_integral_rank);
        mListData = new ArrayList<Map<String, Object>>();
        
        mUser = UserUtil.getUser(mActivity);
        
        mBack = (LinearLayout) findViewById(R.id.back_layout);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                mActivity.finish();
            }
        });
        
        mIntegralDesc = (TextView) findViewById(R.id.integral_desc);
        mIntegralDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web page gets its title, address and the serialized user through the intent
                // extras.
                Intent intent = new Intent(mActivity, SafeWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "积分说明");
                String webUrl = "https://task.example/index.php/appWebIntegralDesc?";
                bundle.putString("url", webUrl);
                bundle.putSerializable("user", mUser);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        
        mUserRank = (TextView) findViewById(R.id.test_rank_val);
        mUsername = (TextView) findViewById(R.id.test_user_name_val);
        mUserAvatar = (ImageView) findViewById(R.id.test_user_avatar);
        mMyExprience = (TextView) findViewById(R.id.my_rank_experience_val);
        mMyGrade = (TextView) findViewById(R.id.test_grade_val);
        mRankListView = (ListView) findViewById(R.id.rankList);
        
        // 创建图片显示选项
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // The same loading drawable stands in while loading, for an empty address and on failure.
        builder.showImageOnLoading(R.drawable.loading);
        builder.showImageForEmptyUri(R.drawable.loading);
        builder.showImageOnFail(R.drawable.loading);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        // RGB_565 uses 2 bytes a pixel instead of 4 and drops alpha, which halves the memory of
        // each avatar.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
        // The header avatar loads on its own, before and apart from the rank request.
        ImageLoader.getInstance().displayImage(mUser.getAvatar(), mUserAvatar, options);
        
        // The task runs once per creation, so mListData is filled only once.
        new SyncGetUserRank().execute();
    }
    
    /**
     * Holds the row views looked up in getView for the top three rows; a new one is made on each
     * call and is not stored on the row.
     */
    public static class ViewHolder {
        public TextView orderInt;
        public ImageView orderImg;
        public CircleImageView avatar;
        public TextView username;
        public TextView experience;
        public TextView grade;
    }       
    
    public class SyncGetUserRank extends AsyncTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
           super.onPreExecute();
           // showProgress and closeProgress bracket the request; closeProgress runs even when the
           // task fails.
           showProgress();
        }
        @Override
        public Boolean doInBackground(Void... params)
        {
            Log.d(TAG, "SyncGetUserRank start");
            try 
            {
                // A null reply makes the toString call below throw, and the catch turns that into
                // a failure.
                JSONObject tUser = IntegralHttpRequest.getUserRank(mUser);

                Log.d(TAG, "get data from server: " + tUser.toString());
                
                // Stops before any field is written if the task was cancelled during the request.
                if (isCancelled()) return false;
                
                // Absent keys fall back to null, 0 or an empty string, so a partial reply still
                // counts as success.
                mRankJson = tUser.has("rank") ? tUser.getJSONArray("rank") : null;
                mUserIndex = tUser.has("userIndex") ? tUser.getInt("userIndex") : 0;
                mMyIntegralVal = tUser.has("myIntegral") ? tUser.getInt("myIntegral") : 0;
                mMyExperienceVal = tUser.has("myExperience") ? tUser.getInt("myExperience") : 0;
                mBigRankName = tUser.has("myBigRankName") ? tUser.getString("myBigRankName") : "";
                mSmallRankName = tUser.has("mySmallRankName") ? tUser.getString("mySmallRankName") : "";           
                Log.d(TAG, "SyncGetUserRank user index:" + mUserIndex);
            } catch (Exception e) {
                // Any error, including a missing reply or a value of the wrong type, leaves the
                // header and list untouched.
                Log.e(TAG, "SyncSubmitFeedback response is unknow", e);
                return false;
            }

            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            closeProgress();
            
            try {
                if (result) {
                    
                    mUsername.setText(mUser.getNick());

                    // Same as mUserIndex != 0: an index of 7 is shown as position 7, and 0 shows
                    // the outside-top-100 label.
                    if (!String.valueOf(mUserIndex).equals("0")) { 
                        mUserRank.setText("第" + String.valueOf(mUserIndex) + "名");
                    } else {
                        mUserRank.setText("100名以外");
                    }
                    mMyExprience.setText(String.valueOf(mMyExperienceVal));
                    // The grade is the big and small rank names joined with no separator.
                    mMyGrade.setText(mBigRankName + mSmallRankName);
                    
                    Log.d(TAG, "my grade: " + mBigRankName + mSmallRankName);
                    Log.d(TAG, "user index:" + mUserIndex);
                    
                    // 为SimpleAdapter准备数据
                    for (int i = 0; mRankJson != null && i < mRankJson.length(); i++) {
                        JSONObject rank = (JSONObject) mRankJson.getJSONObject(i);
                        
                        Map<String, Object> map = new HashMap<String, Object>();  
                        Log.d(TAG, "index:" + rank.getInt("order") + "avatar:" + rank.getString("avatar") + "username:"
                        + rank.getString("userName") + "integral" + rank.getInt("integral"));
                        // order is the 1-based list position that getView uses for the medal
                        // images, while index is the server's own order, shown as text.
                        map.put("order", i+1);
                        map.put("index",  String.valueOf(rank.getInt("order")));
                        map.put("avatar",  rank.getString("avatar"));
                        map.put("username", rank.getString("userName"));
                        map.put("integral", String.valueOf(rank.getInt("integral")));
                        map.put("experience", String.valueOf(rank.getInt("experience")));
                        map.put("bigRank", String.valueOf(rank.getInt("bigRank")));
                        map.put("smallRank", String.valueOf(rank.getInt("smallRank")));
                        map.put("bigRankName", rank.getString("bigRankName"));
                        map.put("smallRank", rank.getString("smallRankName"));
                        // rank joins the two rank names for the grade column.
                        map.put("rank", rank.getString("bigRankName") + rank.getString("smallRankName"));
                        mListData.add(map);
                    }
                    
                    Log.d(TAG, "map count: " + mListData.size());
                    
                    // Binds index, username, experience and rank to the row's text views by
                    // matching positions in the two arrays.
                    SimpleAdapter adapter = new SimpleAdapter(mActivity, mListData, R.layout.test_integral_rank_item, 
                    new String[]{"index", "username", "experience", "rank"},
                    new int[]{R.id.test_order_int, R.id.test_user_name_val, R.id.rank_experience_val, R.id.test_grade_val}){
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                           View view =  super.getView(position, convertView, parent);
                           
                           // getItem returns the row map from mListData, which holds only
                           // HashMaps, so the cast holds.
                           HashMap<String,Object> map = (HashMap<String, Object>) this.getItem(position);
                           int orderInt = (Integer) map.get("order");
                           Log.d(TAG, "SimpleAdapter position:" + orderInt);
                           // order starts at 1, so every row loads its avatar.
                           if (orderInt > 0)
                           {
                               String imgUrl = (String) map.get("avatar");
                               ImageView avatar = (ImageView) view.findViewById(R.id.test_rank_avatar);
                               ImageLoader.getInstance().displayImage(imgUrl, avatar, options);
                           }
                           
                           ViewHolder holder;
                           // Rows 1 to 3 hide the number and show the matching medal. Other rows
                           // are left as the layout sets them, because no row reuses a view from
                           // another position.
                           switch (orderInt) {
                            case 1:
                                {
                                    holder = new ViewHolder();
                                    holder.orderInt = ((TextView) view.findViewById(R.id.test_order_int));
                                    holder.orderInt.setVisibility(View.GONE);
                                    holder.orderImg = ((ImageView) view.findViewById(R.id.test_order_image));
                                    holder.orderImg.setImageResource(R.drawable.top1);
                                    holder.orderImg.setVisibility(View.VISIBLE);
                                    break;
                                }
                            case 2:
                                {
                                    holder = new ViewHolder();
                                    holder.orderInt = ((TextView) view.findViewById(R.id.test_order_int));
                                    holder.orderInt.setVisibility(View.GONE);
                                    holder.orderImg = ((ImageView) view.findViewById(R.id.test_order_image));
                                    holder.orderImg.setImageResource(R.drawable.top2);
                                    holder.orderImg.setVisibility(View.VISIBLE);
                                    break;
                                }
                            case 3:
                                {
                                    holder = new ViewHolder();
                                    holder.orderInt = ((TextView) view.findViewById(R.id.test_order_int));
                                    holder.orderInt.setVisibility(View.GONE);
                                    holder.orderImg = ((ImageView) view.findViewById(R.id.test_order_image));
                                    holder.orderImg.setImageResource(R.drawable.top3);
                                    holder.orderImg.setVisibility(View.VISIBLE);
                                    break;
                                }
                           }
                           
                            return view;
                        }
                        // 每行使用单独的视图类型，避免复用已显示名次图标的视图
                        @Override
                        public int getViewTypeCount() {
                            // The list needs at least one view type, so an empty leaderboard still
                            // reports 1.
                            return Math.max(1, getCount());
                        }
                        @Override
                        public int getItemViewType(int position) {
                            // The position doubles as the type, so it always stays below the count
                            // returned above.
                            return position;
                        }
                    };
                    
                    // Set only once, after mListData is complete, so the view type count read when
                    // the adapter is attached matches the row count.
                    mRankListView.setAdapter(adapter);
                    Log.d(TAG, "SyncGetUserRank success");
                }
            } catch (JSONException e)
            {
                // A malformed entry is only logged; the header fields set above stay filled.
                Log.e(TAG, "get integral error: " + e.toString());
            }
        }
    }
}
