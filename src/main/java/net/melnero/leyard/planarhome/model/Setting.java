/*
 * Holds one row of a settings list: title and value strings, an image resource id, a flag for
 * whether the action is bound to the image, and a title color. The constructor sets the color to
 * -1 rather than taking it as an argument.
 */
package net.melnero.leyard.planarhome.model;

public class Setting {
    private String mTitle;
    private String mValue;
    private int mImageId;
    private boolean mActionByImage;
    private int mTitleColor;

    public Setting(String title, String value, int imageId, boolean actionByImage) {
        setTitle(title);
        setValue(value);
        setImageId(imageId);
        setActionByImage(actionByImage);
        // Callers wanting another title color must call setTitleColor after construction.
        setTitleColor(-1);
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public int getImageId() {
        return mImageId;
    }

    public void setImageId(int imageId) {
        mImageId = imageId;
    }

    public boolean actionByImage() {
        return mActionByImage;
    }

    public void setActionByImage(boolean actionByImage) {
        mActionByImage = actionByImage;
    }
}
