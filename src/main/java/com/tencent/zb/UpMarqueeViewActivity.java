/*
 * Shows a list of headline strings in a scrolling marquee, two per item view. onCreate finds the
 * UPMarqueeView, fills data, then initView builds the item views from data and hands them to the
 * marquee. initdata must therefore run before initView. Clicking a whole item or either row shows
 * a toast with a position.
 */
package com.tencent.zb;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dreamlive.upmarqueeview.UPMarqueeView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class UpMarqueeViewActivity extends BaseActivity {
    public UPMarqueeView upview;
    /**
     * Replaced by a new list in initdata.
     */
    public List<String> data = new ArrayList<>();
    public List<View> views = new ArrayList<>();

    private void initParam() {
        upview = (UPMarqueeView) findViewById(R.id.upview);
    }

    private void initView() {
        setView();
        upview.setViews(views);

        upview.setOnItemClickListener(new UPMarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Whole-item clicks are reported by the marquee; the row listeners in setView
                // report data indices instead.
                Toast.makeText(UpMarqueeViewActivity.this, "你点击了第几个items" + position, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initdata() {
        data = new ArrayList<String>();
        data.add("家人给2岁孩子喝这个，孩子智力倒退10岁!!!");
        data.add("iPhone8最感人变化成真，必须买买买买!!!!");
        data.add("简直是白菜价！日本玩家33万甩卖15万张游戏王卡");
        data.add("iPhone7价格曝光了！看完感觉我的腰子有点疼...");
        data.add("主人内疚逃命时没带够，回废墟狂挖30小时！");
        data.add("竟不是小米乐视！看水抢了骁龙821首发了！！！");
    }

    @SuppressLint("InflateParams")
    private void setView() {
        // Steps two entries at a time, pairing data[i] and data[i+1] in one view. The six entries
        // give three views, at i = 0, 2 and 4.
        for (int i = 0; i < data.size(); i += 2) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_view, null);
            TextView tv1 = (TextView) view.findViewById(R.id.tv1);
            // Copied to a final local so each listener keeps this view's index rather than the
            // changing loop counter.
            final int position = i;
            view.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(UpMarqueeViewActivity.this, position + "你点击了" + data.get(position).toString(), Toast.LENGTH_SHORT).show();
                }
            });
            view.findViewById(R.id.rl2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // the second row shows the next item
                    Toast.makeText(UpMarqueeViewActivity.this, (position + 1) + "你点击了" + data.get(position + 1).toString(), Toast.LENGTH_SHORT).show();
                }
            });
            TextView tv2 = (TextView) view.findViewById(R.id.tv2);
            tv1.setText(data.get(i).toString());
            // With an odd count such as five, the view at i = 4 has no partner. Its second row is
            // then hidden, and its listener cannot be clicked.
            if (data.size() > i + 1) {
                tv2.setText(data.get(i + 1).toString());
            } else {
                view.findViewById(R.id.rl2).setVisibility(View.GONE);
            }
            views.add(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upqueeview);
        initParam();
        initdata();
        initView();
    }
}
