// Stand-in for the COS cloud-storage SDK (the maker's, called here under its obfuscated names): session credentials (secret id, secret key, session token, expiry in epoch seconds).
package d.k.e.a.a;

public class l implements g_2 {
    private final String secretId;
    private final String secretKey;
    private final String token;
    private final long expiredTime;

    public l(String secretId, String secretKey, String token, long expiredTime) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
        this.expiredTime = expiredTime;
    }

    public String getSecretId() {
        return secretId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getToken() {
        return token;
    }

    public boolean isValid() {
        return System.currentTimeMillis() / 1000 < expiredTime;
    }
}
