/*
 * Wraps an Apache HttpClient response so its body can be read once as text and reused, and its
 * status code read, until close releases the entity and makes both calls throw
 * NullPointerException.
 */
package com.tencent.zb.utils.http;

import com.tencent.zb.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * HTTP返回包<br>
 * 封装了对应的HTTP返回内容
 */
public class HttpResponse {
	private static final String TAG = "HttpResponse";
	private static final String LINE_SEP = System.getProperty("line.separator");
	private org.apache.http.HttpResponse mResponse;
	private String mContent;

	public HttpResponse(org.apache.http.HttpResponse response) {
		this.mResponse = response;
	}
	
	/** 关闭HTTP返回包 */
	public void close() {
		if (mResponse != null && mResponse.getEntity() != null) {
			try {
				mResponse.getEntity().consumeContent();
			} catch (IOException e) {
				Log.e(TAG, "consume content fail", e);
			}
		}
		mContent = null;
		mResponse = null;
	}
	
	/** 获得返回包内容 */
	public String getContent() {
		if (mResponse == null) {
			throw new NullPointerException("Response is close");
		}
		// The body is read only on the first call and then cached; any read failure caches an
		// empty string instead.
		if (mContent == null) {
			InputStream in = null;
			try {
				in = mResponse.getEntity().getContent();
			} catch (Exception e) {
				Log.e(TAG, "get content error", e);
				mContent = "";
				return mContent;
			}
			
			// InputStreamReader without a charset decodes with the platform default.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			
			StringBuffer buffer = new StringBuffer();
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Every line, the last included, ends with the platform separator, so the
					// returned text uses the local line ending whatever the body sent.
					buffer.append(line + LINE_SEP);
				}
				mContent = buffer.toString();
			} catch (IOException e) {
				mContent = "";
				Log.e(TAG, "read content fail", e);
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					Log.e(TAG, "close read fail", e);
				}
			}
		}
		return mContent;

	}
	
	/** 获得返回状态码 */
	public int getStatusCode() {
		if (mResponse == null) {
			throw new NullPointerException("Response is close");
		}
		return mResponse.getStatusLine().getStatusCode();
	}
}
