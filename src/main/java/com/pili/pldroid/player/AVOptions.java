/*
 * Stores player options in one map keyed by name, each value typed by the setter that put it
 * there. Getters check the stored type and fall back on a default or null when the key is missing
 * or holds another type.
 */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/**
 * Key/value options handed to a player: integers, strings, string arrays and byte arrays.
 */
public class AVOptions {

    /**
     * One map serves every type, so setting a key under any type replaces what it held before; a
     * later setString drops an earlier setInteger on the same key.
     */
    private final Map<String, Object> mOptions = new HashMap<>();

    public boolean containsKey(String key) {
        return mOptions.containsKey(key);
    }

    public void setInteger(String key, int value) {
        mOptions.put(key, value);
    }

    public int getInteger(String key) {
        // A missing key and a stored 0 both give 0; use containsKey to tell them apart.
        return getInteger(key, 0);
    }

    public int getInteger(String key, int defaultValue) {
        Object value = mOptions.get(key);
        // A value stored under another type counts as absent: after setString("k", "5"),
        // getInteger("k", 7) gives 7.
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public void setString(String key, String value) {
        mOptions.put(key, value);
    }

    public String getString(String key) {
        Object value = mOptions.get(key);
        return value instanceof String ? (String) value : null;
    }

    public void setStringArray(String key, String[] value) {
        mOptions.put(key, value);
    }

    public String[] getStringArray(String key) {
        Object value = mOptions.get(key);
        return value instanceof String[] ? (String[]) value : null;
    }

    public void setByteArray(String key, byte[] value) {
        mOptions.put(key, value);
    }

    public byte[] getByteArray(String key) {
        Object value = mOptions.get(key);
        return value instanceof byte[] ? (byte[]) value : null;
    }
}
