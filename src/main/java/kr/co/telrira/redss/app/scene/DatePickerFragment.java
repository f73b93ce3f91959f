/*
 * A date-picker dialog that opens on mSelectedDate, or today when it is unset. When the user
 * confirms, it stores the chosen day back into mSelectedDate and passes it to the listener given
 * to show. Callers can set mSelectedDate before showing to preset the dialog.
 */
package kr.co.telrira.redss.app.scene;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public Date mSelectedDate = null;

    /**
     * Set only through show; onDateSet skips the callback while it is null.
     */
    private DatePickerListener mListener;

    public interface DatePickerListener
    {
        void onDateSet(Date date);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker

        if(mSelectedDate == null)
            mSelectedDate = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(mSelectedDate);
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so March passes as 2 with no
        // adjustment.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Do something with the date chosen by the user

        Calendar c = Calendar.getInstance();

        // set changes only year, month and day; the time fields keep the current clock time, so
        // the result is not midnight.
        c.set(year, month, day);
        mSelectedDate = c.getTime();

        if(mListener != null)
            mListener.onDateSet(mSelectedDate);
    }

    public void show(FragmentManager fm, String tag, DatePickerListener listener) {
        // Stored before showing, so it is already in place when the dialog reports a date.
        mListener = listener;
        super.show(fm, tag);
    }
}
