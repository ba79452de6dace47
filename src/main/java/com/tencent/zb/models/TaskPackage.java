/*
 * Describes the package tied to a task: name, version name, download md5, download type and a
 * version string, as serializable plain data with getters, setters and a toString.
 */
package com.tencent.zb.models;

import java.io.Serializable;

public class TaskPackage implements Serializable {

    public static final String TAG              = "TaskPackage";
    public static final long   serialVersionUID = -4715812363585251221L;

    // 任务包名
    public String              pkgName;
    // 任务包版本名
    public String              pkgVersioName;
    // 任务包下载的md5
    public String              pkgMd5;
    // 任务对应包下载类型
    public int                 pkgDownloadType;
    /**
     * version has no label; it is stored separately from pkgVersioName and nothing keeps the two
     * in step.
     */
    public String              version;

    public TaskPackage() {
    }

    /**
     * The argument order (name, md5, download type, version name, version) differs from the field
     * order, and the last two arguments are both Strings, so swapping them compiles without error;
     * values go through the setters.
     */
    public TaskPackage(String pkgName, String pkgMd5, int pkgDownloadType, String pkgVersioName, String version){
        setPkgName(pkgName);
        setPkgMd5(pkgMd5);
        setPkgDownloadType(pkgDownloadType);
        setPkgVersioName(pkgVersioName);
        setVersion(version);
    }
    /**
     * 任务包下载类型
     * @return
     */
    public int getPkgDownloadType() {
        return pkgDownloadType;
    }

    public String getPkgMd5() {
        return pkgMd5;
    }

    public String getPkgName() {
        return pkgName;
    }

    /**
     * 任务包版本名
     * @return
     */
    public String getPkgVersioName() {
        return pkgVersioName;
    }

    public String getVersion() {
        return version;
    }

    public void setPkgDownloadType(int pkgDownloadType) {
        this.pkgDownloadType = pkgDownloadType;
    }

    public void setPkgMd5(String pkgMd5) {
        this.pkgMd5 = pkgMd5;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setPkgVersioName(String pkgVersioName) {
        this.pkgVersioName = pkgVersioName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Prints the fields in constructor order, with null fields shown as null.
        return "pkgName: " + pkgName + ", pkgMd5: " + pkgMd5 + ", pkgDownloadType: " + pkgDownloadType
                + ", pkgVersioName: " + pkgVersioName + ", version: " + version;
    }

}
