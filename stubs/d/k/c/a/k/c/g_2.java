// Stand-in for the COS cloud-storage SDK (the maker's, called here under its obfuscated names): the request for an object's head.
package d.k.c.a.k.c;

public class g_2 extends d.k.c.a.k.a_2 {
    public g_2(String bucket, String cosPath) {
        super(bucket, cosPath);
    }
}
