// Stand-in for xUtils 2 (not its code): the handle of a running download, and the type of its state. The app only
// keeps these in its DownloadInfo; nothing starts a download through them.
package com.lidroid.xutils.http;

public class HttpHandler {

    public enum State {
    }
}
