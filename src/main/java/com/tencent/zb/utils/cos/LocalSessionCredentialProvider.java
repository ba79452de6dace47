/*
 * Builds a new l from a temporary secret ID, secret key, session token and expiry time, all fixed
 * at construction, each time new credentials are requested.
 */
package com.tencent.zb.utils.cos;

import com.tencent.zb.utils.Log;

import d.k.e.a.a.a_2;
import d.k.e.a.a.g_2;
import d.k.e.a.a.l;

public class LocalSessionCredentialProvider extends a_2 {
    public static final String TAG = "LocalSessionCredentialProvider";
    public String tempSecretId;
    public String tempSecretKey;
    public String sessionToken;
    public long expiredTime;
    public LocalSessionCredentialProvider(String tempSecretId,String tempSecretKey,String sessionToken,long expiredTime){
        this.tempSecretId = tempSecretId;
        this.tempSecretKey = tempSecretKey;
        this.sessionToken = sessionToken;
        this.expiredTime = expiredTime;
    }

    @Override
    public g_2 fetchNewCredentials() {
        // Every call builds from the same stored values, so they never change between calls; if
        // the constructor throws, the error is logged and null is returned.
        try {
            return new l(tempSecretId, tempSecretKey, sessionToken, expiredTime);
        } catch(Exception e){
            Log.e(TAG, "QCloudLifecycleCredentials error: " + e.toString());
            e.printStackTrace();
        }
        return null;
    }

}
