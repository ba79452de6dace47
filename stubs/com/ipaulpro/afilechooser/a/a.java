// Stand-in for aFileChooser's FileUtils, under the names the app calls it by (not its code): a() is the intent that
// lets the user pick a file and a(Context, Uri) the path behind the picked Uri (both as the file chooser helper of
// file.chooser.lib gives them); a(String) tells whether a path names a local file rather than a web address.
package com.ipaulpro.afilechooser.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import file.chooser.lib.utils.FileUtils;

public class a {

    public static Intent a() {
        return FileUtils.createFileChooserIntent();
    }

    public static String a(Context context, Uri uri) {
        return FileUtils.getPath(context, uri);
    }

    public static boolean a(String path) {
        return path != null && !path.startsWith("http://") && !path.startsWith("https://");
    }
}
