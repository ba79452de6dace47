// Stand-in for the COS cloud-storage SDK (the maker's, called here under its obfuscated names): the upload progress listener.
package d.k.c.a.j;

public interface a_2 {
    void onProgress(long progress, long max);
}
