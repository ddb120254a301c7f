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
     * day is a day of the month compared with the one the user picks.
     */
    public JourneyDateListener(final SeatAvailFragment owner, final int day)
    {
        this.owner = owner;
        this.day = day;
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // The picked day counts as tomorrow when it equals the stored day,
        // or when it is the 1st and the stored day is the 30th or 31st.
        // Otherwise the day name is taken from the day before the picked one.

        boolean carelessUserExpect31 = (this.day == 31 && dayOfMonth == 1);
        boolean carelessUserExpect30 = (this.day == 30 && dayOfMonth == 1);
        if (dayOfMonth == this.day || carelessUserExpect31 || carelessUserExpect30)
        {
            dayName = owner.t().getString(R.string.tomorrow);
        }
        else
        {

            // The day name follows the device's default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            // On the 1st this sets DATE to 0, which a lenient Calendar rolls back to the last day
            // of the previous month. For example, picking 1 March gives the name for 28 or 29
            // February.
            c.set(Calendar.DATE, dayOfMonth - 1);
            dayName = sdf.format(c.getTime());

        }

        owner.weekday = dayName;
        owner.day = dayOfMonth;
        owner.month = monthOfYear;
        owner.updateDate(dayName, dayOfMonth, monthOfYear);
    }
}
