/*
 * Sends GET, form, JSON and multipart requests with OkHttp and returns the parsed JSON body of a
 * successful response, or null on any failure. Each request method first adds the same device
 * readings from DeviceUtil and EmulatorDetector to the outgoing data. It then builds a fresh
 * client with a 10 second connect timeout and a 120 second read timeout, sets the caller's string
 * as the Cookie header, and passes the URL through serverUrl. GET puts its parameters in the query
 * string through buildUrl, while the three post methods put them in the request body. Exceptions
 * are logged and not rethrown, so a null result is the only failure signal callers receive.
 * calculateInSampleSize is a separate bitmap-sizing helper that shares no state with the request
 * methods.
 */
package com.tencent.zb.utils.http;

import android.graphics.BitmapFactory;

import com.tencent.zb.utils.DeviceUtil;
import com.tencent.zb.utils.EmulatorDetector;
import com.tencent.zb.utils.Log;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HttpRequest extends HttpBase{

    /**
     * The system property "zb.server" (a base URL such as http://127.0.0.1:8088, which no device
     * sets) sends every request to that server, keeping its path and query. Unset, the url stays.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("zb.server");
        if (server == null) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "/" : url.substring(path));
    }

    /**
     * Appends each map entry as key=value to the URL. Keys are added as given and values are
     * URL-encoded in UTF-8, so a space becomes "+". A null or empty map returns the URL unchanged.
     * Pair order follows the map's keySet iteration order.
     */
    public static String buildUrl(String url, Map<String, String> params) {

        if (null != params && params.size() > 0) {

            StringBuilder baseUrlBuilder = new StringBuilder(url);

            // With no "?" yet, the query is started. An existing query gets an "&" separator
            // unless the URL already ends in one. For example, "a?x=1" with {p=2} becomes
            // "a?x=1&p=2".
            if (!url.contains("?")) {
                baseUrlBuilder.append("?");
            } else {
                char charEnd = url.charAt(url.length() - 1);
                if (charEnd != '&') {
                    baseUrlBuilder.append("&");
                }
            }

            if (params != null) {
                for (String key : params.keySet()) {
                    // String.valueOf turns a null value into the text "null", which is then
                    // encoded and sent.
                    String valueTemp = String.valueOf(params.get(key));
                    try {
                        baseUrlBuilder.append(key);
                        baseUrlBuilder.append("=");
                        baseUrlBuilder.append(URLEncoder.encode(valueTemp,
                                "UTF-8"));
                        baseUrlBuilder.append("&");
                    } catch (UnsupportedEncodingException e) {
                        Log.e("Http", valueTemp + " can not encode UTF-8");
                    }
                }
            }
            // Every appended pair ends in "&", so the last character is dropped. A map with one
            // pair {p=2} on "a" gives "a?p=2&", which is trimmed to "a?p=2".
            baseUrlBuilder = new StringBuilder(baseUrlBuilder.substring(0,
                    baseUrlBuilder.length() - 1));
            return baseUrlBuilder.toString();
        } else {
            return url;
        }
    }

    /**
     * Returns the largest power of two that still leaves the decoded image at least as large as
     * the request in both dimensions. It reads outHeight and outWidth, so those must already be
     * filled in the options. Example: height 4000, width 3000, request 1000 by 1000. The halves
     * are 2000 and 1500. At 1, both exceed 1000, so it doubles to 2. At 2, 2000/2 is 1000, which
     * is not above 1000, so it stops and returns 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the requested size in both dimensions keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Adds device fields to the caller's own map, so the map is changed after the call and must
     * accept puts. If params is null, the first put throws. That exception is caught below and
     * buildUrl then leaves the URL bare, so the request still goes out with no query.
     */
    public static JSONObject okHttpGet(String url, Map<String, String> params,
                                       String cookie) {
        JSONObject response_json = null;
        Response response = null;
        Request request = null;
        try {
            Log.d("Http", "start to get system param, time: "
                    + System.currentTimeMillis());
            // Because params is a map, each put replaces any caller value under the same key,
            // including "type". Both "os" and "deviceVersion" read MOBILE_INFO[3].
            params.put("type", String.valueOf(2));
            params.put("cpuCore", String.valueOf(DeviceUtil.CPU_NUMBER));
            params.put("cpuSpeed", String.valueOf(DeviceUtil.cpuMaxFreqKHz));
            params.put("cpuSpeedCurrent", String.valueOf(DeviceUtil.CPU_SPEED));
            params.put("ram", String.valueOf(DeviceUtil.MEMERY_TOTAL));
            params.put("os", String.valueOf(DeviceUtil.MOBILE_INFO[3]));
            params.put("width", String.valueOf(DeviceUtil.SCREEN_INFO[0]));
            params.put("height", String.valueOf(DeviceUtil.SCREEN_INFO[1]));
            params.put("density", String.valueOf(DeviceUtil.SCREEN_INFO[2]));
            params.put("appVersion", String.valueOf(DeviceUtil.localVersionName));
            params.put("isEmulator", String.valueOf(EmulatorDetector.isEmulator()));
            params.put("deviceProduct", String.valueOf(DeviceUtil.MOBILE_INFO[0]));
            params.put("brand", String.valueOf(DeviceUtil.MOBILE_INFO[1]));
            params.put("model", String.valueOf(DeviceUtil.MOBILE_INFO[2]));
            params.put("deviceVersion", String.valueOf(DeviceUtil.MOBILE_INFO[3]));
            params.put("manufacture", String.valueOf(DeviceUtil.MOBILE_INFO[4]));
            params.put("mac", String.valueOf(DeviceUtil.mac));
            params.put("imei", String.valueOf(DeviceUtil.IMEI));

            Log.d("Http", "get system param end, time: "
                    + System.currentTimeMillis());
        } catch (Exception e) {
            Log.e("Http", "get params error:" + e.toString());
        }
        // Any exception from here on, whether in building the URL, the network call or JSON
        // parsing, is caught below and the method returns null.
        try {
            String url_str = HttpRequest.buildUrl(url, params);
            Log.d("Http", "okHttpGet url: " +  url_str);

            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            httpClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
            httpClientBuilder.readTimeout(120, TimeUnit.SECONDS);
            OkHttpClient httpClient = httpClientBuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(serverUrl(url_str));
            requestBuilder.addHeader("Cookie", cookie);
            request = requestBuilder.build();
            response = httpClient.newCall(request).execute();
            if (response != null) {
                Log.d("Http", "response.code(): " + response.code());
                // A non-2xx status only logs and leaves response_json null.
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    Log.d("Http", "response body: " + body.toString());
                    // The body must be a JSON object. A JSON array or non-JSON text throws here,
                    // and the method returns null.
                    response_json = new JSONObject(body);
                } else {

                    Log.d("Http",
                            "get response from server error: "
                                    + response.isSuccessful());
                }
            }
        } catch (Exception e) {
            Log.e("Http", "request get error:" + e.toString());

        } finally {
            // The response is closed in finally, so the connection is released even when reading
            // or parsing the body throws.
            if (response != null)
                response.close();
        }
        return response_json;
    }

    /**
     * Posts the caller's params plus the device fields as an x-www-form-urlencoded body. A null
     * params map sends only the device fields. FormBody keeps every pair added, so a key the
     * caller also supplies, such as "type", is sent more than once rather than replaced.
     */
    public static JSONObject okHttpPostForm(String url,
                                            Map<String, String> params, String cookie) {
        JSONObject response_json = null;
        Response response = null;
        Request request = null;
        try {
            FormBody.Builder  formBuilder  =  new  FormBody.Builder();
            Log.d("Http", "post params: " + params);
            if (params != null) {
                for (String key : params.keySet()) {
                    formBuilder.add(key, String.valueOf(params.get(key)));
                }
            }
            // A failure while reading device values is logged and the fields added so far are
            // kept. The post still goes out.
            try {
                Log.d("Http", "start to get system param, time: "
                        + System.currentTimeMillis());
                formBuilder.add("type", String.valueOf(2));
                formBuilder.add("cpuCore", String.valueOf(DeviceUtil.CPU_NUMBER));
                formBuilder.add("cpuSpeed", String.valueOf(DeviceUtil.cpuMaxFreqKHz));
                formBuilder.add("cpuSpeedCurrent", String.valueOf(DeviceUtil.CPU_SPEED));
                formBuilder.add("ram", String.valueOf(DeviceUtil.MEMERY_TOTAL));
                formBuilder.add("os", String.valueOf(DeviceUtil.MOBILE_INFO[3]));
                formBuilder.add("width", String.valueOf(DeviceUtil.SCREEN_INFO[0]));
                formBuilder.add("height", String.valueOf(DeviceUtil.SCREEN_INFO[1]));
                formBuilder.add("density", String.valueOf(DeviceUtil.SCREEN_INFO[2]));
                formBuilder.add("appVersion", String.valueOf(DeviceUtil.localVersionName));
                formBuilder.add("isEmulator", String.valueOf(EmulatorDetector.isEmulator()));
                formBuilder.add("deviceProduct", String.valueOf(DeviceUtil.MOBILE_INFO[0]));
                formBuilder.add("brand", String.valueOf(DeviceUtil.MOBILE_INFO[1]));
                formBuilder.add("model", String.valueOf(DeviceUtil.MOBILE_INFO[2]));
                formBuilder.add("deviceVersion", String.valueOf(DeviceUtil.MOBILE_INFO[3]));
                formBuilder.add("manufacture", String.valueOf(DeviceUtil.MOBILE_INFO[4]));
                formBuilder.add("mac", String.valueOf(DeviceUtil.mac));
                formBuilder.add("imei", String.valueOf(DeviceUtil.IMEI));

                Log.d("Http", "get system param end, time: "
                        + System.currentTimeMillis());
            } catch (Exception e) {
                Log.e("Http", "post params error:" + e.toString());
            }
            // "type" is added again here, outside the inner try. It is therefore present even when
            // device collection fails early, and it normally appears twice in the body.
            formBuilder.add("type", String.valueOf(2));
            FormBody formBody = formBuilder.build();
            Log.d("Http", "okHttpPostForm url: " + url);
            Log.d("Http", "okHttpPostForm formBody: " + formBody.toString());

            Request.Builder requestBuilder =  new  Request.Builder();
            // Only the address goes through serverUrl. The form body is unchanged.
            requestBuilder.url(serverUrl(url));
            requestBuilder.addHeader("Cookie", cookie);
            requestBuilder.post(formBody);
            request = requestBuilder.build();

            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            httpClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
            httpClientBuilder.readTimeout(120, TimeUnit.SECONDS);
            OkHttpClient httpClient = httpClientBuilder.build();

            response = httpClient.newCall(request).execute();
            if (response != null) {
                Log.d("Http", "response.code(): " + response.code());
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    Log.d("Http", "response body: " + body.toString());
                    response_json = new JSONObject(body);
                } else {

                    Log.d("Http",
                            "get response from server error: "
                                    + response.isSuccessful());
                }
            }
        } catch (Exception e) {
            Log.e("Http", "request get error:" + e.toString());
        } finally {
            if (response != null)
                response.close();
        }
        return response_json;
    }

    /**
     * Posts the caller's JSON object, after adding device fields to it, as an application/json
     * body. The caller's object is changed, and put replaces existing keys of the same name.
     * Unlike the other request methods, no "type" field is added. A null json fails at the first
     * put and again at toString. The outer catch then handles it, so no request is sent and null
     * is returned.
     */
    public static JSONObject okHttpPostJson(String url, JSONObject json,
                                            String cookie) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject response_json = null;
        Response response = null;
        Request request;
        try {
            try {
                Log.d("Http", "start to get system param, time: "
                        + System.currentTimeMillis());
                json.put("cpuCore", String.valueOf(DeviceUtil.CPU_NUMBER));
                json.put("cpuSpeed", String.valueOf(DeviceUtil.cpuMaxFreqKHz));
                json.put("cpuSpeedCurrent", String.valueOf(DeviceUtil.CPU_SPEED));
                json.put("ram", String.valueOf(DeviceUtil.MEMERY_TOTAL));
                json.put("os", String.valueOf(DeviceUtil.MOBILE_INFO[3]));
                json.put("width", String.valueOf(DeviceUtil.SCREEN_INFO[0]));
                json.put("height", String.valueOf(DeviceUtil.SCREEN_INFO[1]));
                json.put("density", String.valueOf(DeviceUtil.SCREEN_INFO[2]));
                json.put("appVersion", String.valueOf(DeviceUtil.localVersionName));
                json.put("isEmulator", String.valueOf(EmulatorDetector.isEmulator()));
                json.put("deviceProduct", String.valueOf(DeviceUtil.MOBILE_INFO[0]));
                json.put("brand", String.valueOf(DeviceUtil.MOBILE_INFO[1]));
                json.put("model", String.valueOf(DeviceUtil.MOBILE_INFO[2]));
                json.put("deviceVersion", String.valueOf(DeviceUtil.MOBILE_INFO[3]));
                json.put("manufacture", String.valueOf(DeviceUtil.MOBILE_INFO[4]));
                json.put("mac", String.valueOf(DeviceUtil.mac));
                json.put("imei", String.valueOf(DeviceUtil.IMEI));

                Log.d("Http", "get system param end, time: "
                        + System.currentTimeMillis());
            } catch (Exception e) {
                Log.e("Http", "post params error:" + e.toString());
            }
            // The body is the serialized object after the device fields were added. It is encoded
            // with the utf-8 charset named in the media type.
            RequestBody body = RequestBody.create(JSON, json.toString());
            Log.d("Http", "okHttpPostJson url: " + url);
            Log.d("Http", "okHttpPostJson json: " + json.toString());
            Request.Builder requestBuilder =  new  Request.Builder();
            requestBuilder.url(serverUrl(url));
            requestBuilder.addHeader("Cookie", cookie);
            requestBuilder.post(body);
            request = requestBuilder.build();
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            httpClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
            httpClientBuilder.readTimeout(120, TimeUnit.SECONDS);
            OkHttpClient httpClient = httpClientBuilder.build();
            response = httpClient.newCall(request).execute();
            if (response != null) {
                Log.d("Http", "response.code(): " + response.code());
                if (response.isSuccessful()) {
                    String bodyStr = response.body().string();
                    Log.d("Http", "response body: " + bodyStr.toString());
                    response_json = new JSONObject(bodyStr);
                } else {

                    Log.d("Http",
                            "get response from server error: "
                                    + response.isSuccessful());
                }
            }
        } catch (Exception e) {
            Log.e("Http", "request get error:" + e.toString());
        } finally {
            if (response != null)
                response.close();
        }
        return response_json;
    }

    /**
     * Builds a multipart/form-data body in a fixed order. The caller's params come first, then the
     * device fields, then the optional file, then a final "type" part. Multipart keeps duplicate
     * names, so "type" normally appears twice. A null params map sends only the generated parts.
     */
    public static JSONObject okHttpPostMultipart(String url,Map<String, String> params,
                                                 File file, String cookie) {

        JSONObject response_json = null;
        Response response = null;
        Request request;
        try {
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(MultipartBody.FORM);
            Log.d("Http", "post param:" + params);
            if (params != null) {
                for (String key : params.keySet()) {
                    multipartBuilder.addFormDataPart(key, String.valueOf(params.get(key)));
                }
            }
            try {
                Log.d("Http", "start to get system param, time: "
                        + System.currentTimeMillis());
                multipartBuilder.addFormDataPart("type", String.valueOf(2));
                multipartBuilder.addFormDataPart("cpuCore", String.valueOf(DeviceUtil.CPU_NUMBER));
                multipartBuilder.addFormDataPart("cpuSpeed", String.valueOf(DeviceUtil.cpuMaxFreqKHz));
                multipartBuilder.addFormDataPart("cpuSpeedCurrent", String.valueOf(DeviceUtil.CPU_SPEED));
                multipartBuilder.addFormDataPart("ram", String.valueOf(DeviceUtil.MEMERY_TOTAL));
                multipartBuilder.addFormDataPart("os", String.valueOf(DeviceUtil.MOBILE_INFO[3]));
                multipartBuilder.addFormDataPart("width", String.valueOf(DeviceUtil.SCREEN_INFO[0]));
                multipartBuilder.addFormDataPart("height", String.valueOf(DeviceUtil.SCREEN_INFO[1]));
                multipartBuilder.addFormDataPart("density", String.valueOf(DeviceUtil.SCREEN_INFO[2]));
                multipartBuilder.addFormDataPart("appVersion", String.valueOf(DeviceUtil.localVersionName));
                multipartBuilder.addFormDataPart("isEmulator", String.valueOf(EmulatorDetector.isEmulator()));
                multipartBuilder.addFormDataPart("deviceProduct", String.valueOf(DeviceUtil.MOBILE_INFO[0]));
                multipartBuilder.addFormDataPart("brand", String.valueOf(DeviceUtil.MOBILE_INFO[1]));
                multipartBuilder.addFormDataPart("model", String.valueOf(DeviceUtil.MOBILE_INFO[2]));
                multipartBuilder.addFormDataPart("deviceVersion", String.valueOf(DeviceUtil.MOBILE_INFO[3]));
                multipartBuilder.addFormDataPart("manufacture", String.valueOf(DeviceUtil.MOBILE_INFO[4]));
                multipartBuilder.addFormDataPart("mac", String.valueOf(DeviceUtil.mac));
                multipartBuilder.addFormDataPart("imei", String.valueOf(DeviceUtil.IMEI));

                Log.d("Http", "get system param end, time: "
                        + System.currentTimeMillis());
            } catch (Exception e) {
                Log.e("Http", "post params error:" + e.toString());
            }
            // Any non-null file becomes a part named "files[]" that uses the file's own name as
            // its filename and the content type application/octet-stream. OkHttp reads the file
            // while the request is sent. A missing or unreadable file therefore fails inside
            // execute, which is logged, and null is returned.
            if (file != null && !"".equals(file)) {
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                multipartBuilder.addFormDataPart("files[]",file.getName(),fileBody);
            }
            // This "type" part is added outside the inner try, so it is sent even if device
            // collection failed before its own "type" part.
            multipartBuilder.addFormDataPart("type", String.valueOf(2));
            MultipartBody multipartBody = multipartBuilder.build();
            Log.d("Http", "okHttpPostMultipart url: " + url);
            Log.d("Http", "okHttpPostMultipart body: " + multipartBody.toString());
            Request.Builder requestBuilder =  new  Request.Builder();
            requestBuilder.url(serverUrl(url));
            requestBuilder.addHeader("Cookie", cookie);
            requestBuilder.post(multipartBody);
            request = requestBuilder.build();
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            httpClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
            httpClientBuilder.readTimeout(120, TimeUnit.SECONDS);
            OkHttpClient httpClient = httpClientBuilder.build();
            response = httpClient.newCall(request).execute();
            if (response != null) {
                Log.d("Http", "response.code(): " + response.code());
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    Log.d("Http", "response body: " + body.toString());
                    response_json = new JSONObject(body);
                } else {

                    Log.d("Http",
                            "get response from server error: "
                                    + response.isSuccessful());
                }
            }
        } catch (Exception e) {
            Log.e("Http", "request get error:" + e.toString());
        } finally {
            if (response != null)
                response.close();
        }
        return response_json;
    }

}
