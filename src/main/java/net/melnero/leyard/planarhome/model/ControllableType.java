/*
 * Describes one category of controllable items with a type key, a display name, a count of items
 * and a sequence number; lists of these sort by sequence alone, so the count and names never
 * affect order.
 */
package net.melnero.leyard.planarhome.model;

public class ControllableType implements Comparable<ControllableType> {
    private String mType;
    private String mTypeName;
    private int mControllableCount;
    private int mSequence;

    public ControllableType(int sequence, String type, String typeName, int controllableCount) {
        setSequence(sequence);
        setType(type);
        setTypeName(typeName);
        setControllableCount(controllableCount);
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getTypeName() {
        return mTypeName;
    }

    public void setTypeName(String typeName) {
        mTypeName = typeName;
    }

    public int getControllableCount() {
        return mControllableCount;
    }

    public void setControllableCount(int controllableCount) {
        mControllableCount = controllableCount;
    }

    public int getSequence() {
        return mSequence;
    }

    public void setSequence(int sequence) {
        mSequence = sequence;
    }

    @Override
    public int compareTo(ControllableType another) {
        // Ascending by sequence: sequence 2 against 5 gives -3, so 2 sorts first; equal sequences
        // compare as 0 even when the types differ.
        return this.mSequence - another.getSequence();
    }
}
