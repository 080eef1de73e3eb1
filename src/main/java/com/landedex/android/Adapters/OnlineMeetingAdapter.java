/*
 * Shows MeetingModel rows using the class schedule's layout and Holder. The text block holds
 * title, date, times and the shared status word. The attendance view is always hidden, and the
 * join view reads "Start" or "Join" depending on principal. Only the join view gets a click
 * listener, which passes the view and current position to Onclick.
 */
package com.landedex.android.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landedex.android.Models.MeetingModel;
import com.landedex.android.R;

import java.util.ArrayList;

/** Staff meetings; a row's control reads "Start" for a principal and "Join" for staff. */
public class OnlineMeetingAdapter extends RecyclerView.Adapter<OnlineClassScheduleAdapter.Holder> {
    Context context;
    ArrayList<MeetingModel> data;
    /**
     * Defaults to false, so rows read Join until setPrincipal(true) is called; the label changes
     * only on rows bound afterwards.
     */
    boolean principal;
    Onclick listner;

    public OnlineMeetingAdapter(Context context, ArrayList<MeetingModel> data) {
        this.context = context;
        this.data = data;
    }

    public void setPrincipal(boolean principal) {
        this.principal = principal;
    }

    public void setListner(Onclick listner) {
        this.listner = listner;
    }

    @NonNull
    @Override
    public OnlineClassScheduleAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Same layout and holder as the class list, so both lists share one row design.
        return new OnlineClassScheduleAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.row_online_class, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final OnlineClassScheduleAdapter.Holder holder, int position) {
        MeetingModel m = data.get(position);
        holder.info.setText(m.getMeetingTitle() + "\n" + m.getMeetingDate() + "  " + m.getStartTime() + " - "
                + m.getEndTime() + "\n" + OnlineClassScheduleAdapter.status(m.getStatus()));
        // Hidden on every bind, so a recycled holder never shows the attendance control here.
        holder.viewattendance.setVisibility(View.GONE);
        // Set on every bind, which also overwrites any label left in a recycled holder.
        holder.joinlay.setText(principal ? "Start" : "Join");
        holder.joinlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listner != null)
                    listner.onclick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface Onclick {
        void onclick(View view, int pos);
    }
}
