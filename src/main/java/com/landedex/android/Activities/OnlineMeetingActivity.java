/*
 * Shows a list of staff meetings loaded from the server and lets the user add, start or join one,
 * depending on the "isprincipal" extra. onCreate reads that extra, then init wires the views and
 * makes the first GetOnlineMeeting call, whose response parseVideos turns into entries of
 * videosdata, the list shared with the adapter. Tapping a row calls StartBBBOnlineMeeting for a
 * principal or JoinBBBOnlineMeeting otherwise; each asks the server for a page URL and opens
 * CommonWebActivity with request code 107. When that page returns, onActivityResult reloads the
 * list, and for a principal it first calls UpdateBBBOnlineMeeting, which reloads on success.
 */
package com.landedex.android.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.landedex.android.Adapters.OnlineMeetingAdapter;
import com.landedex.android.Models.MeetingModel;
import com.landedex.android.R;
import com.landedex.android.Utils.AppUtils;
import com.landedex.android.async.ServerConnector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineMeetingActivity extends AppCompatActivity {

    /**
     * Backing list handed to the adapter in init; it is cleared and refilled in place, never
     * reassigned, so the adapter keeps reading the same object.
     */
    ArrayList<MeetingModel> videosdata = new ArrayList<>();
    RecyclerView recylerview;
    OnlineMeetingAdapter adapter;
    ProgressBar progressbar;
    SwipeRefreshLayout swiperefresh;
    RelativeLayout addlay;
    TextView nodata;

    int selectedpos = 0;

    /**
     * "1" selects principal mode; onCreate overwrites this default with the intent extra before
     * init reads it.
     */
    String isprincipal = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_meeting);
        // Must run before init, because init branches on this value for the add button, the
        // adapter mode and the tap action.
        isprincipal = getIntent().getStringExtra("isprincipal");
        init();
    }

    private void init() {
        addlay = findViewById(R.id.addlay);

        // Only the exact value "1", in any letter case, shows the add button; any other value
        // hides it.
        if(isprincipal.equalsIgnoreCase("1")){
            addlay.setVisibility(View.VISIBLE);
        }else{
            addlay.setVisibility(View.GONE);
        }

        addlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OnlineMeetingActivity.this, AddOnlineMeetingActivity.class);
                // Request code 100 is matched in onActivityResult, where a RESULT_OK return
                // triggers a reload of the list.
                startActivityForResult(intent, 100);
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Staff Meeting");
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        progressbar = findViewById(R.id.progressbar);
        recylerview = findViewById(R.id.recylerview);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recylerview.setLayoutManager(layoutManager);
        swiperefresh = findViewById(R.id.swiperefresh);

        nodata = findViewById(R.id.nodata);

        adapter = new OnlineMeetingAdapter(this, videosdata);
        // The adapter gets the same principal flag that decides which server call a tap makes
        // below.
        adapter.setPrincipal(isprincipal.equalsIgnoreCase("1"));
        adapter.setListner(new OnlineMeetingAdapter.Onclick() {
            @Override
            public void onclick(View view, int pos) {
                selectedpos = pos;
                // Both branches pass the MeetingID of the tapped row; only the endpoint and the
                // request key differ.
                if(isprincipal.equalsIgnoreCase("1")) {
                    StartBBBOnlineMeeting(videosdata.get(pos).getMeetingID());
                }else{
                    JoinBBBOnlineMeeting(videosdata.get(pos).getMeetingID());
                }
            }
        });

        recylerview.setAdapter(adapter);

        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh reloads only when a connection is reported; otherwise it just
                // shows a toast.
                if (AppUtils.isConnectingToInternet(OnlineMeetingActivity.this)) {
                    GetOnlineMeeting();
                } else {
                    AppUtils.toast(OnlineMeetingActivity.this, "No internet connection");
                }
            }
        });
        // First load on entry; without a connection the list stays empty until a refresh or a
        // return from another screen.
        if (AppUtils.isConnectingToInternet(this)) {
            GetOnlineMeeting();
        } else {
            AppUtils.toast(this, "No internet connection");
        }


    }

    private void GetOnlineMeeting() {
        // Shown here and hidden at the start of parseVideos when the server answers.
        progressbar.setVisibility(View.VISIBLE);
        try {
            JSONObject urlParam = new JSONObject();
            // The request body carries only the device ID, so the server decides which meetings
            // this device sees.
            urlParam.put("UUID", AppUtils.getdeviceID(this));
            String urlParameters = urlParam.toString();

            Log.d("", "urlParameters " + urlParameters);

            ServerConnector serverConnector = new ServerConnector(this, urlParameters);
            serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {
                    // The swipe indicator is stopped before parsing, so it also stops when the
                    // response cannot be parsed.
                    swiperefresh.setRefreshing(false);
                    parseVideos(result);
                }
            });
            serverConnector.execute(AppUtils.GetBBBOnlineMeetings);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON object with "Code", "Data" and "List". Code 200 rebuilds the list, code 404
     * empties it and shows the no-data text, and any other code leaves the current rows on screen.
     */
    private void parseVideos(String result) {
        Log.d("", "result " + result);
        progressbar.setVisibility(View.GONE);
        // Clears a no-data message left by an earlier load before the new result is applied.
        nodata.setText("");

        try {
            JSONObject response = new JSONObject(result);
            int code = response.getInt("Code");
            if (code == 200) {
                videosdata.clear();
                adapter.notifyDataSetChanged();
                // "Data" is a prefix joined to each JitsiMeetingID; for example "abc-" and "42"
                // give "abc-42".
                String data = response.getString("Data");
                JSONArray jsonArray = response.getJSONArray("List");
                // A 200 answer with an empty "List" is treated like 404: no rows and the no-data
                // text.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MeetingModel model = new MeetingModel();
                        model.setEndTime(jsonArray.getJSONObject(i).getString("EndTime"));
                        model.setJitsiMeetingID(data + "" + jsonArray.getJSONObject(i).getString("JitsiMeetingID"));
                        model.setMeetingDate(jsonArray.getJSONObject(i).getString("MeetingDate"));
                        model.setMeetingID(jsonArray.getJSONObject(i).getString("MeetingID"));
                        model.setEndTime(jsonArray.getJSONObject(i).getString("EndTime"));
                        model.setMeetingTitle(jsonArray.getJSONObject(i).getString("MeetingTitle"));
                        model.setStartTime(jsonArray.getJSONObject(i).getString("StartTime"));
                        model.setStatus(jsonArray.getJSONObject(i).getString("Status"));
                        videosdata.add(model);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    nodata.setText("No data found");
                }
            } else if (code == 404) {
                videosdata.clear();
                adapter.notifyDataSetChanged();
                nodata.setText("No data found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 100: a meeting was added; 107: returned from the meeting web page
        if (requestCode == 100 && resultCode == RESULT_OK) {
            GetOnlineMeeting();
        } else if (requestCode == 107 && resultCode == RESULT_OK && data != null) {
            String OCID = data.getStringExtra("OCID");
            if(isprincipal.equalsIgnoreCase("1")) {
                UpdateBBBOnlineMeeting(OCID);
            }else{
                GetOnlineMeeting();
            }
        } else if (requestCode == 107 && resultCode != RESULT_OK && data == null) {
            GetOnlineMeeting();
        }
    }


    /**
     * Sends the device ID and the meeting under key "ID"; on code 200 the "Data" string is used as
     * the page URL.
     */
    private void StartBBBOnlineMeeting(String meetingID) {
        progressbar.setVisibility(View.VISIBLE);
        try {
            JSONObject urlParam = new JSONObject();
            urlParam.put("UUID", AppUtils.getdeviceID(this));
            urlParam.put("ID", meetingID);
            String urlParameters = urlParam.toString();

            Log.d("", "urlParameters " + urlParameters);

            ServerConnector serverConnector = new ServerConnector(this, urlParameters);
            serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {

                    // Hidden for every answer; a code other than 200 gives the user no message.
                    progressbar.setVisibility(View.GONE);
                    try {
                        JSONObject response = new JSONObject(result);
                        int code = response.getInt("Code");
                        if (code == 200) {
                            String data = response.getString("Data");
                            Intent intent = new Intent(OnlineMeetingActivity.this, CommonWebActivity.class);
                            intent.putExtra("url", data);
                            // The meeting ID goes under "OCID", the same key that onActivityResult
                            // reads from the returned intent.
                            intent.putExtra("OCID", meetingID);
                            startActivityForResult(intent, 107);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            serverConnector.execute(AppUtils.StartBBBOnlineMeeting);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reports the meeting to the server under key "MeetingID" after the principal's page returns,
     * then reloads the list only on code 200.
     */
    private void UpdateBBBOnlineMeeting(String OCID) {
        progressbar.setVisibility(View.VISIBLE);
        try {
            JSONObject urlParam = new JSONObject();
            urlParam.put("UUID", AppUtils.getdeviceID(this));
            urlParam.put("MeetingID", OCID);
            String urlParameters = urlParam.toString();

            Log.d("", "urlParameters " + urlParameters);

            ServerConnector serverConnector = new ServerConnector(this, urlParameters);
            serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {

                    // Any code other than 200, or an unparsable answer, leaves the list as it was.
                    progressbar.setVisibility(View.GONE);
                    try {
                        JSONObject response = new JSONObject(result);
                        int code = response.getInt("Code");
                        if (code == 200) {
                            GetOnlineMeeting();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            serverConnector.execute(AppUtils.UpdateBBBOnlineMeeting);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as StartBBBOnlineMeeting but for non-principal users, sending the meeting ID under
     * key "OCID" to the join endpoint.
     */
    private void JoinBBBOnlineMeeting(String OCID) {
        progressbar.setVisibility(View.VISIBLE);
        try {
            JSONObject urlParam = new JSONObject();
            urlParam.put("UUID", AppUtils.getdeviceID(this));
            urlParam.put("OCID", OCID);
            String urlParameters = urlParam.toString();

            Log.d("", "urlParameters " + urlParameters);

            ServerConnector serverConnector = new ServerConnector(this, urlParameters);
            serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {

                    progressbar.setVisibility(View.GONE);
                    try {
                        JSONObject response = new JSONObject(result);
                        int code = response.getInt("Code");
                        if (code == 200) {
                            String data = response.getString("Data");
                            Intent intent = new Intent(OnlineMeetingActivity.this, CommonWebActivity.class);
                            intent.putExtra("url", data);
                            intent.putExtra("OCID", OCID);
                            // Uses request code 107, so returning from the page reaches the same
                            // onActivityResult branches as a started meeting.
                            startActivityForResult(intent, 107);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            serverConnector.execute(AppUtils.JoinBBBOnlineMeeting);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
