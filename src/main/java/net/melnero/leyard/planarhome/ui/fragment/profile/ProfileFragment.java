/*
 * Shows the signed-in user's profile screen: a background image, a one-row bottom navigation menu
 * and a list of settings whose rows depend on whether a location was passed in and whether that
 * location is shared with the user at user access level. Clicking a setting opens another fragment
 * in main_container_layout. Those fragments report back through onFragmentReturn with a
 * "returncode", which refreshes rows, uploads a new background, updates remote access or logs out.
 * For a location with a configured gateway, the gateway row starts red and turns green when the
 * host activity broadcasts a successful status check, which checkStatus requests after registering
 * a receiver.
 */
package net.melnero.leyard.planarhome.ui.fragment.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.Menu;
import net.melnero.leyard.planarhome.model.Option;
import net.melnero.leyard.planarhome.model.Setting;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.LogoutTask;
import net.melnero.leyard.planarhome.task.ShowObjectImageTask;
import net.melnero.leyard.planarhome.task.UpdateObjectImageTask;
import net.melnero.leyard.planarhome.ui.activity.BaseActivity;
import net.melnero.leyard.planarhome.ui.activity.LoginActivity;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.common.BackgroundImageListener;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.CameraFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.RenameFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.MenuAdapter;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.SettingAdapter;
import net.melnero.leyard.planarhome.ui.fragment.device.DeviceFragment;
import net.melnero.leyard.planarhome.ui.fragment.group.GroupFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class ProfileFragment extends BaseFragment implements BackgroundImageListener {

    @BindView(R.id.background_image) ImageView mBackgroundImage;

    @BindView(R.id.bottom_menu_view) RecyclerView mBottomMenuView;
    /**
     * One entry per bottom menu cell; its size also sets the grid's span count, so all items fill
     * a single row.
     */
    private List<Menu> mBottomMenuList;
    private MenuAdapter mBottomMenuAdapter;

    @BindView(R.id.setting_view) RecyclerView mSettingView;
    /**
     * The order of rows added here is what the position switch in the setting listener and the
     * fixed indexes passed to initSetting depend on.
     */
    private List<Setting> mSettingList;
    private SettingAdapter mSettingAdapter;

    private ProgressDialog mProgressDialog;

    private BroadcastReceiver mCheckStatusReceiver;
    /**
     * Set when checkStatus first registers mCheckStatusReceiver, so the receiver is registered at
     * most once and onDestroy unregisters it only if it was registered.
     */
    private boolean mReceiverRegistered;
    /**
     * Runs the delayed status check posted by initGateway(true); it is created in initViews, so
     * that path must not run before initViews.
     */
    private Handler mHandler;

    private Location mLocation;
    /**
     * True only for a shared location at user access level; it drops the switches row, so every
     * later setting row moves up one position.
     */
    private boolean mIsSharedUser;

    /**
     * Puts the location in the arguments so onCreate can restore it; a null location gives a
     * reduced profile without the device, group, switches, gateway or remote access entries.
     */
    public static ProfileFragment getInstance(Location location) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable ("location", location);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocation = getArguments().getParcelable("location");
    }

    /**
     * Loads the current user's "background" image into mBackgroundImage through
     * ShowObjectImageTask, off the calling thread.
     */
    private void updateBackgroundImage() {
        ShowObjectImageTask showImageTask = new ShowObjectImageTask(getContext(), mBackgroundImage,
                ParseManager.getCurrentUser());
        showImageTask.execute("background", "false");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        updateBackgroundImage();

        // Access level 2 on a shared location marks a restricted shared user
        if (mLocation != null && mLocation.isShared() && mLocation.getShare().getAccessLevel() == Constants.ACCESS_LEVEL_USER) {
            mIsSharedUser = true;
        }

        // Menu order is home, then device and group only when a location exists, then me: four
        // cells with a location, two without.
        mBottomMenuList = new ArrayList<>();
        mBottomMenuList.add(new Menu(R.drawable.home, R.string.home, false, true, -1,
                Gravity.BOTTOM | Gravity.LEFT));
        if (mLocation != null) {
            mBottomMenuList.add(new Menu(R.drawable.device, R.string.device, false, true));
            mBottomMenuList.add(new Menu(R.drawable.group, R.string.group, false,
                    true, -1, Gravity.BOTTOM | Gravity.RIGHT));
        }
        mBottomMenuList.add(new Menu(R.drawable.me, R.string.me, true,
                true, -1, Gravity.BOTTOM | Gravity.RIGHT));

        mBottomMenuAdapter = new MenuAdapter(getContext(), mBottomMenuList, false,
                new MenuAdapter.MenuListener() {
            @Override
            public void menuClicked(int position, Menu menu) {

                // Items are told apart by image id; the me item has no case, so clicking it does
                // nothing.
                switch (menu.getImageId()) {
                    case R.drawable.device:
                        jumpToFragmentEx(DeviceFragment.getInstance (mLocation), R.id.main_container_layout,
                                mFragmentListener);
                        break;
                    case R.drawable.group:
                        jumpToFragmentEx(GroupFragment.getInstance (mLocation), R.id.main_container_layout,
                                mFragmentListener);
                        break;
                    case R.drawable.home:
                        // Home leaves this screen by going back rather than opening a new
                        // fragment.
                        onBackPressed();
                        break;
                }
            }
        });
        mBottomMenuView.setAdapter(mBottomMenuAdapter);
        mBottomMenuView.setLayoutManager(new GridLayoutManager(getContext(), mBottomMenuList.size()));
        mBottomMenuView.setHasFixedSize(true);

        // Resulting rows: with no location, name, background, password, language, about (5); for
        // an owner location, name, background, switches, password, gateway, remote access,
        // language, about (8); for a shared user, the same without switches (7).
        mSettingList = new ArrayList<>();
        mSettingList.add(new Setting(getString(R.string.name), getString(R.string.empty),
                R.drawable.setting_right, false));
        mSettingList.add(new Setting(getString(R.string.background_picture), getString(R.string.empty),
                R.drawable.setting_right, false));
        if (mLocation != null && !mIsSharedUser) {
            mSettingList.add(new Setting(getString(R.string.switches), getString(R.string.empty),
                    R.drawable.setting_right, false));
        }
        mSettingList.add(new Setting(getString(R.string.change_password),
                getString(R.string.empty), R.drawable.setting_right, false));
        if (mLocation != null) {
            mSettingList.add(new Setting(getString(R.string.gateway), getString(R.string.empty),
                    R.drawable.setting_right, false));
            mSettingList.add(new Setting(getString(R.string.remote_access), getString(R.string.empty),
                    R.drawable.setting_right, false));
        }
        mSettingList.add(new Setting(getString(R.string.language), getString(R.string.empty),
                R.drawable.setting_right, false));
        mSettingList.add(new Setting(getString(R.string.about), getString(R.string.empty),
                R.drawable.setting_right, false));

        mSettingAdapter = new SettingAdapter(getContext(), mSettingList, new SettingAdapter.SettingListener() {
            @Override
            public void settingClicked(int position, Setting setting) {

                // Positions shift depending on which optional rows were added above
                switch (position) {
                    // Positions 0 and 1 are the same in every layout.
                    case 0:
                        jumpToFragment(RenameFragment.getInstance(ParseManager.getCurrentUser()),
                                R.id.main_container_layout, ProfileFragment.this);
                        break;
                    case 1:
                        toggleChangeImage();
                        break;
                    // Position 2 is the password row unless an owner location added the switches
                    // row there.
                    case 2:
                        if (mLocation == null || mIsSharedUser) {
                            toggleChangePassword();
                        } else {
                            toggleSetupSwitch();
                        }
                        break;
                    // Position 3 is language with no location and password for an owner; for a
                    // shared user it is the gateway row, which has no action here.
                    case 3:
                        if (mLocation == null) {
                            toggleSwitchLanguage();
                        } else if (!mIsSharedUser) {
                            toggleChangePassword();
                        }
                        break;
                    // Position 4 is about with no location, remote access for a shared user and
                    // gateway for an owner.
                    case 4:
                        if (mLocation == null) {
                            toggleAbout();
                        } else if (mIsSharedUser) {
                            toggleRemoteAccess();
                        } else {
                            toggleConfigGateway();
                        }
                        break;
                    // Positions 5 to 7 exist only with a location, and each is one earlier for a
                    // shared user, whose list has no switches row.
                    case 5:
                        if (mLocation != null) {
                            if (mIsSharedUser) {
                                toggleSwitchLanguage();
                            } else {
                                toggleRemoteAccess();
                            }
                        }
                        break;
                    case 6:
                        if (mLocation != null) {
                            if (mIsSharedUser) {
                                toggleAbout();
                            } else {
                                toggleSwitchLanguage();
                            }
                        }
                        break;
                    case 7:
                        if (mLocation != null) {
                            toggleAbout();
                        }
                        break;
                }
            }
        });
        mSettingView.setAdapter(mSettingAdapter);

        mCheckStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                // On the success action only, the gateway row is recolored green: index 3 for a
                // shared user, 4 otherwise.
                if (action.equals(Constants.ACTION_CHECK_STATUS_SUCCEED)) {

                    if (mIsSharedUser) {
                        initSetting(3, getResources().getColor(R.color.green));
                    } else {
                        initSetting(4, getResources().getColor(R.color.green));
                    }
                }
            }
        };

        mProgressDialog = ProgressDialog.getInstance();

        mHandler = new Handler();

        // initData runs last because initSetting writes through mSettingAdapter, which must
        // already exist.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A status check still waiting for its delay goes with the screen.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        // The receiver is registered only when checkStatus runs, so unregistering is skipped when
        // no status check was ever started.
        if (mCheckStatusReceiver != null && mReceiverRegistered) {
            getActivity().unregisterReceiver(mCheckStatusReceiver);
        }
    }

    /**
     * Gateway setup opens only with Bluetooth on and the BLE scan permissions granted; when they
     * are missing, the flow continues in onPermissionGranted after the user grants them.
     */
    private void toggleConfigGateway() {

        if (Utilities.isBluetoothEnabled()) {

            if (!Utilities.permissionsGranted(getContext(), Constants.BLE_SCAN_PERMISSIONS)) {
                requestPermissions(Constants.BLE_SCAN_PERMISSIONS, Constants.REQUEST_CODE_BLE_SCAN_PERMISSION);
            } else {
                jumpToFragment(AddGatewayFragment.getInstance(mLocation),
                        R.id.main_container_layout, this);
            }
        } else {
            Utilities.showToast(getContext(), null, R.string.err_bluetooth_disabled);
        }
    }

    /**
     * Needs a network connection and a configured gateway; the switch starts on when the location
     * is not in direct control mode.
     */
    private void toggleRemoteAccess() {

        if (Utilities.isOnline(getContext())) {

            if (ParseManager.gatewayConfigured(mLocation)) {
                jumpToFragment(RemoteAccessFragment.getInstance (mLocation, getString(R.string.on),
                        getString(R.string.off), !ParseManager.isDirectControl(
                                getContext(), mLocation)), R.id.main_container_layout, this);
            } else {
                Utilities.showToast(getContext(), null, R.string.no_gateway);
            }
        } else {
            Utilities.showToast(getContext(), null, R.string.err_network);
        }
    }

    /**
     * Offers English and Simplified Chinese, each keyed by its Locale language code, e.g. "en" for
     * English.
     */
    private void toggleSwitchLanguage() {

        ArrayList<Option> list = new ArrayList<>();
        list.add(new Option(getString(R.string.english), Locale.ENGLISH.getLanguage()));
        list.add(new Option(getString(R.string.chinese), Locale.SIMPLIFIED_CHINESE.getLanguage()));
        jumpToFragment(LanguageFragment.getInstance (list), R.id.main_container_layout);
    }

    private void toggleSwitchServer() {

        ArrayList<Option> list = new ArrayList<>();
        list.add(new Option(getString(R.string.singapore), "sg"));
        list.add(new Option(getString(R.string.china), "cn"));
        jumpToFragment(ServerFragment.getInstance (list), R.id.main_container_layout);
    }

    /**
     * Fills the name row's value and, when a location exists, the gateway color and remote access
     * value.
     */
    private void initData() {
        initSetting(0, ParseManager.getCurrentUserDisplayName());

        if (mLocation != null) {
            initGateway(false);
        }
    }

    /**
     * Marks the gateway row red when a gateway is configured and, if online, asks for its status;
     * the row only turns green through mCheckStatusReceiver. The remote access row is refreshed
     * whether or not a gateway exists.
     */
    private void initGateway(boolean delayCheckStatus) {

        if (ParseManager.gatewayConfigured(mLocation)) {

            if (mIsSharedUser) {
                initSetting(3, getResources().getColor(R.color.red));
            } else {
                initSetting(4, getResources().getColor(R.color.red));
            }

            if (Utilities.isOnline(getContext())) {
                // The delayed path is used after the gateway setup screen returns; onDestroy drops
                // the posted Runnable if the screen goes away first.
                if (delayCheckStatus) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkStatus();
                        }
                    }, Constants.CHECK_GATEWAY_STATUS_DELAY);
                } else {
                    checkStatus();
                }
            }
        }

        initRemoteAccess();
    }

    private void initRemoteAccess() {

        // On only when a gateway is configured and the location is not in direct control mode.
        boolean remoteAccess = !ParseManager.isDirectControl(getContext(), mLocation) &&
                ParseManager.gatewayConfigured(mLocation);
        // The remote access row is index 4 for a shared user and 5 otherwise, since the shared
        // list lacks the switches row.
        if (mIsSharedUser) {
            initSetting(4, remoteAccess ? getString(R.string.on) : getString(R.string.off));
        } else {
            initSetting(5, remoteAccess ? getString(R.string.on) : getString(R.string.off));
        }
    }

    /**
     * Sets a row's title color and redraws just that item; it does nothing before the adapter
     * exists.
     */
    private void initSetting(int index, int color) {

        if (mSettingAdapter != null) {
            mSettingList.get(index).setTitleColor(color);
            mSettingAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Sets a row's displayed value; expects mSettingAdapter to be set and index to lie inside
     * mSettingList, which holds once initViews has built both.
     */
    private void initSetting(int index, String newValue) {

        mSettingList.get(index).setValue(newValue);
        mSettingAdapter.notifyItemChanged(index);
    }

    /**
     * Registers the success receiver on first use, then asks the host activity to send a
     * check-status command; the cast requires the host to be a MainActivity.
     */
    private void checkStatus() {
        if (!mReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Constants.ACTION_CHECK_STATUS_SUCCEED);
            getActivity().registerReceiver(mCheckStatusReceiver, intentFilter);
            mReceiverRegistered = true;
        }
        ((MainActivity) getActivity()).triggerActionRemotely(getContext(), Constants.COMMAND_TYPE_CHECK_STATUS);
    }

    void toggleChangePassword() {
        jumpToFragment(ChangePasswordFragment.getInstance(), R.id.main_container_layout, this);
    }

    /**
     * Switch setup only needs Bluetooth on; no permission is requested on this path.
     */
    void toggleSetupSwitch () {

        if (Utilities.isBluetoothEnabled()) {
            jumpToFragment(SwitchTypeFragment.getInstance (mLocation), R.id.main_container_layout);
        } else {
            Utilities.showToast(getContext(), null, R.string.err_bluetooth_disabled);
        }
    }


    /**
     * Opens the camera at once when permissions are granted; otherwise it requests them, and
     * onPermissionGranted opens the camera with this fragment as the listener.
     */
    void toggleChangeImage() {
        if (!Utilities.permissionsGranted(getContext(), Constants.CAMERA_PERMISSIONS)) {
            requestPermissions(Constants.CAMERA_PERMISSIONS, Constants.REQUEST_CODE_CAMERA_PERMISSION);
        } else {
            jumpToFragment(CameraFragment.getInstance(), R.id.main_container_layout, this);
        }
    }

    void toggleAbout() {
        jumpToFragment(AboutFragment.getInstance(), R.id.main_container_layout);
    }

    /**
     * Bound to logout_image and also called after a password change. On success it opens
     * LoginActivity and finishes the current activity, so Back does not return to it.
     */
    @OnClick(R.id.logout_image) void logout() {

        mProgressDialog.show(getContext());
        LogoutTask logoutTask = new LogoutTask(getContext(), new LogoutTask.LogoutListener() {
            @Override
            public void logoutSuccessful() {
                mProgressDialog.hide();
                Activity activity = getActivity();
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivity(intent);
                activity.finish();
            }
        });
        logoutTask.execute();
    }

    /**
     * Records RETURN_CODE_NAME_UPDATED in mData, creating the bundle only if none exists, so other
     * entries already in it are kept and only the return code is overwritten.
     */
    private void nameUpdated() {
        if (mData == null) {
            mData = new Bundle();
        }
        mData.putInt("returncode", Constants.RETURN_CODE_NAME_UPDATED);
    }

    @Override
    public void onFragmentReturn(Bundle bundle) {

        int returnCode = bundle.getInt("returncode");
        switch (returnCode) {
            case Constants.RETURN_CODE_NAME_UPDATED: {
                // Refreshes the name row from the current user before recording the rename in this
                // fragment's own result.
                initSetting(0, ParseManager.getCurrentUserDisplayName());
                nameUpdated();
                break;
            }
            case Constants.RETURN_CODE_PASSWORD_CHANGED: {
                logout();
                break;
            }
            case Constants.RETURN_CODE_IMAGE_CAPTURED: {
                // The captured bitmap is uploaded as the user's "background" image; on success the
                // host BaseActivity's backgroundImageUpdated is called, and on failure the error
                // is logged and shown.
                Bitmap bitmap = bundle.getParcelable ("bitmap");
                mProgressDialog.show(getContext());
                UpdateObjectImageTask task = new UpdateObjectImageTask(getContext(),
                        ParseManager.getCurrentUser(), bitmap,
                        new UpdateObjectImageTask.UpdateObjectImageListener() {

                    @Override
                    public void updateImageSuccessful(ParseObject parseObject) {
                        mProgressDialog.hide();
                        ((BaseActivity) getActivity()).backgroundImageUpdated();
                    }

                    @Override
                    public void failedToUpdateImage(Exception e) {
                        mProgressDialog.hide();
                        Logger.e(e, "Failed to change background image");
                        Utilities.showToast(getContext(), e, R.string.err_update_picture);
                    }
                });
                task.execute("background");
                break;
            }
            case Constants.RETURN_CODE_REMOTE_ACCESS_CONFIGURED: {
                initRemoteAccess();
                break;
            }
            case Constants.RETURN_CODE_GATEWAY_CONFIGURED: {
                // Runs on the UI thread because initGateway touches views; passing true waits
                // CHECK_GATEWAY_STATUS_DELAY before asking for status.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initGateway(true);
                    }
                });
                break;
            }
        }
    }

    @Override
    protected void onPermissionGranted(int requestCode) {
        // Resumes the action whose permission request succeeded: the camera for the background
        // picture, or the BLE scan for gateway setup.
        if (requestCode == Constants.REQUEST_CODE_CAMERA_PERMISSION) {
            jumpToFragment(CameraFragment.getInstance(), R.id.main_container_layout, ProfileFragment.this);
        } else if (requestCode == Constants.REQUEST_CODE_BLE_SCAN_PERMISSION) {
            jumpToFragment(AddGatewayFragment.getInstance(mLocation),
                    R.id.main_container_layout, this);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_profile;
    }

    @Override
    public void backgroundImageUpdated() {
        updateBackgroundImage();
    }
}
