/*
 * Lets a user schedule an online class for a section. onCreate wires the toolbar, the date picker
 * and the save button, then calls init, which fetches the sections into the spinner. save checks
 * the section and then each field in a fixed order, stops at the first empty one with a toast, and
 * builds the JSON that post sends. post closes the screen only when the reply's Code is 200. A
 * subclass overrides init and save and keeps the form, missing and post; every request carries the
 * device ID as UUID.
 */
package com.landedex.android.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.landedex.android.Fragments.SelectDateFragment;
import com.landedex.android.Models.SelectClassBean;
import com.landedex.android.R;
import com.landedex.android.Utils.AppPreferences;
import com.landedex.android.Utils.AppUtils;
import com.landedex.android.async.ServerConnector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedules an online class for a class section; RESULT_OK once the portal has stored it.
 */
public class AddOnlineClassActivity extends AppCompatActivity {
    /**
     * Package-private so a subclass in this package can hide, relabel or read these views.
     */
    Spinner section;
    EditText title, teacher, starttime, endtime;
    /**
     * A TextView rather than an EditText: its text is set only by the date picker, never typed.
     */
    TextView date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_online);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        section = findViewById(R.id.section);
        title = findViewById(R.id.title);
        teacher = findViewById(R.id.teacher);
        starttime = findViewById(R.id.starttime);
        endtime = findViewById(R.id.endtime);
        date = findViewById(R.id.date);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectDateFragment picker = new SelectDateFragment();
                picker.setListner(new SelectDateFragment.onSelected() {
                    @Override
                    public void populateSetDate(int yr, int month, int day) {
                        // Text is month/day/year with no zero padding, so month 3 and day 5 give
                        // "3/5/" followed by the year. This text is later sent unchanged as
                        // ClassDate or MeetingDate.
                        date.setText(month + "/" + day + "/" + yr);
                    }
                });
                picker.show(getSupportFragmentManager(), "DatePicker");
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        // Called last, so every view field is assigned before init runs, including a subclass
        // override that hides views.
        init();
    }

    /** Loads the class sections to pick from. */
    void init() {
        try {
            // The request names the device by UUID and the branch by SBranchID; SBranchID falls
            // back to its resource default when none is stored.
            JSONObject json = new JSONObject().put("UUID", AppUtils.getdeviceID(this))
                    .put("SBranchID", AppPreferences.getSBranchID(this));
            ServerConnector task = new ServerConnector(this, json.toString());
            task.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {
                    ArrayList<SelectClassBean> sections = new ArrayList<>();
                    try {
                        JSONArray ar = new JSONObject(result).getJSONArray("List");
                        for (int i = 0; i < ar.length(); i++) {
                            SelectClassBean bean = new SelectClassBean();
                            bean.setClassName(ar.getJSONObject(i).getString("ClassName"));
                            bean.setSectionID(ar.getJSONObject(i).getString("SectionID"));
                            bean.setSectionName(ar.getJSONObject(i).getString("SectionName"));
                            sections.add(bean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The spinner labels each item with SelectClassBean.toString, which is class
                    // name and section name.
                    section.setAdapter(new ArrayAdapter<>(AddOnlineClassActivity.this,
                            android.R.layout.simple_spinner_dropdown_item, sections));
                }
            });
            task.execute(AppUtils.GetClassSections);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** True, with a toast, when the field is empty. */
    boolean missing(TextView field, String message) {
        // Trimmed first, so a field holding only spaces counts as empty.
        if (field.getText().toString().trim().isEmpty()) {
            AppUtils.toast(this, message);
            return true;
        }
        return false;
    }

    void save() {
        // Null while the spinner has no items, for example before the section reply has arrived or
        // when the list came back empty.
        SelectClassBean bean = (SelectClassBean) section.getSelectedItem();
        if (bean == null) {
            // The && chain short-circuits, so only the first empty field shows a toast. The order
            // is subject, teacher, date, start time, end time.
            AppUtils.toast(this, "Select class section");
        } else if (!missing(title, "Enter subject") && !missing(teacher, "Enter teacher") && !missing(date, "Select date")
                && !missing(starttime, "Enter start time") && !missing(endtime, "Enter end time")) {
            try {
                // ClassSection is the display label from toString, sent alongside SectionID.
                // Subject and teacher are trimmed; date and times are sent as the raw CharSequence
                // from the views.
                post(AppUtils.AddOnlineClass, new JSONObject().put("UUID", AppUtils.getdeviceID(this))
                        .put("SectionID", bean.getSectionID()).put("ClassSection", bean.toString())
                        .put("SubjectName", title.getText().toString().trim())
                        .put("TeacherName", teacher.getText().toString().trim()).put("ClassDate", date.getText())
                        .put("StartTime", starttime.getText()).put("EndTime", endtime.getText()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** Sends the form; Code 200 closes the screen with RESULT_OK, anything else shows the Message. */
    void post(String call, JSONObject json) {
        ServerConnector task = new ServerConnector(this, json.toString());
        task.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnSucess(String result) {
                try {
                    JSONObject reply = new JSONObject(result);
                    // getInt throws when Code is missing or not a number. That exception is caught
                    // below, so the screen stays open with no message.
                    if (reply.getInt("Code") == 200) {
                        // The result lets the screen that opened this one know a new entry was
                        // stored.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        AppUtils.toast(AddOnlineClassActivity.this, reply.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute(call);
    }
}
