// Stand-in for the wtlogin SDK's WloginLastLoginInfo (the maker's SDK is not available): the account last signed in.
package oicq.wlogin_sdk.request;

public class WloginLastLoginInfo {
    public String mAccount;

    WloginLastLoginInfo(String account) {
        mAccount = account;
    }
}
