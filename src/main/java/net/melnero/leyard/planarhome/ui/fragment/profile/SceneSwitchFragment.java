/*
 * Screen for assigning scene groups to the four buttons of a Bluetooth scene switch. initViews
 * fills two parallel four-slot lists, one of button states and one of chosen groups, where a null
 * group means the slot is still free. Tapping a free button opens SwitchGroupsFragment with the
 * groups already chosen, so those are left out. The pick comes back through onFragmentReturn into
 * the slot recorded in mSelectedPosition. The save menu hands the whole group list to
 * ProgramFragment, a program-done result is passed on before leaving, and on destroy a disconnect
 * command goes to the device.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.Menu;
import net.melnero.leyard.planarhome.model.SwitchButton;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.ShowObjectImageTask;
import net.melnero.leyard.planarhome.ui.common.BackgroundImageListener;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.MenuAdapter;
import net.melnero.leyard.planarhome.ui.fragment.profile.adapter.SwitchButtonAdapter;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;
import net.connect2me.ble.control.BLEControl;

public class SceneSwitchFragment extends BaseFragment implements BackgroundImageListener
{
    private Location mLocation;
    private BluetoothDevice mBluetoothDevice;
    private String mType;
    private boolean mWithToggle;
    private SwitchButtonAdapter mSwitchButtonAdapter;
    private List<SwitchButton> mSwitchButtonList;
    /**
     * Group picked for each button, index-aligned with mSwitchButtonList; null entries mark
     * unconfigured buttons and are what getConfiguredButtons skips.
     */
    private ArrayList<Group> mGroupList;

    private BLEControl mBLEControl;
    /**
     * Button slot waiting for a group from SwitchGroupsFragment; it is set just before the jump
     * and read in onFragmentReturn, so only one pick can be pending at a time.
     */
    private int mSelectedPosition;

    protected List<Menu> mTopMenuList;
    protected MenuAdapter mTopMenuAdapter;

    @BindView(R.id.background_image)
    ImageView mBackgroundImage;
    @BindView(R.id.top_menu_view)
    RecyclerView mTopMenuView;
    @BindView(R.id.button_view)
    RecyclerView mButtonView;

    /**
     * Packs the arguments into a Bundle under the keys onCreate reads back, so the key strings
     * must match in both places.
     */
    public static SceneSwitchFragment getInstance(Location location, BluetoothDevice device, String type, boolean withToggle)
    {
        SceneSwitchFragment fragment = new SceneSwitchFragment();
        Bundle args = new Bundle();
        args.putParcelable("location", location);
        args.putParcelable("bluetoothdevice", device);
        args.putString("type", type);
        args.putBoolean("withtoggle", withToggle);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        mLocation = args.getParcelable("location");
        mBluetoothDevice = args.getParcelable("bluetoothdevice");
        mType = args.getString("type");
        mWithToggle = args.getBoolean("withtoggle");
    }

    private void updateBackgroundImage()
    {
        new ShowObjectImageTask(getContext(), mBackgroundImage, ParseManager.getCurrentUser()).execute("background", "false");
    }

    protected void initViews(Bundle savedInstanceState)
    {
        updateBackgroundImage();

        initializeTopMenus();

        mSwitchButtonList = new ArrayList<>();
        mGroupList = new ArrayList<>();

        // Four slots, each starting as an unconfigured button with a null group, so both lists
        // stay the same length and one index refers to the same button in each.
        for (int i = 0; i < 4; i++)
        {
            mSwitchButtonList.add(new SwitchButton(0, false));
            mGroupList.add(null);
        }

        mSwitchButtonAdapter = new SwitchButtonAdapter(getContext(), mSwitchButtonList, new SwitchButtonAdapter.SwitchButtonListener()
        {
            public void switchButtonClicked(int position, SwitchButton switchButton)
            {
                // Taps on buttons that already have a group do nothing.
                if (!switchButton.isConfigured())
                {
                    // Groups still free are the local groups for the location minus those already
                    // assigned. For example, 3 groups with 2 buttons set leaves 1, so the picker
                    // opens; at 0 a toast is shown instead.
                    int numberGroups = ParseManager.getLocalGroupCount(mLocation, true) - getConfiguredButtons();

                    if (numberGroups > 0)
                    {
                        mSelectedPosition = position;

                        // mGroupList is passed as the exclusion list so groups already on other
                        // buttons are not offered again.
                        jumpToFragment(SwitchGroupsFragment.getInstance(mLocation, mBluetoothDevice, mType, mGroupList), R.id.main_container_layout, SceneSwitchFragment.this);
                    }
                    else
                    {
                        Utilities.showToast(getContext(), null, R.string.no_scene_available);
                    }
                }
            }
        });

        mButtonView.setAdapter(mSwitchButtonAdapter);

        mBLEControl = BLEControl.get();
    }

    private int getConfiguredButtons()
    {
        int buttons = 0;

        for (int i = 0; i < mGroupList.size(); i++)
        {
            if (mGroupList.get(i) != null)
            {
                buttons++;
            }
        }

        return buttons;
    }

    protected int getContentViewId()
    {
        return R.layout.fragment_scene_switch;
    }

    protected void initializeTopMenus()
    {
        mTopMenuList = new ArrayList<>();
        mTopMenuList.add(new Menu(R.drawable.back, R.string.empty, true, true, getResources().getColor(R.color.lightgray), Gravity.LEFT | Gravity.TOP));
        mTopMenuList.add(new Menu(R.drawable.save, R.string.program, true, true, getResources().getColor(R.color.lightgray), Gravity.RIGHT | Gravity.TOP));

        mTopMenuAdapter = new MenuAdapter(getContext(), mTopMenuList, false, new MenuAdapter.MenuListener()
        {
            @Override
            public void menuClicked(int position, Menu topMenu)
            {
                // Menu items are told apart by their icon resource, not by position.
                switch (topMenu.getImageId())
                {
                    case R.drawable.back:
                        onBackPressed();
                        break;
                    case R.drawable.save:
                        toggleProgram();
                        break;
                }
            }
        });

        mTopMenuView.setAdapter(mTopMenuAdapter);
        // One grid column per menu item, so the back and save entries sit side by side.
        RecyclerView.LayoutManager menuLayoutManager = new GridLayoutManager(getContext(), mTopMenuList.size());
        mTopMenuView.setLayoutManager(menuLayoutManager);
        mTopMenuView.setHasFixedSize(true);
    }

    public void onDestroy()
    {
        // Sends a disconnect to the device given in getInstance when the fragment is torn down.
        Utilities.sendCommand(mBLEControl, mBluetoothDevice.getAddress(), Constants.CMD_DISCONNECT);

        super.onDestroy();
    }

    private void toggleProgram()
    {
        jumpToFragment(ProgramFragment.getInstance(mLocation, mType, mGroupList, mBluetoothDevice, mWithToggle), R.id.main_container_layout, SceneSwitchFragment.this);
    }

    public void backgroundImageUpdated()
    {
        updateBackgroundImage();
    }

    public void onFragmentReturn(Bundle data)
    {
        int returnCode = data.getInt("returncode");

        if (returnCode == Constants.RETURN_CODE_GROUP_SELECTED)
        {
            // Stores the returned group in the slot chosen before the jump, marks that button
            // configured and redraws only that item.
            mGroupList.set(mSelectedPosition, data.getParcelable("group"));
            mSwitchButtonList.get(mSelectedPosition).setIsConfigured(true);
            mSwitchButtonAdapter.notifyItemChanged(mSelectedPosition);
        }
        else if (returnCode == Constants.RETURN_CODE_PROGRAM_DONE)
        {
            // Program completion is forwarded: a new result with the same code is set before going
            // back, so it can reach the previous screen.
            mData = new Bundle();
            mData.putInt("returncode", returnCode);
            onBackPressed();
        }
    }
}
