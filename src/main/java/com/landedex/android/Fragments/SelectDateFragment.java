/*
 * Dialog fragment that opens a DatePickerDialog on today's date and passes the chosen date to an
 * onSelected listener. The caller must set the listener before show. It is held only in a field,
 * and onDateSet does nothing when it is null.
 */
package com.landedex.android.Fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/** A date picker opening on today; the listener gets the month counted from 1. */
public class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    onSelected listner;

    public void setListner(onSelected listner) {
        this.listner = listner;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is 0-based, which is the form DatePickerDialog expects.
        return new DatePickerDialog(requireActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int yr, int month, int day) {
        if (listner != null)
            listner.populateSetDate(yr, month + 1, day);
    }

    public interface onSelected {
        void populateSetDate(int yr, int month, int day);
    }
}
