/*
 * Runs the account login screen: the user types an account and password, or starts a quick login
 * through another app, and the shared TestLoginHelper sends the ticket request. While a request
 * runs, a progress dialog is shown. loginSucess closes it, reports the account to StatService and
 * finishes with RET_OK and the uin. loginFail closes it and either toasts an error or opens
 * CodePage with a verification picture. Results from CodePage (request 1) and from the quick-login
 * app (REQ_QLOGIN) return through onActivityResult and end in the success path or a new request,
 * so the helper, views and app id set in onCreate must exist first.
 */
package com.tencent.zb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.stat.StatService;
import com.tencent.zb.utils.Log;
import com.tencent.zb.widget.ProgressDialog;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WloginLastLoginInfo;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;

public class LoginActivity extends BaseActivity implements View.OnClickListener,ILoginContext{
	private final static String TAG = "LoginActivity";
	/**
	 * Passed unchanged as the sig-map argument of every GetStWithPasswd and GetStWithoutPasswd
	 * call in this class.
	 */
	public static int mMainSigMap = 1052896;

	/**
	 * Activity.RESULT_FIRST_USER is 1, so RET_OK is 1 and RET_CANCEL is 2, both distinct from
	 * RESULT_OK and RESULT_CANCELED.
	 */
	protected static int RET_OK = Activity.RESULT_FIRST_USER;
	protected static int RET_CANCEL = Activity.RESULT_FIRST_USER + 1;

	/**
	 * Request code for the quick-login activity; CodePage uses request code 1, which lets
	 * onActivityResult tell the two apart.
	 */
	final public int REQ_QLOGIN=256;

	private ProgressDialog mDialog;
	private EditText mUin, mPwd;
	private Button mBtnLogin;
	private Button mBtnQucikLogin;
	
	private long mAppid;

	private TestLoginHelper mLoginHelper;
	
    /**
     * Reads a list of entries: a 4-byte count, then per entry a 1-byte key length, the key, a
     * 4-byte value length and the value. Returns the value whose key is pic_reason. A truncated
     * buffer stops the scan and yields null, because each length is checked before it is read. A
     * null input, one shorter than 4 bytes, or a list without that key also yields null. Example:
     * count 1, key length 10 read at 4, key at 5 to 15, value length 5 read at 15, value from 19,
     * so at least 24 bytes are needed.
     */
    public static String getImagePrompt(String uin, byte[] imgPrompt)
    {
    	if(imgPrompt == null || imgPrompt.length <= 3)
			return null;
        int KeyNum = util.buf_to_int32(imgPrompt, 0);
        
        int pos = 4;
        for (int i = 0; i < KeyNum; i++)
        {
            if (imgPrompt.length < pos + 1)
                    break;
            int klen = util.buf_to_int8(imgPrompt, pos++);

            if (imgPrompt.length < pos + klen)
                    break;
            // No charset is passed, so key and value bytes are decoded with the platform default
            // charset.
            String key_data = new String(imgPrompt, pos, klen);
            pos += klen;

            if (imgPrompt.length < pos + 4)
                    break;
            int vlen = util.buf_to_int32(imgPrompt, pos);
            pos += 4;

            if (imgPrompt.length < pos + vlen)
                    break;
            String value = new String(imgPrompt, pos, vlen);
            pos += vlen;
            
			util.LOGI("key_data:" + key_data + " value:" + value);
		
			if (key_data.equals("pic_reason")) {
				return value;
			}

        }
        
        return null;
    }
	public static void showDialog(Context context, int resId) {
		Toast toast = Toast.makeText(context, context.getString(resId),
				Toast.LENGTH_SHORT);
		// Both overloads place the toast at the top, 60 px down, the same placement loginFail
		// uses.
		toast.setGravity(Gravity.TOP, 0, 60);
		toast.show();
	}

	public static void showDialog(Context context, String hint) {
		Toast toast = Toast.makeText(context, hint, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 60);
		toast.show();
	}

	@Override
	public void closeProgress(boolean forceClose) {
            // When not forced and still showing, the dialog is only hidden so showProgress can
            // reuse the same instance; otherwise it is dismissed. Every call in this class passes
            // true.
            if (mDialog != null) {
        	if (!forceClose && mDialog.isShowing())
        	    mDialog.hide();
        	else
        	    mDialog.dismiss();
            }
	}


