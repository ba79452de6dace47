/*
 * Turns a dotted version string from the server into four integer parts and formats or compares
 * them. deserialize reads the "version" and "versionDesc" keys, using empty strings when they are
 * absent, and passes them to the constructor. The constructor fills the parts only when the string
 * splits into exactly four pieces. getVesionName rebuilds the four-part name and caches it in
 * versionName, and versionNameCompare calls it before comparing against another dotted string. The
 * display helpers format the parts into localized resource strings.
 */
package com.tencent.zb.models;

import android.content.Context;

import com.tencent.zb.R;
import com.tencent.zb.utils.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPackage implements Serializable {
  public static final long serialVersionUID = -3426189026027581217L;
  public final static String TAG = "AppPackage";

  public String versionFullName = "";
  public String versionName = "";
  public String versionDesc = "";
  public int bigVersion = 0;
  public int smallVersion = 0;
  public int fixVersion = 0;
  public int buildNo = 0;

  public AppPackage(String versionFullName, String versionDesc) {

    Log.d(TAG, "get version from server:" + versionFullName);
    this.versionFullName = versionFullName;
    this.versionDesc = versionDesc;
    // split takes a regex, so the dot is escaped. A string such as "1.2.3" gives three pieces,
    // which skips the block and leaves every part at 0. A non-numeric piece such as "x" makes
    // Integer.valueOf throw NumberFormatException out of the constructor.
    String[] versions = versionFullName.split("\\.");
    if(versions.length == 4) {
      this.bigVersion = Integer.valueOf(versions[0]);
      this.smallVersion = Integer.valueOf(versions[1]);
      this.fixVersion = Integer.valueOf(versions[2]);
      this.buildNo = Integer.valueOf(versions[3]);
    }
  }

  public static AppPackage deserialize(JSONObject object) throws JSONException {

    Log.d(TAG, "deserial version info:" + object.toString());
    String versionFullName = object.has("version") ? object.getString("version") : "";
    String versionDesc = object.has("versionDesc") ? object.getString("versionDesc") : "";
    AppPackage appPackage = new AppPackage(versionFullName, versionDesc);
    return appPackage;
  }

  public int getBigVersion() {
    return bigVersion;
  }

  public String getNewVersion(Context context) {

    String version = new StringBuilder().append(String.valueOf(bigVersion)).append(".")
        .append(String.valueOf(smallVersion)).append(".")
        .append(String.valueOf(fixVersion)).append(".")
        .append(String.valueOf(buildNo)).toString();
    return context.getString(R.string.found_new_version, version);
  }

  public int getSmallVersion() {
    return smallVersion;
  }

  /**
   * Skips fixVersion, so parts 2, 1, 0 and 57 yield "2.1.57". When either the big or the small
   * part is 0, which includes an unparsed string, it returns the generic found_update text
   * instead.
   */
  public String getVersion(Context context) {

    if(bigVersion > 0 && smallVersion > 0) {
      String version = new StringBuilder().append(String.valueOf(bigVersion)).append(".")
          .append(String.valueOf(smallVersion)).append(".")
          .append(String.valueOf(buildNo)).toString();
      return context.getString(R.string.found_update_detail, version);
    } else {
      return context.getString(R.string.found_update);
    }
  }

  public String getVersionDesc() {
    // An empty description is replaced by a fixed Chinese text, but a null description is returned
    // as null.
    return "".equals(versionDesc) ? "发现新版本" : versionDesc;
  }

  public String getVersionFullName() {
    return versionFullName;
  }

  public String getVesionName() {

    versionName = new StringBuilder().append(String.valueOf(bigVersion)).append(".")
        .append(String.valueOf(smallVersion)).append(".")
        .append(String.valueOf(fixVersion)).append(".")
        .append(String.valueOf(buildNo)).toString();

    return versionName;
  }

  @Override
  public String toString() {

    StringBuilder sb = new StringBuilder();
    sb.append("versionFullName:").append(versionFullName).append(", ");
    sb.append("versionName:").append(versionName).append(", ");
    sb.append("versionDesc:").append(versionDesc).append(", ");
    sb.append("bigVersion:").append(bigVersion).append(", ");
    sb.append("smallVersion:").append(smallVersion).append(", ");
    sb.append("fixVersion:").append(fixVersion).append(", ");
    sb.append("versionDesc:").append(versionDesc);

    return sb.toString();
  }

  public int versionNameCompare(String versionName2, boolean isForce) {

    try {
      int comVal = 0;
      versionName = getVesionName();
      Log.d(TAG, "version compare, version1:" + versionName);
      Log.d(TAG, "version compare, version2:" + versionName2);
      Log.d(TAG, "version compare, is force:" + isForce);
      if (versionName.equals(versionName2)) {
        return comVal;
      }
      String[] version1Array = versionName.split("\\.");
      String[] version2Array = versionName2.split("\\.");
      Log.d(TAG, "version1 name length : " + version1Array.length);
      Log.d(TAG, "version2 name length : " + version2Array.length);
      int lenth = version1Array.length;
      if(isForce) {
        // force update check only bigVersion and smallVersion
        lenth = version1Array.length - 1;
        for(int i = 0; i < 2; i++) {
          int version1 = Integer.valueOf(version1Array[i]);
          int version2 = Integer.valueOf(version2Array[i]);
          if (version1 != version2) {
            comVal = version1 > version2 ? 2 : -1;
            return comVal;
          }
        }
      }
      for (int i = 0; i < lenth; i++) {
        int version1 = Integer.valueOf(version1Array[i]);
        int version2 = Integer.valueOf(version2Array[i]);
        if (version1 != version2) {
          comVal = version1 > version2 ? 1 : -1;
          return comVal;
        }
      }
      return comVal;
    } catch(Exception e){
      Log.d(TAG, "version compare error : " + e.toString());
    }
    return 0;
  };

}
