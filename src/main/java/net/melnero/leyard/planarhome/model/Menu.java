/*
 * Holds what one menu entry needs to be drawn: image and text resource ids, enabled and visible
 * flags, a color and a gravity. The short constructor fills in defaults for the last two, while
 * the long one takes them from the caller.
 */
package net.melnero.leyard.planarhome.model;

import android.view.Gravity;

public class Menu {
    private int mImageId;
    private int mTextId;
    private boolean mVisible;
    private boolean mEnabled;
    private int mColor;
    private int mGravity;

    public Menu(int imageId, int textId, boolean enabled, boolean visible) {
        setImageId(imageId);
        setTextId(textId);
        setEnabled(enabled);
        setVisible(visible);
        // -1 marks the default color here; the long constructor lets callers pass any value
        // instead.
        setColor(-1);
        // The default places content at the bottom edge and centred horizontally, combining both
        // Gravity flags with a bitwise OR.
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public Menu(int imageId, int textId, boolean enabled, boolean visible, int color, int gravity) {
        setImageId(imageId);
        setTextId(textId);
        setEnabled(enabled);
        setVisible(visible);
        setColor(color);
        setGravity(gravity);
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getImageId() {
        return mImageId;
    }

    public void setImageId(int imageId) {
        mImageId = imageId;
    }

    public int getTextId() {
        return mTextId;
    }

    public void setTextId(int textId) {
        mTextId = textId;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public int getGravity() {
        return mGravity;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }
}
