package net.melnero.leyard.planarhome.model;

/**
 * One statistic of a location tile: the element type's label and how many the location has.
 */
public class LocationElement {
    private final String mType;
    private final int mCount;

    public LocationElement(String type, int count) {
        mType = type;
        mCount = count;
    }

    public String getType() {
        return mType;
    }

    public int getCount() {
        return mCount;
    }
}
