// Stand-in for the COS cloud-storage SDK (the maker's, called here under its obfuscated names): a request on one object of a bucket.
package d.k.c.a.k;

import d.k.c.a.c_2;

import java.util.Set;

public abstract class a_2 {
    public final String bucket;
    public final String cosPath;
    public long signDuration;

    protected a_2(String bucket, String cosPath) {
        this.bucket = bucket;
        this.cosPath = cosPath.startsWith("/") ? cosPath : "/" + cosPath;
    }

    /** The request's host: bucket, app id and region as the storage service names its hosts. */
    public String a(c_2 config, boolean withAppid) {
        return bucket + (withAppid ? "-" + config.appid : "") + ".cos." + config.region + ".myqcloud.com";
    }

    /** The request's path. */
    public String a(c_2 config) {
        return cosPath;
    }

    public void a(long signDuration, Set<String> headerKeys, Set<String> queryKeys) {
        this.signDuration = signDuration;
    }
}
