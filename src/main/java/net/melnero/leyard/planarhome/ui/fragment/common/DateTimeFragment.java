/*
 * Square, rounded dialog for picking a date and a 24-hour time, starting from the timestamp given
 * to getInstance. Both pickers write straight into one Calendar. OK returns that Calendar's millis
 * in mData under RETURN_CODE_TIMESTAMP and closes; cancel closes without setting mData. Whenever
 * the time is changed, an end time gets seconds and milliseconds of 59.999 so it covers the whole
 * chosen minute; any other time gets zero.
 */
package net.melnero.leyard.planarhome.ui.fragment.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class DateTimeFragment extends BaseFragment {
    @BindView(R.id.date_picker)
    DatePicker datePicker;

    @BindView(R.id.time_picker)
    TimePicker timePicker;

    @BindView(R.id.datetime_layout)
    LinearLayout mDateTimeLayout;

    @BindView(R.id.datetime_view)
    CardView mDateTimeView;

    private long mTimestamp;
    private boolean mIsEndTime;
    private Calendar mCalendar;

    /**
     * Values travel in the arguments bundle so they survive the fragment being re-created;
     * onCreate reads them back.
     */
    public static DateTimeFragment getInstance(long timestamp, boolean isEndTime) {
        DateTimeFragment fragment = new DateTimeFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("timestamp", timestamp);
        bundle.putBoolean("isendtime", isEndTime);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        mTimestamp = bundle.getLong("timestamp");
        mIsEndTime = bundle.getBoolean("isendtime");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_date_time;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The layout is a square as wide as the screen. The card radius is half of that width less
        // 30dp; for example, 1080px with 30dp at 90px gives (1080-90)/2 = 495.
        int size = Utilities.getWidth(getContext());

        mDateTimeLayout.getLayoutParams().height = size;
        mDateTimeLayout.getLayoutParams().width = size;
        int radius = size - Utilities.dpToPixels(30, getContext());
        mDateTimeView.setRadius(radius/2);

        resizePicker(datePicker);
        resizePicker(timePicker);

        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(mTimestamp);

        int year = mCalendar.get(Calendar.YEAR);
        // Calendar months are zero-based, which matches DatePicker.init and its listener, so no
        // offset is needed.
        int month = mCalendar.get(Calendar.MONTH);
        int date = mCalendar.get(Calendar.DATE);
        datePicker.init(year, month, date, new DatePicker.OnDateChangedListener(){

            @Override
            public void onDateChanged(DatePicker view, int pickedYear, int monthOfYear, int dayOfMonth) {
                mCalendar.set(Calendar.YEAR, pickedYear);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }
        });

        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mCalendar.set(Calendar.MINUTE, minute);

                if (mIsEndTime) {
                    mCalendar.set(Calendar.SECOND, 59);
                    mCalendar.set(Calendar.MILLISECOND, 999);
                }
                else {
                    mCalendar.set(Calendar.SECOND, 0);
                    mCalendar.set(Calendar.MILLISECOND, 0);
                }
            }
        });
    }

    private void resizePicker(FrameLayout tp) {
        List<NumberPicker> npList = findNumberPicker(tp);
        for (NumberPicker np : npList) {
            resizeNumberPicker(np);
        }
    }
    /**
     * Searches only direct children and nested LinearLayouts. The first LinearLayout subtree that
     * holds any pickers returns its list at once, which drops pickers collected at this level and
     * skips later siblings.
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup){
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }
    private void resizeNumberPicker(NumberPicker np){
        // Each spinner gets a seventh of the width less 30dp; for example, (1080-90)/7 = 141px.
        // The margins are raw 5px.
        int usableWidth = Utilities.getWidth(getContext()) - Utilities.dpToPixels(30, getContext());
        int pickerWidth = usableWidth/7;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pickerWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 0, 5, 0);
        np.setLayoutParams(params);
    }

    @OnClick(R.id.cancel_image)
    void cancel() {
        hideKeyboard();
        onBackPressed();
    }

    @OnClick(R.id.ok_image)
    void saveDateTime() {
        hideKeyboard();
        mData = new Bundle();
        mData.putInt("returncode", Constants.RETURN_CODE_TIMESTAMP);
        // Read from the Calendar the pickers updated, so any field the user never touched keeps
        // the original timestamp's value.
        mData.putLong("timestamp", mCalendar.getTimeInMillis());
        onBackPressed();
    }
}
