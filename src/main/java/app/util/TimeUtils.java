/*
 * Parses and formats the clock times, delays and day labels used by train timetables. The clock
 * parsers read an "HH:mm" or "hh:mmaa" string and copy its hour and minute onto today's Calendar.
 * On a failed parse they fall back to the current time, a zero or an empty string. The day helpers
 * map DayRange ordinals to day shifts, and runsOnDay picks one of a train's seven weekday flags
 * relative to a start day.
 */
package app.util;

import android.content.Context;

import com.rail.mumbai.R;

import app.model.TrainInfo;
import app.model.route.DayRange;
import app.model.route.RowType;
import app.model.route.TimingKind;
import app.model.route.TrainTimeline;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.UK), dateTimeFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.UK);
    public static SimpleDateFormat amPmTimeFormat = new SimpleDateFormat("hh:mmaa", Locale.UK), dayDateFormat = new SimpleDateFormat("E(dd-MMM)", Locale.UK);
    /**
     * Built with the deprecated year-offset constructor, so year index 0 means 1900.
     * formatDaysBefore treats a start date equal to it as having no start date and counts from
     * today instead.
     */
    public static final Date epoch = new Date(0, 0, 1);
    public static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.UK);

    public static Calendar parseAmPmTime(String time) {
        // Starts from now and overwrites only hour and minute, so seconds and milliseconds stay
        // those of the call. For example, "07:45PM" gives today at 19:45, and a parse failure
        // returns the current time unchanged.
        Calendar result = Calendar.getInstance();

        try {
            Date date = amPmTimeFormat.parse(time);
            Calendar parsed = Calendar.getInstance();
            if (date != null)
                parsed.setTimeInMillis(date.getTime());
            result.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
            result.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
        } catch (ParseException ignored) {
        }
        return result;
    }

    /**
     * Same as parseAmPmTime with a 24-hour "HH:mm" pattern: "19:45" gives today at 19:45.
     */
    public static Calendar parseTime(String time) {
        Calendar result = Calendar.getInstance();

        try {
            Date date = timeFormat.parse(time);
            Calendar parsed = Calendar.getInstance();
            if (date != null)
                parsed.setTimeInMillis(date.getTime());
            result.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
            result.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
        } catch (ParseException ignored) {
        }
        return result;
    }

    public static Calendar parseTimeWithOffset(String time, int offset, DayRange sourceDay) {
        Calendar result = Calendar.getInstance();

        try {
            Date date = timeFormat.parse(time);
            Calendar parsed = Calendar.getInstance();
            if (date != null)
                parsed.setTimeInMillis(date.getTime());
            result.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
            result.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
            // Shifts by offset minus dayOffsetOf(sourceDay). For example, offset 1 with a DayRange
            // of ordinal 1 (day offset 3) moves the result 2 days back. A parse failure skips the
            // shift and returns now.
            result.add(Calendar.DATE, offset - dayOffsetOf(sourceDay));
        } catch (ParseException ignored) {
        }
        return result;
    }

    public static int parseStopCount(String time) {
        // Removes every upper- and lower-case M before parsing, so "12m" gives 12. Any other
        // leftover text, such as "1h 5", fails and gives 0.
        String parsed = time.replaceAll("M", "").replaceAll("m", "").trim();
        try {
            return Integer.parseInt(parsed);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    // cases follow the declaration order of DayRange
    public static int dayOffsetOf(DayRange day) {
        switch (day.ordinal()) {
            case 0:
            case 4:
                return 0;
            case 1:
                return 3;
            case 2:
                return 2;
            case 3:
                return 1;

        }
        // Ordinals not handled above give -1.
        return -1;
    }

    public static String formatDayLabel(DayRange day, String startDateStr) {
        Calendar c = Calendar.getInstance();
        int startDate = 1;
        try {
            startDate = Integer.parseInt(startDateStr);
        } catch (NumberFormatException ignore) {
        }
        // For ordinals 0 to 4 this subtracts one more than dayOffsetOf. For example, startDateStr
        // "2" with ordinal 1 gives 2-4 = -2, two days before today. Other ordinals leave startDate
        // as is, and an unparsable string counts as 1.
        switch (day.ordinal()) {
            case 0:
                startDate--;
                break;
            case 1:
                startDate -= 4;
                break;
            case 2:
                startDate -= 3;
                break;
            case 3:
                startDate -= 2;
                break;
            case 4:
                startDate--;
                break;
        }
        c.add(Calendar.DATE, startDate);
        // Formatted as the short weekday name followed by the day and short month in parentheses.
        return dayDateFormat.format(new Date(c.getTimeInMillis()));
    }

    public static String formatRelativeMinutes(String paramTime, Context context) {
        String result = paramTime;
        try {
            Date date = dateTimeFormat.parse(paramTime);
            Calendar nowCalendar = Calendar.getInstance();
            Calendar paramCalendar = Calendar.getInstance();
            if (date != null)
                paramCalendar.setTimeInMillis(date.getTime());
            // Positive minutes mean the parsed time is in the past. Only differences under an hour
            // either way are replaced, by the rounded minutes plus the minutes_back string: 25
            // minutes ago gives "25" followed by that text. Otherwise, or on a parse failure, the
            // input comes back as is.
            double timeDifference = nowCalendar.getTimeInMillis() - paramCalendar.getTimeInMillis();
            double difference = timeDifference / 60000.0;

            if (Math.abs(difference) < 60)
                result = String.format(Locale.UK, "%.0f", difference) + context.getString(R.string.minutes_back);

        } catch (ParseException ignored) {
        }
        return result;
    }

    public static String getTimeLabel(Context context, String trainTime, int pos, TrainTimeline trainTimeline, TimingKind kind) {
        // Header rows get no label. The first row's scheduled arrival shows the start string and
        // the last row's scheduled departure shows the end string, while their actual counterparts
        // stay blank.
        if (trainTimeline.getRowType(pos) == RowType.HEADER)
            return "";
        if (pos == 1 && kind == TimingKind.ARRIVAL)
            return context.getResources().getString(R.string.start);
        if (pos == 1 && kind == TimingKind.ACT_ARRIVAL)
            return "";
        if (pos == trainTimeline.getRowCount() - 1 && kind == TimingKind.DEPARTURE)
            return context.getResources().getString(R.string.end);
        if (pos == trainTimeline.getRowCount() - 1 && kind == TimingKind.ACT_DEPARTURE)
            return "";

        // matches needs the whole string to end in upper-case PM, and such times are converted to
        // 24-hour form: "07:45PM" gives "19:45". All other times keep just their first five
        // characters, so they must be at least five long or substring throws.
        if (trainTime.length() > 5 && trainTime.matches("(.*)PM")) {
            SimpleDateFormat ampmFormat = new SimpleDateFormat("hh:mmaa", Locale.UK), simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.UK);
            try {
                Date stopDate = ampmFormat.parse(trainTime);
                if (stopDate != null)
                    trainTime = simpleDateFormat.format(stopDate.getTime());
                else
                    trainTime = trainTime.substring(0, 5);
            } catch (ParseException e) {
                trainTime = trainTime.substring(0, 5);
            }
        } else {
            trainTime = trainTime.substring(0, 5);
        }

        return trainTime;
    }

    /**
     * A live-station time, 24-hour "HH:mm", as today at that time (see parseTime).
     */
    public static Calendar toCalendar(String time) {
        return parseTime(time);
    }

    /**
     * A live-station delay, whole minutes as text ("12", "-3"); anything else throws
     * NumberFormatException.
     */
    public static int toDelayMinutes(String delay) {
        return Integer.parseInt(delay);
    }

    public static String formatTime(Calendar today) {
        // Keeps only the hour and minute of the calendar, in 24-hour form.
        return timeFormat.format(today.getTime());
    }

    public static String currentTimestamp() {
        // Builds a fresh formatter on each call; Z appends the numeric zone offset, such as +0000.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK).format(new Date());
    }

    /**
     * Returns minutes since midnight: "07:45" gives 465. A parse failure also gives 0, the same as
     * "00:00".
     */
    public static int parseMinutesOfDay(String stopTime) {
        try {
            Date date = timeFormat.parse(stopTime);
            Calendar parsed = Calendar.getInstance();
            if (date != null)
                parsed.setTimeInMillis(date.getTime());
            return parsed.get(Calendar.HOUR_OF_DAY) * 60 + parsed.get(Calendar.MINUTE);
        } catch (ParseException ignore) {
        }
        return 0;
    }

    /**
     * Uses a local formatter on a clock time only, so results wrap past midnight: "23:50" plus 20
     * gives "00:10". An unparsable input returns the empty string.
     */
    public static String addMinutes(String timeText, int minutes) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.UK);
        try {
            Date date = simpleDateFormat.parse(timeText);
            Calendar parsed = Calendar.getInstance();
            if (date != null)
                parsed.setTimeInMillis(date.getTime());
            parsed.add(Calendar.MINUTE, minutes);
            timeText = simpleDateFormat.format(parsed.getTimeInMillis());
        } catch (ParseException ignore) {
            timeText = "";
        }
        return timeText;
    }

    public static String formatDaysBefore(Date startDate, int days) {
        Calendar calendar = Calendar.getInstance();
        // Counts back from today when startDate equals epoch, otherwise from startDate. The result
        // is an eight-digit yyyyMMdd string; days 1 gives the day before.
        if (!startDate.equals(epoch))
            calendar.setTimeInMillis(startDate.getTime());
        calendar.add(Calendar.DATE, -days);
        Date date = new Date();
        date.setTime(calendar.getTimeInMillis());
        return compactDateFormat.format(date);
    }

    public static boolean runsOnDay(TrainInfo trainInfo, int startDayOfWeek, int dayOfWeek) {
        // Requires a train, a dayOfWeek from Calendar.SUNDAY to SATURDAY and a startDayOfWeek no
        // later than FRIDAY; anything else gives false.
        if (trainInfo != null && dayOfWeek >= Calendar.SUNDAY && dayOfWeek <= Calendar.SATURDAY && startDayOfWeek <= Calendar.FRIDAY) {
            // pos 1 is the day after startDayOfWeek. With start SUNDAY (1) and dayOfWeek MONDAY
            // (2), (2+6-1)%7+1 = 1, which selects flag1. Because startDayOfWeek is at most 6 the
            // sum stays positive, so pos is always 1 to 7.
            int pos = ((dayOfWeek + Calendar.FRIDAY - startDayOfWeek) % Calendar.SATURDAY) + 1;
            switch (pos) {
                case Calendar.SUNDAY:
                    return trainInfo.flag1;
                case Calendar.MONDAY:
                    return trainInfo.flag2;
                case Calendar.TUESDAY:
                    return trainInfo.flag3;
                case Calendar.WEDNESDAY:
                    return trainInfo.flag4;
                case Calendar.THURSDAY:
                    return trainInfo.flag5;
                case Calendar.FRIDAY:
                    return trainInfo.flag6;
                case Calendar.SATURDAY:
                    return trainInfo.flag7;
            }
        }
        return false;
    }
}
