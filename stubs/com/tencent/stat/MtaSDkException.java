// Stand-in for the MTA analytics SDK's MtaSDkException (the maker's SDK is not available).
package com.tencent.stat;

public class MtaSDkException extends Exception {
}
