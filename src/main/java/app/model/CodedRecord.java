/*
 * Moves an int id and three strings through Android parcels; CREATOR is what the framework calls
 * to rebuild a record from the stream that writeToParcel produces.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable with a primitive id and three strings.
 */
public class CodedRecord implements Parcelable {

    public int id;
    public String typeName;
    public String fareType;
    public String unreserved;

    public CodedRecord() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The stream is id, typeName, fareType, unreserved with no tags, so position alone
        // identifies each value; a field added or moved here must change in the Parcel constructor
        // too.
        dest.writeInt(this.id);
        dest.writeString(this.typeName);
        dest.writeString(this.fareType);
        dest.writeString(this.unreserved);
    }

    /**
     * Reads id, typeName, fareType and unreserved in the order they were written.
     */
    public CodedRecord(Parcel in) {
        this.id = in.readInt();
        this.typeName = in.readString();
        this.fareType = in.readString();
        this.unreserved = in.readString();
    }

    public static final Creator<CodedRecord> CREATOR = new Creator<CodedRecord>() {
        @Override
        public CodedRecord createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads from the parcel's current position.
            return new CodedRecord(source);
        }

        @Override
        public CodedRecord[] newArray(int size) {
            return new CodedRecord[size];
        }
    };

}
