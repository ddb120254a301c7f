package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record of a title and five nullable integers.
 */
public class TitledRecord implements Parcelable {

    public String title;
    public Integer first;
    public Integer second;
    public Integer third;
    public Integer fourth;
    public Integer fifth;

    public TitledRecord() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        if (this.first == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.first);
        }
        if (this.second == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.second);
        }
        if (this.third == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.third);
        }
        if (this.fourth == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.fourth);
        }
        if (this.fifth == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(this.fifth);
        }
    }

    /**
     * Mirrors writeToParcel. A 0 byte leaves the field null without consuming an int; any other
     * byte reads an int next. Example: first = 7, second = null gives 1, 7, then 0.
     */
    public TitledRecord(Parcel in) {
        this.title = in.readString();
        if (in.readByte() == 0) {
            this.first = null;
        } else {
            this.first = in.readInt();
        }
        if (in.readByte() == 0) {
            this.second = null;
        } else {
            this.second = in.readInt();
        }
        if (in.readByte() == 0) {
            this.third = null;
        } else {
            this.third = in.readInt();
        }
        if (in.readByte() == 0) {
            this.fourth = null;
        } else {
            this.fourth = in.readInt();
        }
        if (in.readByte() == 0) {
            this.fifth = null;
        } else {
            this.fifth = in.readInt();
        }
    }

    public static final Creator<TitledRecord> CREATOR = new Creator<TitledRecord>() {
        @Override
        public TitledRecord createFromParcel(Parcel source) {
            return new TitledRecord(source);
        }

        @Override
        public TitledRecord[] newArray(int size) {
            return new TitledRecord[size];
        }
    };
}
