/*
 * Holds one download's record: its URL, target file name and save path, bytes done and total
 * length, the resume and rename flags, a cookie, and the request's state. The xUtils request
 * handler sits beside these but is kept out of the DB mapping. Identity rests on id alone, so
 * equals and hashCode agree with each other and ignore every other field.
 */
package com.tencent.zb.download;

import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.http.HttpHandler;

/**
 * 下载过的或正在下载的下载项信息实体类。
 *
 */
public class DownloadInfo 
{
    public DownloadInfo() {}

    private long id;

    @Transient
    private HttpHandler handler;


    public HttpHandler.State getState() {
        return state;
    }

    public void setState(HttpHandler.State state) {
        this.state = state;
    }

    private HttpHandler.State state;

    private String downloadUrl;

    private String fileName;

    private String fileSavePath;

    private long progress;

    private long fileLength;

    private boolean autoResume; // 断点续传

    private boolean autoRename; // 如果目标文件存在，自动重命名
    
    private String cookie; 

    public String getCookie() {
    	return cookie;
    }
    
    public void setCookie(String cookie) {
    	this.cookie = cookie;
    }

    public long getId() {
        return id;
    }

    public HttpHandler getHandler() {
        return handler;
    }

    public void setHandler(HttpHandler handler) {
        this.handler = handler;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public long getProgress() {
        return progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    @Override
    public boolean equals(Object o) {
        // Two records with the same id are equal even when their URLs or paths differ; a null
        // argument fails the instanceof test and gives false.
        return this == o || o instanceof DownloadInfo && id == ((DownloadInfo) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, the same scheme as
        // Long.hashCode; for example id 0x100000001 gives 1 ^ 1 = 0.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "DownloadInfo [id=" + id + ", handler=" + handler + ", state=" + state +
               ", downloadUrl=" + downloadUrl + ", fileName=" + fileName + ", fileSavePath=" +
               fileSavePath + ", progress=" + progress + ", fileLength=" + fileLength +
               ", autoResume=" + autoResume + ", autoRename=" + autoRename + ", cookie=" + cookie + "]";
    }
}
