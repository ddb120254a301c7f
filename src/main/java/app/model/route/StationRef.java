/*
 * Holds a station code and name, and carries both through a Parcel in a fixed order.
 */
package app.model.route;

import android.os.Parcel;
import android.os.Parcelable;

public class StationRef implements Parcelable
{
    public String name, code;

    /**
     * Reads code before name, matching the order writeToParcel writes them; changing either order
     * alone would swap the two fields.
     */
    public StationRef(Parcel in)
    {
        this.code = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<StationRef> CREATOR = new Creator<StationRef>()
    {
        @Override
        public StationRef createFromParcel(Parcel parcel)
        {
            return new StationRef(parcel);
        }

        @Override
        public StationRef[] newArray(int i)
        {
            return new StationRef[i];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(this.code);
        parcel.writeString(this.name);
    }

    /**
     * Takes code first, unlike the field declaration order.
     */
    public StationRef(String code, String name)
    {
        this.code = code;
        this.name = name;
    }
}
