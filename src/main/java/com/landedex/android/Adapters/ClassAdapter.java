/*
 * RecyclerView adapter for picking class sections. Each row is a CheckBox labelled with the bean's
 * toString and checked from its selected flag. A click does not change the bean: it reports the
 * view and the current position to the Onclick listener. That listener must call setSelected and
 * notify the adapter, or the next bind resets the box to the bean's state.
 */
package com.landedex.android.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landedex.android.Models.SelectClassBean;
import com.landedex.android.R;

import java.util.ArrayList;

/** Class sections to pick, each a check box that shows whether it is selected. */
public class ClassAdapter extends RecyclerView.Adapter<ClassAdapter.Holder> {
    Context context;
    /**
     * Held by reference, not copied. Whoever changes the list must also call a notify method.
     */
    ArrayList<SelectClassBean> data;
    Onclick listner;

    public ClassAdapter(Context context, ArrayList<SelectClassBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setListner(Onclick listner) {
        this.listner = listner;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_class, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        holder.name.setText(data.get(position).toString());
        // Set on every bind because holders are recycled; without it a reused row would keep the
        // previous row's check.
        holder.name.setChecked(data.get(position).isSelected());
        holder.name.setOnClickListener(new View.OnClickListener() {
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

    static class Holder extends RecyclerView.ViewHolder {
        CheckBox name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }
    }

    public interface Onclick {
        void onclick(View v, int pos);
    }
}
