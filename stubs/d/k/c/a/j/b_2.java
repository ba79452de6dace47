// Stand-in for the COS cloud-storage SDK (the maker's, called here under its obfuscated names): the request result listener.
package d.k.c.a.j;

public interface b_2 {
    void onSuccess(d.k.c.a.k.a_2 request, d.k.c.a.k.b_2 result);

    void onFail(d.k.c.a.k.a_2 request, d.k.c.a.i.a_2 clientException, d.k.c.a.i.b_2 serviceException);
}
