// Stand-in for the COS cloud-storage SDK (the maker's, called here under its obfuscated names): the client-side exception.
package d.k.c.a.i;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
