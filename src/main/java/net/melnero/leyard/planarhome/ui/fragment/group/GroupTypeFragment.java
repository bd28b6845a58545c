/*
 * Lets the user choose between creating a plain group and creating a scene in a location. Tapping
 * either square image records the choice in mIsScene, then checks Bluetooth and the scan
 * permissions before opening AddGroupFragment with that flag. If the permissions have to be
 * requested first, the flow resumes in onPermissionGranted. When AddGroupFragment reports a new
 * group, that group is stored in mData and this screen closes.
 */
package net.melnero.leyard.planarhome.ui.fragment.group;

import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class GroupTypeFragment extends BaseFragment {

    // Views
    @BindView(R.id.add_group_image) ImageView mAddGroupImage;
    @BindView(R.id.add_scene_image) ImageView mAddSceneImage;


    // Data
    private Location mLocation;
    /**
     * Set by the click handlers before toggleAddGroup runs, and read again in onPermissionGranted,
     * so the choice survives the permission prompt.
     */
    private boolean mIsScene;

    public static GroupTypeFragment getInstance(Location location) {
        GroupTypeFragment groupTypeFragment = new GroupTypeFragment();

        Bundle args = new Bundle();
        args.putParcelable("location", location);
        groupTypeFragment.setArguments(args);
        return groupTypeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mLocation = args.getParcelable("location");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_group_type;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Scale views
        int width = Utilities.getWidth(getContext()) / 2;
        // Both images become squares half of Utilities.getWidth wide. For example, 1080 gives 540
        // by 540, and integer division drops the half pixel on odd widths.
        mAddGroupImage.getLayoutParams().width = width;
        mAddGroupImage.getLayoutParams().height = width;
        mAddSceneImage.getLayoutParams().width = width;
        mAddSceneImage.getLayoutParams().height = width;
    }

    @OnClick(R.id.back_image)
    void back() {
        onBackPressed();
    }

    @OnClick(R.id.add_group_image)
    void groupSelected() {
        mIsScene = false;
        toggleAddGroup();
    }

    @OnClick(R.id.add_scene_image)
    void sceneSelected() {
        mIsScene = true;
        toggleAddGroup();
    }

    private void toggleAddGroup() {
        // Check if bluetooth is enabled
        if(Utilities.isBluetoothEnabled()) {
            // Without the scan permissions only the request is made, and the jump happens later in
            // onPermissionGranted.
            if(!Utilities.permissionsGranted(getContext(), Constants.BLE_SCAN_PERMISSIONS)) {
                requestPermissions(Constants.BLE_SCAN_PERMISSIONS, Constants.REQUEST_CODE_BLE_SCAN_PERMISSION);
            }
            else {
                jumpToFragment(AddGroupFragment.getInstance(mLocation, mIsScene), R.id.main_container_layout, GroupTypeFragment.this);
            }
        }
        else {
            Utilities.showToast(getContext(), null, R.string.err_bluetooth_disabled);
        }
    }

    @Override
    protected void onPermissionGranted(int requestCode) {
        if(requestCode == Constants.REQUEST_CODE_BLE_SCAN_PERMISSION) {
            jumpToFragment(AddGroupFragment.getInstance(mLocation, mIsScene), R.id.main_container_layout, GroupTypeFragment.this);
        }
    }

    @Override
    public void onFragmentReturn(Bundle data) {
        int returnCode = data.getInt("returncode");

        switch (returnCode) {
            // Only RETURN_CODE_GROUP_ADDED is acted on. The new group is forwarded in mData and
            // this chooser closes straight away.
            case Constants.RETURN_CODE_GROUP_ADDED:
                // Leave fragment
                mData = new Bundle();
                mData.putInt("returncode", returnCode);
                mData.putParcelable("group", data.getParcelable("group"));
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
