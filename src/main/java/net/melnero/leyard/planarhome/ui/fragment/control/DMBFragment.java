/*
 * Brightness control for one channel, with a circular seek bar, a percent label and a twelve-dot
 * grid that lights more dots as the level rises. Dragging updates the label and the dots on every
 * change but sends a command only when the touch ends, as a fraction of 100 mapped through the
 * channel. The starting level comes from the supplied configuration values or from the
 * controllable's last values. In configuration mode a save menu returns the values through
 * configurationDone.
 */
package net.melnero.leyard.planarhome.ui.fragment.control;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.CircleDot;
import net.melnero.leyard.planarhome.model.Menu;
import net.melnero.leyard.planarhome.model.parse.Controllable;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.CircleDotAdapter;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.MenuAdapter;
import net.melnero.leyard.planarhome.util.Utilities;

public class DMBFragment extends ControlFragment {
    @BindView(R.id.control_layout) FrameLayout mControlLayout;
    @BindView(R.id.percent_text) TextView mPercentText;
    @BindView(R.id.brightness_bar) CircularSeekBar mBrightnessBar;
    @BindView(R.id.dot_view) RecyclerView mDotView;

    CircleDotAdapter mCircleDotAdapter;
    List<CircleDot> mCircleDotList;

    /**
     * Values are stored only when non-null, so ControlFragment.onCreate can fall back to defaults
     * in configuration mode.
     */
    public static DMBFragment getInstance(Location location, Controllable controllable, boolean isConfiguration, float[] values) {
        DMBFragment fragment = new DMBFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("location", location);
        bundle.putParcelable("controllable", controllable);
        bundle.putBoolean("isconfiguration", isConfiguration);
        if (values != null)
            bundle.putFloatArray("values", values);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Runs first, so the name, the commander and the top menus exist before the bar can send a
        // command.
        super.initViews(savedInstanceState);

        // The control frame is a square, 235/400 of the screen width minus 40dp; e.g. a width of
        // 1080 with 40dp as 105 pixels gives 975 * 235 / 400 = 572 pixels.
        int frameSize = (Utilities.getWidth(getContext()) - Utilities.dpToPixels(40, getContext())) * 235 / 400;
        mControlLayout.getLayoutParams().height = frameSize;
        mControlLayout.getLayoutParams().width = frameSize;

        // The dot grid is a square of the width minus 32dp, and the same size goes to the adapter.
        int dotSize = Utilities.getWidth(getContext()) - Utilities.dpToPixels(32, getContext());
        mDotView.getLayoutParams().height = dotSize;
        mDotView.getLayoutParams().width = dotSize;
        // Adds twelve dots in pairs that share a value and differ in the last flag. In the
        // two-column grid, index i sits in row i/2. getCircleDots refers to these indexes 0 to 11.
        mCircleDotList = new ArrayList<>();
        mCircleDotList.add(new CircleDot(false, 0, true));
        mCircleDotList.add(new CircleDot(false, 0, false));
        mCircleDotList.add(new CircleDot(false, 30, true));
        mCircleDotList.add(new CircleDot(false, 30, false));
        mCircleDotList.add(new CircleDot(false, 60, true));
        mCircleDotList.add(new CircleDot(false, 60, false));
        mCircleDotList.add(new CircleDot(false, 90, true));
        mCircleDotList.add(new CircleDot(false, 90, false));
        mCircleDotList.add(new CircleDot(false, 120, true));
        mCircleDotList.add(new CircleDot(false, 120, false));
        mCircleDotList.add(new CircleDot(false, 150, true));
        mCircleDotList.add(new CircleDot(false, 150, false));

        mCircleDotAdapter = new CircleDotAdapter(getContext(), dotSize, mCircleDotList);
        mDotView.setAdapter(mCircleDotAdapter);
        mDotView.setHasFixedSize(true);
        mDotView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        mBrightnessBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
                // Called on every change, so the label and the dots follow the bar while it is
                // dragged.
                showProgress((int)progress);
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // Sends one command per drag, with the final progress.
                triggerCommand(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }
        });

        // Must come after the dot list is built, since showProgress indexes into it.
        initializeProgress();
    }

    private void initializeProgress() {
        float progress = 0;

        boolean useLastValue = true;
        // The channel's first digit counts from 1, so a channel starting with "3" gives index 2
        // into the value arrays.
        int offset = mControllable.getChannel().charAt(0) - '0' - 1;
        // Configuration values win. Stored values are fractions, so 0.4 shows as 40. Otherwise the
        // controllable's last values are used, and if neither has the index the level stays 0.
        if (mIsConfiguration && mValues != null && mValues.length > offset) {
            progress = mValues[offset] * 100;
            useLastValue = false;
        }
        if (useLastValue) {
            List<Number> numbers = mControllable.getLastValues();
            if (numbers != null && numbers.size() > offset) {
                progress = numbers.get(offset).floatValue() * 100;
            }
        }

        // Label and dots get the level truncated to an int, while the bar gets the full float.
        showProgress((int)progress);
        mBrightnessBar.setProgress(progress);
    }

    private void showProgress(int progress) {
        mPercentText.setText(progress + "%");

        ArrayList<Integer> highlightIds = new ArrayList<>();
        getCircleDots(progress, highlightIds);

        highlightCircleDots(highlightIds);
    }

    /**
     * Adds one dot for each step of 10 at or below the level, recursing with progress - 10 until
     * it goes negative. Levels below 50 add even indexes 10, 8, 6, 4 and 2 in turn, 50 to 59 adds
     * both 0 and 1, and higher levels add odd indexes 3 to 11. E.g. 25 adds 6, 15 adds 8, 5 adds
     * 10 and -5 stops, giving {6, 8, 10}. 0 lights only 10, and 100 lights all twelve.
     */
    private void getCircleDots(int progress, List<Integer> ids) {
        if (progress < 0)
            return;

        if (progress < 10)
            ids.add(10);
        else if (progress < 20)
            ids.add(8);
        else if (progress < 30)
            ids.add(6);
        else if (progress < 40)
            ids.add(4);
        else if (progress < 50)
            ids.add(2);
        else if (progress < 60) {
            ids.add(0);
            ids.add(1);
        } else if (progress < 70)
            ids.add(3);
        else if (progress < 80)
            ids.add(5);
        else if (progress < 90)
            ids.add(7);
        else if (progress < 100)
            ids.add(9);
        else if (progress == 100)
            ids.add(11);

        getCircleDots(progress - 10, ids);
    }

    /**
     * Every dot is cleared before the chosen ones are set, so a lower level turns dots off. A full
     * refresh follows because any dot may have changed.
     */
    private void highlightCircleDots(List<Integer> ids) {
        for (int i = 0; i < mCircleDotList.size(); i++) {
            mCircleDotList.get(i).setHighlighted(false);
        }
        for (int i = 0; i < ids.size(); i++) {
            mCircleDotList.get(ids.get(i)).setHighlighted(true);
        }

        mCircleDotAdapter.notifyDataSetChanged();
    }

    protected void triggerCommand(float value) {
        // E.g. 75 becomes 0.75 before the channel mapping. mValues is replaced, so getValues and a
        // later save see the value that was sent.
        mValues = getCommandValues(value/100.0f);
        Utilities.sendCommand((MainActivity)getActivity(), mC2MeCommander, mLocation, mControllable, mValues);

        // Only live use updates the last values, so configuring leaves the remembered state alone;
        // the action time is set and saveEventually is called in both modes.
        if (!mIsConfiguration)
            mControllable.setLastValues(Utilities.toList(mValues));
        mControllable.setLastActionTime(new Date());
        mControllable.saveEventually();
    }

    @Override
    protected void initializeTopMenus() {
        mTopMenuList = new ArrayList<>();
        // Back always comes first and save appears only in configuration mode. The grid's column
        // count follows the list size, so it is one or two.
        mTopMenuList.add(new Menu(R.drawable.back, R.string.empty, true, true, -1, Gravity.TOP | Gravity.LEFT));
        if (mIsConfiguration)
            mTopMenuList.add(new Menu(R.drawable.save, R.string.save, true, true, -1, Gravity.TOP | Gravity.RIGHT));
        mTopMenuAdapter = new MenuAdapter(getContext(), mTopMenuList, false, new MenuAdapter.MenuListener() {
            @Override
            public void menuClicked(int position, Menu menu) {
                int imageId = menu.getImageId();
                // Menus are told apart by their image resource.
                switch (imageId) {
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
    protected int getContentViewId() {
        return R.layout.fragment_dmb;
    }
}
