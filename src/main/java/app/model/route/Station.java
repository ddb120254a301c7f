/*
 * Holds one stop of a train's route as loaded fields and derives two display values from them: the
 * scheduled time shifted by the delay, and the name in the current app language. TrainTimeline
 * reads sequence, stationCode, distance, group and the names, parsing distance with
 * Double.parseDouble.
 */
package app.model.route;

import app.util.AppHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Station {
    public int sequence;
    public String stationCode;
    public String name;
    public String distance;
    public Integer delayMinutes;

    public String nameLocale1;
    public String nameLocale2;
    public String nameLocale3;
    public String nameLocale4;
    public String nameLocale5;
    public String nameLocale6;
    public String nameLocale7;

    public Integer group;
    public String scheduledTime;
    public String extraText1;
    public String passingStations;

    /**
     * Reads the hour from characters 0–1 and the minute from 3–4 of scheduledTime, sets them on
     * today's date, adds delayMinutes and formats as HH:mm, so the result wraps past midnight:
     * "23:50" with a delay of 15 gives "00:05". A time shorter than 5 characters counts as 00:00;
     * a non-numeric hour gives 00:00, and a non-numeric minute keeps the parsed hour with minute
     * 0.
     */
    public String getAdjustedTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        int hour = 0;
        int minute = 0;
        try {
            if(scheduledTime.length() >= 5) {
                hour = Integer.valueOf(scheduledTime.substring(0,2));
                minute = Integer.valueOf(scheduledTime.substring(3,5));
            }
        } catch (NumberFormatException e) {
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.add(Calendar.MINUTE, delayMinutes);

        String time = sdf.format(calendar.getTimeInMillis());
        if (time == null) {
            return "";
        }

        return time;
    }

    /**
     * Picks the name field by the ordinal of AppHelpers.getLanguage(): 0 and 8 give name, 1 to 7
     * give nameLocale1 to nameLocale7, and any other ordinal or a null field gives an empty
     * string.
     */
    public String getLocalizedName() {
        int sel = AppHelpers.getLanguage().ordinal();
        String localizedText = "";
        switch (sel)
        {
            case 0:
                localizedText = name;
                break;
            case 1:
                localizedText = nameLocale1;
                break;
            case 2:
                localizedText = nameLocale2;
                break;
            case 3:
                localizedText = nameLocale3;
                break;
            case 4:
                localizedText = nameLocale4;
                break;
            case 5:
                localizedText = nameLocale5;
                break;
            case 6:
                localizedText = nameLocale6;
                break;
            case 7:
                localizedText = nameLocale7;
                break;
            case 8:
                localizedText = name;
                break;

        }
        if (localizedText == null) {
            return "";
        }
        return localizedText;
    }
}
