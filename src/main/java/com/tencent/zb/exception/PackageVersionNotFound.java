/*
 * Checked exception with an optional message; extending Exception forces callers to catch or
 * declare it.
 */
package com.tencent.zb.exception;

public class PackageVersionNotFound extends Exception{

    public static final long serialVersionUID = 8115320355299704092L;

    public PackageVersionNotFound() {
        super();
    }

    public PackageVersionNotFound(String errorMessage) {
        super(errorMessage);
    }
}
