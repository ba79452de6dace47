// Stand-in for the COS cloud-storage SDK (the maker's, called here under its obfuscated names): the exception for an error answer of the storage server.
package d.k.c.a.i;

public class b_2 extends Exception {
    public final int statusCode;

    public b_2(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "COS service error " + statusCode + ": " + getMessage();
    }
}
