/*
 * Lets the user compose a notice (audience, start and end dates, target classes, title,
 * description and an SMS flag) and posts it to the server. When the view is created, init wires
 * every widget and at once requests the class and section list. parse fills the shared data list
 * that the horizontal class list shows, and the class click listener toggles selection flags on
 * that same list. execute validates the form, joins the selected class IDs and calls AddNotice,
 * whose server reply is shown by showalert. The pos field routes the single date callback to
 * whichever date row opened the picker.
 */
package com.landedex.android.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landedex.android.Adapters.ClassAdapter;
import com.landedex.android.Models.SelectClassBean;
import com.landedex.android.R;
import com.landedex.android.Utils.AppPreferences;
import com.landedex.android.Utils.AppUtils;
import com.landedex.android.async.ServerConnector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddNotice extends Fragment {

    EditText title,desc;
    RecyclerView classrecycler;

    ClassAdapter selectClassAdapter;
    /**
     * Backing list shared by the adapter, parse, the class click listener and execute; after parse
     * runs, index 0 is always the synthetic "All Classes" entry.
     */
    ArrayList<SelectClassBean> data = new ArrayList<>();
    Button add;
    RadioGroup radiogr;
    /**
     * Stays empty until a radio button is chosen; execute refuses to submit while it is empty, and
     * AddNotice sends it as ApplicableFor.
     */
    String type = "";
    CheckBox sendsms;

    LinearLayout todatelay,enddatelay;
    TextView todate,enddate;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.addnotice,container,false);
        init(view);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Add Notice");
        return view;
    }

    private void init(View view) {
        add=view.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                execute();
            }
        });

        radiogr=view.findViewById(R.id.radiogr);
        // Maps the checked radio id to a code string; an id matching none of the three branches
        // leaves type unchanged.
        radiogr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.everyone) {
                    type = "0";
                } else if (checkedId == R.id.staff) {
                    type = "1";
                } else  if (checkedId == R.id.student) {
                    type = "3";
                }
            }
        });

        todatelay=view.findViewById(R.id.todatelay);
        todatelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the start-date row so that onSelected writes the picked date into todate;
                // the end-date row below sets 1 instead.
                pos = 0;
                SelectDateFragment newFragment = new SelectDateFragment();
                newFragment.setListner(onSelected);
                newFragment.show(getFragmentManager(),"DatePicker");
            }
        });
        enddatelay=view.findViewById(R.id.enddatelay);
        enddatelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pos = 1;
                SelectDateFragment newFragment = new SelectDateFragment();
                newFragment.setListner(onSelected);
                newFragment.show(getFragmentManager(),"DatePicker");
            }
        });

        todate=view.findViewById(R.id.todate);
        enddate=view.findViewById(R.id.enddate);

        title=view.findViewById(R.id.title);
        desc=view.findViewById(R.id.desc);
        sendsms=view.findViewById(R.id.sendsms);
        classrecycler=view.findViewById(R.id.classrecycler);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        classrecycler.setLayoutManager(linearLayoutManager);
        // The adapter is given the same data list, so entries that parse adds appear once
        // notifyDataSetChanged is called.
        selectClassAdapter = new ClassAdapter(getActivity(),data);
        selectClassAdapter.setListner(listner);
        classrecycler.setAdapter(selectClassAdapter);




        GetClass();

    }


    /**
     * Builds a JSON body with the device UUID and branch ID and runs ServerConnector against
     * GetClassSections; the reply reaches parse through the callback. An exception while building
     * the body is printed and swallowed, leaving the class list empty.
     */
    private void GetClass() {
        try {
            String urlParameters="";
            JSONObject json = new JSONObject();
            json.accumulate("UUID", AppUtils.getdeviceID(getActivity()));
            json.accumulate("SBranchID", AppPreferences.getSBranchID(getActivity()));
            urlParameters =json.toString();

            Log.d("","urlParameters "+urlParameters);
            ServerConnector task = new ServerConnector(getActivity(), urlParameters);
            task.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {
                    Log.d("", "response get class " + result);
                    parse(result);
                }
            });
            task.execute(AppUtils.GetClassSections);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a reply whose Code is 200 fills the list; any other code leaves data and the view
     * unchanged. A missing key in any List entry throws, which stops the loop with earlier entries
     * already added and skips the refresh. For example, a List of three entries gives data four
     * items, with "All Classes" at index 0.
     */
    private void parse(String result) {
        try {
            JSONObject jobj = new JSONObject(result);
            int code = jobj.getInt("Code");
            if (code == 200) {
                JSONArray ar = jobj.getJSONArray("List");

                // Synthetic entry with ClassID "0"; the click listener treats position 0 as
                // select-all or deselect-all.
                SelectClassBean bean = new SelectClassBean();
                bean.setClassID("0");
                bean.setSectionID("0");
                bean.setClassName("All Classes");
                bean.setStatus("");
                bean.setSectionName("");
                data.add(bean);



                for (int i = 0; i < ar.length(); i++) {

                    SelectClassBean beanc = new SelectClassBean();
                    beanc.setClassID(ar.getJSONObject(i).getString("ClassID"));
                    beanc.setSectionID(ar.getJSONObject(i).getString("SectionID"));
                    beanc.setClassName(ar.getJSONObject(i).getString("ClassName"));
                    beanc.setStatus(ar.getJSONObject(i).getString("Status"));
                    beanc.setSectionName(ar.getJSONObject(i).getString("SectionName"));
                    data.add(beanc);
                }

                if (selectClassAdapter != null) {
                    selectClassAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Written by the two date-row click handlers and read by onSelected when the picker reports
     * back.
     */
    int pos;
    SelectDateFragment.onSelected onSelected = new SelectDateFragment.onSelected() {
        @Override
        public void populateSetDate(int yr, int month, int day) {
            // Writes month, day and year joined by slashes with no zero padding; execute later
            // sends this text unchanged as the date.
            if (pos == 0)
                todate.setText(month+"/"+day+"/"+yr);
            else if (pos == 1)
                enddate.setText(month+"/"+day+"/"+yr);
        }
    };

    /**
     * Position 0 flips every entry to the opposite of that entry's current state, so all become
     * selected or all deselected. Any other position toggles only itself and leaves the "All
     * Classes" flag as it was. The pos parameter shadows the date field pos, and only the
     * parameter is used here.
     */
    ClassAdapter.Onclick listner = new ClassAdapter.Onclick() {
        @Override
        public void onclick(View v, int pos) {
            SelectClassBean bean = data.get(pos);
            if (pos == 0){
                boolean selected = bean.isSelected();
                for (int i = 0; i < data.size(); i++) {
                    if (selected){
                        data.get(i).setSelected(false);
                    }
                    else{
                        data.get(i).setSelected(true);
                    }
                }
            }

            else {

                if (bean.isSelected())
                    bean.setSelected(false);
                else
                    bean.setSelected(true);
            }

            if (selectClassAdapter!=null)
                selectClassAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Shows a modal progress dialog, posts the notice to InsertUpdateNotice with the current type
     * as ApplicableFor, and closes the dialog in the reply callback. If building the body throws,
     * the exception is printed and the dialog stays open.
     */
    private void AddNotice(String NoticeTitle,String NoticeDescription,String NoticeStartDate,String NoticeEndDate,String ClassesIncludedIDs,String SendSMS) {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Please wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        try {
            String urlParameters="";
            JSONObject json = new JSONObject();
            json.accumulate("UUID", AppUtils.getdeviceID(getActivity()));
            json.accumulate("NoticeTitle", NoticeTitle);
            json.accumulate("NoticeDescription", NoticeDescription);
            json.accumulate("NoticeStartDate", NoticeStartDate);
            json.accumulate("NoticeEndDate", NoticeEndDate);
            json.accumulate("SBranchID", AppPreferences.getSBranchID(getActivity()));
            json.accumulate("ApplicableFor", type);
            json.accumulate("ClassesIncludedIDs", ClassesIncludedIDs);
            json.accumulate("SendSMS", SendSMS);

            json.accumulate("NoticeID", "0");
            urlParameters =json.toString();
            Log.d("","urlParameters "+urlParameters);

            ServerConnector task = new ServerConnector(getActivity(), urlParameters);
            task.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String result) {
                    // Dismissing first closes the progress dialog even when the reply is not valid
                    // JSON and the parsing below throws.
                    try {
                        if (pd!=null)
                            pd.dismiss();

                        JSONObject jobj = new JSONObject(result);
                        int Code = jobj.getInt("Code");
                        String Message = jobj.getString("Message");
                        showalert(Code,getActivity(),Message);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            task.execute(AppUtils.InsertUpdateNotice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pressing OK closes the dialog; only Code 200 then calls onBackPressed to leave this screen,
     * so any other code keeps the form open for correction.
     */
    public void showalert(final int Code, Activity activity, String Message){
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setMessage(Message)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (Code == 200)
                            getActivity().onBackPressed();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }






    /**
     * Checks run in a fixed order, and the first failure shows one toast and stops. A date label
     * that is empty or still reads "Date" counts as unset.
     */
    private void execute() {

        String notitle =title.getText().toString();
        String nodesc=desc.getText().toString();
        String sendsmsvalue="0";
        if (sendsms.isChecked()){
            sendsmsvalue="1";
        }
        String fromdate=todate.getText().toString();
        // This local todate shadows the todate TextView field and holds the end-date text.
        String todate=enddate.getText().toString();


        if(type.equals("")){
            AppUtils.toast(getActivity(),"Select applicable type");
        }
        else if(fromdate.equals("") || fromdate.equals("Date")){
            AppUtils.toast(getActivity(),"Select start date");
        }
        else if(todate.equals("") || todate.equals("Date")){
            AppUtils.toast(getActivity(),"Select end date");
        }
        else if(notitle.equals("") ){
            AppUtils.toast(getActivity(),"Enter title");
        }
        else if(nodesc.equals("") ){
            AppUtils.toast(getActivity(),"Enter description");
        }
        else {
            // Joins the IDs of selected entries with commas; for example, selected IDs 0, 4 and 7
            // give "0,4,7". It includes "0" when "All Classes" is selected, and an empty string is
            // sent when nothing is selected.
            String classids = "";
            for (int i=0;i<data.size();i++){
                if (data.get(i).isSelected()){
                    classids = classids+(classids.isEmpty()?"":",")+data.get(i).getClassID();
                }
            }

            // Hides the keyboard before either the request or the offline toast.
            AppUtils.hidekeyboard(getActivity(),title);

            if (AppUtils.isConnectingToInternet(getActivity())) {
                AddNotice(notitle,nodesc,fromdate,todate,classids,sendsmsvalue);
            } else {
                AppUtils.toast(getActivity(), "No internet connection");
            }
        }
    }


}