    @Override
    public void loginFail(String uin, int lret, ErrMsg errMsg)
    {
		closeProgress(true);
		if (null != errMsg)
		{
			String errorMsg = errMsg.getMessage();
			if(errorMsg != null && errorMsg.length() > 0)
			{
				Toast toast = Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 60);
				toast.show();
			}
			else
			{
				Toast toast = Toast.makeText(this, "未知错误, 请稍后再试!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 60);
				toast.show();
			}
		}
		else
		{
			if (lret == 2)
			{
				//取验证码
				byte[] jpgData = mLoginHelper.GetPictureData(uin);
				if(jpgData != null)
				{
					byte[] jpgPrompt = mLoginHelper.GetPicturePrompt(uin);
					String reason = getImagePrompt(uin, jpgPrompt);
					Intent verifyIntent = new Intent(this, CodePage.class);
					Bundle bundle = new Bundle();
					bundle.putString("uin", uin);
					bundle.putByteArray("code", jpgData);
					bundle.putString("prompt", reason);
					verifyIntent.putExtras(bundle);
					startActivityForResult(verifyIntent, 1);
				}
			}
			else if (lret == 160)
			{
				showDialog(this, "该帐号设置设备锁, 暂无法登录!");
			}
			else
			{
				showDialog(this, "未知的返回值: " + lret + ", 请检查!");
			}

		}
	}

