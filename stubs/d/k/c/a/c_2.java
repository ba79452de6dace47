// Stand-in for the COS cloud-storage SDK (the maker's, called here under its obfuscated names): the service config and its Builder.
package d.k.c.a;

public class c_2 {
    public final String appid;
    public final String region;
    public final boolean https;

    c_2(String appid, String region, boolean https) {
        this.appid = appid;
        this.region = region;
        this.https = https;
    }

    public static class a_2 {
        private String mAppid;
        private String mRegion;
        private boolean mHttps;

        public a_2 a(String appid, String region) {
            mAppid = appid;
            mRegion = region;
            return this;
        }

        public a_2 a(boolean https) {
            mHttps = https;
            return this;
        }

        public c_2 a() {
            return new c_2(mAppid, mRegion, mHttps);
        }
    }
}
