// Stand-in for the wtlogin SDK's WloginSimpleInfo (the maker's SDK is not available): an account's number, nick and
// avatar address.
package oicq.wlogin_sdk.sharemem;

public class WloginSimpleInfo {
    public long _uin;
    public byte[] _nick = new byte[0];
    public byte[] _img_url = new byte[0];
}
