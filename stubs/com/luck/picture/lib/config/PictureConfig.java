// Stand-in for PictureSelector's PictureConfig (not its code): the selection mode that lets several files be chosen.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int MULTIPLE = 2;

    private PictureConfig() {
    }
}
