/*
 * Static string helpers: half-width and full-width conversion, numeric comparison and trimming of
 * dotted version strings, list joining, and copying an object's fields into a map. None keeps
 * state; each works only on its arguments.
 */
package com.tencent.zb.utils;

import android.annotation.SuppressLint;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringUtil {
	
	/**返回半角字符

	 * @param input
	 * @return
	 */
	public static String ToDBC(String input) {  
        // Maps the ideographic space U+3000 to an ASCII space, and shifts full-width forms U+FF01
        // to U+FF5E down by 65248 onto ASCII 33 to 126, so 'Ａ' (65313) becomes 'A' (65). Other
        // characters stay as they are. A null input throws.
        char[] c = input.toCharArray();  
        for (int i = 0; i < c.length; i++) {  
            if (c[i] == 12288) {  
                c[i] = (char) 32;  
                continue;  
            }
            if (c[i] > 65280 && c[i] < 65375)  
                c[i] = (char) (c[i] - 65248);  
        }  
        return new String(c);  
    }  
  
	/** 返回全角字符

	 * @param input
	 * @return
	 */
    public static String ToSBC(String input) {
        // Inverse of ToDBC: an ASCII space becomes U+3000, and printable ASCII 33 to 126 moves up
        // by 65248, so 'A' (65) becomes 65313.
        char[] c = input.toCharArray();
        for (int i = 0; i< c.length; i++) {  
            if (c[i] == 32)  
            {  
                c[i] = (char) 12288;  
                continue;  
            }  
            if (c[i]<127 && c[i]>32)  
                c[i] = (char) (c[i] + 65248);  
        }  
        return new String(c);  
    }  
	
    /** 匹配版本比较

     * @param version1
     * @param version2
     * @return -1, 小于; 0 等于; 1: 大于 
     */
    public static int compare(String version1, String version2) {
    	// Compares segment by segment as integers, so "1.10" beats "1.9". When the shared prefix
    	// is equal, the string with more segments is greater, so "1.2" against "1.2.0" gives -1. A
    	// non-numeric segment throws NumberFormatException.
    	String[] vers1 = version1.trim().split("\\.");
    	String[] vers2 = version2.trim().split("\\.");
    	int length = Math.min(vers1.length, vers2.length);
    	for (int i = 0; i < length; i++) {
    		int v1 = Integer.valueOf(vers1[i]);
    		int v2 = Integer.valueOf(vers2[i]);
    		if(v1 < v2) {
    			return -1;
    		} else if (v1 > v2) {
    			return 1;
    		} 
    	}
    	
    	if (vers1.length == vers2.length) {
    		return 0;
    	} else {
    		return (vers1.length >= vers2.length) ? 1 : -1;
    	}
    }
    
    /** 去除版本后面信息
     * @param version
     * @return
     **/ 
    public static String getVersionName(String version) {
    	String strBVSBVersion = version;
    	String[] vers = version.split("\\.");
    	if (vers.length > 3) {
    		strBVSBVersion = vers[0] + '.' + vers[1] + '.' + vers[2];
    	} 
    	return strBVSBVersion;
    }

    public static String listToString(List<String> list, String split) {
    	if (list == null) {
    		return null;
    	}
    	StringBuilder builder = new StringBuilder();
    	// The flag turns true once the first element is written, so the separator goes before
    	// every element except the first. An empty list yields an empty string.
    	boolean first = false;
    	
    	for (String s : list) {
			if (first) {
				builder.append(split);
			} else {
				first = true;
			}
			
			builder.append(s);
		}
    	
    	return builder.toString();
    }
    
    /**
     * Reads only the fields declared by the object's own class, not inherited ones, and keys them
     * by lower-cased field name. Null values are left out, and names that differ only in case
     * overwrite each other. A field that cannot be read is logged and skipped.
     */
    @SuppressLint("DefaultLocale")
	public static Map<String, String> obj2Map(Object obj){  
        Map<String, String> objMap = new HashMap<String, String>();  
        Class<?> clazz = obj.getClass();  
        Field[] fields = clazz.getDeclaredFields();  
        for(int i = 0, len = fields.length; i < len ; ++i){  
            String varName = fields[i].getName().toLowerCase();  
            try {  
                boolean access = fields[i].isAccessible();  
                // Accessibility is enabled for the read so private fields can be read, then
                // restored to its earlier state.
                fields[i].setAccessible(true);  
                Object o = fields[i].get(obj);  
                if(o != null)  
                    objMap.put(varName, o.toString());  
                fields[i].setAccessible(access);  
            } catch (IllegalArgumentException e) {  
                e.printStackTrace();  
            } catch (IllegalAccessException e) {  
                e.printStackTrace();  
            }  
        }  
        return objMap;  
    } 
}
