/*
 * Wraps the wtlogin helper to build quick-login parameters, turn signatures held in a WUserSigInfo
 * into strings, and assemble a TestUser for a logged-in uin. getInstance lazily creates one shared
 * helper, while the static ticket methods need no instance. getTestUser combines basic profile
 * data, a locally stored ticket and one signature from the sig info. getTestUserSTkey and
 * getTestUserSkey each recompute one of those values on its own.
 */
package com.tencent.zb;

import android.content.Context;

import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.Log;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.util;

//注意此类要继承WtloginHelper
public class TestLoginHelper extends WtloginHelper {

    private static final String TAG = "TestLoginHelper";

    // 替换为在wtlogin申请的appid
    private static final long WTLOGIN_APPID = 0L;

    private static TestLoginHelper mInstance = null;

    // 单例模式，确保最多只有一个实例存在
    public static TestLoginHelper getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new TestLoginHelper(context);

            mInstance.SetImgType(4);
        }

        return mInstance;
    }

    public TestLoginHelper(Context context) {
        super(context);
    }

    // 封装WTLogin快速登陆时的必要参数
    public static WtloginHelper.QuickLoginParam getQuickLoginParam() {
        WtloginHelper.QuickLoginParam param = new WtloginHelper.QuickLoginParam();
        param.appid = WTLOGIN_APPID;
        param.sigMap = 1085664;
        param.userSigInfo._domains.add("task.qq.com");
        param.userSigInfo._domains.add("test.qq.com");
        return param;
    }
    
    /**
     * Builds multi-line "label:value" text. A non-empty skey selects the SKEY, PSKEY and STWEB
     * lines. A null or empty skey selects OPENID and ACESSTOEKN instead, where openid comes from
     * GetTicketSigKey and access_token from GetTicketSig with the same mask. SKEY and PSKEY become
     * text through new String with the platform charset; the other values go through
     * util.buf_to_string.
     */
    public static String getTicketSig(WUserSigInfo userSigInfo) {
        byte[] a2 = GetTicketSig(userSigInfo, 64);
        byte[] stWeb = GetTicketSig(userSigInfo, 32);
        byte[] st = GetTicketSig(userSigInfo, 128);
        byte[] skey = GetTicketSig(userSigInfo, 4096);
        byte[] pskey = GetUserSigInfoTicket(userSigInfo, 1048576)._pskey_map.get("task.qq.com");
        byte[] openid = GetTicketSigKey(userSigInfo, 32768);
        byte[] access_token = GetTicketSig(userSigInfo, 32768);
        
        String ticketSig = null;
        if (skey != null && skey.length > 0) {
            ticketSig = "A2:" + util.buf_to_string(a2)
                          + "\nST:" + util.buf_to_string(st)
                          + "\nSKEY:" + new String(skey)
                          + "\nPSKEY:" + new String(pskey)
                          + "\nSTWEB:" + util.buf_to_string(stWeb);
        } else {
            ticketSig = "A2:" + util.buf_to_string(a2)
                          + "\nST:" + util.buf_to_string(st)
                          + "\nOPENID:" + util.buf_to_string(openid)
                          + "\nACESSTOEKN:" + util.buf_to_string(access_token);
        }
        
        return ticketSig;
    }
    
    /**
     * Returns one signature for a listed mode. Any other mode, or a null ticket, gives "" rather
     * than null; for example, mode 8 falls to default and returns "". Mode 1048576 reads the
     * "task.qq.com" entry of the pskey map.
     */
    public static String getTicketSig(WUserSigInfo userSigInfo, int mode) {
        String ticketSig = null;
        byte[] ticket = null;
        
        switch (mode) {
            case 1048576:
                ticket = GetUserSigInfoTicket(userSigInfo, 1048576)._pskey_map.get("task.qq.com");
                break;
            case 32:
            case 64:
            case 128:
            case 4096:
            case 32768:
                ticket = GetTicketSig(userSigInfo, mode);
                break;
            default:
                break;
        }
        
        if (ticket != null) {
            ticketSig = util.buf_to_string(ticket);
        } else {
            ticketSig = "";
        }
        
        return ticketSig;
    }
    
    /**
     * If GetBasicUserInfo fails, the passed uin is kept and nick and avatar stay empty. The skey
     * comes from the locally stored ticket for this uin and app id. The st key is mode 32 of the
     * sig info, which is "" when absent.
     */
    public TestUser getTestUser(String uin, WUserSigInfo userSigInfo) {
        WloginSimpleInfo info = new WloginSimpleInfo();  
        String new_uin = uin;
        String nick = "";
        String avatar = "";
        if (GetBasicUserInfo(uin, info)) {
            new_uin = String.valueOf(info._uin);
            nick = new String(info._nick);
            avatar = new String(info._img_url);
        }
        
        Ticket skey_tick = GetLocalTicket(uin, WTLOGIN_APPID, 4096);
        String skey = new String(skey_tick._sig);
        
        String st_key = getTicketSig(userSigInfo, 32);
        TestUser mUser = new TestUser(new_uin, skey);
        mUser.setNick(nick);
        mUser.setAvatar(avatar);
        mUser.setSTkey(st_key);
        
        Log.d(TAG, "uin and avatar:" + mUser.getUin() + ";" + mUser.getAvatar());
        Log.d(TAG, "get new skey and st_key");    
        return mUser;
    }
    
    /**
     * Same derivation as the st key in getTestUser, for refreshing only that value.
     */
    public String getTestUserSTkey(WUserSigInfo userSigInfo) {
        String st_key = getTicketSig(userSigInfo, 32);
        Log.d(TAG, "get the new st_key");
        return st_key;
    }
    
    /**
     * Same derivation as the skey in getTestUser, read from the locally stored ticket for the uin.
     */
    public String getTestUserSkey(String uin) {
        Ticket skey_tick = GetLocalTicket(uin, WTLOGIN_APPID, 4096);
        String skey = new String(skey_tick._sig);
        Log.d(TAG, "get skey");
        return skey;
    }

}
