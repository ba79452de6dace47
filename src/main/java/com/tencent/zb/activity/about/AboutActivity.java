/*
 * Builds the about screen in code: a centred app name, the version read through DeviceUtil, and a
 * feedback button. A user passed in the intent replaces mUser before the button can read it. The
 * button's click hands that user to CrowdFeedbackActivity under "user".
 */
package com.tencent.zb.activity.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.zb.BaseActivity;
import com.tencent.zb.R;
import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.Log;

/**
 * About page: the app's name and version, and the way to the feedback screen.
 */
public class AboutActivity extends BaseActivity {
    public static final String TAG = "AboutActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user the caller passes, else the stored one BaseActivity read.
        if (getIntent().getSerializableExtra("user") != null) {
            mUser = (TestUser) getIntent().getSerializableExtra("user");
        }
        // 16 dp in pixels. The name gets three times this above it and half of it below; at
        // density 1.0 that is 48 px and 8 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setTextSize(24);
        name.setGravity(Gravity.CENTER);
        name.setPadding(0, pad * 3, 0, pad / 2);
        root.addView(name);

        String versionName = DeviceUtil.getVersionName(this);
        Log.d(TAG, "version: " + versionName);
        TextView version = new TextView(this);
        // The version name is filled into the about_version format string.
        version.setText(getString(R.string.about_version, versionName));
        version.setGravity(Gravity.CENTER);
        version.setPadding(0, 0, 0, pad * 2);
        root.addView(version);

        Button feedback = new Button(this);
        feedback.setText(R.string.about_feedback);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mActivity, inherited from BaseActivity, serves as the context of the intent.
                Intent intent = new Intent(mActivity, CrowdFeedbackActivity.class);
                Bundle bundle = new Bundle();
                // mUser is read at click time, so the feedback screen gets whatever the field
                // holds when the button is tapped.
                bundle.putSerializable("user", mUser);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        root.addView(feedback);
        setContentView(root);
    }
}
