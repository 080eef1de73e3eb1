/*
 * Lists attendance for one online class. onCreate posts the device UUID and the "OCID" extra to
 * GetOnlineClassAttendance. Each entry in the reply's List array becomes one plain text row. The
 * nodata label is set only after the reply arrives, so the empty message never shows while
 * loading. The toolbar's up arrow just finishes the activity.
 */
package com.landedex.android.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.landedex.android.R;
import com.landedex.android.Utils.AppUtils;
import com.landedex.android.async.ServerConnector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Who joined the online class of the "OCID" extra, and when. */
public class OnlieClassStudentAttendanceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Declared final so the anonymous reply listener below can reach both views.
        final ListView list = findViewById(R.id.list);
        final TextView nodata = findViewById(R.id.nodata);
        try {
            JSONObject json = new JSONObject().put("UUID", AppUtils.getdeviceID(this))
                    .put("OCID", getIntent().getStringExtra("OCID"));
            ServerConnector task = new ServerConnector(this, json.toString());
            task.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {
                    ArrayList<String> rows = new ArrayList<>();
                    try {
                        JSONArray ar = new JSONObject(result).getJSONArray("List");
                        for (int i = 0; i < ar.length(); i++) {
                            // Each row is UUID, two spaces, then Time. For example, UUID "abc" and
                            // Time "10:05" become "abc  10:05".
                            rows.add(ar.getJSONObject(i).getString("UUID") + "  " + ar.getJSONObject(i).getString("Time"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The label is cleared whenever rows exist, so it never sits over a filled
                    // list.
                    nodata.setText(rows.isEmpty() ? "No data found" : "");
                    list.setAdapter(new ArrayAdapter<>(OnlieClassStudentAttendanceActivity.this,
                            android.R.layout.simple_list_item_1, rows));
                }
            });
            task.execute(AppUtils.GetOnlineClassAttendance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
