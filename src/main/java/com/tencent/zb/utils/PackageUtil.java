/*
 * Reads version data for the running app and for installed packages, and caches the results in
 * static fields that every caller shares. Local numbers are parsed from the running app's version
 * name. Server numbers come from a remote JSON reply, whose "data" object becomes the cached
 * appPackage. Each number cache stays at -1 until a lookup succeeds, so a failed lookup is retried
 * on the next call. Installed packages are classified by the comment at the end of their APK zip
 * file: getPackageVersionFromZip calls extractZipComment, which reads the file tail and passes it
 * to getZipComment. Both getLocalTestPackage overloads and getLocalTestPackageOfTasks fill and
 * return the same packageMap.
 */
package com.tencent.zb.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.zb.models.AppPackage;
import com.tencent.zb.models.TestApp;
import com.tencent.zb.models.TestTask;
import com.tencent.zb.utils.http.TaskHttpRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PackageUtil {
	public static final String TAG = "PackageUtil";
	/**
	 * Cached major part of the running app's version name; -1 means it has not been parsed yet.
	 */
	public static int localBigVersion = -1;
	public static int localSmallVersion = -1;
	/**
	 * Overwritten by every local getter that parses and by compareVersionName.
	 */
	public static String localVersionName = "";
	public static String localBigVersionName = "";
	/**
	 * Both server numbers stay -1 until a reply with result 0 is deserialized.
	 */
	public static int serverBigVersion = -1;
	public static int serverSmallVersion = -1;
	public static String serverVersionName = "";
	/**
	 * Holds the last deserialized "data" object; getServiceBigVersion, getServiceSmallVersion and
	 * compareVersionName each replace it.
	 */
	public static AppPackage appPackage;
	
	/**
	 * Returns null for a null appInfo; otherwise hashes the installed APK file that sourceDir
	 * points to, through FileUtil.getFileMD5.
	 */
	public static String getPackageMd5(ApplicationInfo appInfo) {
	    if (appInfo == null)
	    	return null;
	    
	    return FileUtil.getFileMD5(new File(appInfo.sourceDir));
	}
	
	/**
	 * Keyed by package name; null until the first scan, and replaced as a whole when a rebuild is
	 * requested.
	 */
	public static HashMap<String, TestApp> packageMap; //app version and test type, 0:instrument; 1:noinstrument
	/**
	 * Returns the cached map when one exists; otherwise scans every installed package.
	 */
	public static HashMap<String, TestApp> getLocalTestPackage(Context context) {
		return getLocalTestPackage(context, false);
	}
	
	public static HashMap<String, TestApp> getLocalTestPackage(Context context, boolean renew) {
		return getLocalTestPackage(context, null, renew);
	}
	
	/**
	 * Parses only while the cache is -1. For "3.2.1" the result is 3. A name with fewer than three
	 * dot-separated parts, such as "3.2", leaves -1, so the next call parses again. A non-numeric
	 * first part throws NumberFormatException.
	 */
	public static int getLocalBigVersion(Context context) {
		if (localBigVersion == -1) {
			localVersionName = DeviceUtil.getVersionName(context);
			String[] tokens = localVersionName.split("\\.");
			if (tokens.length > 2) {
				localBigVersion = Integer.valueOf(tokens[0]);
			}
		}
			
		Log.d(TAG, "local big version : " + localBigVersion);
		return localBigVersion;
	}
	
	/**
	 * Rebuilds only while the cached name is empty; "3.2.1" gives "3.2". With fewer than three
	 * parts, both int caches keep their earlier values, so before any successful parse the result
	 * is "-1.-1".
	 */
	public static String getLocalBigVersionName(Context context) {
		if ("".equals(localBigVersionName) || localBigVersionName == null) {
			localVersionName = DeviceUtil.getVersionName(context);
			String[] tokens = localVersionName.split("\\.");
			if (tokens.length > 2) {
				localBigVersion = Integer.valueOf(tokens[0]);
				localSmallVersion = Integer.valueOf(tokens[1]);
			}
			localBigVersionName = String.valueOf(localBigVersion) + "." + String.valueOf(localSmallVersion);
			Log.d(TAG, "version name : " + localVersionName);
			Log.d(TAG, "local big version name : " + localBigVersionName);
		}
		Log.d(TAG, "local big version name : " + localBigVersionName);
		return localBigVersionName;
	}
	
	/**
	 * Same parse as getLocalBigVersion but takes the second part, so "3.2.1" gives 2.
	 */
	public static int getLocalSmallVersion(Context context) {
		if (localSmallVersion == -1) {
			localVersionName = DeviceUtil.getVersionName(context);
			String[] tokens = localVersionName.split("\\.");
			if (tokens.length > 2) {
				localSmallVersion = Integer.valueOf(tokens[1]);
			}
		}
			
		Log.d(TAG, "local small version : " + localSmallVersion);
		return localSmallVersion;
	}
	
	/**
	 * The unbraced if guards the whole try block, so a cached value skips the network call. While
	 * the cache is -1, each call makes a fresh request. A result other than 0, or any exception,
	 * leaves -1 and is only logged.
	 */
	public static int getServiceBigVersion() {
		if (serverBigVersion == -1)
		try {
			JSONObject json = TaskHttpRequest.getPkgVersionFromRemote();
			int result = json.getInt("result");
			if(result==0){
				appPackage = AppPackage.deserialize(json.getJSONObject("data"));
				serverBigVersion = appPackage.getBigVersion();
				Log.d(TAG, "serverBigVersion: " + serverBigVersion);
			}
		} catch (Exception e) {
			Log.e(TAG,"GetPkgVersionFromRemote fail",e);
		}
		
		Log.d(TAG, "server big version : " + serverBigVersion);
		return serverBigVersion;
	}
	
	/**
	 * Mirrors getServiceBigVersion with its own cache and its own request. The two numbers can
	 * therefore come from different replies, and appPackage holds whichever reply arrived last.
	 */
	public static int getServiceSmallVersion() {
		if (serverSmallVersion == -1)
			try {
				JSONObject json = TaskHttpRequest.getPkgVersionFromRemote();
				int result = json.getInt("result");
				if(result==0){
					appPackage = AppPackage.deserialize(json.getJSONObject("data"));
					serverSmallVersion = appPackage.getSmallVersion();
					Log.d(TAG, "serverSmallVersion: " + serverSmallVersion);
				}
			} catch (Exception e) {
				Log.e(TAG,"GetPkgVersionFromRemote fail",e);
			}
		
		Log.d(TAG, "server small version : " + serverSmallVersion);
		return serverSmallVersion;
	}
	
	
	/**
	 * Rebuilds the shared packageMap only when it is null or info is true. Otherwise it returns
	 * the existing map and ignores the task list.
	 */
	public static HashMap<String, TestApp> getLocalTestPackageOfTasks(Context context, List<TestTask> localTestingTasks,boolean info) {
		PackageManager pm = context.getPackageManager();
		if (packageMap == null || info) {
			packageMap = new HashMap<String, TestApp> ();
		    List<PackageInfo> pinfos = pm.getInstalledPackages(0);
		    ApplicationInfo appInfo = null;
		    PackageInfo pinfo = null; 
		    for(int i=0;i<pinfos.size();i++) {
			    pinfo = pinfos.get(i);
			    appInfo = pinfo.applicationInfo;
			    
		    	// A task with a null package name matches every installed package, while a named
		    	// task matches only its own package. Several matching tasks put the same entry
		    	// again.
		    	for (TestTask testTask : localTestingTasks) {
		    		if (testTask.getPackageName() != null && !testTask.getPackageName().equals(appInfo.packageName)) {
		    			continue;
		    		}
		    		String version = getPackageVersionFromZip(appInfo);
		    		if (version != null && !"".equals(version)) {
		    			packageMap.put(appInfo.packageName, new TestApp(appInfo.packageName, pinfo.versionName + "." + pinfo.versionCode, 0));
		    			Log.d(TAG, "Find instrumentTask version: " + version);
		    		} else {
		    			packageMap.put(appInfo.packageName, new TestApp(appInfo.packageName, pinfo.versionName + "." + pinfo.versionCode, 1));
		    			Log.d(TAG, "Find noinstrumentTask version: " + pinfo.versionName + "." + pinfo.versionCode);
		    		}
		    	}
		    }
		}

	    if (packageMap != null)
	    	Log.d(TAG, "get local test package of task, packageMap:" + packageMap.toString());
		return packageMap;
	}
	
	/**
	 * With a packageName, the new map holds at most that one package, and it is empty if the
	 * package is not installed; with null, it holds every installed package. Either way the result
	 * replaces packageMap, so a filtered rebuild also narrows what the other overloads return
	 * afterwards.
	 */
	public static HashMap<String, TestApp> getLocalTestPackage(Context context, String packageName, boolean renew) {
		PackageManager pm = context.getPackageManager();
		if (packageMap == null || renew) {
			packageMap = new HashMap<String, TestApp> ();
		    List<PackageInfo> pinfos = pm.getInstalledPackages(0);
		    ApplicationInfo appInfo = null;
		    PackageInfo pinfo = null; 
		    for(int i=0;i<pinfos.size();i++) {
			    pinfo = pinfos.get(i);
			    appInfo = pinfo.applicationInfo;
			    if (packageName != null && !packageName.equals(appInfo.packageName)) {
	    			continue;
	    		}

			    Log.d(TAG, "Find package: " + appInfo.packageName + ", version name:" + pinfo.versionName + ", version code:" + pinfo.versionCode);
			    String version = getPackageVersionFromZip(appInfo);
			    if (version != null && !"".equals(version)) {
			    	packageMap.put(appInfo.packageName, new TestApp(appInfo.packageName, pinfo.versionName + "." + pinfo.versionCode, 0));
			    	Log.d(TAG, "Find instrumentTask version: " + version);
			    } else {
			    	packageMap.put(appInfo.packageName, new TestApp(appInfo.packageName, pinfo.versionName + "." + pinfo.versionCode, 1));
			    	Log.d(TAG, "Find noinstrumentTask version: " + pinfo.versionName + "." + pinfo.versionCode);
			    }
		    }
		}
		return packageMap;
	}


	/**
	 * Scans installed packages while holding the context's monitor and returns the first match. It
	 * returns null when the package manager is missing, when no package matches, or when any
	 * exception is thrown.
	 */
	public static ApplicationInfo getAppInfo(Context context, String packageName) {
		try{
			PackageManager pm = context.getPackageManager();
			if(pm == null){
				Log.d(TAG,"package manager is null");
				return null;
			}
			synchronized(context){
			  List<PackageInfo> pinfos = pm.getInstalledPackages(0);
		      for(int i=0;i<pinfos.size();i++) {
		    	  PackageInfo pinfo = pinfos.get(i);
		          ApplicationInfo applicationInfo_r = pinfo.applicationInfo;
		          Log.d(TAG, "package name of app:" + applicationInfo_r.packageName);
		          if (packageName.equals(applicationInfo_r.packageName)) {
		        	  return applicationInfo_r;
		          }
		      }
			}
		} catch (Exception e){
			Log.e(TAG, "getAppInfo error: " + e.toString());
		}
		return null;
	}
	
	/**
	 * Returns 0 when the reply's result is not 0, and -2 when fetching or parsing throws.
	 * Otherwise it returns whatever AppPackage.versionNameCompare gives for the full local version
	 * name; onlybig is passed straight through.
	 */
	public static int compareVersionName(Context context, boolean onlybig) {
		int result = 0;
		try {
			JSONObject _json = TaskHttpRequest.getPkgVersionFromRemote();
			int _result = _json.getInt("result");
			if(_result==0){
				Log.d(TAG,"getPkgVersionFromRemote:" + _json.toString());
				localVersionName = DeviceUtil.getVersionName(context);
				appPackage = AppPackage.deserialize(_json.getJSONObject("data"));
				result = appPackage.versionNameCompare(localVersionName, onlybig);
				Log.d(TAG, "versionNameCompare: " + result);
			}
		} catch (Exception e) {
			Log.e(TAG,"GetPkgVersionFromRemote fail",e);
			result = -2;
		}
		
		Log.d(TAG, "server version name: " + result);
		return result;
	}
	
	
	/**
	 * Returns "versionName.versionCode" of the first installed package whose name matches, or of
	 * the first package in the list when onlyPackageName is null. Returns an empty string when
	 * nothing matches or the lookup throws.
	 */
	public static String getPackageVersion(Context context, String onlyPackageName) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			List<PackageInfo> pinfos = pm.getInstalledPackages(0);

			for(int i=0;i<pinfos.size();i++) {
				 PackageInfo pinfo = pinfos.get(i);
		         ApplicationInfo applicationInfo = pinfo.applicationInfo;
		         if (onlyPackageName != null && !onlyPackageName.equals(applicationInfo.packageName)) {
		        	 continue;
		         }
		         versionName = pinfo.versionName + "." + pinfo.versionCode;
		         Log.d(TAG, "Find package: " + applicationInfo.packageName + ", version name:" + versionName);
		         return versionName;
			}
		} catch (Exception e) {
			Log.e(TAG, "getPackageVersion fail", e);
		}
		
		return versionName;
	}
	
	/**
	 * Always makes a fresh remote request through compareVersionName, ignoring the cached server
	 * numbers, and returns its codes unchanged.
	 */
	public static int isNeedUpdate(Context context, boolean onlybig) {
		int result = 0;
		Log.d(TAG,"Check Update...");
		result = compareVersionName(context, onlybig);
		return result;
	}
	

	/**
	 * A comment counts only when its second line is exactly "insertlog"; then its first line is
	 * returned, so "2.0.1\ninsertlog" yields "2.0.1". Any other comment, no comment, or a null
	 * appInfo gives null.
	 */
	public static String getPackageVersionFromZip(ApplicationInfo appInfo) {
		if(null == appInfo)
			return null;
		String comment = extractZipComment(appInfo.sourceDir);
		Log.d(TAG,"comment dir:"+appInfo.sourceDir+"Find comment: " + (comment == null ? "None" : comment));
		if(comment!=null && !"".equals(comment)){
			// Re-encoding the comment as UTF-8 bytes lets BufferedReader split it into lines,
			// accepting \n, \r or \r\n as line ends.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
	                new ByteArrayInputStream(comment.getBytes(
	                        Charset.forName("utf8"))), Charset.forName("utf8")));
			try{
				String str = reader.readLine();
				if(str!=null && "insertlog".equals(reader.readLine())){
					return str;
				}
			} catch (Exception e) {
				Log.e(TAG, "getPackageVersionFromZip error: " + e.toString());
			}
		}
		return null;
	}
	
	/**
	 * Finds the end-of-central-directory record in the tail of a zip file and returns the comment
	 * that follows it, or null when no signature is found. Only the first len bytes of buffer are
	 * searched.
	 */
	public static String getZipComment(byte[] buffer, int len) {
	    // End of central directory signature "PK\005\006".
	    final byte[] magicDirEnd = {80, 75, 5, 6};
	    final int bufLen = Math.min(buffer.length, len);
	    // Check the buffer from the end.
	    for (int pos = bufLen - magicDirEnd.length - 22; pos >= 0; pos--) {
	        boolean found = false;
	        int k = 0;
	        while (true) {
	            if (k >= magicDirEnd.length) {
	                found = true;
	                break;
	            }
	            if (buffer[pos + k] != magicDirEnd[k]) {
	                break;
	            }
	            k++;
	        }
	        if (found) {
	            // The comment length is stored at offset 20 of the record, little-endian.
	            int commentLen = (buffer[pos + 20] & 0xff) + (buffer[pos + 21] & 0xff) * 256;
	            // Counts the bytes after the 22-byte record; a 1000-byte buffer with the record at
	            // 900 leaves 78.
	            int realLen = bufLen - pos - 22;
	            int commentStart = pos + 22;
	            Log.d(TAG, "ZIP comment found at buffer position "
	                    + commentStart + " with len=" + commentLen
	                    + ", good!");
	            if (commentLen != realLen) {
	                Log.w(TAG, "WARNING! ZIP comment size mismatch: directory says len is "
	                         + commentLen
	                        + ", but file ends after " + realLen + " bytes!");
	            }
	            // Taking the smaller length keeps the copy inside the buffer when the stored
	            // length is larger. The bytes are decoded with the platform default charset.
	            return new String(buffer, commentStart,
	                    Math.min(commentLen, realLen));
	        }
	    }
	    return null;
	}

	/**
	 * Returns null when the file is empty or unreadable, when its tail holds no record, or when
	 * any exception is thrown.
	 */
	public static String extractZipComment(String fileName) {
		String dirEndSignature = null;
	    try {
	    	File _file = new File(fileName);
	        int fileLen = (int)_file.length();
	        FileInputStream in = new FileInputStream(_file);
	        // Only the last 8192 bytes are read; a 100000-byte file, for example, skips 91808
	        // bytes. A record pushed outside this window by a long comment cannot be located.
	        byte[] buffer = new byte[Math.min(fileLen, 8192)];
	        in.skip(fileLen - buffer.length);
	        // One read call may return fewer bytes than requested, so len is passed on and only
	        // filled bytes are searched.
	        int len = in.read(buffer);
	        if (len > 0) {
	            dirEndSignature = getZipComment(buffer, len);
	        }
	        in.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return dirEndSignature;
	}

}
