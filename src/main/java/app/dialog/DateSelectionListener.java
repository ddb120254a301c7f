package app.dialog;

import java.util.Date;

/**
 * DateSelectDialog casts getActivity() to this type. dateName is display text, and date is the chosen day.
 */
public interface DateSelectionListener {
    void onDateSelected(String dateName, Date date);
}
