/*
 * Home screen showing a welcome line, the last login time, the user's background image and a
 * two-entry menu. It hosts LocationsFragment as its child. Public methods open the add, extended
 * add, edit and device screens with this fragment as the one they return to. onFragmentReturn
 * refreshes the name, starts the extended add flow after a QR scan, or forwards location, device
 * and group changes to the child list. The listener callbacks reload the background or pass an
 * updated location image to the child.
 */
package net.melnero.leyard.planarhome.ui.fragment.home;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.Menu;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.ShowObjectImageTask;
import net.melnero.leyard.planarhome.ui.common.BackgroundImageListener;
import net.melnero.leyard.planarhome.ui.common.LocationImageListener;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.MenuAdapter;
import net.melnero.leyard.planarhome.ui.fragment.device.DeviceFragment;
import net.melnero.leyard.planarhome.ui.fragment.profile.ProfileFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class HomeFragment extends BaseFragment implements BackgroundImageListener, LocationImageListener{

    @BindView(R.id.background_image)
    ImageView mBackgroundImage;

    @BindView(R.id.welcome_text)
    TextView welcomeText;

    @BindView(R.id.lastlogin_text)
    TextView lastLoginText;

    @BindView(R.id.menu_view)
    RecyclerView mMenuView;

    /**
     * Built in initViews.
     */
    private MenuAdapter mMenuAdapter;
    private List<Menu> mMenuList;

    public static HomeFragment getInstance() {
        return new HomeFragment();
    }

    private void updateBackgroundImage() {
        // Loads the current user's background image into mBackgroundImage; the string arguments go
        // to the task unchanged.
        new ShowObjectImageTask(getContext(), mBackgroundImage, ParseManager.getCurrentUser()).execute("background",
                "false");
    }

    /**
     * A null display name leaves the layout's welcome text as it is. This also runs again when a
     * name update returns.
     */
    private void initName() {
        String name = ParseManager.getCurrentUserDisplayName();
        if (name != null) {
            welcomeText.setText(getString(R.string.welcome, name));
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initName();

        updateBackgroundImage();

        // Without a recorded last login, the text keeps its layout default. The format gives the
        // month abbreviation, the day and the 24-hour time.
        Date lastLogin = ParseManager.getLastLogin();
        if (lastLogin != null) {
            lastLoginText.setText(getString(R.string.last_login, Utilities.dateToString(lastLogin, "MMM dd, HH:mm")));
        }

        mMenuList = new ArrayList<>();

        // Two entries: home and me.
        mMenuList.add(new Menu(R.drawable.home, R.string.home, true, true, -1, Gravity.BOTTOM | Gravity.LEFT));
        mMenuList.add(new Menu(R.drawable.me, R.string.me, false, true, -1, Gravity.BOTTOM | Gravity.RIGHT));
        mMenuAdapter = new MenuAdapter(getContext(), mMenuList, false, new MenuAdapter.MenuListener() {
            @Override
            public void menuClicked(int position, Menu menu) {
                // Dispatches on the entry's image id. Only the me entry acts; a click on home does
                // nothing.
                switch(menu.getImageId()) {
                    case R.drawable.me:
                        jumpToFragmentEx(ProfileFragment.getInstance(null), R.id.main_container_layout, HomeFragment.this);
                        break;
                }
            }
        });

        mMenuView.setAdapter(mMenuAdapter);
        // The span count equals the number of entries, so both sit in a single row.
        mMenuView.setLayoutManager(new GridLayoutManager(getContext(), mMenuList.size()));
        mMenuView.setHasFixedSize(true);

        // Later code casts the first child fragment to LocationsFragment, so this must stay the
        // first child.
        replaceChildFragment(LocationsFragment.getInstance(), R.id.home_container_layout);
    }

    public void toggleAddLocation() {
        // Without map permissions, it only requests them. onPermissionGranted calls this method
        // again, which checks once more before opening the add screen.
        if (!Utilities.permissionsGranted(getContext(), Constants.MAP_PERMISSIONS)) {
            requestPermissions(Constants.MAP_PERMISSIONS, Constants.REQUEST_CODE_MAP_PERMISSION);
        } else {
            jumpToFragment(AddLocationFragment.getInstance(), R.id.main_container_layout, this);
        }
    }

    /**
     * Unlike toggleAddLocation, this performs no permission check.
     */
    public void toggleAddLocationEx() {
        jumpToFragment(AddLocationExFragment.getInstance(), R.id.main_container_layout, this);
    }

    public void toggleEditLocation(Location location) {
        jumpToFragment(EditLocationFragment.getInstance(location), R.id.main_container_layout, this);
    }

    public void toggleDevice(Location location) {
        jumpToFragment(DeviceFragment.getInstance(location), R.id.main_container_layout, this);
    }

    @Override
    protected void onPermissionGranted(int requestCode) {
        if (requestCode == Constants.REQUEST_CODE_MAP_PERMISSION) {
            toggleAddLocation();
        }
    }

    @Override
    public void onFragmentReturn(Bundle data) {
        // A bundle without "returncode" reads as 0 and matches no case.
        int returnCode = data.getInt("returncode");
        switch (returnCode) {
            case Constants.RETURN_CODE_NAME_UPDATED:
                initName();

                break;

            // A scanned QR code continues in the extended add flow.
            case Constants.RETURN_CODE_SCAN_QR_CODE:
                toggleAddLocationEx();

                break;

            // All of these pass the same bundle unchanged to the child list.
            case Constants.RETURN_CODE_LOCATION_ADDED:
            case Constants.RETURN_CODE_DEVICE_LIST_UPDATED:
            case Constants.RETURN_CODE_GROUP_LIST_UPDATED:
            case Constants.RETURN_CODE_LOCATION_UPDATED:
            case Constants.RETURN_CODE_LOCATION_ADDED_EX:
                ((LocationsFragment) getChildFragmentManager().getFragments().get(0)).onFragmentReturn(data);
                break;

            // Deletion is forwarded the same way, under its own case label.
            case Constants.RETURN_CODE_LOCATION_DELETED:
                ((LocationsFragment) getChildFragmentManager().getFragments().get(0)).onFragmentReturn(data);
                break;
        }
    }

    @Override
    public void backgroundImageUpdated() {
        // Reloads the image from the current user on every call.
        updateBackgroundImage();
    }

    @Override
    public void locationImageUpdated(Location location) {
        ((LocationsFragment) getChildFragmentManager().getFragments().get(0)).locationUpdated(location);

    }
}
