/*
 * Contract for listing log files in a cache directory and rating names and contents as HIT,
 * INVALID or UNKNOW.
 */
package com.tencent.zb.utils;

import java.io.File;
import java.util.List;

public interface ILogContentFilter {

    public enum FilterResult {
        HIT,
        INVALID,
        UNKNOW;
    }

    List<File> getLogFiles(File cacheDirFile);

    FilterResult accept(String fileName);

    FilterResult acceptFunc(String content);
}
