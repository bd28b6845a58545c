/*
 * Base for screens that control one device at a location. onCreate reads the location, the
 * controllable, the configuration flag and the values from the fragment arguments. initViews then
 * loads the background image, shows the name, creates the C2MeCommander and Handler, and has the
 * subclass build its top menus. In configuration mode, configurationDone packs the chosen values
 * into the result data and goes back.
 */
package net.melnero.leyard.planarhome.ui.fragment.control;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.Menu;
import net.melnero.leyard.planarhome.model.parse.Controllable;
import net.melnero.leyard.planarhome.model.parse.Device;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.ShowObjectImageTask;
import net.melnero.leyard.planarhome.ui.common.BackgroundImageListener;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.MenuAdapter;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;
import net.connect2me.beacon.C2MeCommander;

public abstract class ControlFragment extends BaseFragment implements BackgroundImageListener {

    protected Location mLocation;
    protected Controllable mControllable;
    protected boolean mIsConfiguration;
    protected float[] mValues;
    protected C2MeCommander mC2MeCommander;
    protected Handler mHandler;

    // Top menus
    protected MenuAdapter mTopMenuAdapter;
    protected List<Menu> mTopMenuList;

    @BindView(R.id.background_image) ImageView mBackgroundImage;
    @BindView(R.id.name_text) TextView mNameText;
    @BindView(R.id.top_menu_view) RecyclerView mTopMenuView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set, as the subclass factory does; a null bundle throws here.
        Bundle bundle = getArguments();
        mLocation = bundle.getParcelable("location");
        mControllable = bundle.getParcelable("controllable");
        mIsConfiguration = bundle.getBoolean("isconfiguration");
        mValues = bundle.getFloatArray("values");

        // In configuration mode with no supplied values, defaults come from the controllable's
        // channel at 1.0f, so mValues starts filled.
        if (mIsConfiguration && mValues == null)
            mValues = Utilities.getCommandValues(mControllable.getChannel(), 1.0f);
    }

    private void updateBackgroundImage() {
        new ShowObjectImageTask(getContext(), mBackgroundImage, ParseManager.getCurrentUser()).execute("background", "false");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        updateBackgroundImage();

        mNameText.setText(mControllable.getName());
        mC2MeCommander = new C2MeCommander(getContext());
        mHandler = new Handler();

        initializeTopMenus();
    }

    /**
     * Returns the latest values, which subclasses replace each time they send a command.
     */
    public float[] getValues() {
        return mValues;
    }

    /**
     * Maps levels through the controllable's channel, e.g. a brightness of 0.75 from DMBFragment.
     */
    protected float[] getCommandValues(float... values) {
        return Utilities.getCommandValues(mControllable.getChannel(), values);
    }

    /**
     * The result bundle holds a configuration-done code, the controllable and the current values.
     * The cast needs the controllable to be a Device, or it throws ClassCastException. mData is
     * filled before onBackPressed runs.
     */
    protected void configurationDone() {
        mData = new Bundle();
        mData.putInt("returncode", Constants.RETURN_CODE_CONFIGURATION_DONE);
        mData.putParcelable("device", (Device)mControllable);
        mData.putFloatArray("values", mValues);

        onBackPressed();
    }

    abstract protected void initializeTopMenus();

    /**
     * Runs the same image task again whenever the background changes.
     */
    @Override
    public void backgroundImageUpdated() {
        updateBackgroundImage();
    }
}
