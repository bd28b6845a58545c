/*
 * Lists the location's groups of a given type so one can be picked, leaving out any groups passed
 * in as excluded. For type SCN the choice is sent back to the caller with
 * RETURN_CODE_GROUP_SELECTED. For other types the single group goes on to ProgramFragment, and a
 * program-done result coming back is forwarded upward. DMB lists also include LVT groups, and for
 * DMB and TNL a disconnect command is sent to the device on destroy.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.profile.adapter.SwitchGroupAdapter;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;
import net.connect2me.beacon.C2MeCommander;
import net.connect2me.ble.control.BLEControl;

public class SwitchGroupsFragment extends BaseFragment
{
    private Location mLocation;
    private BluetoothDevice mBluetoothDevice;
    private String mType;
    private SwitchGroupAdapter mSwitchGroupAdapter;
    private List<Group> mGroupList;
    private List<Group> mExcludedList;

    private C2MeCommander mC2MeCommander;
    private ProgressDialog mProgressDialog;
    private BLEControl mBLEControl;

    @BindView(R.id.group_view)
    RecyclerView mGroupView;

    public static SwitchGroupsFragment getInstance(Location location, BluetoothDevice device, String type, ArrayList<Group> excludedList)
    {
        SwitchGroupsFragment fragment = new SwitchGroupsFragment();
        Bundle args = new Bundle();
        args.putParcelable("location", location);
        args.putParcelable("bluetoothdevice", device);
        args.putString("type", type);
        // The exclusion list is optional; onCreate treats a missing key as an empty list.
        if (excludedList != null)
        {
            args.putParcelableArrayList("excludedlist", excludedList);
        }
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
        // Copies the exclusions and drops nulls, because the scene switch passes its full
        // four-slot list in which free slots are null.
        List<Group> list = args.getParcelableArrayList("excludedlist");
        mExcludedList = new ArrayList<>();
        if (list != null) {
            for (Group group : list) {
                if (group != null) {
                    mExcludedList.add(group);
                }
            }
        }
    }

    protected int getContentViewId()
    {
        return R.layout.fragment_switch_groups;
    }

    protected void initViews(Bundle savedInstanceState)
    {
        mGroupList = new ArrayList<>();

        mSwitchGroupAdapter = new SwitchGroupAdapter(getContext(), mGroupList, new SwitchGroupAdapter.SwitchGroupListener()
        {
            public void groupSelected(int position, Group group)
            {
                // Scene switches only need the group reported back; mType must be non-null here or
                // equals throws.
                if (mType.equals("SCN"))
                {
                    mData = new Bundle();
                    mData.putInt("returncode", Constants.RETURN_CODE_GROUP_SELECTED);
                    mData.putParcelable("group", group);
                    onBackPressed();
                }
                else
                {
                    // Other switch types program one group directly, wrapped in a one-element list
                    // for ProgramFragment, with toggle mode off.
                    ArrayList<Group> groupList = new ArrayList<>();
                    groupList.add(group);

                    jumpToFragment(ProgramFragment.getInstance(mLocation, mType, groupList, mBluetoothDevice, false), R.id.main_container_layout, SwitchGroupsFragment.this);
                }
            }
        });

        mGroupView.setAdapter(mSwitchGroupAdapter);

        mC2MeCommander = new C2MeCommander(getContext());

        mProgressDialog = ProgressDialog.getInstance();

        mBLEControl = BLEControl.get();

        initData();
    }

    private void initData()
    {
        // The guard keeps initData from touching an adapter and a list that initViews has not yet
        // created.
        if (mSwitchGroupAdapter != null)
        {
            mGroupList.clear();

            mGroupList.addAll(ParseManager.getLocalGroupsEx(mLocation, mType));

            // DMB lists combine DMB and LVT groups.
            if (mType.equals("DMB")) {
                mGroupList.addAll(ParseManager.getLocalGroupsEx(mLocation, "LVT"));
            }

            if (mExcludedList != null) {
                // removeAll matches by Group.equals, so an exclusion removes any fetched group
                // equal to it, not only the same instance.
                mGroupList.removeAll(mExcludedList);
            }

            // Sorts by Group's natural ordering after the exclusions are removed.
            Collections.sort(mGroupList);

            // Two columns once there is more than one group; for example, 1 group gives 1 column
            // and 5 give 2, and an empty list still gets 1.
            RecyclerView.LayoutManager groupLayoutManager = new GridLayoutManager(getContext(), mGroupList.size() > 1 ? 2 : 1);
            mGroupView.setLayoutManager(groupLayoutManager);

            mSwitchGroupAdapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.back_image)
    void back()
    {
        onBackPressed();
    }

    public void onDestroy()
    {
        // Only DMB and TNL disconnect here; for SCN the connection is left to SceneSwitchFragment,
        // which sends its own disconnect.
        if (mType.equals("DMB") || mType.equals("TNL"))
        {
            Utilities.sendCommand(mBLEControl, mBluetoothDevice.getAddress(), Constants.CMD_DISCONNECT);
        }

        super.onDestroy();
    }

    public void onFragmentReturn(Bundle data)
    {
        int returnCode = data.getInt("returncode");

        // Program completion is passed on by setting a new result and leaving, so it moves up one
        // more screen.
        if (returnCode == Constants.RETURN_CODE_PROGRAM_DONE)
        {
            mData = new Bundle();
            mData.putInt("returncode", returnCode);
            onBackPressed();
        }
    }
}
