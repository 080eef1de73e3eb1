/*
 * Reuses the class form to add a staff meeting. init replaces the section request by hiding the
 * section spinner and the teacher field, and save validates and posts only the title, date and
 * times through the inherited post, which closes the screen on Code 200.
 */
package com.landedex.android.Activities;

import android.view.View;

import com.landedex.android.Utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a staff meeting: the class form without section and teacher; RESULT_OK once the portal has stored it.
 */
public class AddOnlineMeetingActivity extends AddOnlineClassActivity {

    @Override
    void init() {
        // No section request is made here, so the spinner stays empty as well as hidden.
        section.setVisibility(View.GONE);
        teacher.setVisibility(View.GONE);
        title.setHint("Title");
    }

    @Override
    void save() {
        // Same first-empty-field order as the parent form, without the section and teacher checks.
        if (!missing(title, "Enter title") && !missing(date, "Select date") && !missing(starttime, "Enter start time")
                && !missing(endtime, "Enter end time")) {
            try {
                post(AppUtils.AddBBBOnlineMeeting, new JSONObject().put("UUID", AppUtils.getdeviceID(this))
                        .put("MeetingTitle", title.getText().toString().trim()).put("MeetingDate", date.getText())
                        .put("StartTime", starttime.getText()).put("EndTime", endtime.getText()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
