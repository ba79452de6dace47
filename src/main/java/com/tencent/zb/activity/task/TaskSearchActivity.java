/*
 * Hosts the SearchView that gathers a search term. On submit it opens DiscoveryFragmentActivity
 * with the term in the "searchContent" extra and closes itself, and its back action just closes
 * it, so the two screens replace each other rather than stacking.
 */
package com.tencent.zb.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.search.ICallBack;
import com.tencent.zb.search.SearchView;
import com.tencent.zb.search.bCallBack;
import com.tencent.zb.utils.Log;

public class TaskSearchActivity extends BaseActivity {
    public static final String TAG = "TaskSearchActivity";


    public Activity mActivity;
    public SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        mActivity = this;

        setContentView(R.layout.task_search);

        searchView = (SearchView) findViewById(R.id.search_view);
        // The term goes to the results screen under the same key that DiscoveryFragmentActivity
        // reads in onCreate.
        searchView.setOnClickSearch(new ICallBack() {
            @Override
            public void SearchAciton(String string) {
                //搜索内容
                Log.d(TAG, "searchContent: " + string);
                Bundle arguments = new Bundle();
                arguments.putString("searchContent", string);

                Intent intent = new Intent(mActivity, DiscoveryFragmentActivity.class);
                intent.putExtras(arguments);
                startActivity(intent);
                // Finishing here completes the swap that began when the results screen finished
                // itself to open this one.
                finish();

            }
        });
        // Back only closes this screen and does not reopen the results screen.
        searchView.setOnClickBack(new bCallBack() {
            @Override
            public void BackAciton() {
                finish();
            }
        });
    }
}
