/*
 * Asks the user to confirm programming a scene or group type, then runs ProgramTask with the
 * groups, Bluetooth device and toggle flag taken from its arguments. While the task runs, a
 * progress dialog is shown. When the task reports done, the fragment sets RETURN_CODE_PROGRAM_DONE
 * as its result, hides the dialog and goes back.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.melnero.leyard.planarhome.model.parse.Group;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.ProgramTask;
import net.melnero.leyard.planarhome.ui.common.ConfirmFragment;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class ProgramFragment extends ConfirmFragment {

    private String mType;
    private List<Group> mGroupList;
    private Location mLocation;
    private BluetoothDevice mBluetoothDevice;
    private boolean mWithToggle;
    private ProgressDialog mProgressDialog;

    public static ProgramFragment getInstance(Location location, String type,
                                              ArrayList<Group> groupList, BluetoothDevice bluetoothDevice,
                                              boolean withToggle) {
        ProgramFragment fragment = new ProgramFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable ("location", location);
        bundle.putString("type", type);
        bundle.putParcelableArrayList("groups", groupList);
        bundle.putParcelable("bluetoothdevice", bluetoothDevice);
        bundle.putBoolean("withtoggle", withToggle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        mLocation = bundle.getParcelable("location");
        mType = bundle.getString("type");
        mGroupList = bundle.getParcelableArrayList("groups");
        mBluetoothDevice = bundle.getParcelable("bluetoothdevice");
        mWithToggle = bundle.getBoolean("withtoggle");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // The dialog is fetched here, so confirmAction relies on initViews having run first.
        mProgressDialog = ProgressDialog.getInstance();
    }

    @Override
    protected String getConfirmText() {

        // mType must be non-null. "SCN" looks up the resource named program_scn_confirmation;
        // every other type uses program_group_confirmation with the type's display name filled in.
        if (mType.equals("SCN")) {
            return getString(getContext().getResources().getIdentifier("program_" + mType.toLowerCase()
                    + "_confirmation","string", getContext().getPackageName()));
        } else {
            return getString(getContext().getResources().getIdentifier("program_group_confirmation",
                    "string", getContext().getPackageName()), Utilities.getTypeName(getContext(), mType));
        }
    }

    @Override
    protected void confirmAction() {

        mProgressDialog.show(getContext());
        ProgramTask programTask = new ProgramTask(getContext(), mType, mGroupList,
                mBluetoothDevice, mWithToggle, new ProgramTask.ProgramListener() {
            @Override
            public void programDone() {

                // A fresh bundle replaces any earlier mData, so the result carries only the
                // program-done code.
                mData = new Bundle();
                mData.putInt ("returncode", Constants.RETURN_CODE_PROGRAM_DONE);
                mProgressDialog.hide();
                onBackPressed();
            }
        });
        programTask.execute();
    }
}
