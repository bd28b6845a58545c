/*
 * Controls a tunable white light with two vertical bars, brightness and temperature. Releasing
 * either bar sends both positions together. initializeProgress restores the bars from the
 * configuration values or the Controllable's last values, using two 1-based indexes from the first
 * two characters of the channel. triggerCommand turns progress from 0 to 100 into fractions,
 * inverting temperature, then sends and records them. The top menu holds back, plus save only in
 * configuration mode.
 */
package net.melnero.leyard.planarhome.ui.fragment.control;

import android.os.Bundle;
import android.view.Gravity;

import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.Menu;
import net.melnero.leyard.planarhome.model.parse.Controllable;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.common.VerticalSeekBar;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.MenuAdapter;
import net.melnero.leyard.planarhome.util.Utilities;

public class TNLFragment extends ControlFragment {

    @BindView(R.id.temperature_bar)
    VerticalSeekBar mTemperatureBar;
    @BindView(R.id.brightness_bar)
    VerticalSeekBar mBrightnessBar;

    public static TNLFragment getInstance(Location location, Controllable action, boolean isConfiguration, float[] values) {
        TNLFragment newFragment = new TNLFragment();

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
        return R.layout.fragment_tnl;
    }

    @Override
    protected void initializeTopMenus(){
        mTopMenuList = new ArrayList<>();
        mTopMenuList.add(new Menu(R.drawable.back, R.string.empty, true, true, -1, Gravity.TOP | Gravity.LEFT));
        if (mIsConfiguration) {
            // Outside configuration mode there is no second item, so the grid below has a single
            // column.
            mTopMenuList.add(new Menu(R.drawable.save, R.string.save, true, true, -1, Gravity.TOP | Gravity.RIGHT));
        }
        mTopMenuAdapter = new MenuAdapter(getContext(), mTopMenuList, false, new MenuAdapter.MenuListener() {
            @Override
            public void menuClicked(int position, Menu menu) {
                switch (menu.getImageId()) {
                    case R.drawable.back:
                        onBackPressed();
                        break;
                    case R.drawable.save:
                        configurationDone();
                        break;
                }
            }
        });
        mTopMenuView.setAdapter(mTopMenuAdapter);
        mTopMenuView.setLayoutManager(new GridLayoutManager(getContext(), mTopMenuList.size()));
        mTopMenuView.setHasFixedSize(true);
    }

    @Override
    protected void initViews(Bundle inState) {
        super.initViews(inState);

        // One listener is shared by both bars, so releasing either one sends the current position
        // of both.
        VerticalSeekBar.OnProgressChangeListener progressChangeListener = new VerticalSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) {
                triggerCommand(mBrightnessBar.getProgress(), mTemperatureBar.getProgress());
            }

            @Override
            public void onProgressChanged(VerticalSeekBar verticalSeekBar, float progress, boolean fromUser) {
            }
        };
        mTemperatureBar.setOnProgressChangeListener(progressChangeListener);
        mBrightnessBar.setOnProgressChangeListener(progressChangeListener);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initializeProgress();
            }
        }, 50);
    }

    private void initializeProgress() {
        String channel = mControllable.getChannel();
        // For example, channel "21" gives light index 1 and white index 0.
        int lightCommandIndex = channel.charAt(0) - '0';
        lightCommandIndex--;
        int whiteCommandIndex = channel.charAt(1) - '0';
        whiteCommandIndex--;

        float lightProgress = 0, whiteProgress = 0;
        boolean isLoadDefaultValues = true;

        // In configuration mode, values passed through getInstance take priority. Otherwise the
        // Controllable's last values are used, and failing both the bars start at 0.
        if (mIsConfiguration && mValues != null && mValues.length > whiteCommandIndex) {
            isLoadDefaultValues = false;
            lightProgress = mValues[lightCommandIndex] * 100f;
            whiteProgress = mValues[whiteCommandIndex] * 100f;
        }

        if (isLoadDefaultValues) {
            List<Number> values = mControllable.getLastValues();
            if (values != null && values.size() > whiteCommandIndex) {
                lightProgress = values.get(lightCommandIndex).floatValue() * 100f;
                whiteProgress = values.get(whiteCommandIndex).floatValue() * 100f;
            }
        }

        // Initialize the temperature and brightness seek bars.
        mTemperatureBar.setProgress(100 - whiteProgress);
        mBrightnessBar.setProgress(lightProgress);
    }

    /**
     * For example, brightness 80 and temperature 70 become getCommandValues(0.8, 0.3).
     */
    protected void triggerCommand(float brightness, float temperature) {
        mValues = getCommandValues(brightness / 100f, 1 - temperature / 100f);
        Utilities.sendCommand((MainActivity)getActivity(), mC2MeCommander, mLocation, mControllable, mValues);

        if (!mIsConfiguration) {
            mControllable.setLastValues(Utilities.toList(mValues));
        }
        mControllable.setLastActionTime(new Date());
        mControllable.saveEventually();
    }
}
