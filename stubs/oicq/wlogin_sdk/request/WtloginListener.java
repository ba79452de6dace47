// Stand-in for the wtlogin SDK's WtloginListener (the maker's SDK is not available): told the results of sign-ins;
// the app overrides what it handles.
package oicq.wlogin_sdk.request;

import oicq.wlogin_sdk.tools.ErrMsg;

public class WtloginListener {

    public void onQuickLogin(String uin, WtloginHelper.QuickLoginParam param, int ret, ErrMsg errMsg) {
    }

    public void OnGetStWithoutPasswd(String uin, long srcAppId, long dstAppId, int flag, long mainSigMap,
                                     WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {
    }

    public void OnException(ErrMsg errMsg, int cmd, WUserSigInfo userSigInfo) {
    }

    public void OnCheckPictureAndGetSt(String uin, byte[] userInput, WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {
    }
}
