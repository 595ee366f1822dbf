/*
 * Static access to the app's default SharedPreferences, plus the current locale language. Each
 * setter opens an editor, stores one value and commits it synchronously. Each getter reads one key
 * and returns the given default when the key is absent. All calls go through App.getContext(), so
 * they need the application context to be available.
 */
package app.report;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

import app.core.base.App;

public class Prefs {

    /**
     * Read fresh from the default Locale on each call, e.g. "en"; it is not stored in preferences.
     */
    public static String getLanguage() {return Locale.getDefault().getLanguage();};

    public static void setBoolean(String key, Boolean value){
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit();
        // The boxed value is unboxed here, so a null value throws NullPointerException; the other
        // typed setters behave the same way.
        prefs.putBoolean(key, value);
        // commit writes on the calling thread; its boolean result is ignored.
        prefs.commit();
    }
    public static void setFloat(String key, Float value){
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit();
        prefs.putFloat(key, value);
        prefs.commit();
    }
    public static void setInt(String key, Integer value){
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit();
        prefs.putInt(key, value);
        prefs.commit();
    }
    public static void setLong(String key, Long value){
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit();
        prefs.putLong(key, value);
        prefs.commit();
    }
    public static void setString(String key, String value){
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit();
        prefs.putString(key, value);
        prefs.commit();
    }


    public static Boolean getBoolean(String key, Boolean defaultBoolean){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Reading a key stored with another type throws ClassCastException, and a null default is
        // unboxed and throws.
        return prefs.getBoolean(key, defaultBoolean);
    }
    public static Float getFloat(String key, Float defaultFloat){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        return prefs.getFloat(key, defaultFloat);
    }
    public static Integer getInt(String key, Integer defaultInt){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        return prefs.getInt(key, defaultInt);
    }
    public static Long getLong(String key, Long defaultLong){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        return prefs.getLong(key, defaultLong);
    }
    public static String getString(String key, String defaultString){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        return prefs.getString(key, defaultString);
    }

}
