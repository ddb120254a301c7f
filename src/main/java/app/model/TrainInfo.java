/*
 * Holds one train entry with a name in up to eight languages, schedule and stop data and seven
 * optional flags. getLocalizedName returns the name for the app's current language, compareTo
 * orders entries by sortName with a null sortName first, and writeToParcel together with the
 * Parcel constructor carries part of the fields through Android parcels in a fixed order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppHelpers;
import app.model.route.Station;
import app.model.route.StationPair;

import java.util.List;

/**
 * Comparable is used raw, so compareTo receives an Object and casts it; an argument that is not a
 * TrainInfo throws ClassCastException.
 */
public class TrainInfo implements Parcelable, Comparable {
    public String station;
    public String stationCode;
    public int sortKey;
    public String sortName;
    public String name;
    public String alias;
    public String pathA;
    public String pathB;
    public String pathC;
    public String pathD;
    public String pathE;
    public String pathF;
    public Integer lineNumber;
    public String[][] timetable;
    public Float[] fares;
    public String note;
    /** Parcelled as 0 = null, 1 = true, 2 = false. **/
    public Boolean flag1, flag2, flag3, flag4, flag5, flag6, flag7;

    public StationPair schedule;
    public List<Station> stops;
    public int sequence;

    public TrainInfo() {}

    @Override
    public int compareTo(Object o) {
        TrainInfo o2 = (TrainInfo) o;
        // A record with no sort name goes before one with a sort name.
        if (o2 != null && o2.sortName == null) {
            return this.sortName == null ? 0 : 1;
        }
        if (o2 != null && this.sortName != null) {
            // String.compareTo is case-sensitive and compares UTF-16 code units, so "agra" sorts
            // after "Bhopal".
            return this.sortName.compareTo(o2.sortName);
        }
        // Reached when o is null, or when this sortName is null and the other's is set; -1 puts
        // this first.
        return -1;
    }

    // Picks the name for the current language; unknown values use the default name.
    public String getLocalizedName() {
        String tmp;
        switch (AppHelpers.getLanguage().ordinal()) {
            // Unlike LocalizedText, ordinal 0 maps to name here, so the others shift by one:
            // ordinal 1 gives alias and ordinal 2 gives pathA.
            case 0:
                tmp = name;
                break;
            case 1:
                tmp = alias;
                break;
            case 2:
                tmp = pathA;
                break;
            case 3:
                tmp = pathB;
                break;
            case 4:
                tmp = pathC;
                break;
            case 5:
                tmp = pathD;
                break;
            case 6:
                tmp = pathE;
                break;
            case 7:
                tmp = pathF;
                break;
            default:
                tmp = name;
                break;
        }
        // A missing translation yields an empty string, not name.
        if (tmp == null) tmp = "";
        return tmp;
    }

    /**
     * Declared between methods but written to the parcel second, right after sequence.
     */
    public String origin;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the fields written here cross the parcel; station, stationCode, timetable, fares,
        // schedule and stops are not in the stream, so a rebuilt copy has them null.
        dest.writeInt(this.sequence);
        dest.writeString(this.origin);
        dest.writeString(this.name);
        dest.writeString(this.alias);
        dest.writeString(this.pathA);
        dest.writeString(this.pathB);
        dest.writeString(this.pathC);
        dest.writeString(this.pathD);
        dest.writeString(this.pathE);
        dest.writeString(this.pathF);
        // Example: lineNumber 12 writes 1 then 12; null writes only 0, and no int.
        if (this.lineNumber == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.lineNumber);
        }
        dest.writeString(this.note);
        dest.writeByte((byte) (this.flag1 == null ? 0 : this.flag1 ? 1 : 2));
        dest.writeByte((byte) (this.flag2 == null ? 0 : this.flag2 ? 1 : 2));
        dest.writeByte((byte) (this.flag3 == null ? 0 : this.flag3 ? 1 : 2));
        dest.writeByte((byte) (this.flag4 == null ? 0 : this.flag4 ? 1 : 2));
        dest.writeByte((byte) (this.flag5 == null ? 0 : this.flag5 ? 1 : 2));
        dest.writeByte((byte) (this.flag6 == null ? 0 : this.flag6 ? 1 : 2));
        dest.writeByte((byte) (this.flag7 == null ? 0 : this.flag7 ? 1 : 2));
        // sortKey and sortName come after the seven flag bytes; the reader must consume all seven
        // flags before reading them.
        dest.writeInt(this.sortKey);
        dest.writeString(this.sortName);
    }

    public TrainInfo(Parcel in) {
        this.sequence = in.readInt();
        this.origin = in.readString();
        this.name = in.readString();
        this.alias = in.readString();
        this.pathA = in.readString();
        this.pathB = in.readString();
        this.pathC = in.readString();
        this.pathD = in.readString();
        this.pathE = in.readString();
        this.pathF = in.readString();
        if (in.readByte() == 0) {
            this.lineNumber = null;
        } else {
            this.lineNumber = in.readInt();
        }
        this.note = in.readString();
        byte tmpFlag1 = in.readByte();
        // Any byte other than 0 or 1 reads back as false, not only 2.
        this.flag1 = tmpFlag1 == 0 ? null : tmpFlag1 == 1;
        byte tmpFlag2 = in.readByte();
        this.flag2 = tmpFlag2 == 0 ? null : tmpFlag2 == 1;
        byte tmpFlag3 = in.readByte();
        this.flag3 = tmpFlag3 == 0 ? null : tmpFlag3 == 1;
        byte tmpFlag4 = in.readByte();
        this.flag4 = tmpFlag4 == 0 ? null : tmpFlag4 == 1;
        byte tmpFlag5 = in.readByte();
        this.flag5 = tmpFlag5 == 0 ? null : tmpFlag5 == 1;
        byte tmpFlag6 = in.readByte();
        this.flag6 = tmpFlag6 == 0 ? null : tmpFlag6 == 1;
        byte tmpFlag7 = in.readByte();
        this.flag7 = tmpFlag7 == 0 ? null : tmpFlag7 == 1;
        this.sortKey = in.readInt();
        // sortName is the last value read, which leaves the parcel positioned at the next object.
        this.sortName = in.readString();
    }

    public static final Creator<TrainInfo> CREATOR = new Creator<TrainInfo>() {
        @Override
        public TrainInfo createFromParcel(Parcel source) {
            return new TrainInfo(source);
        }

        @Override
        public TrainInfo[] newArray(int size) {
            return new TrainInfo[size];
        }
    };
}
