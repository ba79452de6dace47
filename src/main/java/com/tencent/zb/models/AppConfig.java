/*
 * Holds one package's logging configuration as a serializable bean whose fields are public and
 * also reachable through getters and setters. The defaults give an interval range of 0 to 1800, a
 * maximum log size of 20*1024*1024 and a minimum log size of -1. Two extra overloads of the size
 * setters take a number plus a unit string and convert it to a whole count. They store the result
 * through the plain long setters, so both paths end in the same field.
 */
package com.tencent.zb.models;

import java.io.Serializable;

public class AppConfig implements Serializable{

  /**
   * A fixed serialVersionUID keeps Java serialization treating older and newer streams of this
   * class as compatible while the value stays unchanged.
   */
  public static final long serialVersionUID = 1L;
  public long id;
  public String pkgName = "";
  public String pkgVersion = "";
  public String logType;
  public long minInterval = 0;
  public long maxInterval = 1800;
  public long logSizeBeforeStart = 0;
  public long minLogSize = -1;
  /**
   * 20*1024*1024 is evaluated in int arithmetic and gives 20971520, which fits well within int
   * range before widening to long.
   */
  public long maxLogSize = 20*1024*1024;
  public long appealLogSize = 0;
  public String logPath = "";
  public String beforeCase = "";
  public String afterCase = "";
  public String instLogPath = "";
  public int imgCompress = 1;
  public int deviceAccountCnt = 1;
  
  public String getAfterCase() {
    return afterCase;
  }
  public long getAppealLogSize() {
    return appealLogSize;
  }
  public String getBeforeCase() {
    return beforeCase;
  }
  public int getDeviceAccountCnt() {
    return deviceAccountCnt;
  }
  public long getId() {
    return id;
  }
  public int getImgCompress() {
    return imgCompress;
  }
  public String getInstLogPath() {
    return instLogPath;
  }
  public String getLogPath() {
    return logPath;
  }
  public long getLogSizeBeforeStart() {
    return logSizeBeforeStart;
  }
  public String getLogType() {
    return logType;
  }
  public long getMaxInterval() {
    return maxInterval;
  }
  public long getMaxLogSize() {
    return maxLogSize;
  }
  public long getMinInterval() {
    return minInterval;
  }
  public long getMinLogSize() {
    return minLogSize;
  }
  public String getPkgName() {
    return pkgName;
  }
  public String getPkgVersion() {
    return pkgVersion;
  }
  public void setAfterCase(String afterCase) {
    this.afterCase = afterCase;
  }
  public void setAppealLogSize(long appealLogSize) {
    this.appealLogSize = appealLogSize;
  }
  public void setBeforeCase(String beforeCase) {
    this.beforeCase = beforeCase;
  }
  public void setDeviceAccountCnt(int deviceAccountCnt) {
    this.deviceAccountCnt = deviceAccountCnt;
  }
  public void setId(long id) {
    this.id = id;
  }
  public void setImgCompress(int imgCompress) {
    this.imgCompress = imgCompress;
  }
  public void setInstLogPath(String instLogPath) {
    this.instLogPath = instLogPath;
  }
  public void setLogPath(String logPath) {
    this.logPath = logPath;
  }
  public void setLogSizeBeforeStart(long logSizeBeforeStart) {
    this.logSizeBeforeStart = logSizeBeforeStart;
  }
  public void setLogType(String logType) {
    this.logType = logType;
  }
  public void setMaxInterval(long maxInterval) {
    this.maxInterval = maxInterval;
  }
  public void setMaxLogSize(long maxLogSize) {
    this.maxLogSize = maxLogSize;
  }
  public void setMinInterval(long minInterval) {
    this.minInterval = minInterval;
  }
  public void setMinLogSize(long minLogSize) {
    this.minLogSize = minLogSize;
  }
  public void setPkgName(String pkgName) {
    this.pkgName = pkgName;
  }
  public void setPkgVersion(String pkgVersion) {
    this.pkgVersion = pkgVersion;

  }

  @Override
  public String toString() {
    return "AppConfig{" +
            "id=" + id +
            ", pkgName='" + pkgName + '\'' +
            ", pkgVersion='" + pkgVersion + '\'' +
            ", logType='" + logType + '\'' +
            ", minInterval=" + minInterval +
            ", maxInterval=" + maxInterval +
            ", logSizeBeforeStart=" + logSizeBeforeStart +
            ", minLogSize=" + minLogSize +
            ", maxLogSize=" + maxLogSize +
            ", appealLogSize=" + appealLogSize +
            ", logPath='" + logPath + '\'' +
            ", beforeCase='" + beforeCase + '\'' +
            ", afterCase='" + afterCase + '\'' +
            ", instLogPath='" + instLogPath + '\'' +
            ", imgCompress=" + imgCompress +
            ", deviceAccountCnt=" + deviceAccountCnt +
            '}';
  }

  /**
   * "kb" multiplies by 1024, "mb" by 1024*1024, and any other unit stores the number unchanged.
   * Matching is exact and case-sensitive, so "MB" falls through to the unchanged branch. A null
   * unit throws NullPointerException. The cast truncates toward zero: 1.5 with "mb" stores
   * 1572864, and 0.7 with "kb" stores 716, because 716.8 is truncated.
   */
  public void setMaxLogSize(double maxLogSize,String maxLogSizeUnit) {

    if(maxLogSizeUnit.equals("kb")) {
      setMaxLogSize((long)(maxLogSize*1024));
    } else if(maxLogSizeUnit.equals("mb")) {
      setMaxLogSize((long)(maxLogSize*1024*1024));
    } else {
      setMaxLogSize((long)maxLogSize);
    }
  }

  /**
   * Uses the same unit rules as the max overload. For example, 2 with "kb" stores 2048 through
   * setMinLogSize(long).
   */
  public void setMinLogSize(double minLogSize,String minLogSizeUnit) {

    if(minLogSizeUnit.equals("kb")) {
      setMinLogSize((long)(minLogSize*1024));
    } else if(minLogSizeUnit.equals("mb")) {
      setMinLogSize((long)(minLogSize*1024*1024));
    } else {
      setMinLogSize((long)minLogSize);
    }
  }
}
