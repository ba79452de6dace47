// Stand-in for the COS cloud-storage SDK (the maker's, called here under its obfuscated names): credentials with a lifetime.
package d.k.e.a.a;

public interface g_2 {
    String getSecretId();

    String getSecretKey();

    String getToken();

    boolean isValid();
}
