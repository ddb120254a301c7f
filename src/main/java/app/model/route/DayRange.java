/*
 * Enumerates six day ranges, each tied to an integer code, and carries them through a Parcel as
 * that code alone.
 */
package app.model.route;

import android.os.Parcel;
import android.os.Parcelable;

public enum DayRange implements Parcelable
{
    ALL_DAYS(1), THREE_DAYS_BACK(2), DAY_BEFORE_YESTERDAY(3), YESTERDAY(4), TODAY(5), TOMORROW(6);

    public int code;

    DayRange(int code)
    {
        this.code = code;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the code is written; createFromParcel turns it back into a constant.
        parcel.writeInt(code);
    }

    public static final Parcelable.Creator<DayRange> CREATOR = new Parcelable.Creator<DayRange>() {

        @Override
        public DayRange createFromParcel(Parcel parcel) {
            // Codes 2 to 6 map back to their own constant, while 1 and any unrecognised code fall
            // to ALL_DAYS, so reading never fails on an odd value.
            switch (parcel.readInt())
            {
                case 2:
                    return THREE_DAYS_BACK;
                case 3:
                    return DAY_BEFORE_YESTERDAY;
                case 4:
                    return YESTERDAY;
                case 5:
                    return TODAY;
                case 6:
                    return TOMORROW;
                default:
                    return ALL_DAYS;
            }
        }

        @Override
        public DayRange[] newArray(int i) {
            return new DayRange[i];
        }
    };
}
