// Stand-in for the COS cloud-storage SDK (the maker's, called here under its obfuscated names): a credential provider that fetches new credentials when the ones it holds are no longer valid.
package d.k.e.a.a;

public abstract class a_2 {
    private g_2 mCredentials;

    public abstract g_2 fetchNewCredentials() throws d.k.e.a.b.a_2;

    public synchronized g_2 getCredentials() throws d.k.e.a.b.a_2 {
        if (mCredentials == null || !mCredentials.isValid()) {
            mCredentials = fetchNewCredentials();
        }
        if (mCredentials == null) {
            throw new d.k.e.a.b.a_2("no credentials");
        }
        return mCredentials;
    }
}
