/*
 * Entry screen with three buttons. Online classes opens the schedule activity. Staff meeting opens
 * the meeting list with an "isprincipal" extra derived from the stored role. Add notice puts an
 * AddNotice fragment into the container and onto the back stack. A back-stack listener sets the
 * title back to the app name each time the stack becomes empty, so popping the notice form
 * restores it.
 */
package com.landedex.android.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.landedex.android.Fragments.AddNotice;
import com.landedex.android.R;
import com.landedex.android.Utils.AppPreferences;

/** The start: entries to the online classes, the staff meetings and a new notice. */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A count of 0 means every pushed fragment has been popped.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                    getSupportActionBar().setTitle(R.string.app_name);
            }
        });

        findViewById(R.id.onlineclasses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, OnlineClassPrincipalScheduleActivity.class));
            }
        });
        findViewById(R.id.staffmeeting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Falls back to the role_id resource when no RoleID is stored, for example after
                // logout clears the preferences.
                String role = AppPreferences.getRoleID(HomeActivity.this);
                Intent intent = new Intent(HomeActivity.this, OnlineMeetingActivity.class);
                // Role IDs "8" and "9" give "1"; any other value, including the default, gives
                // "0". The flag is passed as a string, not a boolean.
                intent.putExtra("isprincipal", role.equals("8") || role.equals("9") ? "1" : "0");
                startActivity(intent);
            }
        });
        findViewById(R.id.addnotice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // addToBackStack(null) makes Back pop the form instead of leaving the activity,
                // and that pop triggers the listener above.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new AddNotice())
                        .addToBackStack(null).commit();
            }
        });
    }
}
