/*
 * Forwards wtlogin results to an ILoginContext. A ret of 0 from quick login or from
 * OnGetStWithoutPasswd calls loginSucess; any other ret calls loginFail.
 */
package com.tencent.zb;

import com.tencent.zb.utils.Log;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.tools.ErrMsg;

/**
 * 登陆监听器，把登陆结果回调给ILoginContext。
 */
public class TestLoginListener extends WtloginListener {

	private static final String TAG = "TestLoginListener";

	private ILoginContext mContext;

	public TestLoginListener(ILoginContext context) {
		this.mContext = context;
	}

	/**
	 * 快速登陆回调函数。
	 */

	@Override
	public void onQuickLogin(String uin, WtloginHelper.QuickLoginParam param,	int ret, ErrMsg arg3) {
		Log.i(TAG, "quickLogin Result");

		if (ret != 0) {
			mContext.loginFail(uin, ret, arg3);
		} else {
			// On success, the sig info passed on is the one carried inside the request param.
			mContext.loginSucess(uin, param.userSigInfo);
		}

	}

	@Override
	public void OnGetStWithoutPasswd(String uin, long dwSrcAppId, long dwDstAppId,
			int flag, long dwMainSigMap, WUserSigInfo sigInfo, int ret, ErrMsg arg3) {
		Log.d(TAG, "Get OnGetStWithoutPasswd ret: " + ret);
		if (ret != 0) {//login fail
		    mContext.loginFail(uin, ret, arg3);
		} else {
		    mContext.loginSucess(uin, sigInfo);
		}
	}

	@Override
	public void OnException(ErrMsg msg, int ret, WUserSigInfo arg2) {
		Log.e(TAG, "quickLogin exception: " + msg.toString());
		// The exception callback has no uin, so null is passed to loginFail.
		mContext.loginFail(null, ret, msg);
	}
}
