// Stand-in for the COS cloud-storage SDK (the maker's, called here under its obfuscated names): the result of a request.
package d.k.c.a.k;

public class b_2 {
    public final int httpCode;
    public final String eTag;

    public b_2(int httpCode, String eTag) {
        this.httpCode = httpCode;
        this.eTag = eTag;
    }
}
