package app.model.place;

import android.os.Parcel;
import android.os.Parcelable;

public class Place implements Parcelable {
    public String name;
    public Float latitude;
    public Float longitude;
    public String city;
    public String country;
    public int zoneId;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later field.
     */
    public Place(Parcel in) {
        this.name = in.readString();
        this.latitude = in.readFloat();
        this.longitude = in.readFloat();
        this.city = in.readString();
        this.country = in.readString();
        this.zoneId = in.readInt();
    }

    public Place(String name, Float latitude, Float longitude, String city, String country, Integer zoneId) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.country = country;
        // A null zoneId throws NullPointerException when it is unboxed into the int field.
        this.zoneId = zoneId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        // latitude and longitude are unboxed here, so both must be non-null before writing.
        parcel.writeFloat(latitude);
        parcel.writeFloat(longitude);
        parcel.writeString(city);
        parcel.writeString(country);
        parcel.writeInt(zoneId);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild a Place from a Parcel.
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
