// Replacement for the app's server, for tests and the start command; not the product's server.
// Plain HTTP on 127.0.0.1. Routes on the request path alone (any host the app's URL named):
// /index.php/api/<name>[/<id>] and /index.php/<name> go to Api; /index.php/downloadTestPkg and
// /index.php/checkCrowdTestPkgDownload serve package files; /user/get_simple_userinfo stands in for
// the QQ Connect user info; any other PUT stores its body (the COS stand-in's uploads) and a GET of
// a stored path serves it back.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReplacementServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final State state;
    private final Api api;

    private ReplacementServer(HttpServer http, ExecutorService pool, State state) {
        this.http = http;
        this.pool = pool;
        this.state = state;
        this.api = new Api(state);
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with state read from seed (null = stubs/stubserver/seed.json). */
    public static ReplacementServer start(int port, File seed) {
        try {
            State state = new State(seed != null ? seed : new File("stubs/stubserver/seed.json"));
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "replacement-server");
                t.setDaemon(true);
                return t;
            });
            ReplacementServer server = new ReplacementServer(http, pool, state);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("replacement server did not start", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        ReplacementServer server = start(port, new File(args.length > 1 ? args[1] : "stubs/stubserver/seed.json"));
        System.out.println("replacement server at " + server.url());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            synchronized (state) {
                // Any PUT is stored under its path and answered 200 with no check of the
                // Authorization signature that real COS requires, and the ETag is the bare hex
                // MD5, while COS sends it inside double quotes.
                if (method.equals("PUT")) {
                    state.files.put(path, body);
                    ex.getResponseHeaders().set("ETag", State.md5(body));
                    send(ex, 200, "text/plain", new byte[0]);
                    return;
                }
                Api.Req r = request(ex, body);
                String[] seg = path.split("/");
                String name = "";
                for (int i = 0; i + 1 < seg.length; i++) {
                    if (seg[i].equals("index.php")) {
                        boolean apiPath = seg[i + 1].equals("api") && i + 2 < seg.length;
                        name = seg[apiPath ? i + 2 : i + 1];
                        if (apiPath && i + 3 < seg.length) r.arg = seg[i + 3];
                        break;
                    }
                }
                if (name.equals("downloadTestPkg")) {
                    JSONObject t = state.task(r.i("id", 0));
                    if (t == null || t.optInt("pkgDownloadType") == 0 || r.user == null) send(ex, 404, "text/plain", new byte[0]);
                    else download(ex, lastSegment(t.optString("pkgDownloadUrl")), t.optString("pkgBody").getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (name.equals("checkCrowdTestPkgDownload")) {
                    JSONObject pkg = state.seed.optJSONObject("crowdPackage");
                    download(ex, pkg.optString("pkgName"), pkg.optString("body").getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (path.endsWith("/user/get_simple_userinfo")) {
                    JSONObject u = state.row("users", x -> x.optString("openid").equals(r.s("openid")));
                    sendJson(ex, u == null ? State.o("ret", 100030, "msg", "unknown openid")
                            : State.o("ret", 0, "msg", "", "nickname", u.optString("nick"), "figureurl_qq_2", u.optString("avatar")));
                    return;
                }
                JSONObject reply = name.isEmpty() ? null : api.call(name, r);
                byte[] file = state.files.get(path);
                if (reply != null) sendJson(ex, reply);
                else if (file != null && (method.equals("GET") || method.equals("HEAD"))) send(ex, 200, mime(path), file);
                else send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Query, then form / multipart / JSON body params (the first of a repeated name wins), and the caller. */
    private Api.Req request(HttpExchange ex, byte[] body) throws Exception {
        Api.Req r = new Api.Req();
        r.base = url();
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.p);
        } else if (type.startsWith("application/json")) {
            r.json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            for (Iterator<String> it = r.json.keys(); it.hasNext(); ) {
                String k = it.next();
                r.p.putIfAbsent(k, r.json.optString(k));
            }
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), body, r);
        }
        for (String c : String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("openid")) r.openid = kv[1];
        }
        r.user = r.openid.isEmpty() || r.openid.equals("null") ? null : state.row("users", u -> u.optString("openid").equals(r.openid));
        r.uin = r.user == null ? "" : r.user.optString("uin");
        return r;
    }

    private static void parseForm(String text, Map<String, String> into) throws Exception {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            into.putIfAbsent(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    /** multipart/form-data: text parts become params, a part with a filename becomes the request's file. */
    private static void parseMultipart(String boundary, byte[] body, Api.Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (file.find()) {
                r.fileName = new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                r.file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                r.p.putIfAbsent(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String lastSegment(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static void download(HttpExchange ex, String fileName, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        ex.getResponseHeaders().set("ETag", State.md5(data));
        send(ex, 200, "application/vnd.android.package-archive", data);
    }

    private static String mime(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (p.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    private static void sendJson(HttpExchange ex, JSONObject reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) ex.getResponseBody().write(data);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
