package app.dialog;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.rail.mumbai.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Passes the picked date and its day name to the owning fragment.
 */
public class JourneyDateListener implements DatePickerDialog.OnDateSetListener
{
    public final SeatAvailFragment owner;
    public final int day;
    public String dayName;

    /**
     * day is the day of month after today, as the caller works it out; onDateSet checks the whole date.
     */
    public JourneyDateListener(final SeatAvailFragment owner, final int day)
    {
        this.owner = owner;
        this.day = day;
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // The picked day counts as tomorrow when it is tomorrow's date.
        // Otherwise the day name is the picked day's.

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        if (dayOfMonth == tomorrow.get(Calendar.DAY_OF_MONTH) && monthOfYear == tomorrow.get(Calendar.MONTH) && year == tomorrow.get(Calendar.YEAR))
        {
            dayName = owner.getResources().getString(R.string.tomorrow);
        }
        else
        {

            // The day name follows the device's default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DATE, dayOfMonth);
            dayName = sdf.format(c.getTime());

        }

        owner.weekday = dayName;
        owner.day = dayOfMonth;
        owner.month = monthOfYear;
        owner.updateDate(dayName, dayOfMonth, monthOfYear);
    }
}
