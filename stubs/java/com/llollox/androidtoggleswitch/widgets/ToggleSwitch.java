// Stand-in for the unserved com.llollox androidtoggleswitch library: a row of entries, one of them checked.
package com.llollox.androidtoggleswitch.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ToggleSwitch extends LinearLayout {

    public interface OnChangeListener {
        void onToggleSwitchChanged(int position);
    }

    private OnChangeListener mListener;

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setEntries(List<String> entries) {
        removeAllViews();
        for (int i = 0; i < entries.size(); i++) {
            TextView entry = new TextView(getContext());
            entry.setText(entries.get(i));
            entry.setGravity(Gravity.CENTER);
            entry.setTag(i);
            entry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a click that changes the checked entry is reported.
                    if (!view.isSelected()) {
                        setCheckedPosition((Integer) view.getTag());
                        if (mListener != null) {
                            mListener.onToggleSwitchChanged((Integer) view.getTag());
                        }
                    }
                }
            });
            addView(entry, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCheckedPosition(-1);
    }

    /**
     * -1 checks no entry. The listener is not told.
     */
    public void setCheckedPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView entry = (TextView) getChildAt(i);
            entry.setSelected(i == position);
            entry.setBackgroundColor(i == position ? Color.DKGRAY : Color.TRANSPARENT);
            entry.setTextColor(i == position ? Color.WHITE : Color.GRAY);
        }
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }
}
