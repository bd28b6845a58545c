/*
 * Extends the RGB screen with a white-channel bar and shows six preset swatches instead of twelve.
 * The one-argument triggerCommand sends the white bar's progress. getCommandValues maps a single
 * value to full RGB plus white at progress/100, and three values to RGB with white at full.
 * initializeProgress restores the bar's position from the configuration values or the
 * Controllable's last values. It finds the white index from the fourth character of the channel
 * string.
 */
package net.melnero.leyard.planarhome.ui.fragment.control;

import android.os.Bundle;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.parse.Controllable;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.common.HorizontalSeekBar;
import net.melnero.leyard.planarhome.util.Utilities;

public class RGBWFragment extends RGBFragment {

    @BindView(R.id.temperature_bar)
    HorizontalSeekBar mTemperatureBar;

    public static RGBWFragment getInstance(Location location, Controllable action, boolean isConfiguration, float[] values) {
        RGBWFragment newFragment = new RGBWFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("location", location);
        bundle.putParcelable("controllable", action);
        bundle.putBoolean("isconfiguration", isConfiguration);
        if (values != null) {
            bundle.putFloatArray("values", values);
        }
        newFragment.setArguments(bundle);

        return newFragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_rgbw;
    }

    @Override
    protected List<Integer> getPredefinedColorList() {
        List<Integer> colorList = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            colorList.add(getResources().getColor(getResources().getIdentifier("predefined_" + (i + 1), "color", getContext().getPackageName())));
        }
        return colorList;
    }

    @Override
    protected void initViews(Bundle inState) {
        super.initViews(inState);

        mTemperatureBar.setOnProgressChangeListener(new HorizontalSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(HorizontalSeekBar horizontalSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(HorizontalSeekBar horizontalSeekBar) {
                // getProgress is passed as a float, so this resolves to the float overload below,
                // not the parent's int color version.
                triggerCommand(mTemperatureBar.getProgress());
            }

            @Override
            public void onProgressChanged(HorizontalSeekBar horizontalSeekBar, float progress, boolean fromUser) {
            }
        });

        // This is posted 50 ms after super.initViews, which posts its own 50 ms task to set the
        // brightness bar's end color.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initializeProgress();
            }
        }, 50);
    }

    /**
     * For example, progress 40 becomes getCommandValues(40), which passes 1, 1, 1 and 0.4 to
     * Utilities.getCommandValues. The result is sent and recorded as in the parent.
     */
    protected void triggerCommand(float brightness) {
        mValues = getCommandValues(brightness);
        Utilities.sendCommand((MainActivity)getActivity(), mC2MeCommander, mLocation, mControllable, mValues);

        if (!mIsConfiguration) {
            mControllable.setLastValues(Utilities.toList(mValues));
        }
        mControllable.setLastActionTime(new Date());
        mControllable.saveEventually();
    }

    private void initializeProgress() {
        // The fourth channel character is a 1-based digit. For example, "1234" gives 4, which
        // becomes index 3. A channel shorter than four characters throws
        // StringIndexOutOfBoundsException.
        int whiteCommandIndex = mControllable.getChannel().charAt(3) - '0';
        whiteCommandIndex--;

        float whiteProgress = 0;
        boolean isLoadDefaultValues = true;

        // Configuration values take priority only in configuration mode and when the array reaches
        // the index. Otherwise the last saved values are used, and failing both the bar starts at
        // 0.
        if (mIsConfiguration && mValues != null && mValues.length > whiteCommandIndex) {
            isLoadDefaultValues = false;
            // The stored fraction is scaled to bar progress. For example, 0.4 becomes 40.
            whiteProgress = mValues[whiteCommandIndex] * 100f;
        }

        if (isLoadDefaultValues) {
            List<Number> values = mControllable.getLastValues();
            if (values != null && values.size() > whiteCommandIndex) {
                whiteProgress = values.get(whiteCommandIndex).floatValue() * 100f;
            }
        }

        // Initialize the white seek bar.
        mTemperatureBar.setProgress(whiteProgress);
    }

    @Override
    protected float[] getCommandValues(float... values) {
        // One value means a white-bar command given in percent. Three values mean RGB fractions
        // from the parent. Any other count returns null.
        if (values.length == 1) {
            return Utilities.getCommandValues(mControllable.getChannel(), 1f, 1f, 1f, values[0] / 100f);
        }
        if (values.length == 3) {
            return Utilities.getCommandValues(mControllable.getChannel(), values[0], values[1], values[2], 1f);
        }

        return null;
    }
}
