package com.tencent.zb.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * One SharedPreferences file that stores whole Serializable objects, each as the Base64 text of
 * its serialized bytes.
 */
public class SharedPreferencesUtils {
    public static final String TAG = "SharedPreferencesUtils";

    private SharedPreferences mShared;

    public SharedPreferencesUtils(Context context, String name) {
        mShared = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void setObject(String key, Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            mShared.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        } catch (Exception e) {
            Log.e(TAG, "set object " + key + " error: " + e.toString());
        }
    }

    /**
     * The object stored under key, or defValue when nothing is stored or it can not be read back.
     */
    @SuppressWarnings("unchecked")
    public <T> T getObject(String key, T defValue) {
        String value = mShared.getString(key, null);
        if (value == null) {
            return defValue;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            T object = (T) in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            Log.e(TAG, "get object " + key + " error: " + e.toString());
            return defValue;
        }
    }
}
