/*
 * Tests the class schedule list, which loads one day's classes from the portal, and the screens it
 * leads to. Classes are stored straight on the portal with portal.call, before or after the list
 * opens; open builds the list and waits for its first load, and info and row read rendered rows
 * after forcing a layout. Joining, scheduling and attendance are reached from clicks, and the
 * started activity is then built from the captured intent to follow the flow further.
 */
package com.landedex.android.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landedex.android.PortalTest;
import com.landedex.android.R;
import com.landedex.android.Utils.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Online classes: list, day, join, attendance, schedule, broadcast. */
public class OnlineClassTest extends PortalTest {
    /**
     * Computed once, in the M/d/yyyy form without leading zeros that the list shows and loads by.
     */
    static final String TODAY = new SimpleDateFormat("M/d/yyyy").format(new Date());
    OnlineClassPrincipalScheduleActivity list;
    RecyclerView rows;

    /** Stores a class through the stand-in's AddOnlineClass; 00:00-00:00 has always ended. */
    void addClass(String subject, String day) throws Exception {
        // A start and end of 00:00 put the class in the past for its own day, so the list marks it
        // Ended; the portal numbers classes in the order added, so the first one is OCID 1.
        portal.call("AddOnlineClass", new JSONObject().put("UUID", "teacher-1").put("SectionID", "1")
                .put("ClassSection", "Class V A").put("SubjectName", subject).put("TeacherName", "Ms Rao")
                .put("ClassDate", day).put("StartTime", "00:00").put("EndTime", "00:00"), portal.baseUrl());
    }

    void open(Intent intent) throws Exception {
        // The intent may be null, in which case the list opens on today's date with no typeid.
        list = Robolectric.buildActivity(OnlineClassPrincipalScheduleActivity.class, intent).setup().get();
        rows = list.findViewById(R.id.recylerview);
        // waitLoaded returns once the progress bar is hidden, so the first portal reply is on
        // screen before any assertion.
        waitLoaded(list);
    }

    String nodata() {
        return ((TextView) list.findViewById(R.id.nodata)).getText().toString();
    }

    String info(int pos) {
        return ((TextView) row(rows, pos, R.id.info)).getText().toString();
    }

    @Test
    public void listsTheDaysClasses() throws Exception {
        addClass("Maths", TODAY);
        addClass("History", "1/5/2027");
        open(null);
        // Only today's class is listed; the one stored on another day is left out by the date the
        // list loads.
        assertEquals(1, rows.getAdapter().getItemCount());
        // A row reads subject, teacher, section, then the date with two spaces before the time
        // range, then the status, one per line; startsWith allows anything after that.
        assertTrue(info(0).startsWith("Maths\nMs Rao\nClass V A\n" + TODAY + "  00:00 - 00:00\nEnded"));
        // An empty nodata view means rows were found.
        assertEquals("", nodata());
    }

