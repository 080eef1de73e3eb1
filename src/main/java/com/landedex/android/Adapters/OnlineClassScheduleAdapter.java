/*
 * Binds OnlineClassScheduleModel rows into row_online_class. Each row has one text block (subject,
 * teacher, section, date, times, status word), a join view and an attendance view. Both views
 * share one click listener that passes the view and the position to Onclick, so the receiver tells
 * them apart by the view. isPrincipal decides whether the attendance view appears. The Holder and
 * status helper are package-visible because OnlineMeetingAdapter reuses them.
 */
package com.landedex.android.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landedex.android.Models.OnlineClassScheduleModel;
import com.landedex.android.R;

import java.util.ArrayList;

/** The day's online classes, each with a join control and, for a principal, an attendance control. */
public class OnlineClassScheduleAdapter extends RecyclerView.Adapter<OnlineClassScheduleAdapter.Holder> {
    Context context;
    ArrayList<OnlineClassScheduleModel> data;
    /**
     * Defaults to false, which hides attendance until setIsPrincipal(true) is called. A change
     * shows only on rows bound after it.
     */
    boolean isPrincipal;
    Onclick listner;

    public OnlineClassScheduleAdapter(Context context, ArrayList<OnlineClassScheduleModel> data) {
        this.context = context;
        this.data = data;
    }

    public void setIsPrincipal(boolean isPrincipal) {
        this.isPrincipal = isPrincipal;
    }

    public void setListner(Onclick listner) {
        this.listner = listner;
    }

    /** The words for a class's or a meeting's Status: "0", "1" or "2". */
    static String status(String status) {
        // Any value other than "1" or "2", including "0" and null, reads as Upcoming. Calling
        // equals on the literal means a null status does not throw.
        return "2".equals(status) ? "Ended" : "1".equals(status) ? "Live" : "Upcoming";
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_online_class, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        OnlineClassScheduleModel m = data.get(position);
        // Lines are joined with newlines, and a null field prints as the text "null".
        holder.info.setText(m.SubjectName + "\n" + m.TeacherName + "\n" + m.ClassSection + "\n" + m.ClassDate + "  "
                + m.StartTime + " - " + m.EndTime + "\n" + status(m.Status));
        // Set on every bind because a recycled holder may carry another row's visibility.
        holder.viewattendance.setVisibility(isPrincipal ? View.VISIBLE : View.GONE);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listner != null)
                    listner.onclick(v, holder.getAdapterPosition());
            }
        };
        holder.joinlay.setOnClickListener(click);
        holder.viewattendance.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        /**
         * All three are TextViews, which lets the meeting adapter relabel joinlay.
         */
        TextView info, joinlay, viewattendance;

        Holder(View itemView) {
            super(itemView);
            info = itemView.findViewById(R.id.info);
            joinlay = itemView.findViewById(R.id.joinlay);
            viewattendance = itemView.findViewById(R.id.viewattendance);
        }
    }

    public interface Onclick {
        void onclick(View v, int pos);
    }
}
