/*
 * Holds a fareKey string and five nullable Integer charges and moves them through Android parcels.
 * Each Integer goes out as a presence byte, followed by its int only when the field is set, and
 * the Parcel constructor reads the same sequence back; CREATOR lets the framework rebuild records
 * and arrays.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record of a fareKey and five nullable integers.
 */
public class TitledRecord implements Parcelable {

    public String fareKey;
    public Integer reservationCharge;
    public Integer superfastCharge;
    public Integer serviceTax;
    public Integer tatkalMin;
    public Integer tatkalMax;

    public TitledRecord() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // fareKey goes first and needs no flag, since writeString accepts null; reservationCharge,
        // superfastCharge, serviceTax, tatkalMin and tatkalMax follow in that order.
        dest.writeString(this.fareKey);
        // The null check has to come before writeInt: unboxing a null Integer throws
        // NullPointerException. A record with all five charges null writes only five 0 flags after
        // the string.
        if (this.reservationCharge == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.reservationCharge);
        }
        if (this.superfastCharge == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.superfastCharge);
        }
        if (this.serviceTax == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.serviceTax);
        }
        if (this.tatkalMin == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.tatkalMin);
        }
        // tatkalMax is the last value written; a new field must be appended after it both here and
        // in the Parcel constructor.
        if (this.tatkalMax == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.tatkalMax);
        }
    }

    /**
     * Mirrors writeToParcel. A 0 byte leaves the field null without consuming an int; any other
     * byte reads an int next. Example: reservationCharge = 7, superfastCharge = null gives 1, 7, then 0.
     */
    public TitledRecord(Parcel in) {
        this.fareKey = in.readString();
        if (in.readByte() == 0) {
            this.reservationCharge = null;
        } else {
            this.reservationCharge = in.readInt();
        }
        if (in.readByte() == 0) {
            this.superfastCharge = null;
        } else {
            this.superfastCharge = in.readInt();
        }
        if (in.readByte() == 0) {
            this.serviceTax = null;
        } else {
            this.serviceTax = in.readInt();
        }
        if (in.readByte() == 0) {
            this.tatkalMin = null;
        } else {
            this.tatkalMin = in.readInt();
        }
        if (in.readByte() == 0) {
            this.tatkalMax = null;
        } else {
            this.tatkalMax = in.readInt();
        }
    }

    /**
     * The framework finds this factory by its public static final name CREATOR when it unparcels a
     * TitledRecord.
     */
    public static final Creator<TitledRecord> CREATOR = new Creator<TitledRecord>() {
        @Override
        public TitledRecord createFromParcel(Parcel source) {
            return new TitledRecord(source);
        }

        @Override
        public TitledRecord[] newArray(int size) {
            // Returns an array of nulls of the requested size, for the framework to fill.
            return new TitledRecord[size];
        }
    };
}
