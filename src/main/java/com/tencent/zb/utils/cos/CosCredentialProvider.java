/*
 * Fetches a temporary secret key and session token from a remote service for the given user, and
 * builds a new b_2 from them together with the secret ID fixed at construction.
 */
package com.tencent.zb.utils.cos;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.zb.models.TestUser;
import com.tencent.zb.utils.http.CosHttpRequest;

import d.k.e.a.a.a_2;
import d.k.e.a.a.b_2;
import d.k.e.a.a.g_2;

import org.json.JSONObject;

public class CosCredentialProvider extends a_2 {
    public static final String TAG = "CosCredentialProvider";
    public TestUser user;
    public String secretId;

    public CosCredentialProvider(String secretId, TestUser user){
        this.secretId = secretId;
        this.user = user;
    }
    @Override
    public g_2 fetchNewCredentials() throws d.k.e.a.b.a_2 {
        String secretKey = null;
        String sessionToken = null;
        try {
            JSONObject data = CosHttpRequest.getCosSignFromRemote(user).getJSONObject("data");
            secretKey = data.optString("tmpSecretKey");
            sessionToken = data.optString("sessionToken");
        } catch(Exception e){
            e.printStackTrace();
            Log.e(TAG, "fetchNewCredentials error: " + e.toString());
        }
        // A failed request leaves secretKey null, and a missing field gives an empty string, so in
        // both cases null is returned. The session token is not checked and may be empty.
        if(TextUtils.isEmpty(secretId) || TextUtils.isEmpty(secretKey)) {
            return null;
        }
        return new b_2(secretId, secretKey, sessionToken);
    }
}
