// Stand-in for the QQ Connect SDK's UserInfo (the maker's SDK is not available). The user's nickname and avatar are
// asked of the sign-in server that the system property "zb.server" names (the replacement server on this machine);
// with no such server the request fails through onError.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Asks the server named by the system property zb.server for get_simple_userinfo, where the QQ
 * Connect SDK asks Tencent's own graph server.
 */
public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object reply;
                try {
                    // Without this property every call ends in onError, while the QQ Connect SDK
                    // needs no such setting.
                    String server = System.getProperty("zb.server");
                    if (server == null) {
                        throw new IllegalStateException("no sign-in server");
                    }
                    URL url = new URL(server + "/user/get_simple_userinfo?openid="
                            + URLEncoder.encode(mToken.getOpenId(), "UTF-8")
                            + "&access_token=" + URLEncoder.encode(mToken.getAccessToken(), "UTF-8"));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    JSONObject json = new JSONObject(out.toString("UTF-8"));
                    reply = json.optInt("ret", -1) == 0 ? json : new UiError(json.optInt("ret", -1), json.optString("msg"), null);
                } catch (Exception e) {
                    reply = new UiError(-1, e.toString(), null);
                }
                final Object result = reply;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result instanceof UiError) {
                            listener.onError((UiError) result);
                        } else {
                            listener.onComplete(result);
                        }
                    }
                });
            }
        }).start();
    }
}