    @Test
    public void pickedDayReloadsTheList() throws Exception {
        addClass("History", "1/5/2027");
        open(null);
        assertEquals("No data found", nodata());

        // pickDate counts months from 1, so these arguments pick the very day the History class
        // was stored on, shown in the same M/d/yyyy form.
        pickDate(list.findViewById(R.id.datetvlay), 2027, 1, 5);
        assertEquals("1/5/2027", ((TextView) list.findViewById(R.id.datetv)).getText().toString());
        // Picking a date starts a new load, so the test waits for the progress bar again.
        waitLoaded(list);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(info(0).startsWith("History"));

        pickDate(list.findViewById(R.id.datetvlay), 2027, 1, 6);
        waitLoaded(list);
        // An empty day clears the adapter as well as showing the message, so the previous day's
        // rows are not left behind.
        assertEquals("No data found", nodata());
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void joinAsksForTheCallPermissionsThenOpensTheClass() throws Exception {
        addClass("Maths", TODAY);
        open(null);
        // Tapping join without the call permissions first requests all three at runtime.
        row(rows, 0, R.id.joinlay).performClick();
        String[] call = {Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA};
        assertEquals(3, shadowOf(list).getLastRequestedPermission().requestedPermissions.length);
        // Robolectric records the permission request as an activity started for result; taking it
        // here keeps it from being mistaken for the web screen below.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(list).getNextStartedActivityForResult().intent.getAction());

        shadowOf(app).grantPermissions(call);
        list.onRequestPermissionsResult(101, call, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The web screen opens only after the join reaches the portal, so the test polls for it.
        waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult web = shadowOf(list).getNextStartedActivityForResult();
        // The web screen is opened for result with code 100 and a page URL built from the portal
        // base and the OCID.
        assertEquals(100, web.requestCode);
        assertEquals(CommonWebActivity.class.getName(), web.intent.getComponent().getClassName());
        assertEquals(portal.baseUrl() + "live/class/1", web.intent.getStringExtra("url"));
        assertEquals("1", web.intent.getStringExtra("OCID"));

        // A second class is stored before the result arrives, so the reload set off by RESULT_OK
        // shows up as a second row.
        addClass("Science", TODAY);
        shadowOf(list).receiveResult(web.intent, Activity.RESULT_OK, new Intent().putExtra("OCID", "1"));
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
    }

    @Test
    public void typeidJoinsAtOnce() throws Exception {
        addClass("Maths", TODAY);
        // With typeid "1" the list joins the first class by itself once loaded, using a plain
        // startActivity rather than one for result.
        open(new Intent(app, OnlineClassPrincipalScheduleActivity.class).putExtra("typeid", "1"));
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(portal.baseUrl() + "live/class/1", web.getStringExtra("url"));
        assertEquals("1", web.getStringExtra("OCID"));
    }

    @Test
    public void attendanceListsWhoJoined() throws Exception {
        addClass("Maths", TODAY);
        // A join recorded straight on the portal gives the attendance screen exactly one entry.
        portal.call("JoinOnlineClass", new JSONObject().put("UUID", "student-7").put("OCID", "1"), portal.baseUrl());
        open(null);
        row(rows, 0, R.id.viewattendance).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("OCID"));

        OnlieClassStudentAttendanceActivity attendance =
                Robolectric.buildActivity(OnlieClassStudentAttendanceActivity.class, intent).setup().get();
        ListView who = attendance.findViewById(R.id.list);
        // The attendance adapter is set only when its portal reply arrives, so the test waits for
        // it to exist.
        waitFor(() -> who.getAdapter() != null);
        assertEquals(1, who.getAdapter().getCount());
        // Each attendance entry starts with the joining UUID followed by two spaces.
        assertTrue(who.getAdapter().getItem(0).toString().startsWith("student-7  "));
    }

    @Test
    public void scheduledClassComesBackInTheList() throws Exception {
        open(null);
        list.findViewById(R.id.addschedule).performClick();
        // The add form is opened for result with code 100, the same code the join flow uses for
        // the web screen.
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(100, add.requestCode);
        AddOnlineClassActivity form = Robolectric.buildActivity(AddOnlineClassActivity.class, add.intent).setup().get();
        Spinner section = form.findViewById(R.id.section);
        // The section spinner is filled from the portal; three entries are expected before the
        // form is used.
        waitFor(() -> section.getAdapter() != null && section.getAdapter().getCount() == 3);

        form.findViewById(R.id.save).performClick();
        // Saving with an empty subject stops at a toast, and nothing reaches the portal.
        assertEquals("Enter subject", ShadowToast.getTextOfLatestToast());
        assertTrue(portal.classes.isEmpty());

        ((TextView) form.findViewById(R.id.title)).setText("Maths");
        ((TextView) form.findViewById(R.id.teacher)).setText("Ms Rao");
        String[] today = TODAY.split("/");
        // TODAY splits as month, day, year, so the parts are reordered into pickDate's year,
        // month, day order.
        pickDate(form.findViewById(R.id.date), Integer.parseInt(today[2]), Integer.parseInt(today[0]), Integer.parseInt(today[1]));
        ((TextView) form.findViewById(R.id.starttime)).setText("00:00");
        ((TextView) form.findViewById(R.id.endtime)).setText("00:00");
        form.findViewById(R.id.save).performClick();
        // The form finishes only after the portal accepts the class, so the test polls instead of
        // checking at once.
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // The form and the list were built separately, so the result is delivered by hand;
        // RESULT_OK with no data is enough to reload.
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, null);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertTrue(info(0).startsWith("Maths\nMs Rao\nClass V A"));
    }

    @Test
    public void videocallBroadcastReloadsForTeachers() throws Exception {
        // RoleID 3 is stored before the list opens, since the broadcast reload is checked for the
        // teacher role.
        AppPreferences.get(app).edit().putString("RoleID", "3").commit();
        open(null);
        // The class is added after the first load, so it can only appear through a reload caused
        // by the videocall broadcast.
        addClass("Maths", TODAY);
        LocalBroadcastManager.getInstance(list).sendBroadcast(new Intent("videocall"));
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
    }
}
