// Stand-in for the COS cloud-storage SDK (the maker's, called here under its obfuscated names): the storage service. An upload is a PUT of the file to the storage server that the system property "zb.server"
// names (the replacement server on this machine), at the object's path; with no such server the upload fails.
package d.k.c.a;

import d.k.c.a.k.c.h_2;
import d.k.e.a.a.a_2;
import d.k.e.a.a.g_2;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class b_2 {
    private final c_2 mConfig;
    private final a_2 mCredentialProvider;

    public b_2(Context context, c_2 config, a_2 credentialProvider) {
        mConfig = config;
        mCredentialProvider = credentialProvider;
    }

    /** Uploads in the background and reports to the listener from that thread. */
    public void a(final h_2 request, final d.k.c.a.j.b_2 listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    d.k.c.a.k.b_2 result = put(request);
                    if (result.httpCode / 100 == 2) {
                        listener.onSuccess(request, result);
                    } else {
                        listener.onFail(request, null, new d.k.c.a.i.b_2(result.httpCode, "upload refused"));
                    }
                } catch (Exception e) {
                    listener.onFail(request, new d.k.c.a.i.a_2(e.toString()), null);
                }
            }
        }).start();
    }

    private d.k.c.a.k.b_2 put(h_2 request) throws Exception {
        String server = System.getProperty("zb.server");
        if (server == null) {
            throw new IllegalStateException("no storage server");
        }
        g_2 credentials = mCredentialProvider.getCredentials();
        File file = new File(request.srcPath.trim());
        long max = file.length();
        HttpURLConnection conn = (HttpURLConnection) new URL(server + request.a(mConfig)).openConnection();
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(max);
        conn.setRequestProperty("x-cos-security-token", String.valueOf(credentials.getToken()));
        conn.setRequestProperty("Authorization", "q-ak=" + credentials.getSecretId());
        try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
            byte[] buf = new byte[8192];
            long done = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                if (request.progressListener != null) {
                    request.progressListener.onProgress(done, max);
                }
            }
        }
        int code = conn.getResponseCode();
        String eTag = conn.getHeaderField("ETag");
        conn.disconnect();
        return new d.k.c.a.k.b_2(code, eTag);
    }
}
