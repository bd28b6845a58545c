/*
 * Shows an RGB light control screen with a color wheel, preset swatches, six user-saved swatches
 * and a brightness bar. Each of these turns a picked color into channel values through
 * triggerCommand. initViews sizes the picker to the screen, wires every listener and pads the
 * saved swatches to six. triggerCommand splits a color into red, green and blue fractions from 0
 * to 1, asks getCommandValues for the channel array, sends it and records it on mControllable.
 * Subclasses override getPredefinedColorList and getCommandValues to change the swatch count and
 * how fractions map to channels.
 */
package net.melnero.leyard.planarhome.ui.fragment.control;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.skydoves.colorpickerview.ActionMode;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.Menu;
import net.melnero.leyard.planarhome.model.parse.Controllable;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.common.HorizontalSeekBar;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.ColorAdapter;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.MenuAdapter;
import net.melnero.leyard.planarhome.ui.fragment.control.adapter.LabelAdapter;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class RGBFragment extends ControlFragment {

    @BindView(R.id.rgb_view)
    RecyclerView mRGBLabelView;
    @BindView(R.id.color_picker_view)
    ColorPickerView mColorPickerView;
    @BindView(R.id.predefined_color_view)
    RecyclerView mPredefinedColorView;
    @BindView(R.id.preferred_color_view)
    RecyclerView mPreferredColorView;
    @BindView(R.id.brightness_bar)
    HorizontalSeekBar mBrightnessBar;
    @BindView(R.id.color_picker_layout)
    FrameLayout mColorPickerLayout;

    private LabelAdapter mLabelAdapter;
    private ColorAdapter mPredefinedColorAdapter;
    private ColorAdapter mPreferredColorAdapter;

    private List<String> mRGBLabelList;
    private List<Integer> mPredefinedColorList;
    /**
     * Index-aligned with mPreferredValues: slot i holds the parsed color of the string at slot i,
     * so both lists must always be changed together.
     */
    private List<Integer> mPreferredColorList;
    /**
     * Strings of the form "#RRGGBBFF" as built by getPreferredColorString and stored on the
     * Controllable.
     */
    private List<String> mPreferredValues;

    /**
     * Packs the arguments into a Bundle under the keys "location", "controllable",
     * "isconfiguration" and "values". The "values" key is added only when values is non-null, so
     * it is absent otherwise.
     */
    public static RGBFragment getInstance(Location location, Controllable action, boolean isConfiguration, float[] values) {
        RGBFragment newFragment = new RGBFragment();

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
        return R.layout.fragment_rgb;
    }

    @Override
    protected void initializeTopMenus(){
        mTopMenuList = new ArrayList<>();
        // The back item always comes first. Exactly one right-hand item follows: save in
        // configuration mode, music otherwise.
        mTopMenuList.add(new Menu(R.drawable.back, R.string.empty, true, true, -1, Gravity.TOP | Gravity.LEFT));
        if (mIsConfiguration) {
            mTopMenuList.add(new Menu(R.drawable.save, R.string.save, true, true, -1, Gravity.TOP | Gravity.RIGHT));
        }
        else {
            mTopMenuList.add(new Menu(R.drawable.music, R.string.play_music, true, true, -1, Gravity.TOP | Gravity.RIGHT));
        }
        mTopMenuAdapter = new MenuAdapter(getContext(), mTopMenuList, false, new MenuAdapter.MenuListener() {
            @Override
            public void menuClicked(int position, Menu menu) {
                // Dispatches on the drawable id, not the position, so reordering the menu list
                // does not break the actions.
                switch (menu.getImageId()) {
                    case R.drawable.back:
                        onBackPressed();
                        break;
                    case R.drawable.save:
                        configurationDone();
                        break;
                    case R.drawable.music:
                        toggleMusicPlayer();
                        break;
                }
            }
        });
        mTopMenuView.setAdapter(mTopMenuAdapter);
        // The column count equals the menu count, so all items sit in one row.
        mTopMenuView.setLayoutManager(new GridLayoutManager(getContext(), mTopMenuList.size()));
        mTopMenuView.setHasFixedSize(true);
    }


    @Override
    protected void initViews(Bundle inState) {
        super.initViews(inState);

        int w = Utilities.getWidth(getContext());

        // The picker is a square of screen width minus 60 dp, and its frame is 20 dp larger. For
        // example, a 1080 px screen at density 3 gives a 900 px picker in a 960 px frame.
        mColorPickerView.getLayoutParams().width = w - Utilities.dpToPixels(60, getContext());
        mColorPickerView.getLayoutParams().height = w - Utilities.dpToPixels(60, getContext());

        mColorPickerLayout.getLayoutParams().width = w - Utilities.dpToPixels(40, getContext());
        mColorPickerLayout.getLayoutParams().height = w - Utilities.dpToPixels(40, getContext());

        // The listener fires only with the color at the end of a touch, so one command is sent per
        // gesture rather than per move.
        mColorPickerView.setActionMode(ActionMode.LAST);
        mColorPickerView.setColorListener(new ColorListener() {
            @Override
            public void onColorSelected(int color, boolean fromUser) {
                // Changes not made by the user are ignored, so setting the picker in code sends no
                // command.
                if(!fromUser) {
                    return;
                }
                // The brightness bar's end color is the base that its own release handler later
                // scales, so each color pick also sets what a brightness drag dims.
                mBrightnessBar.setEndColor(color);
                triggerCommand(color);
            }
        });

        // This is overridable, so a subclass can show a different number of presets.
        mPredefinedColorList = getPredefinedColorList();
        mPredefinedColorAdapter = new ColorAdapter(getContext(), mPredefinedColorList, new ColorAdapter.ColorListener() {
            @Override
            public void onClickItem(int position, int color) {
                mBrightnessBar.setEndColor(color);
                triggerCommand(color);
            }

            @Override
            public void onLongClickItem(int position) {
            }
        });
        mPredefinedColorView.setAdapter(mPredefinedColorAdapter);
        mPredefinedColorView.setHasFixedSize(true);
        mPredefinedColorView.setLayoutManager(new GridLayoutManager(getContext(), 6));

        mPreferredColorList = new ArrayList<>();
        mPreferredValues = mControllable.getPreferValues();
        if (mPreferredValues != null) {
            for (int i = 0; i < mPreferredValues.size(); i++) {
                // Only the first seven characters, "#RRGGBB", are parsed, dropping the trailing
                // alpha "FF" that getPreferredColorString appends.
                mPreferredColorList.add(Color.parseColor(mPreferredValues.get(i).substring(0, 7)));
            }
        }
        else {
            mPreferredValues = new ArrayList<>();
        }
        // There must be 6 colors.
        for (int i = mPreferredValues.size(); i < 6; i++) {
            int color = getResources().getColor(R.color.lightgray);
            mPreferredValues.add(getPreferredColorString(color));
            mPreferredColorList.add(color);
        }
        mPreferredColorAdapter = new ColorAdapter(getContext(), mPreferredColorList, new ColorAdapter.ColorListener() {
            @Override
            public void onClickItem(int position, int color) {
                mBrightnessBar.setEndColor(color);
                triggerCommand(color);
            }

            @Override
            public void onLongClickItem(int position) {
                // A long press overwrites that slot with the wheel's current color, not the color
                // of the tapped swatch.
                savePreferredColor(position);
            }
        });
        mPreferredColorView.setAdapter(mPreferredColorAdapter);
        mPreferredColorView.setHasFixedSize(true);
        mPreferredColorView.setLayoutManager(new GridLayoutManager(getContext(), 6));

        mRGBLabelList = new ArrayList<>();
        mRGBLabelList.add(getString(R.string.rgb_l));
        mRGBLabelList.add(getString(R.string.red_l));
        mRGBLabelList.add(getString(R.string.green_l));
        mRGBLabelList.add(getString(R.string.blue_l));
        mRGBLabelList.add(getString(R.string.white_l));
        mLabelAdapter = new LabelAdapter(getContext(), mRGBLabelList);
        mRGBLabelView.setAdapter(mLabelAdapter);

        mBrightnessBar.setOnProgressChangeListener(new HorizontalSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(HorizontalSeekBar horizontalSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(HorizontalSeekBar horizontalSeekBar) {
                // Scales each channel of the bar's end color by the progress, treated as a
                // percentage. For example, 0xFF8000 at 50 gives 127, 64 and 0, since 255*50/100 is
                // truncated to 127.
                int color = horizontalSeekBar.getEndColor();
                float red, green, blue;
                float brightness = horizontalSeekBar.getProgress();
                String hexColor = getColorString(color);
                red = (int) (Integer.valueOf(hexColor.substring(0, 2), 16) * brightness / 100);
                green = (int) (Integer.valueOf(hexColor.substring(2, 4), 16) * brightness / 100);
                blue = (int) (Integer.valueOf(hexColor.substring(4), 16) * brightness / 100);
                int newColor = Color.rgb((int)red, (int)green, (int)blue);
                triggerCommand(newColor);
            }

            @Override
            public void onProgressChanged(HorizontalSeekBar horizontalSeekBar, float progress, boolean fromUser) {
            }
        });

        // This runs 50 ms later rather than inline. Until it runs, a brightness release scales
        // whatever end color the bar already had.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBrightnessBar.setEndColor(getContext().getResources().getColor(R.color.white));
            }
        }, 50);
    }

    /**
     * Looks up color resources named predefined_1 to predefined_12 by name. A missing name yields
     * id 0, which getColor rejects with Resources.NotFoundException.
     */
    protected List<Integer> getPredefinedColorList() {
        List<Integer> colorList = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            colorList.add(getResources().getColor(getResources().getIdentifier("predefined_" + (i + 1), "color", getContext().getPackageName())));
        }
        return colorList;
    }

    private String getColorString(int color){
        // The mask drops alpha, and the result is always six uppercase hex digits. For example,
        // 0xFF00FF80 becomes "00FF80".
        return String.format("%06X", (0xFFFFFF & color));
    }

    private String getPreferredColorString(int color) {
        // For example, 0x00FF80 becomes "#00FF80FF". The trailing "FF" is cut off again by the
        // substring(0, 7) when values are loaded.
        return "#" + getColorString(color) + "FF";
    }

    /**
     * Updates the color list, the adapter row and the string list at the same index, then stores
     * the whole string list on the Controllable.
     */
    private void savePreferredColor(int position) {
        int color = mColorPickerView.getColor();
        mPreferredColorList.set(position, color);
        mPreferredColorAdapter.notifyItemChanged(position);

        mPreferredValues.set(position, getPreferredColorString(color));
        mControllable.setPreferValues(mPreferredValues);
        mControllable.saveEventually();
    }

    protected void triggerCommand(int color) {
        // For example, 0x3366CC becomes "3366CC", which gives the fractions 51/255=0.2,
        // 102/255=0.4 and 204/255=0.8.
        String hexColor = getColorString(color);

        float red = Integer.valueOf(hexColor.substring(0, 2), 16) / 255f;
        float green = Integer.valueOf(hexColor.substring(2, 4), 16) / 255f;
        float blue = Integer.valueOf(hexColor.substring(4), 16) / 255f;

        // This may resolve to a subclass override. RGBWFragment maps these three fractions with
        // the white channel at full.
        mValues = getCommandValues(red, green, blue);
        Utilities.sendCommand((MainActivity)getActivity(), mC2MeCommander, mLocation, mControllable, mValues);

        // In configuration mode the last values are left untouched and only the action time is
        // updated. The edited values stay in mValues for the save action.
        if (!mIsConfiguration) {
            mControllable.setLastValues(Utilities.toList(mValues));
        }
        mControllable.setLastActionTime(new Date());
        mControllable.saveEventually();
    }

    protected void toggleMusicPlayer() {
        // When permissions are missing, this requests them. onPermissionGranted then performs the
        // same jump once they are granted.
        if (!Utilities.permissionsGranted(getContext(), Constants.PLAY_MUSIC_PERMISSIONS)) {
            requestPermissions(Constants.PLAY_MUSIC_PERMISSIONS, Constants.REQUEST_CODE_PLAY_MUSIC_PERMISSION);
        }
        else {
            jumpToFragment(MusicFragment.getInstance(mLocation, mControllable), R.id.main_container_layout);
        }
    }

    @Override
    protected void onPermissionGranted(int requestCode) {
        // Only the music request code leads anywhere. Other request codes are ignored here.
        if (requestCode == Constants.REQUEST_CODE_PLAY_MUSIC_PERMISSION) {
            jumpToFragment(MusicFragment.getInstance(mLocation, mControllable), R.id.main_container_layout);
        }
    }
}
