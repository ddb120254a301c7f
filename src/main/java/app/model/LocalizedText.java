/*
 * Holds one text as a fallback plus seven language variants and returns the one for the app's
 * current language, never null. It also round-trips through Android parcels: writeToParcel and the
 * Parcel constructor share one fixed field order, and each nullable Float in that order is
 * preceded by a presence byte.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppHelpers;

/**
 * Parcelable text entry holding a fallback text and seven per-language variants, chosen by the
 * ordinal of AppHelpers.getLanguage().
 */
public class LocalizedText implements Parcelable {

    public int sortOrder;
    public String label;
    public String fallbackText;
    public Float scale;
    public Float factor;
    public String localeText1;
    public String localeText2;
    public String localeText3;
    public String localeText4;
    public String localeText5;
    public String localeText6;
    public String localeText7;

    public LocalizedText() {}

    // Picks the text for the current language; ordinal 0 and unknown values use the fallback.
    public String getLocalizedText() {
        String tmp;
        // Example: with ordinal 3 and localeText3 null, tmp is null here and becomes an empty
        // string below; it does not fall back to fallbackText.
        switch (AppHelpers.getLanguage().ordinal()) {
            case 1:
                tmp = localeText1;
                break;
            case 2:
                tmp = localeText2;
                break;
            case 3:
                tmp = localeText3;
                break;
            case 4:
                tmp = localeText4;
                break;
            case 5:
                tmp = localeText5;
                break;
            case 6:
                tmp = localeText6;
                break;
            case 7:
                tmp = localeText7;
                break;
            default:
                tmp = fallbackText;
                break;
        }
        // Callers get an empty string rather than null, whichever branch was taken, the fallback
        // included.
        if (tmp == null) tmp = "";
        return tmp;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is sortOrder, label, fallbackText, scale, factor, then localeText1 to localeText7;
        // the Parcel constructor reads it back in exactly this order.
        dest.writeInt(this.sortOrder);
        dest.writeString(this.label);
        dest.writeString(this.fallbackText);
        // Example: scale 2.5 and factor null write 1, 2.5, 0, and nothing else for factor.
        if (this.scale == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeFloat(this.scale);
        }
        if (this.factor == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeFloat(this.factor);
        }
        // No presence byte is needed for the strings, because Parcel.writeString accepts null and
        // readString returns it.
        dest.writeString(this.localeText1);
        dest.writeString(this.localeText2);
        dest.writeString(this.localeText3);
        dest.writeString(this.localeText4);
        dest.writeString(this.localeText5);
        dest.writeString(this.localeText6);
        dest.writeString(this.localeText7);
    }

    public LocalizedText(Parcel in) {
        this.sortOrder = in.readInt();
        this.label = in.readString();
        this.fallbackText = in.readString();
        // Only 0 means absent; any other byte makes the next float the value.
        if (in.readByte() == 0) {
            this.scale = null;
        } else {
            this.scale = in.readFloat();
        }
        if (in.readByte() == 0) {
            this.factor = null;
        } else {
            this.factor = in.readFloat();
        }
        this.localeText1 = in.readString();
        this.localeText2 = in.readString();
        this.localeText3 = in.readString();
        this.localeText4 = in.readString();
        this.localeText5 = in.readString();
        this.localeText6 = in.readString();
        this.localeText7 = in.readString();
    }

    public static final Creator<LocalizedText> CREATOR = new Creator<LocalizedText>() {
        @Override
        public LocalizedText createFromParcel(Parcel source) {
            return new LocalizedText(source);
        }

        @Override
        public LocalizedText[] newArray(int size) {
            return new LocalizedText[size];
        }
    };
}
