/*
 * Opens Add Notice from the start screen, fills its form and checks the notice the portal stores,
 * the alert shown afterwards and whether the fragment closes. open waits for the four-row class
 * list, whose first row is All Classes, so positions 1 and 2 are real classes. fill sets every
 * field except the title and the classes, leaving each test to vary those two.
 */
package com.landedex.android.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landedex.android.Activities.HomeActivity;
import com.landedex.android.PortalTest;
import com.landedex.android.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Adding a notice through the start's Add Notice entry. */
public class AddNoticeTest extends PortalTest {
    HomeActivity home;
    RecyclerView classes;

    @Before
    public void open() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The fragment is added through the start screen's own entry, so it sits in the container
        // the tests later inspect.
        home.findViewById(R.id.addnotice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        classes = home.findViewById(R.id.classrecycler);
        waitFor(() -> classes.getAdapter().getItemCount() == 4);
    }

    /** Everything but the title and the classes, with the given days of January 2027. */
    void fill(int startDay, int endDay) {
        // Picks the everyone audience, which the stored notice reports as ApplicableFor "0".
        home.findViewById(R.id.everyone).performClick();
        // Both days fall in the same month; the month argument counts from 1.
        pickDate(home.findViewById(R.id.todatelay), 2027, 1, startDay);
        pickDate(home.findViewById(R.id.enddatelay), 2027, 1, endDay);
        ((TextView) home.findViewById(R.id.desc)).setText("The school is closed on Friday.");
    }

    @Test
    public void allClassesSelectsEveryRow() {
        CheckBox all = (CheckBox) row(classes, 0, R.id.name);
        assertEquals("All Classes", all.getText().toString());
        // Ticking the All Classes row ticks every class row too.
        all.performClick();
        for (int i = 0; i < 4; i++) {
            assertTrue(((CheckBox) row(classes, i, R.id.name)).isChecked());
        }
    }

    @Test
    public void noticeForTwoClassesIsSent() throws Exception {
        // Rows 1 and 2 are the second and third classes; their ids go to the portal joined by a
        // comma, here "5,6".
        row(classes, 1, R.id.name).performClick();
        row(classes, 2, R.id.name).performClick();
        fill(10, 12);
        ((TextView) home.findViewById(R.id.title)).setText("Holiday");
        // Ticking send SMS makes the notice carry SendSMS "1".
        home.findViewById(R.id.sendsms).performClick();
        home.findViewById(R.id.add).performClick();

        // The alert appears after the portal reply, so alert() waits past any progress dialog
        // before the stored notice is read.
        AlertDialog alert = alert();
        JSONObject notice = portal.notices.get(0);
        assertEquals("5,6", notice.getString("ClassesIncludedIDs"));
        assertEquals("1", notice.getString("SendSMS"));
        assertEquals("0", notice.getString("ApplicableFor"));
        // Dates are sent as M/d/yyyy without leading zeros, so day 10 of month 1 becomes "1/10/"
        // followed by the year.
        assertEquals("1/10/2027", notice.getString("NoticeStartDate"));
        assertEquals("1/12/2027", notice.getString("NoticeEndDate"));
        assertEquals("Notice added successfully", shadowOf(alert).getMessage().toString());

        // Confirming the success alert removes the fragment from the container.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void missingTitleSendsNothing() {
        fill(10, 12);
        // Without a title the form shows a toast and sends nothing, though every other field is
        // filled.
        home.findViewById(R.id.add).performClick();
        assertEquals("Enter title", ShadowToast.getTextOfLatestToast());
        assertTrue(portal.notices.isEmpty());
    }

    @Test
    public void endBeforeStartIsRefused() throws Exception {
        // An end day of 10 with a start day of 12 is refused with an alert, and nothing is stored.
        fill(12, 10);
        ((TextView) home.findViewById(R.id.title)).setText("Holiday");
        home.findViewById(R.id.add).performClick();

        AlertDialog alert = alert();
        assertEquals("End date cannot be before start date", shadowOf(alert).getMessage().toString());
        // Dismissing this alert keeps the form open so it can be corrected.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AddNotice);
        assertTrue(portal.notices.isEmpty());
    }
}
