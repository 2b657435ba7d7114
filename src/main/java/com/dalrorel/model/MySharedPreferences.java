/*
 * Wraps the app's default SharedPreferences in a lazily created singleton with typed get and set
 * pairs keyed by string. A getter returns a fixed default when its key is absent: empty string, 0,
 * false or an empty set. Each setter commits at once. Doubles are stored as floats and rounded to
 * six decimal places when read.
 */
package com.dalrorel.model;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalrorel.book.MainApplication;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

public class MySharedPreferences {
    /**
     * These are non-final statics, so reassigning one changes the key that every later read and
     * write uses.
     */
    public static String DEF_BOOK_LIST_BY_ID = "book_list_by_id";
    public static String DEF_CATEGORY_TREE_LIST = "category_tree_list";
    public static String DEF_PREFERENCES_CLIENT_TOKEN = "client_token";
    public static String DEF_PREFERENCES_USER_TOKEN = "user_token";
    public static String DEF_PREFERENCES_USER_PROFILE = "user_profile";
    public static String DEF_PREFERENCES_USER_ACCOUNT = "user_account";

    private static MySharedPreferences mInstance;
    private static SharedPreferences mSharedPreferences;

    /**
     * Both statics are set on the first call and reused on every later call.
     */
    public static MySharedPreferences getInstance() {
        if (mInstance == null) {
            mInstance = new MySharedPreferences();
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppCtx());
        }
        return mInstance;
    }

    public SharedPreferences getSharedPreferences() {
        return this.mSharedPreferences;
    }

    public String getStringData(String _title) {
        return mSharedPreferences.getString(_title, "");
    }

    public void setStringData(String _title, String _value) {
        // commit writes synchronously before returning, so each setter blocks the calling thread
        // until the value is saved.
        mSharedPreferences.edit().putString(_title, _value).commit();
    }

    public int getIntData(String _title) {
        return mSharedPreferences.getInt(_title, 0);
    }

    public void setIntData(String _title, int _value) {
        mSharedPreferences.edit().putInt(_title, _value).commit();
    }

    public float getFloatData(String _title) {
        return mSharedPreferences.getFloat(_title, (float) 0.0);
    }

    public void setFloatData(String _title, float _value) {
        mSharedPreferences.edit().putFloat(_title, _value).commit();
    }

    public boolean getBooleanData(String _title) {
        return mSharedPreferences.getBoolean(_title, false);
    }

    public void setBooleanData(String _title, boolean _value) {
        mSharedPreferences.edit().putBoolean(_title, _value).commit();
    }

    public Set<String> getStringSetData(String _title) {
        return mSharedPreferences.getStringSet(_title, new HashSet<String>());
    }

    public void setStringSetData(String _title, Set<String> _value) {
        mSharedPreferences.edit().putStringSet(_title, _value).commit();
    }

    public double getDoubleData(String _title) {
        // Float.MIN_VALUE is the smallest positive float, about 1.4e-45, and rounding it to six
        // places gives 0.0, so a missing key reads as 0.0. A stored 0.1f, whose exact value is
        // about 0.100000001490116, also rounds back to 0.1.
        float temp = mSharedPreferences.getFloat(_title, Float.MIN_VALUE);
        return new BigDecimal(temp).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public void setDoubleData(String _title, double _value) {
        // The value is narrowed to float. For example, 123.456789012 is stored as 123.456787109375
        // and read back by getDoubleData as 123.456787.
        mSharedPreferences.edit().putFloat(_title, (float) _value).commit();
    }
}
