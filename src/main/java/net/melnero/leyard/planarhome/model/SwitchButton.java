/*
 * Tracks one switch button's position in sequence and whether it has been configured; buttons sort
 * ascending by sequence.
 */
package net.melnero.leyard.planarhome.model;

public class SwitchButton implements Comparable<SwitchButton> {
    private int mSequence;
    private boolean mIsConfigured;

    public SwitchButton(int sequence, boolean isConfigured) {
        setSequence(sequence);
        setIsConfigured(isConfigured);
    }

    public int getSequence() {
        return mSequence;
    }

    public void setSequence(int sequence) {
        mSequence = sequence;
    }

    public boolean isConfigured() {
        return mIsConfigured;
    }

    public void setIsConfigured(boolean isConfigured) {
        mIsConfigured = isConfigured;
    }

    @Override
    public int compareTo(SwitchButton another) {
        // Sequence 1 against 3 yields -2, putting 1 first; the configured flag never affects
        // order.
        return this.mSequence - another.getSequence();
    }
}
