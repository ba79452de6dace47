// Stand-in for the wtlogin SDK's WtloginHelper (the maker's SDK is not available). With no login server here, a
// sign-in (with or without password) succeeds at once for the account given: it fills the WUserSigInfo with fresh
// random signatures, one for each bit of the signature map and one per requested domain, remembers them for the
// account, and returns -1001 (pending) before telling the listener through OnGetStWithoutPasswd, its one ticket
// callback. The last account and the accounts signed in on this device (their A1) are kept in the app's preferences.
// Quick login hands over to the QQ app, which is not on this device: it is reported as not available.
package oicq.wlogin_sdk.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;

public class WtloginHelper {
    private static final int E_PENDING = -1001;
    private static final int E_NO_QQ = -1;
    private static final Map<String, WUserSigInfo> sSigned = new HashMap<>();

    public static class QuickLoginParam {
        public long appid;
        public long sigMap;
        public WUserSigInfo userSigInfo = new WUserSigInfo();
    }

    private final SharedPreferences mPrefs;
    private WtloginListener mListener;
    private int mImgType;

    public WtloginHelper(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("wlogin", Context.MODE_PRIVATE);
    }

    public void SetListener(WtloginListener listener) {
        mListener = listener;
    }

    public void SetImgType(int imgType) {
        mImgType = imgType;
    }

    public int GetStWithPasswd(String uin, long appid, long subAppid, long sigMap, String passwd, WUserSigInfo info) {
        return signIn(uin, appid, sigMap, info);
    }

    public int GetStWithoutPasswd(String uin, long srcAppid, long dstAppid, long subAppid, long sigMap,
                                  WUserSigInfo info) {
        return signIn(uin, dstAppid, sigMap, info);
    }

    private static byte[] newSig() {
        return UUID.randomUUID().toString().replace("-", "").getBytes();
    }

    private int signIn(final String uin, final long appid, final long sigMap, final WUserSigInfo info) {
        info.uin = uin;
        info._seqence = System.currentTimeMillis();
        for (long bit = 1; bit <= sigMap; bit <<= 1) {
            if ((sigMap & bit) != 0) {
                info.mSigs.put((int) bit, newSig());
                info.mKeys.put((int) bit, newSig());
            }
        }
        for (String domain : info._domains) {
            info.mDomainSigs.put(domain, newSig());
        }
        sSigned.put(uin, info);
        Set<String> accounts = new HashSet<>(mPrefs.getStringSet("a1", new HashSet<String>()));
        accounts.add(uin);
        mPrefs.edit().putString("last", uin).putStringSet("a1", accounts).commit();
        final WtloginListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnGetStWithoutPasswd(uin, appid, appid, 1, sigMap, info, 0, new ErrMsg(""));
                }
            }
        });
        return E_PENDING;
    }

    /** No picture check is ever asked for here, so the typed code is taken as right. */
    public int CheckPictureAndGetSt(final String uin, final byte[] userInput, final WUserSigInfo info) {
        info.uin = uin;
        final WtloginListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnCheckPictureAndGetSt(uin, userInput, info, 0, new ErrMsg(""));
                }
            }
        });
        return E_PENDING;
    }

    public boolean IsUserHaveA1(String uin, long appid) {
        return mPrefs.getStringSet("a1", new HashSet<String>()).contains(uin);
    }

    public boolean IsNeedLoginWithPasswd(String uin, long appid) {
        return !IsUserHaveA1(uin, appid);
    }

    public WloginLastLoginInfo GetLastLoginInfo() {
        String account = mPrefs.getString("last", null);
        return account == null ? null : new WloginLastLoginInfo(account);
    }

    /** No picture check is asked for here. */
    public byte[] GetPictureData(String uin) {
        return null;
    }

    public byte[] GetPicturePrompt(String uin) {
        return null;
    }

    public Intent PrepareQloginIntent(long appid, long subAppid, String version) {
        return null;
    }

    public WUserSigInfo ResolveQloginIntent(Intent data) {
        return null;
    }

    public int quickLogin(Activity activity, long appid, long subAppid, String version, QuickLoginParam param) {
        return E_NO_QQ;
    }

    public int onQuickLoginActivityResultData(QuickLoginParam param, Intent data) {
        return E_NO_QQ;
    }

    public boolean GetBasicUserInfo(String uin, WloginSimpleInfo info) {
        if (!sSigned.containsKey(uin)) {
            return false;
        }
        try {
            info._uin = Long.parseLong(uin);
        } catch (NumberFormatException e) {
            return false;
        }
        info._nick = uin.getBytes();
        return true;
    }

    public Ticket GetLocalTicket(String uin, long appid, int sigType) {
        WUserSigInfo info = sSigned.get(uin);
        return info == null ? new Ticket() : GetUserSigInfoTicket(info, sigType);
    }

    public static byte[] GetTicketSig(WUserSigInfo info, int sigType) {
        return info.mSigs.get(sigType);
    }

    public static byte[] GetTicketSigKey(WUserSigInfo info, int sigType) {
        return info.mKeys.get(sigType);
    }

    public static Ticket GetUserSigInfoTicket(WUserSigInfo info, int sigType) {
        Ticket ticket = new Ticket();
        byte[] sig = info.mSigs.get(sigType);
        if (sig != null) {
            ticket._sig = sig;
        }
        ticket._pskey_map.putAll(info.mDomainSigs);
        return ticket;
    }
}
