/*
 * Combines a BundleData with a CharacterData row. Each lookup checks the bundle first, then the
 * character, then falls back to the caller's default, so a bundle value overrides a character
 * value for the same key.
 */
package com.misalix.stickboy.newworld;

public class DataSource {
    CharacterData characterData;
    BundleData bundleData;
    public DataSource(CharacterData char_data, BundleData bundle_data) {
        characterData = char_data;
        bundleData = bundle_data;
        // Both sources are required; either one being null throws NullPointerException.
        if(characterData == null) {
            throw new NullPointerException("character data is null");
        }
        if(bundleData == null) {
            throw new NullPointerException("bundle data is null");
        }
    }
    public String getString(String key, String defVal) {
        String result = bundleData.getString(key, null);
        if(result != null) {
            return result;
        }
        result = characterData.getString(key, null);
        return result == null ? defVal : result;
    }
    public int getInt(String key, int defVal) {
        // Integer.MIN_VALUE marks absence, so a value stored as exactly -2147483648 is treated as
        // missing and falls through.
        int result = bundleData.getInt(key, Integer.MIN_VALUE);
        if(result != Integer.MIN_VALUE) {
            return result;
        }
        result = characterData.getInt(key, Integer.MIN_VALUE);
        return result == Integer.MIN_VALUE ? defVal : result;
    }

    public CharacterData getCharacterData() {
        return characterData;
    }

    public BundleData getBundleData() {
        return bundleData;
    }
}
