/*
 * Offers date choices (all dates, today, tomorrow, or a day from a picker) and reports a display
 * label plus a Date to the host activity. Fixed choices go straight from onCheckedChanged to
 * selectDate. The picker choice opens a DatePickerDialog whose callback runs onDatePicked, which
 * labels the day and builds the Date. The host activity must implement DateSelectionListener.
 */
package app.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;


import app.util.TimeUtils;

import com.rail.mumbai.R;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class DateSelectDialog extends androidx.fragment.app.DialogFragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * month is zero-based as in Calendar.MONTH and indexes the name array, so a value outside
     * 0..11 throws ArrayIndexOutOfBoundsException.
     */
    public final String formatDate(final int dayOfMonth, final int month, final int year) {
        String monthName = new String[] { "Jan", "Feb", "March", "April", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec" }[month];
        String name = dayOfMonth + " " + monthName;
        Date today = new Date(Calendar.getInstance().getTimeInMillis());
        // Date.getYear() counts from 1900, so the picked year is shifted to match. The year is
        // shown only when it differs from the current one, using two digits: (5, 2, 2031) in
        // another year gives "5 March 31", and 2005 would give "5".
        if (today.getYear() != year - 1900) {
            name = name + " " + year % 100;
        }
        return name;
    }

    public final void selectDate(final String dateName, final Date date) {
        Objects.requireNonNull((DateSelectionListener) getActivity()).onDateSelected(dateName, date);
    }

    /**
     * todayDate is the day of month captured when the picker opened, not re-read at pick time.
     */
    public void onDatePicked(final int todayDate, final DatePicker datePicker, final int year, final int month, final int dayOfMonth) {
        String dateName = "";
        // Only day numbers are compared. With today the 10th, picking the 11th of any month gets
        // the tomorrow label, and after the 30th or 31st a pick of the 1st does too.
        if (dayOfMonth == todayDate + 1
                || (todayDate == 30 && dayOfMonth == 1)
                || (todayDate == 31 && dayOfMonth == 1))
            dateName = getResources().getString(R.string.tomorrow);
        else
            dateName = formatDate(dayOfMonth, month, year);

        // The deprecated Date(int, int, int) constructor takes the year minus 1900 and a
        // zero-based month, and gives local midnight of that day.
        selectDate(dateName, new Date(year - 1900, month, dayOfMonth));
        dismiss();
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialogdate, null);
        RadioGroup radioGroup = view.findViewById(R.id.RadioGDate);
        view.findViewById(R.id.cancel).setOnClickListener(this::dismissDialog);
        radioGroup.setOnCheckedChangeListener(this);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        Date d = new Date();
        switch (checkedId) {
            case R.id.b1:
                selectDate(getResources().getString(R.string.all_dates), TimeUtils.epoch);
                dismiss();
                break;
            case R.id.b2:
                // Today's Date carries the current time of day, while picker dates sit at
                // midnight.
                d.setTime(Calendar.getInstance().getTimeInMillis());
                selectDate(getResources().getString(R.string.today), d);
                dismiss();
                break;
            case R.id.b3:
                Calendar tomorrow = Calendar.getInstance();
                // Calendar.add rolls over month and year, so 31 Dec becomes 1 Jan.
                tomorrow.add(Calendar.DATE, 1);
                d.setTime(tomorrow.getTimeInMillis());
                selectDate(getResources().getString(R.string.tomorrow), d);
                dismiss();
                break;
            case R.id.b4:
                // The picker opens on today's date, and todayDate is captured for the callback's
                // tomorrow check.
                final Calendar c = Calendar.getInstance();
                final int year = c.get(Calendar.YEAR);
                final int month = c.get(Calendar.MONTH);
                final int todayDate = c.get(Calendar.DAY_OF_MONTH);

                // date picker dialog
                DatePickerDialog picker = new DatePickerDialog(requireActivity(),
                        (datePicker, pickedYear, pickedMonth, pickedDay) -> {
                            onDatePicked(todayDate, datePicker, pickedYear, pickedMonth, pickedDay);
                        }, year, month, todayDate);
                // This dialog is not dismissed here; onDatePicked dismisses it once a day is
                // chosen.
                picker.show();
                break;
            default:
                break;
        }
    }

    @Override // androidx.fragment.app.DialogFragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public void dismissDialog(final View view) {
        Dialog mDialog = getDialog();
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
