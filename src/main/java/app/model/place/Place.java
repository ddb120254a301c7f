package app.model.place;

import android.os.Parcel;
import android.os.Parcelable;

public class Place implements Parcelable {
    public String stationCode;
    public Float lng;
    public Float lat;
    public String distance;
    public String scheduledTime;
    public int dayOffset;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later field.
     */
    public Place(Parcel in) {
        this.stationCode = in.readString();
        this.lng = in.readFloat();
        this.lat = in.readFloat();
        this.distance = in.readString();
        this.scheduledTime = in.readString();
        this.dayOffset = in.readInt();
    }

    public Place(String stationCode, Float lng, Float lat, String distance, String scheduledTime, Integer dayOffset) {
        this.stationCode = stationCode;
        this.lng = lng;
        this.lat = lat;
        this.distance = distance;
        this.scheduledTime = scheduledTime;
        // A null dayOffset throws NullPointerException when it is unboxed into the int field.
        this.dayOffset = dayOffset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(stationCode);
        // lng and lat are unboxed here, so both must be non-null before writing.
        parcel.writeFloat(lng);
        parcel.writeFloat(lat);
        parcel.writeString(distance);
        parcel.writeString(scheduledTime);
        parcel.writeInt(dayOffset);
    }

    /**
     * Android finds this static field by the stationCode CREATOR to rebuild a Place from a Parcel.
     */
    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
