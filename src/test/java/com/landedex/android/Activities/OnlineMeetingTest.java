/*
 * Checks the staff meeting list as seen by a principal and by other staff, chosen by the
 * isprincipal extra, and the flows from it: a principal starting and ending a meeting, staff
 * joining one, and a principal adding one through the form. Meetings are stored on the portal with
 * portal.call, and portal.meetings is read to see the Status the app drives each meeting to. open
 * rebuilds the list each time, so one test can view the same portal data in both roles.
 */
package com.landedex.android.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landedex.android.PortalTest;
import com.landedex.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Staff meetings: list, start, join, add. */
public class OnlineMeetingTest extends PortalTest {
    OnlineMeetingActivity meetings;
    RecyclerView rows;

    void addMeeting(String title) throws Exception {
        // Every meeting gets the same fixed day and a 10:00 to 11:00 slot and starts out Upcoming;
        // the portal numbers meetings in the order added, so the first is "1".
        portal.call("AddBBBOnlineMeeting", new JSONObject().put("UUID", "principal-1").put("MeetingTitle", title)
                .put("MeetingDate", "1/5/2027").put("StartTime", "10:00").put("EndTime", "11:00"), portal.baseUrl());
    }

    void open(String isprincipal) throws Exception {
        Intent intent = new Intent(app, OnlineMeetingActivity.class).putExtra("isprincipal", isprincipal);
        meetings = Robolectric.buildActivity(OnlineMeetingActivity.class, intent).setup().get();
        rows = meetings.findViewById(R.id.recylerview);
        waitLoaded(meetings);
    }

    String text(int pos, int id) {
        return ((TextView) row(rows, pos, id)).getText().toString();
    }

    @Test
    public void onlyAPrincipalMayAdd() throws Exception {
        addMeeting("Staff meeting");
        open("1");
        // isprincipal "1" shows the add button and labels each row's action Start, while "0" hides
        // the button and labels it Join.
        assertEquals(View.VISIBLE, meetings.findViewById(R.id.addlay).getVisibility());
        assertEquals("Staff meeting\n1/5/2027  10:00 - 11:00\nUpcoming", text(0, R.id.info));
        assertEquals("Start", text(0, R.id.joinlay));

        open("0");
        assertEquals(View.GONE, meetings.findViewById(R.id.addlay).getVisibility());
        assertEquals("Join", text(0, R.id.joinlay));
    }

    @Test
    public void principalStartsAndEndsTheMeeting() throws Exception {
        addMeeting("Staff meeting");
        open("1");
        // Start goes to the portal before the web screen opens, which is why the test polls;
        // Status "1" afterwards shows the meeting was marked started.
        row(rows, 0, R.id.joinlay).performClick();
        waitFor(() -> shadowOf(meetings).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult web = shadowOf(meetings).getNextStartedActivityForResult();
        // Meetings open the web screen with request code 107, unlike the 100 used for the add
        // form.
        assertEquals(107, web.requestCode);
        assertEquals(portal.baseUrl() + "live/meeting/1", web.intent.getStringExtra("url"));
        assertEquals("1", web.intent.getStringExtra("OCID"));
        assertEquals("1", portal.meetings.get("1").getString("Status"));

        // A RESULT_OK carrying the OCID makes the list end the meeting on the portal, Status "2",
        // and reload so the row reads Ended.
        shadowOf(meetings).receiveResult(web.intent, Activity.RESULT_OK, new Intent().putExtra("OCID", "1"));
        waitFor(() -> text(0, R.id.info).endsWith("Ended"));
        assertEquals("2", portal.meetings.get("1").getString("Status"));
    }

    @Test
    public void staffJoinOnlyAStartedMeeting() throws Exception {
        addMeeting("Started");
        addMeeting("Not started");
        // Only the first meeting is started on the portal, so the two rows differ in state though
        // both show Join to staff.
        portal.call("StartBBBOnlineMeeting", new JSONObject().put("UUID", "principal-1").put("ID", "1"), portal.baseUrl());
        open("0");

        // Joining a meeting that has not started opens nothing; waitLoaded waits for any progress
        // bar the click brought up to be hidden before checking that no activity started.
        row(rows, 1, R.id.joinlay).performClick();
        waitLoaded(meetings);
        assertNull(shadowOf(meetings).getNextStartedActivity());

        row(rows, 0, R.id.joinlay).performClick();
        waitFor(() -> shadowOf(meetings).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult web = shadowOf(meetings).getNextStartedActivityForResult();
        assertEquals(107, web.requestCode);
        // Staff reach the started meeting at its own page with the same request code the
        // principal's start uses.
        assertEquals(portal.baseUrl() + "live/meeting/1", web.intent.getStringExtra("url"));
    }

    @Test
    public void addedMeetingComesBackInTheList() throws Exception {
        open("1");
        assertEquals("No data found", ((TextView) meetings.findViewById(R.id.nodata)).getText().toString());
        meetings.findViewById(R.id.addlay).performClick();
        ShadowActivity.IntentForResult add = shadowOf(meetings).getNextStartedActivityForResult();
        // The add form is opened for result with code 100.
        assertEquals(100, add.requestCode);
        AddOnlineMeetingActivity form = Robolectric.buildActivity(AddOnlineMeetingActivity.class, add.intent).setup().get();

        form.findViewById(R.id.save).performClick();
        // An empty title is refused with a toast before any portal call, so no meeting is stored.
        assertEquals("Enter title", ShadowToast.getTextOfLatestToast());
        assertTrue(portal.meetings.isEmpty());

        ((TextView) form.findViewById(R.id.title)).setText("Exam planning");
        pickDate(form.findViewById(R.id.date), 2027, 1, 5);
        ((TextView) form.findViewById(R.id.starttime)).setText("10:00");
        ((TextView) form.findViewById(R.id.endtime)).setText("11:00");
        form.findViewById(R.id.save).performClick();
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // The form and the list are separate activities here, so the result is passed by hand; the
        // reload then shows the new meeting as Upcoming.
        shadowOf(meetings).receiveResult(add.intent, Activity.RESULT_OK, null);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Exam planning\n1/5/2027  10:00 - 11:00\nUpcoming", text(0, R.id.info));
    }
}
