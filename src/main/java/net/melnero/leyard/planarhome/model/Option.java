/*
 * A label and value pair that can cross Bundle and process boundaries as a Parcel: writeToParcel
 * writes the two strings, and CREATOR reads them back into a new Option.
 */
package net.melnero.leyard.planarhome.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A choice shown by label and stored by value. It is Parcelable so it can travel in a Bundle.
 */
public class Option implements Parcelable {
    private final String mLabel;
    private final String mValue;

    public Option(String label, String value) {
        mLabel = label;
        mValue = value;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getValue() {
        return mValue;
    }

    public static final Parcelable.Creator<Option> CREATOR = new Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first read becomes the label; this
            // must keep the order that writeToParcel writes in.
            return new Option(source.readString(), source.readString());
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means there are no file descriptors among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLabel);
        dest.writeString(mValue);
    }
}
