/*
 * Describes one train by number, name, end codes, departure time, platform and stop list, and
 * carries all of these through a Parcel in one fixed field order. The constructor and
 * writeToParcel must keep that order in step. The two static collections hold NamedItem values and
 * are shared by every instance.
 */
package app.model.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainInfo implements Parcelable
{
    public TrainInfo(String num, String name, String from, String to, String time, Integer platform)
    {
        trainNumber = num;
        trainName = name;
        fromCode = from;
        toCode = to;
        departureTime = time;
        this.platform = platform;
    }

    public static final List<NamedItem> allItems = new ArrayList<>();
    public static final Map<String, NamedItem> itemsByCode = new HashMap<>();
    public TrainInfo(Parcel in)
    {
        this.trainNumber = in.readString();
        this.trainName = in.readString();
        this.fromCode = in.readString();
        this.toCode = in.readString();
        this.departureTime = in.readString();
        this.platform = in.readInt();
        // The list is created first because readList appends into an existing list; the StationRef
        // class loader lets its items be rebuilt.
        this.stops = new ArrayList<>();
        in.readList(this.stops, StationRef.class.getClassLoader());
    }
    public static final Parcelable.Creator<TrainInfo> CREATOR = new Creator<TrainInfo>()
    {
        @Override
        public TrainInfo createFromParcel(Parcel parcel)
        {
            return new TrainInfo(parcel);
        }

        @Override
        public TrainInfo[] newArray(int i)
        {
            return new TrainInfo[i];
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
        parcel.writeString(this.trainNumber);
        parcel.writeString(this.trainName);
        parcel.writeString(this.fromCode);
        parcel.writeString(this.toCode);
        parcel.writeString(this.departureTime);
        // writeInt unboxes platform, so platform must not be null when the object is parceled.
        parcel.writeInt(this.platform);
        // Order must match the Parcel constructor: five strings, the platform, then the stops.
        parcel.writeList(this.stops);
    }

    public static class NamedItem
    {
        public final String code;
        public final String name;

        public NamedItem(String code, String name, String sc)
        {
            this.code = code;
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }
    public String trainNumber, trainName, fromCode, toCode, departureTime;
    public Integer platform;
    public List<StationRef> stops;
}
