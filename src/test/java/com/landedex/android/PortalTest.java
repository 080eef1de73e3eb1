/*
 * Gives every test a fresh Robolectric application talking to a new in-process PortalStub, whose
 * base URL is written to the BaseUrl preference before any screen is built, plus a fixed
 * ANDROID_ID. The static helpers cover what the tests repeat: polling the main looper until portal
 * replies are delivered, forcing a RecyclerView layout to reach a row's views, working a date
 * picker, and finding the latest real alert. stopPortal shuts the portal down after each test.
 */
package com.landedex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.landedex.android.Utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import portal.PortalStub;

/** Runs each test against its own in-process portal stand-in, on a device that has an ANDROID_ID. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {
    protected Application app;
    protected PortalStub portal;

    @Before
    public void startPortal() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The address is always read back through baseUrl() afterwards, so no test assumes a fixed
        // address.
        portal = new PortalStub(0);
        // commit writes synchronously, so the base is in place before an activity reads it;
        // request URLs are built from it, as ServerConnectorTest shows.
        AppPreferences.get(app).edit().putString("BaseUrl", portal.baseUrl()).commit();
        // The same "device-1" is sent as UUID by the calls in ServerConnectorTest.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /** Runs the main looper, where the portal's replies are delivered, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 3000 passes with a 10 ms sleep each, about 30 seconds; the sleep lets the portal
        // and network threads work before the next idle delivers their replies.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks once more so a condition met on the last pass still passes; otherwise the test
        // fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits until the screen's progress bar is hidden: its portal call has been answered. */
    protected static void waitLoaded(Activity screen) throws InterruptedException {
        View progress = screen.findViewById(R.id.progressbar);
        // The screen must have a progressbar view; if it is already gone the wait ends at once.
        waitFor(() -> progress.getVisibility() == View.GONE);
    }

    /** The view with this id in a list's row, after a layout pass. */
    protected static View row(RecyclerView list, int pos, int id) {
        // Robolectric lays out nothing by itself, so without this 3000 by 3000 pixel measure and
        // layout there are no view holders and findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 3000, 3000);
        return list.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    /** Taps the view that opens a date picker and picks the day (month from 1). */
    protected static void pickDate(View opener, int year, int month, int day) {
        opener.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month - 1 turns the 1-based argument into that.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the date listener update the screen before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest alert that is not a progress dialog, once shown. */
    protected static AlertDialog alert() throws InterruptedException {
        // ProgressDialog is a kind of AlertDialog, so the latest alert may be a loading spinner;
        // waiting past it yields the message alert.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
