/*
 * Checked exception, with or without a message, that callers must catch or declare.
 */
package com.tencent.zb.exception;

public class PackageNotInstall extends Exception{
    public static final long serialVersionUID = -2318928606784852923L;

    public PackageNotInstall() {
        super();
    }

    public PackageNotInstall(String errorMessage) {
        super(errorMessage);
    }
}