	@Override
	public void loginSucess(String uin, WUserSigInfo userSigInfo) {
		closeProgress(true);
		Log.d(TAG, "Uin login: " + uin);

		// 统计QQ号
		StatService.reportQQ(this, uin);

		Intent intent = new Intent();
		intent.putExtra("uin", uin);
		setResult(RET_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		switch (requestCode) {
		// CodePage result: with no data, the password field is cleared and nothing else happens.
		// With result code 0, the returned uin and sig info go to loginSucess. Any other code
		// toasts the returned error text or a fallback.
		case 1:
		{
			if (data == null) {
				mPwd.setText("");
				break;
			}

			String uin = null;
			ErrMsg errMsg = null;

			Bundle bundle = data.getExtras();
			uin = bundle.getString("uin");
			errMsg = bundle.getParcelable("errmsg");
			WUserSigInfo userSigInfo = bundle.getParcelable("usersig");
			util.LOGI("userSigInfo " + userSigInfo._seqence);
			
			if(resultCode == 0)
			{	// 登陆成功
				loginSucess(uin, userSigInfo);
				break;
			}

			// 其他失败
			String errorMsg = errMsg.getMessage();
			if(errorMsg != null && errorMsg.length() > 0)
			{
				showDialog(LoginActivity.this, errorMsg);
			}
			else
			{	// 显示未知错误
				showDialog(LoginActivity.this, "未知错误, 请稍后再试!");
			}

			break;
		}
		// Quick-login result: the helper turns the returned intent into sig info. On success, the
		// account fields are filled and GetStWithPasswd is sent with an empty password and that
		// sig info. Its return value is not checked before progress is shown.
		case REQ_QLOGIN:
                if(null == data) {
                        util.LOGI("用户异常返回");
                        break;
                }
                try{
                        WUserSigInfo userSigInfo = mLoginHelper.ResolveQloginIntent(data);
                        if(null != userSigInfo)
                        {
                                // 登录成功
	                        String uin = userSigInfo.uin;
	                        mUin.setText(uin);
	                        // Same fixed text as onCreate uses, so the field is non-empty for a
	                        // later tryLogin.
	                        mPwd.setText("123456");
	                        mLoginHelper.GetStWithPasswd(uin,mAppid, 1L, mMainSigMap, "", userSigInfo);
                        }
                        else
                        {
                                // 登录失败
                                showDialog(LoginActivity.this, "快速登录失败，请改用普通登录");
                                // This branch and a thrown exception both skip showProgress.
                                break;
                        }
                }catch(Exception e) {
                        util.printException(e);
                        showDialog(LoginActivity.this, "快速登录失败，请改用普通登录");
                        break;
                }
                showProgress();
                break;
		}
	}

    @Override
    public void onBackPressed()
    {
        // Finishes without setResult, so the caller gets RESULT_CANCELED; the broadcast goes out
        // first.
        Intent intent = new Intent();
        intent.setAction("com.tencent.zb.exitapp");
        sendBroadcast(intent);
        super.finish();
    }

	@Override
	public void onClick(View v) {
		// Only the two buttons registered in onCreate use this listener.
		switch (v.getId()) {
		case R.id.btnLogin:
			tryLogin();
			break;
		case R.id.btnQuickLogin:
			quickLogin();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// The helper is a singleton built on the application context; each onCreate sets its
		// listener and image type again, pointing callbacks at the newest activity.
		mLoginHelper = TestLoginHelper.getInstance(getApplicationContext());
		mLoginHelper.SetListener(new TestLoginListener(this));
		mLoginHelper.SetImgType(4);

		mUin = (EditText) findViewById(R.id.uin);
		mPwd = (EditText) findViewById(R.id.password);

		mBtnLogin = (Button) findViewById(R.id.btnLogin);
		mBtnLogin.setOnClickListener(this);

		mBtnQucikLogin = (Button) findViewById(R.id.btnQuickLogin);
		mBtnQucikLogin.setOnClickListener(this);

		// App id used in every helper call here; quickLogin passes it for both app id arguments.
		mAppid = 658050401L;
		
		// The last logged-in account wins; the uin extra from the starting intent is used only
		// when there is no last-login record.
		WloginLastLoginInfo lastUinInfo = mLoginHelper.GetLastLoginInfo();
		if(lastUinInfo != null)
		{
			Log.d(TAG, "Login account: " + lastUinInfo.mAccount);
			mUin.setText(lastUinInfo.mAccount);

			if(lastUinInfo.mAccount.length() > 0)
			{
				if(mLoginHelper.IsUserHaveA1(lastUinInfo.mAccount, mAppid))
				{
					// Fixed non-empty text lets tryLogin pass its empty-password check.
					// IsNeedLoginWithPasswd then decides whether this text is sent at all.
					mPwd.setText("123456");
				}
				else
					mPwd.setText("");
			}
		}
		else
		{
			Bundle bundle = getIntent().getExtras();
			if(bundle != null)
			{
				String uin  = bundle.getString("uin");
				if(uin != null)
				{
					mUin.setText(uin);
				}
			}
		}
		// The whole layout gets the custom typeface first, then the two input fields are set back
		// to the default one.
		setTypeFace(R.id.login_root);
		mUin.setTypeface(Typeface.DEFAULT);
		mPwd.setTypeface(Typeface.DEFAULT);

		mPwd.setTransformationMethod(new PasswordTransformationMethod());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any progress dialog still up is dismissed whenever the activity resumes.
		closeProgress(true);
	}
	
	/**
	 * Returns false without progress when the helper gives no intent or starting it throws.
	 * Otherwise it shows progress, and the outcome arrives in onActivityResult under REQ_QLOGIN.
	 */
	public boolean quickLogin()
	{
		Intent ret = mLoginHelper.PrepareQloginIntent(mAppid,mAppid,"1");
		Log.d(TAG, "quick login, retrun : " + ret);
		boolean checkResult = ret != null;
		
		/*判断是否支持快速登录*/
		util.LOGI("是否支持快速登录？"+ checkResult);
		if(!checkResult)
		{
			Toast.makeText(this, "4.6以上版本手Q才能支持快速登录", Toast.LENGTH_LONG).show();
			return false;
		}
		try{
			startActivityForResult(ret, REQ_QLOGIN);
		}catch(Exception e) {
			util.LOGI("快速登录失败，请提示用户输入密码登录。");
			return false;
		}
		Log.d(TAG, "quick login success!");
		showProgress();
		return true;
	}

	@Override
	public void showProgress() {
		Log.d(TAG, "Show Progress");
        // Created on first use and reused afterwards, which is what lets closeProgress hide rather
        // than dismiss it.
        if (mDialog == null)
   	     mDialog = new ProgressDialog.Builder(this).create();

        mDialog.show();

	}
    /**
     * Trims both fields and rejects empty ones with a toast. A fresh WUserSigInfo with one domain
     * is passed to the request. IsNeedLoginWithPasswd chooses the password or passwordless
     * request. Only a return of -1001 counts as started and shows progress; any other value toasts
     * an error and returns false.
     */
    public boolean tryLogin()
    {
		String uin = mUin.getText().toString().trim();
		String pwd = mPwd.getText().toString().trim();
        if("".equals(uin)) {
         	showDialog(this, "请输入帐号!");
              return false;
        }
        if("".equals(pwd)) {
         	showDialog(this, "请输入密码!");
              return false;
        }
        
        WUserSigInfo userSigInfo = new WUserSigInfo();
        userSigInfo._domains.add("task.qq.com") ;
        
		if(mLoginHelper.IsNeedLoginWithPasswd(uin, mAppid))
		{
			if(mLoginHelper.GetStWithPasswd(uin,mAppid, 1L, mMainSigMap, pwd, userSigInfo) != -1001) {
				showDialog(this, "参数错误, 请检查!");
				return false;
			}
		}
		else
		{
			if(mLoginHelper.GetStWithoutPasswd(uin, mAppid, mAppid, 1L, mMainSigMap, userSigInfo) != -1001) {
				showDialog(this, "参数错误, 请检查!");
				return false;
			}
		}

		showProgress();
		return true;
    }

}
