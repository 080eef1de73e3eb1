/*
 * Builds the start screen with no extras and checks its entries: online classes opens the schedule
 * list, staff meeting passes an isprincipal flag taken from the stored role, and Add Notice puts a
 * fragment in the container whose back press restores the start title. The role is read from
 * AppPreferences at click time, so writing RoleID between two clicks changes the next intent.
 */
package com.landedex.android.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.landedex.android.Fragments.AddNotice;
import com.landedex.android.PortalTest;
import com.landedex.android.R;
import com.landedex.android.Utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start; also the README's start command. */
public class HomeActivityTest extends PortalTest {

    @Test
    public void opensWithItsEntries() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Landedex School", home.getSupportActionBar().getTitle());

        home.findViewById(R.id.onlineclasses).performClick();
        assertEquals(OnlineClassPrincipalScheduleActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.staffmeeting).performClick();
        // With no RoleID stored the start screen sends "1"; once RoleID "3" is written the same
        // click sends "0".
        assertEquals("1", shadowOf(home).getNextStartedActivity().getStringExtra("isprincipal"));
        AppPreferences.get(app).edit().putString("RoleID", "3").commit();
        home.findViewById(R.id.staffmeeting).performClick();
        Intent staff = shadowOf(home).getNextStartedActivity();
        assertEquals(OnlineMeetingActivity.class.getName(), staff.getComponent().getClassName());
        assertEquals("0", staff.getStringExtra("isprincipal"));

        home.findViewById(R.id.addnotice).performClick();
        // The fragment transaction is committed asynchronously, so the main looper must run before
        // the container holds it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AddNotice);
        assertEquals("Add Notice", home.getSupportActionBar().getTitle());
        RecyclerView classes = home.findViewById(R.id.classrecycler);
        // The class list is filled from a portal reply, so the test polls until its four rows are
        // there; AddNoticeTest shows the first is the All Classes row.
        waitFor(() -> classes.getAdapter().getItemCount() == 4);

        // Back pops the fragment instead of closing the activity, and the title reverts with it.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals("Landedex School", home.getSupportActionBar().getTitle());
    }
}
