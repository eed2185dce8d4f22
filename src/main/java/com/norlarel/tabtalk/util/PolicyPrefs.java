/*
 * Keeps string settings in a private SharedPreferences file whose name is the cipher's key
 * followed by a fixed suffix, so each key gets its own file. Values are encrypted on the way in
 * and decrypted on the way out. Writes collect in one editor, which the first putSecure creates.
 * They are saved only when commit() runs, and the next put after that starts a fresh editor.
 */
package com.norlarel.tabtalk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class wraps SharedPreferences and stores its values encrypted with a StringCipher.
 */
public final class PolicyPrefs {
    private final SharedPreferences prefs;
    private final StringCipher cipher;
    /**
     * Holds the pending edits; it is null whenever nothing is waiting to be saved.
     */
    private SharedPreferences.Editor editor;

    public PolicyPrefs(Context ctx, StringCipher cph) {
        SharedPreferences pr;
        // String.valueOf turns a null key into the text null instead of failing, so the file name
        // still forms.
        pr = ctx.getSharedPreferences(new StringBuilder(String.valueOf(cph.getKey())).append(new String(new byte[]{
                'S', 'e', 'r', 'v', 'e', 'r', 'M', 'a', 'n', 'a', 'g', 'e', 'd', 'P', 'o', 'l', 'i', 'c', 'y'
        })).toString(), Context.MODE_PRIVATE);
        this.prefs = pr;
        this.cipher = cph;
        this.editor = null;
    }

    /**
     * Returns the key that prefixes the name of this SharedPreferences file.
     *
     * @return key of the cipher
     */
    public final String getAccountKey() {
        return cipher.getKey();
    }

    /**
     * Encrypts a value and puts it into the pending edits; commit() saves them.
     *
     * @param key
     * @param value
     */
    public final void putSecure(String key, String value) {
        if (editor == null)
            editor = prefs.edit();
        String encValue = cipher.encrypt(value);
        editor.putString(key, encValue);
    }

    /**
     * Returns a secure value with the specified key
     *
     * @param key
     * @param defaultVal
     * @return
     */
    public final String getSecure(String key, String defaultVal) {
        // Reading with a null default lets a missing key return defaultVal without calling the
        // cipher. Any exception thrown by decrypt also yields defaultVal.
        String val = prefs.getString(key, null);
        if (val == null)
            return defaultVal;
        try {
            return cipher.decrypt(val);
        }
        catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Performs any pending operations on the underlying SharedPreferences object.
     */
    public final void commit() {
        if (editor != null) {
            // commit() writes synchronously. Clearing editor makes the next putSecure open a new
            // one.
            editor.commit();
            editor = null;
        }
    }
}
