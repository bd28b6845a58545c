package net.melnero.leyard.planarhome.model;

/**
 * A wall switch type offered for programming: its position, type code and display name.
 */
public class SwitchType {
    private final int mId;
    private final String mType;
    private final String mName;

    public SwitchType(int id, String type, String name) {
        mId = id;
        mType = type;
        mName = name;
    }

    public String getType() {
        return mType;
    }
}
