/*
 * Static helpers that read and write typed values in one private SharedPreferences file named by
 * AppConstants.preferenceFileName. Every method opens that file again from the Context it is
 * given. Getters return 0, false or an empty string for keys that are missing. Setters save with
 * apply, which updates the in-memory values at once and writes to disk in the background.
 * Dedicated keys hold the media counter, the server-fetch flag and the save directory.
 */
package pelrafen.tool.instasave.helper;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;

import pelrafen.tool.instasave.download.AppConstants;

public class SettingsStore {

    public static int getMediaCount(Context ctx) {
        SharedPreferences sharedPref =
                ctx.getSharedPreferences(AppConstants.preferenceFileName, MODE_PRIVATE);
        // Returns 0 when nothing has been saved yet.
        return sharedPref.getInt(AppConstants.mediaCountKey, 0);
    }

    /**
     * Reads the current value and then writes the sum. For example, a stored 3 plus a value of 2
     * saves 5, and a negative value lowers the count. A sum past Integer.MAX_VALUE wraps around to
     * a negative number.
     */
    public static void addMediaCount(Context ctx, int value) {
        int oldValue = getMediaCount(ctx);
        SharedPreferences sharedPref =
                ctx.getSharedPreferences(AppConstants.preferenceFileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(AppConstants.mediaCountKey, oldValue + value);
        // apply returns before the disk write, but a getMediaCount called right after already sees
        // the new total.
        editor.apply();
    }

    public static void putInt(Context ctx, String key, int value) {
        SharedPreferences sharedPref =
                ctx.getSharedPreferences(AppConstants.preferenceFileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLong(Context ctx, String key, long value) {
        SharedPreferences sharedPref =
                ctx.getSharedPreferences(AppConstants.preferenceFileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putString(Context ctx, String key, String value) {
        SharedPreferences sharedPref =
                ctx.getSharedPreferences(AppConstants.preferenceFileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        SharedPreferences sharedPref =
                ctx.getSharedPreferences(AppConstants.preferenceFileName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static int getInt(Context ctx, String key) {
        SharedPreferences sharedPref =
                ctx.getSharedPreferences(AppConstants.preferenceFileName, MODE_PRIVATE);
        // A missing key returns 0, so it cannot be told apart from a stored 0.
        return sharedPref.getInt(key, 0);
    }

    /**
     * Both server-fetch methods always use the server-fetch key. They are shorthand for
     * putBoolean/getBoolean on that key.
     */
    public static void setUseServerFetch(Context ctx, boolean value) {
        putBoolean(ctx, AppConstants.useServerFetchKey, value);
    }

    public static Boolean getUseServerFetch(Context ctx) {
        SharedPreferences sharedPref =
                ctx.getSharedPreferences(AppConstants.preferenceFileName, MODE_PRIVATE);
        return sharedPref.getBoolean(AppConstants.useServerFetchKey, false);
    }

    public static long getLong(Context ctx, String key) {
        SharedPreferences sharedPref =
                ctx.getSharedPreferences(AppConstants.preferenceFileName, MODE_PRIVATE);
        // A missing key returns 0L.
        return sharedPref.getLong(key, 0);
    }

    public static Boolean getBoolean(Context ctx, String key) {
        SharedPreferences sharedPref =
                ctx.getSharedPreferences(AppConstants.preferenceFileName, MODE_PRIVATE);
        // A missing key returns false, the same as a stored false.
        return sharedPref.getBoolean(key, false);
    }

    public static String getSaveDirectory(Context ctx) {
        SharedPreferences sharedPref =
                ctx.getSharedPreferences(AppConstants.preferenceFileName, MODE_PRIVATE);
        // Returns an empty string when no directory has been stored, so callers must handle that
        // case.
        return sharedPref.getString(AppConstants.instasaveDirectoryKey, "");
    }
}
