/*
 * Holds one Context for the whole process so static code can open the private
 * "com.ralvalor.configui" preferences. Register must run first, otherwise getPreferences returns
 * null, and each later Register replaces the held Context.
 */
package com.ralvalor;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStorage {

    private static PrefsStorage instance;

    private Context context;

    private PrefsStorage(Context context) {
        this.context = context;
    }

    public static void Register(Context context) {
        instance = new PrefsStorage(context);
    }

    public static SharedPreferences getPreferences() {
        if (instance == null) {
            return null;
        }

        return instance.context.getSharedPreferences("com.ralvalor.configui", Context.MODE_PRIVATE);
    }
}
