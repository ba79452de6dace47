// Stand-in for the COS cloud-storage SDK (the maker's, called here under its obfuscated names): plain credentials with no expiry (secret id, secret key, token).
package d.k.e.a.a;

public class b_2 implements g_2 {
    private final String secretId;
    private final String secretKey;
    private final String token;

    public b_2(String secretId, String secretKey, String token) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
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
        return true;
    }
}
