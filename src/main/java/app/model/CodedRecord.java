package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable with a primitive rank and three strings.
 */
public class CodedRecord implements Parcelable {

    public int rank;
    public String title;
    public String code;
    public String note;

    public CodedRecord() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.rank);
        dest.writeString(this.title);
        dest.writeString(this.code);
        dest.writeString(this.note);
    }

    /**
     * Reads rank, title, code and note in the order they were written.
     */
    public CodedRecord(Parcel in) {
        this.rank = in.readInt();
        this.title = in.readString();
        this.code = in.readString();
        this.note = in.readString();
    }

    public static final Creator<CodedRecord> CREATOR = new Creator<CodedRecord>() {
        @Override
        public CodedRecord createFromParcel(Parcel source) {
            return new CodedRecord(source);
        }

        @Override
        public CodedRecord[] newArray(int size) {
            return new CodedRecord[size];
        }
    };

}
