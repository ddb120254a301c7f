package app.dialog;

import app.model.route.DayRange;

/**
 * LiveDateDialog casts getActivity() to this type. dayName is the localized label shown for day.
 */
public interface DaySelectionListener {
    void onDaySelected(String dayName, DayRange day);
}
