/*
 * Represents a scanned network by SSID and signal strength, comparable and equal by SSID alone,
 * and Parcelable so it can be placed in Intents or Bundles. The CREATOR rebuilds an instance
 * through the Parcel constructor, which must read fields in the same order writeToParcel writes
 * them.
 */
package net.melnero.leyard.planarhome.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Wifi implements Comparable<Wifi>, Parcelable {
    private String mSsid;
    private int mRssi;

    public Wifi(String ssid, int rssi) {
        setSsid(ssid);
        setRssi(rssi);
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public int getRssi() {
        return mRssi;
    }

    public void setRssi(int rssi) {
        mRssi = rssi;
    }

    @Override
    public int compareTo(Wifi another) {
        // Ordering is by SSID text only, so two entries with the same name but different RSSI
        // compare as 0.
        return mSsid.compareTo(another.getSsid());
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Wifi) {
            return mSsid.equals(((Wifi) other).getSsid());
        }
        return false;
    }

    public static final Parcelable.Creator<Wifi> CREATOR = new Creator<Wifi>() {
        @Override
        public Wifi createFromParcel(Parcel source) {
            return new Wifi(source);
        }

        @Override
        public Wifi[] newArray(int size) {
            return new Wifi[size];
        }
    };

    public Wifi(Parcel source) {
        // The SSID is read before the RSSI to mirror writeToParcel; swapping either side would
        // misread the parcel.
        setSsid(source.readString());
        setRssi(source.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSsid);
        dest.writeInt(mRssi);
    }

    @Override
    public String toString() {
        return new StringBuilder(Wifi.class.getSimpleName()).append("{ssid='").append(mSsid).append("', rssi='").append(mRssi).append("'}").toString();
    }
}
