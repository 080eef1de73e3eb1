/*
 * Shows a principal's list of online classes for one chosen day and lets them join a class or open
 * its attendance. Each load posts the device ID and the selected date to the class-list endpoint,
 * and parseVideos rebuilds the shared videosdata list that the adapter draws from. Joining posts
 * the class ID to a second endpoint and opens the returned address in a web screen. Coming back
 * from that screen or from the add-class screen with RESULT_OK reloads the same date. A local
 * "videocall" broadcast, a swipe, or picking a new date also reloads it.
 */
package com.landedex.android.Activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.landedex.android.Adapters.OnlineClassScheduleAdapter;
import com.landedex.android.Models.OnlineClassScheduleModel;
import com.landedex.android.Models.RecordingModel;
import com.landedex.android.R;
import com.landedex.android.Utils.AppPreferences;
import com.landedex.android.Utils.AppUtils;
import com.landedex.android.async.ServerConnector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineClassPrincipalScheduleActivity extends AppCompatActivity {

    RecyclerView recylerview;
    /**
     * The same list instance is handed to the adapter in init, so it must be cleared and filled in
     * place, never replaced, and followed by notifyDataSetChanged for the rows to update.
     */
    ArrayList<OnlineClassScheduleModel> videosdata = new ArrayList<>();
    OnlineClassScheduleAdapter adapter;
    ProgressBar progressbar;
    SwipeRefreshLayout swiperefresh;
    TextView nodata;
    RelativeLayout addlay;
    FloatingActionButton addschedule;
    /**
     * Holds the row index of the last adapter click; onRequestPermissionsResult reads it to join
     * that row's class once the permission dialog closes.
     */
    int selectedpos = 0;
    TextView datetv;
    /**
     * Holds the date string sent as RDate on every reload. init stores today as yyyy/MM/dd, while
     * the date picker stores year-month-day without zero padding.
     */
    String selecteddate;
    String ClassDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_class_schedule);
        // init builds the list and issues the first load before the receiver is registered and
        // before any join requested by the intent.
        init();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("videocall"));
        try {
            // A "typeid" extra is passed straight to JoinOnlineClass as the class ID, so the web
            // screen can open without any row being tapped.
            if (getIntent() != null && getIntent().hasExtra("typeid")) {
                JoinOnlineClass(getIntent().getStringExtra("typeid"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Requests the audio and camera permissions needed for a call
    private void open(String first, String second, String third) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If any one permission is missing, all three are requested under code 101. That is
            // the same code onRequestPermissionsResult answers by joining the row at selectedpos.
            if (checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA}, 101);
            }
        }
    }

    private void open() {
        // The picker opens on myCalendar's day, which starts as today and is moved by onDateSet,
        // so reopening it shows the last chosen day.
        new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }


    private void init() {
        datetv = findViewById(R.id.datetv);
        findViewById(R.id.datetvlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Online Classes");
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        progressbar = findViewById(R.id.progressbar);
        recylerview = findViewById(R.id.recylerview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recylerview.setLayoutManager(mLayoutManager);
        swiperefresh = findViewById(R.id.swiperefresh);
        nodata = findViewById(R.id.nodata);
        adapter = new OnlineClassScheduleAdapter(this, videosdata);
        adapter.setIsPrincipal(true);
        adapter.setListner(new OnlineClassScheduleAdapter.Onclick() {
            @Override
            public void onclick(View v, int pos) {
                selectedpos = pos;
                // Clicks are told apart by the id of the tapped child view; taps on any other
                // child id only update selectedpos.
                if (v.getId() == R.id.joinlay) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED ||
                                checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                                checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // The return leaves the join to onRequestPermissionsResult, which
                            // reads the selectedpos stored above.
                            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA}, 101);
                            return;
                        }
                    }
                    JoinOnlineClass(videosdata.get(pos).OCID);
                } else if (v.getId() == R.id.viewattendance) {
                    // Attendance opens only when the row's status string equals "2", ignoring
                    // case; for any other status the tap does nothing.
                    if (videosdata.get(pos).Status.equalsIgnoreCase("2")) {
                        Intent i = new Intent(getApplicationContext(), OnlieClassStudentAttendanceActivity.class);
                        i.putExtra("OCID", videosdata.get(pos).OCID);
                        startActivity(i);
                    }
                }

            }
        });
        recylerview.setAdapter(adapter);
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        // The label shows day, abbreviated month and year, while the request value uses numeric
        // year/month/day. Both use the device locale, so month names follow the device language.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        String formattedDate = df.format(date);
        datetv.setText(formattedDate);
        selecteddate = sdf.format(date);
        ClassDate = sdf.format(date);

        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reuses selecteddate, so pulling refreshes the day last chosen rather
                // than today.
                if (AppUtils.isConnectingToInternet(OnlineClassPrincipalScheduleActivity.this)) {
                    GetSubjectsOnlineClassSection(selecteddate);
                } else {
                    AppUtils.toast(OnlineClassPrincipalScheduleActivity.this, "No internet connection");
                }
            }
        });
        if (AppUtils.isConnectingToInternet(this)) {
            GetSubjectsOnlineClassSection(selecteddate);
        } else {
            AppUtils.toast(this, "No internet connection");
        }
        addschedule = findViewById(R.id.addschedule);
        addschedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), AddOnlineClassActivity.class);
                // Request code 100 is shared with the web screen opened by JoinOnlineClass;
                // onActivityResult reloads for either when the result is RESULT_OK.
                startActivityForResult(i, 100);
            }
        });

        addlay = findViewById(R.id.addlay);
        addlay.setVisibility(View.GONE);
    }

    private void GetSubjectsOnlineClassSection(String selecteddate) {
        // The progress bar shown here is hidden in parseVideos once a response arrives.
        progressbar.setVisibility(View.VISIBLE);
        try {
            JSONObject jsonObject = new JSONObject();
            // The body is a JSON object with the device ID and the date, sent as a string to
            // ServerConnector; the reply text arrives in OnSucess.
            jsonObject.put("UUID", AppUtils.getdeviceID(this));
            jsonObject.put("RDate", selecteddate);
            String urlParameters = jsonObject.toString();
            Log.d("", "urlParameters " + urlParameters);
            ServerConnector serverConnector = new ServerConnector(this, urlParameters);
            serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {
                    // Stops the pull-to-refresh spinner whether this load came from a swipe or
                    // from elsewhere.
                    swiperefresh.setRefreshing(false);
                    parseVideos(result);

                }
            });
            serverConnector.execute(AppUtils.GetOnlineClassList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseVideos(String result) {
        Log.d("", "result " + result);
        // The message is cleared first so that an earlier "No data found" does not linger over new
        // rows.
        progressbar.setVisibility(View.GONE);
        nodata.setText("");
        try {
            JSONObject jsonObject = new JSONObject(result);
            int Code = jsonObject.getInt("Code");
            // Only codes 200 and 404 change the list; any other code leaves the previous rows in
            // place with an empty message.
            if (Code == 200) {
                // Clearing before parsing means that a 200 reply with an empty List still empties
                // the screen before "No data found" is shown.
                videosdata.clear();
                adapter.notifyDataSetChanged();
                String Data = jsonObject.getString("Data");
                JSONArray jsonArray = jsonObject.getJSONArray("List");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        OnlineClassScheduleModel m = new OnlineClassScheduleModel();
                        m.TeacherName = jsonArray.getJSONObject(i).getString("TeacherName");
                        m.OCID = jsonArray.getJSONObject(i).getString("OCID");
                        m.ClassDate = jsonArray.getJSONObject(i).getString("ClassDate");
                        m.ClassSection = jsonArray.getJSONObject(i).getString("ClassSection");
                        m.EndTime = jsonArray.getJSONObject(i).getString("EndTime");
                        // Each meeting ID is prefixed with the response's top-level Data string;
                        // for example, Data "X" and MeetingID "7" give "X7".
                        m.MeetingID = Data + jsonArray.getJSONObject(i).getString("MeetingID");
                        m.SectionID = jsonArray.getJSONObject(i).getString("SectionID");
                        m.StartTime = jsonArray.getJSONObject(i).getString("StartTime");
                        m.Status = jsonArray.getJSONObject(i).getString("Status");
                        m.SubjectID = jsonArray.getJSONObject(i).getString("SubjectID");
                        m.SubjectName = jsonArray.getJSONObject(i).getString("SubjectName");
                        ArrayList<RecordingModel> models = new ArrayList<>();
                        // Every row is expected to carry a Recordings array; an empty array yields
                        // an empty recordings list rather than null.
                        JSONArray jsonArray2 = jsonArray.getJSONObject(i).getJSONArray("Recordings");
                        for (int j = 0; j < jsonArray2.length(); j++) {
                            RecordingModel model = new RecordingModel();
                            model.MeetingID = jsonArray2.getJSONObject(j).getString("MeetingID");
                            model.PlaybackURL = jsonArray2.getJSONObject(j).getString("PlaybackURL");
                            model.RawRecordingSize = jsonArray2.getJSONObject(j).getInt("RawRecordingSize");
                            model.RecordingState = jsonArray2.getJSONObject(j).getString("RecordingState");
                            model.RecID = jsonArray2.getJSONObject(j).getString("RecID");
                            models.add(model);
                        }
                        m.models = models;
                        videosdata.add(m);
                    }
                    // A single notify after the loop redraws all the new rows at once.
                    adapter.notifyDataSetChanged();
                } else {
                    nodata.setText("No data found");
                }
            } else if (Code == 404) {
                videosdata.clear();
                adapter.notifyDataSetChanged();
                nodata.setText("No data found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // myCalendar gets the raw zero-based month so that the next picker opens on this day.
            myCalendar.set(year, monthOfYear, dayOfMonth);
            // Picker months are zero-based. After adding 1, month index 2, day 5 and year Y
            // produce the label "3/5/Y" and the request value "Y-3-5", without zero padding.
            monthOfYear = monthOfYear + 1;
            String sDate1 = monthOfYear + "/" + dayOfMonth + "/" + year;
            ClassDate = sDate1;
            datetv.setText(sDate1);
            selecteddate = year + "-" + monthOfYear + "-" + dayOfMonth;
            if (AppUtils.isConnectingToInternet(OnlineClassPrincipalScheduleActivity.this)) {
                GetSubjectsOnlineClassSection(selecteddate);
            } else {
                AppUtils.toast(OnlineClassPrincipalScheduleActivity.this, "No internet connection");
            }
        }
    };
    /**
     * Although it is declared after the listener, it is set when the instance is built, before any
     * dialog can call onDateSet.
     */
    Calendar myCalendar = Calendar.getInstance();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 covers both the add-class screen and the class web screen.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            GetSubjectsOnlineClassSection(selecteddate);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled permission request returns an empty grantResults array, which this check
        // skips; otherwise the class at selectedpos is joined.
        if (requestCode == 101 && grantResults.length > 0) {
            JoinOnlineClass(videosdata.get(selectedpos).OCID);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Wrapped in try so that a failure while unregistering does not stop super.onDestroy.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null) {
                // The list reloads on a "videocall" broadcast only when the stored role ID is "4"
                // or "3"; other roles ignore it.
                if (AppPreferences.getRoleID(getApplicationContext()).equals("4") ||
                        AppPreferences.getRoleID(getApplicationContext()).equals("3")) {
                    GetSubjectsOnlineClassSection(selecteddate);
                }
            }
        }
    };

    private void JoinOnlineClass(final String OCID) {
        progressbar.setVisibility(View.VISIBLE);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("UUID", AppUtils.getdeviceID(this));
            jsonObject.put("OCID", OCID);
            String urlParameters = jsonObject.toString();
            Log.d("", "urlParameters " + urlParameters);
            ServerConnector serverConnector = new ServerConnector(this, urlParameters);
            serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {
                    // The bar is hidden whatever the reply code; only a 200 reply opens a screen.
                    progressbar.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int Code = jsonObject.getInt("Code");
                        if (Code == 200) {
                            // The Data field of a 200 reply is passed on as the web screen's "url"
                            // extra, together with the class ID.
                            String str = jsonObject.getString("Data");
                            Intent i = new Intent(OnlineClassPrincipalScheduleActivity.this, CommonWebActivity.class);
                            i.putExtra("OCID", OCID);
                            i.putExtra("url", str);
                            // Started with code 100 so that returning with RESULT_OK reloads the
                            // selected day's list.
                            startActivityForResult(i, 100);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            serverConnector.execute(AppUtils.JoinOnlineClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
