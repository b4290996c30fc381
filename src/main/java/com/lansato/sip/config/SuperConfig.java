/*
 * Typed read and write helpers over Android SharedPreferences, where a subclass picks the file
 * through getConfig. Each call opens that file in private mode, so reads and writes with the same
 * subclass and key meet in one place. Writes use commit, which saves synchronously before
 * returning. Reads fall back to fixed defaults when the key is absent.
 */
package com.lansato.sip.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class SuperConfig {
    /**
     * Must return the same name on every call, or keys written earlier are looked up in a
     * different file.
     */
    public abstract String getConfig();

    public void putString(Context context, String key, String value) {
        SharedPreferences sf = context.getSharedPreferences(getConfig(),
                Context.MODE_PRIVATE);
        // commit writes to disk on the calling thread, and its boolean success result is
        // discarded.
        sf.edit().putString(key, value).commit();
    }

    public String getString(Context context, String key) {
        SharedPreferences sf = context.getSharedPreferences(getConfig(),
                Context.MODE_PRIVATE);
        // Returns null when the key has never been written.
        return sf.getString(key, null);
    }

    public void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sf = context.getSharedPreferences(getConfig(),
                Context.MODE_PRIVATE);
        sf.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(Context context, String key) {
        SharedPreferences sf = context.getSharedPreferences(getConfig(),
                Context.MODE_PRIVATE);
        return sf.getBoolean(key, false);
    }

    /**
     * Same as getBoolean except that a missing key reads as true, for flags that start enabled.
     */
    public boolean getBooleanDefaultTrue(Context context, String key) {
        SharedPreferences sf = context.getSharedPreferences(getConfig(),
                Context.MODE_PRIVATE);
        return sf.getBoolean(key, true);
    }

    public void putInt(Context context, String key, int value) {
        SharedPreferences sf = context.getSharedPreferences(getConfig(), Context.MODE_PRIVATE);
        sf.edit().putInt(key, value).commit();
    }

    public int getInt(Context context, String key) {
        SharedPreferences sf = context.getSharedPreferences(getConfig(), Context.MODE_PRIVATE);
        // A missing key reads as 0, which a caller cannot tell apart from a stored 0.
        return sf.getInt(key, 0);
    }

    public Set<String> getCommunityId(Context context, String key) {
        SharedPreferences sf = context.getSharedPreferences(getConfig(), Context.MODE_PRIVATE);
        // The stored set is copied into a new LinkedHashSet because SharedPreferences forbids
        // changing the set it returns, so callers may edit the copy freely; a missing key yields
        // an empty set.
        return new LinkedHashSet<String>(sf.getStringSet(key, new LinkedHashSet<String>()));
    }

    public void putCommunityId(Context context, String key, Set<String> set) {
        SharedPreferences sf = context.getSharedPreferences(getConfig(), Context.MODE_PRIVATE);
        sf.edit().putStringSet(key, set).commit();
    }

    /**
     * Identical to getCommunityId; only the method name differs.
     */
    public Set<String> getCommunityDevNums(Context context, String key) {
        SharedPreferences sf = context.getSharedPreferences(getConfig(), Context.MODE_PRIVATE);
        return new LinkedHashSet<String>(sf.getStringSet(key, new LinkedHashSet<String>()));
    }

    public void putCommunityDevNums(Context context, String key, Set<String> set) {
        SharedPreferences sf = context.getSharedPreferences(getConfig(), Context.MODE_PRIVATE);
        sf.edit().putStringSet(key, set).commit();
    }

    public Set<String> getNames(Context context, String key) {
        SharedPreferences sf = context.getSharedPreferences(getConfig(), Context.MODE_PRIVATE);
        return new LinkedHashSet<String>(sf.getStringSet(key, new LinkedHashSet<String>()));
    }

    public void putNames(Context context, String key, Set<String> set) {
        SharedPreferences sf = context.getSharedPreferences(getConfig(), Context.MODE_PRIVATE);
        sf.edit().putStringSet(key, set).commit();
    }
}
