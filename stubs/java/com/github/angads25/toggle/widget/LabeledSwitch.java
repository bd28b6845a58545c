// Stand-in for the unserved com.github.angads25 toggle library: LabeledSwitch, showing the label of its state.
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class LabeledSwitch extends TextView {
    private String mLabelOn = "ON";
    private String mLabelOff = "OFF";
    private boolean mOn;

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setOn(!mOn);
            }
        });
        show();
    }

    public void setLabelOn(String label) {
        mLabelOn = label;
        show();
    }

    public void setLabelOff(String label) {
        mLabelOff = label;
        show();
    }

    public void setOn(boolean on) {
        mOn = on;
        show();
    }

    public boolean isOn() {
        return mOn;
    }

    private void show() {
        setText(mOn ? mLabelOn : mLabelOff);
        setBackgroundColor(mOn ? Color.DKGRAY : Color.LTGRAY);
        setTextColor(mOn ? Color.WHITE : Color.BLACK);
    }
}
