/*
 * Stores an int id and twenty-eight nullable Integer values, two named rangeFrom and rangeTo and
 * the rest named by a type number and a code, and moves them through Android parcels.
 * writeToParcel emits the id, then for each Integer in declaration order a presence flag followed
 * by the int only when the field is set. The Parcel constructor consumes the same sequence, and
 * CREATOR lets the framework rebuild records and arrays.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record of an int id and twenty-eight nullable integers. The blank lines between
 * field groups have no effect on the parcel layout.
 */
public class WideRecord implements Parcelable {

    /**
     * A primitive int, so it is always written without a flag, and a new WideRecord holds 0 here
     * rather than null.
     */
    public int id;
    /**
     * For this and every Integer below, null and 0 differ in the parcel: null writes the 0 flag
     * alone, while 0 writes flag 1 and then the int 0.
     */
    public Integer rangeFrom;
    public Integer rangeTo;
    public Integer type1_GN;
    public Integer type1_FC;

    public Integer type2_2S;
    public Integer type2_SL;
    public Integer type2_FC;
    public Integer type3_2S;
    public Integer type3_SL;

    public Integer type3_FC;
    public Integer type3_CC;
    public Integer type3_3A;
    /**
     * Lean and Peak are separate slots with their own flags; setting one leaves the other null.
     */
    public Integer type3_2A_Lean;
    public Integer type3_2A_Peak;
    public Integer type3_3E;

    public Integer type3_1A_Lean;
    public Integer type3_1A_Peak;
    public Integer type5_CC;
    public Integer type5_3A;
    public Integer type6_3A;
    public Integer type6_2A;
    public Integer type6_1A;

    public Integer type7_CC;
    public Integer type7_1A;
    public Integer type8_2S;
    public Integer type8_CC;
    /**
     * type9_non_youth and type9_youth are the last pair written and read; a new field belongs
     * after them in both parcel methods.
     */
    public Integer type9_non_youth;
    public Integer type9_youth;

    /**
     * Leaves id 0 and every Integer null; writing such a record gives 0 followed by twenty-eight 0
     * flags.
     */
    public WideRecord() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: id 5, rangeFrom 1 and everything else null write 5, 1, 1, 0, and then
        // twenty-six more 0 flags.
        dest.writeInt(this.id);
        // The null check must come first, because writeInt takes an int and unboxing a null
        // Integer throws NullPointerException.
        if (this.rangeFrom == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.rangeFrom);
        }
        if (this.rangeTo == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.rangeTo);
        }
        if (this.type1_GN == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type1_GN);
        }
        if (this.type1_FC == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type1_FC);
        }
        if (this.type2_2S == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type2_2S);
        }
        if (this.type2_SL == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type2_SL);
        }
        if (this.type2_FC == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type2_FC);
        }
        if (this.type3_2S == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type3_2S);
        }
        if (this.type3_SL == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type3_SL);
        }
        if (this.type3_FC == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type3_FC);
        }
        if (this.type3_CC == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type3_CC);
        }
        if (this.type3_3A == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type3_3A);
        }
        // Lean is written before Peak; swapping these two blocks here but not in the constructor
        // would exchange the two values on the receiving side without any error.
        if (this.type3_2A_Lean == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type3_2A_Lean);
        }
        if (this.type3_2A_Peak == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type3_2A_Peak);
        }
        if (this.type3_3E == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type3_3E);
        }
        if (this.type3_1A_Lean == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type3_1A_Lean);
        }
        if (this.type3_1A_Peak == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type3_1A_Peak);
        }
        // type5_CC follows type3_1A_Peak directly: the stream carries no names or group markers,
        // so position alone identifies each value.
        if (this.type5_CC == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type5_CC);
        }
        if (this.type5_3A == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type5_3A);
        }
        if (this.type6_3A == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type6_3A);
        }
        if (this.type6_2A == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type6_2A);
        }
        if (this.type6_1A == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type6_1A);
        }
        if (this.type7_CC == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type7_CC);
        }
        if (this.type7_1A == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type7_1A);
        }
        if (this.type8_2S == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type8_2S);
        }
        if (this.type8_CC == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type8_CC);
        }
        if (this.type9_non_youth == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type9_non_youth);
        }
        // Final value of the record; a reader that stops here leaves the parcel positioned where
        // the next object starts.
        if (this.type9_youth == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.type9_youth);
        }
    }

    /**
     * Reads in the same order writeToParcel writes, starting with the id. A mismatch does not
     * fail here; later values silently land in the wrong fields or read past the record.
     */
    public WideRecord(Parcel in) {
        // The id is read first and without a flag, matching the first write.
        this.id = in.readInt();
        // Only a 0 flag leaves the field null and consumes nothing more; any other flag value
        // causes the next int to be read.
        if (in.readByte() == 0) {
            this.rangeFrom = null;
        } else {
            // Example: the sequence 1, 42 sets rangeFrom to 42 by autoboxing the int that readInt
            // returns.
            this.rangeFrom = in.readInt();
        }
        if (in.readByte() == 0) {
            this.rangeTo = null;
        } else {
            this.rangeTo = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type1_GN = null;
        } else {
            this.type1_GN = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type1_FC = null;
        } else {
            this.type1_FC = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type2_2S = null;
        } else {
            this.type2_2S = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type2_SL = null;
        } else {
            this.type2_SL = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type2_FC = null;
        } else {
            this.type2_FC = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type3_2S = null;
        } else {
            this.type3_2S = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type3_SL = null;
        } else {
            this.type3_SL = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type3_FC = null;
        } else {
            this.type3_FC = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type3_CC = null;
        } else {
            this.type3_CC = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type3_3A = null;
        } else {
            this.type3_3A = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type3_2A_Lean = null;
        } else {
            this.type3_2A_Lean = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type3_2A_Peak = null;
        } else {
            this.type3_2A_Peak = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type3_3E = null;
        } else {
            this.type3_3E = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type3_1A_Lean = null;
        } else {
            this.type3_1A_Lean = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type3_1A_Peak = null;
        } else {
            this.type3_1A_Peak = in.readInt();
        }
        // type5_CC is read right after type3_1A_Peak, mirroring the write order.
        if (in.readByte() == 0) {
            this.type5_CC = null;
        } else {
            this.type5_CC = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type5_3A = null;
        } else {
            this.type5_3A = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type6_3A = null;
        } else {
            this.type6_3A = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type6_2A = null;
        } else {
            this.type6_2A = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type6_1A = null;
        } else {
            this.type6_1A = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type7_CC = null;
        } else {
            this.type7_CC = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type7_1A = null;
        } else {
            this.type7_1A = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type8_2S = null;
        } else {
            this.type8_2S = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type8_CC = null;
        } else {
            this.type8_CC = in.readInt();
        }
        if (in.readByte() == 0) {
            this.type9_non_youth = null;
        } else {
            this.type9_non_youth = in.readInt();
        }
        // This last read consumes the final flag and value, so the next object in the same parcel
        // starts right after it.
        if (in.readByte() == 0) {
            this.type9_youth = null;
        } else {
            this.type9_youth = in.readInt();
        }
    }

    /**
     * The framework looks up this public static final field named CREATOR when it unparcels a
     * WideRecord.
     */
    public static final Creator<WideRecord> CREATOR = new Creator<WideRecord>() {
        @Override
        public WideRecord createFromParcel(Parcel source) {
            return new WideRecord(source);
        }

        @Override
        public WideRecord[] newArray(int size) {
            // Returns an array of nulls of the requested size, for the framework to fill.
            return new WideRecord[size];
        }
    };
}
