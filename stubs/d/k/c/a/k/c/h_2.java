// Stand-in for the COS cloud-storage SDK (the maker's, called here under its obfuscated names): the request that uploads a local file as an object.
package d.k.c.a.k.c;

public class h_2 extends d.k.c.a.k.a_2 {
    public final String srcPath;
    public d.k.c.a.j.a_2 progressListener;

    public h_2(String bucket, String cosPath, String srcPath) {
        super(bucket, cosPath);
        this.srcPath = srcPath;
    }

    public void a(d.k.c.a.j.a_2 listener) {
        progressListener = listener;
    }
}
