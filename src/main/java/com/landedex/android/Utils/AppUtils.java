/*
 * Shared statics: portal call names, the device ID sent as UUID in every request, a connectivity
 * check, toast and keyboard helpers, and logout. logout works with AppPreferences: clearing the
 * file resets every value to its resource default before HomeActivity starts in a fresh task.
 */
package com.landedex.android.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.landedex.android.Activities.HomeActivity;

public class AppUtils {

    // Portal calls; ServerConnector puts the role's API prefix before all but the CommonApi ones.
    public static final String ADDFILE = "api/CommonApi/AddFile";
    public static final String GetClassSections = "GetClassSections";
    public static final String InsertUpdateNotice = "InsertUpdateNotice";
    public static final String GetOnlineClassList = "GetOnlineClassList";
    public static final String JoinOnlineClass = "JoinOnlineClass";
    public static final String AddOnlineClass = "AddOnlineClass";
    public static final String GetOnlineClassAttendance = "GetOnlineClassAttendance";
    public static final String GetBBBOnlineMeetings = "GetBBBOnlineMeetings";
    public static final String StartBBBOnlineMeeting = "StartBBBOnlineMeeting";
    public static final String UpdateBBBOnlineMeeting = "UpdateBBBOnlineMeeting";
    public static final String JoinBBBOnlineMeeting = "JoinBBBOnlineMeeting";
    public static final String AddBBBOnlineMeeting = "AddBBBOnlineMeeting";

    public static String getApplicationName(Context context) {
        // loadLabel returns the label the launcher shows, or the package name when no label is
        // set.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The device's ANDROID_ID, which the portal knows the user by (the UUID of every call). */
    public static String getdeviceID(Context context) {
        // The value comes from the system, not from this app's storage, so logout leaves it
        // unchanged. It changes after a factory reset, and on newer Android it differs per app
        // signing key.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null. A null NetworkInfo means there is no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only reports that the active network is connected; it does not test whether the portal
        // can be reached.
        return info != null && info.isConnected();
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hidekeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies a window token, so any view attached to the current window will
        // do.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Clears the stored session and goes back to the start as a new task. */
    public static void logout(Activity activity) {
        // apply writes to disk in the background, but the in-memory values are cleared at once, so
        // the new HomeActivity already reads defaults.
        AppPreferences.get(activity).edit().clear().apply();
        Intent intent = new Intent(activity, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back cannot
        // return to a screen from before logout.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
