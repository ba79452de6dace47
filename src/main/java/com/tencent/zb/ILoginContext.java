/*
 * Callbacks a screen using the wtlogin SDK receives when a uin's login fails or succeeds.
 */
package com.tencent.zb;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.tools.ErrMsg;

/**
 * 所有使用wtlogin_sdk的页面必须实现该接口
 *
 */
public interface ILoginContext {

	public void loginFail(String uin, int error, ErrMsg errMsg);
	public void loginSucess(String uin, WUserSigInfo userSigInfo);
	
}
