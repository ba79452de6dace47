package com.tencent.zb.utils.http;

/**
 * Base of the HTTP helpers; HttpRequest holds the request code.
 */
public class HttpBase {
}
