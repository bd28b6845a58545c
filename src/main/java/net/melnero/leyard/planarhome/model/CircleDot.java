/*
 * Plain mutable holder for one dot: whether it is highlighted, an integer degree and a separate
 * positive/negative flag; the constructor routes each argument through its setter and no value is
 * range-checked.
 */
package net.melnero.leyard.planarhome.model;

public class CircleDot {
    private boolean mHighlighted;
    private int mDegree;
    private boolean mPositive;

    public CircleDot(boolean highlighted, int degree, boolean positive) {
        setHighlighted(highlighted);
        setDegree(degree);
        setPositive(positive);
    }

    public boolean isHighlighted() {
        return mHighlighted;
    }

    public void setHighlighted(boolean highlighted) {
        mHighlighted = highlighted;
    }

    public int getDegree() {
        return mDegree;
    }

    public void setDegree(int degree) {
        mDegree = degree;
    }

    public boolean isPositive() {
        return mPositive;
    }

    public void setPositive(boolean positive) {
        mPositive = positive;
    }
}
