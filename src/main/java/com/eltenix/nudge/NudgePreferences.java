/*
 * Reads and writes typed values in one private SharedPreferences file named
 * nudgeSharedPreferences. Every instance opens the same file, so a value written through one
 * instance is visible through any other, including those in NudgeAnalytics, NudgeCoreClient and
 * ServerWrapper. Each put method commits synchronously before it returns.
 */
package com.eltenix.nudge;

import android.content.Context;
import android.content.SharedPreferences;

public class NudgePreferences {
    private SharedPreferences preferences;
    /**
     * Editor shared by beginEdit and commitEdit; it is null whenever no edit is open.
     */
    private SharedPreferences.Editor editor;

    public NudgePreferences(Context context){
        preferences = context.getSharedPreferences("nudgeSharedPreferences", 0);
    }

    public String getString(String key){
        // Returns null for a missing key.
        return preferences.getString(key, null);
    }

    public void putString(String key, String value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes on the calling thread, and its success flag is ignored.
        editor.commit();
    }

    /**
     * Returns a boxed Long. It is never null, because defaultValue fills in for a missing key.
     */
    public Long getLong(String key, long defaultValue){
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * A missing key reads as true; isEnabled below reads keys the same way.
     */
    public boolean getBooleanDefaultTrue(String key){
        return preferences.getBoolean(key, true);
    }

    public boolean getBoolean(String key, boolean defaultValue){
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public int getInt(String key){
        // A missing key reads as 0.
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Opens the shared editor if none is open, writes the value and commits at once, so the write
     * is finished when this returns.
     */
    public void putBooleanDeferred(String key, boolean value) {
        beginEdit();
        this.editor.putBoolean(key, value);
        commitEdit();
    }

    public boolean isEnabled(String key) {
        return preferences.getBoolean(key, true);
    }

    private void beginEdit() {
        if (this.editor == null) {
            this.editor = preferences.edit();
        }
    }

    private void commitEdit(){
        if(this.editor != null) {
            this.editor.commit();
            // Cleared so that the next beginEdit starts with a fresh editor.
            this.editor = null;
        }
    }
}
