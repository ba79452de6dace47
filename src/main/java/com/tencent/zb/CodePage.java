/*
 * Runs the captcha step of a wtlogin password login, building its layout in code from the intent's
 * prompt and picture. The typed code goes to the TestLoginHelper instance, whose answer arrives in
 * mListener. A wrong code keeps the user on this screen with a fresh picture and an empty field.
 * Any other return code ends the activity and hands the outcome to the caller.
 */
package com.tencent.zb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.zb.utils.Log;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.tools.ErrMsg;

/**
 * Captcha step of the password login: shows the picture wtlogin sent for the "uin" extra (JPEG
 * bytes in "code") with its "prompt" and sends the typed text. LoginActivity gets back "uin",
 * "errmsg" and "usersig" with wtlogin's return code as the result code, 0 meaning signed in.
 */
public class CodePage extends Activity {
    private static final String TAG = "CodePage";
    /** wtlogin's answer to a wrong code: a new picture is waiting. */
    private static final int RET_WRONG_CODE = 2;

    private String mUin;
    private ImageView mPicture;
    private EditText mCode;
    private TestLoginHelper mLoginHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        mUin = extras.getString("uin");
        mLoginHelper = TestLoginHelper.getInstance(getApplicationContext());
        // Registered before the button exists, so every check sent from this screen reports back
        // to mListener.
        mLoginHelper.SetListener(mListener);

        // 16 dp converted to pixels; for example, 32 px at density 2.0.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView prompt = new TextView(this);
        prompt.setText(extras.getString("prompt"));
        root.addView(prompt);
        mPicture = new ImageView(this);
        root.addView(mPicture);
        // A missing "code" extra leaves the image view empty, because showPicture skips a null
        // array.
        showPicture(extras.getByteArray("code"));
        mCode = new EditText(this);
        mCode.setSingleLine();
        root.addView(mCode);
        Button ok = new Button(this);
        ok.setText(R.string.captcha_submit);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as its bytes in the platform default charset. A fresh
                // WUserSigInfo is passed, and the listener hands the one it gets back to the
                // caller.
                mLoginHelper.CheckPictureAndGetSt(mUin, mCode.getText().toString().getBytes(), new WUserSigInfo());
            }
        });
        root.addView(ok);
        setContentView(root);
    }

    private void showPicture(byte[] jpeg) {
        if (jpeg != null) {
            // decodeByteArray returns null for bytes it cannot decode, which clears the picture
            // instead of failing.
            mPicture.setImageBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        }
    }

    private final WtloginListener mListener = new WtloginListener() {
        @Override
        public void OnCheckPictureAndGetSt(String uin, byte[] userInput, WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {
            Log.d(TAG, "check picture ret: " + ret);
            if (ret == RET_WRONG_CODE) {
                // The helper is asked for the new picture of the same uin that the check reported.
                showPicture(mLoginHelper.GetPictureData(uin));
                mCode.setText("");
                return;
            }
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("uin", uin);
            bundle.putParcelable("errmsg", errMsg);
            bundle.putParcelable("usersig", userSigInfo);
            data.putExtras(bundle);
            // ret is passed unchanged as the result code, so the caller must compare it with
            // wtlogin's codes, not with RESULT_OK.
            setResult(ret, data);
            finish();
        }
    };
}
