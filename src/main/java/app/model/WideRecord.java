package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record of an int header and twenty-eight nullable integers. The blank lines between
 * field groups have no effect on the parcel layout.
 */
public class WideRecord implements Parcelable {

    /**
     * Primitive, so it is always written as a bare int with no presence byte and defaults to 0 on
     * a new record.
     */
    public int header;
    public Integer value1;
    public Integer value2;
    public Integer value3;
    public Integer value4;

    public Integer value5;
    public Integer value6;
    public Integer value7;
    public Integer value8;
    public Integer value9;

    public Integer value10;
    public Integer value11;
    public Integer value12;
    public Integer value13;
    public Integer value14;
    public Integer value15;

    public Integer value16;
    public Integer value17;
    public Integer value18;
    public Integer value19;
    public Integer value20;
    public Integer value21;
    public Integer value22;

    public Integer value23;
    public Integer value24;
    public Integer value25;
    public Integer value26;
    public Integer value27;
    public Integer value28;

    public WideRecord() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.header);
        // A null value is written as a lone 0 marker with no int after it. Dropping the marker
        // would shift every later read by one slot.
        if (this.value1 == null) {
            dest.writeByte((byte) (0));
        } else {
            // Marker 1 tells the reader that exactly one int follows for this field.
            dest.writeByte((byte) (1));
            dest.writeInt(this.value1);
        }
        if (this.value2 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value2);
        }
        if (this.value3 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value3);
        }
        if (this.value4 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value4);
        }
        if (this.value5 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value5);
        }
        if (this.value6 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value6);
        }
        if (this.value7 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value7);
        }
        if (this.value8 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value8);
        }
        if (this.value9 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value9);
        }
        if (this.value10 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value10);
        }
        if (this.value11 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value11);
        }
        if (this.value12 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value12);
        }
        if (this.value13 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value13);
        }
        if (this.value14 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value14);
        }
        if (this.value15 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value15);
        }
        if (this.value16 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value16);
        }
        if (this.value17 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value17);
        }
        if (this.value18 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value18);
        }
        if (this.value19 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value19);
        }
        if (this.value20 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value20);
        }
        if (this.value21 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value21);
        }
        if (this.value22 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value22);
        }
        if (this.value23 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value23);
        }
        if (this.value24 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value24);
        }
        if (this.value25 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value25);
        }
        if (this.value26 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value26);
        }
        if (this.value27 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value27);
        }
        if (this.value28 == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.value28);
        }
    }

    /**
     * Reads in the same order writeToParcel writes, starting with the header. A mismatch does not
     * fail here; later values silently land in the wrong fields or read past the record.
     */
    public WideRecord(Parcel in) {
        this.header = in.readInt();
        // A 0 marker leaves the field null and consumes nothing more. Any nonzero marker consumes
        // the following int.
        if (in.readByte() == 0) {
            this.value1 = null;
        } else {
            this.value1 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value2 = null;
        } else {
            this.value2 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value3 = null;
        } else {
            this.value3 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value4 = null;
        } else {
            this.value4 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value5 = null;
        } else {
            this.value5 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value6 = null;
        } else {
            this.value6 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value7 = null;
        } else {
            this.value7 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value8 = null;
        } else {
            this.value8 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value9 = null;
        } else {
            this.value9 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value10 = null;
        } else {
            this.value10 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value11 = null;
        } else {
            this.value11 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value12 = null;
        } else {
            this.value12 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value13 = null;
        } else {
            this.value13 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value14 = null;
        } else {
            this.value14 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value15 = null;
        } else {
            this.value15 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value16 = null;
        } else {
            this.value16 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value17 = null;
        } else {
            this.value17 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value18 = null;
        } else {
            this.value18 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value19 = null;
        } else {
            this.value19 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value20 = null;
        } else {
            this.value20 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value21 = null;
        } else {
            this.value21 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value22 = null;
        } else {
            this.value22 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value23 = null;
        } else {
            this.value23 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value24 = null;
        } else {
            this.value24 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value25 = null;
        } else {
            this.value25 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value26 = null;
        } else {
            this.value26 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value27 = null;
        } else {
            this.value27 = in.readInt();
        }
        if (in.readByte() == 0) {
            this.value28 = null;
        } else {
            this.value28 = in.readInt();
        }
    }

    /**
     * Parcelable needs this static CREATOR to rebuild records from a Parcel and to size typed
     * arrays.
     */
    public static final Creator<WideRecord> CREATOR = new Creator<WideRecord>() {
        @Override
        public WideRecord createFromParcel(Parcel source) {
            return new WideRecord(source);
        }

        @Override
        public WideRecord[] newArray(int size) {
            return new WideRecord[size];
        }
    };
}
