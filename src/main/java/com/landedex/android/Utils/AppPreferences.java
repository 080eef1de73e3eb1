/*
 * Static reads from one private SharedPreferences file named AppPreferences. Each getter returns
 * the stored string, or the matching resource string when the key is missing. Clearing the file,
 * as logout does, returns every getter to its default.
 */
package com.landedex.android.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.landedex.android.R;

/**
 * The stored session and settings. Each value falls back to its default in res/values/settings.xml.
 */
public class AppPreferences {

    public static SharedPreferences get(Context context) {
        // MODE_PRIVATE restricts the file to this app's own user ID.
        return context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
    }

    public static String getBaseUrl(Context context) {
        return get(context).getString("BaseUrl", context.getString(R.string.base_url));
    }

    public static String getRoleID(Context context) {
        return get(context).getString("RoleID", context.getString(R.string.role_id));
    }

    public static String getSBranchID(Context context) {
        return get(context).getString("SBranchID", context.getString(R.string.sbranch_id));
    }
}
