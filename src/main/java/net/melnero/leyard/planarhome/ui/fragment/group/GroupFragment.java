/*
 * Group screen for one location. It shows the location name and user background, and a four-item
 * bottom menu that switches to the home, device or profile screen. It embeds GroupsFragment in
 * group_container_layout for the list itself. The add button is hidden for shared users at user
 * access level. When visible, a tap opens GroupTypeFragment only for directly controlled locations
 * or ones with no configured gateway, and only when local devices exist. groupListUpdated records
 * a list-updated code and the location in mData.
 */
package net.melnero.leyard.planarhome.ui.fragment.group;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.Menu;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.ShowObjectImageTask;
import net.melnero.leyard.planarhome.ui.common.BackgroundImageListener;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.FragmentListener;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.MenuAdapter;
import net.melnero.leyard.planarhome.ui.fragment.device.DeviceFragment;
import net.melnero.leyard.planarhome.ui.fragment.profile.ProfileFragment;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

public class GroupFragment extends BaseFragment implements BackgroundImageListener  // NO_UCD
{
    @BindView(R.id.background_image)
    ImageView mBackgroundImage;

    @BindView(R.id.name_text)
    TextView mNameText;

    @BindView(R.id.bottom_menu_view)
    RecyclerView mBottomMenuView;
    private List<Menu> mBottomMenuList;
    private MenuAdapter mBottomMenuAdapter;

    @BindView(R.id.add_image)
    ImageView mAddImage;

    private Location mLocation;
    private ProgressDialog mProgressDialog;
    /**
     * Set only in initViews and never reset to false.
     */
    private boolean mIsSharedUser;

    public static GroupFragment getInstance(Location location) {
        final GroupFragment fragment = new GroupFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("location", location);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        mLocation = bundle.getParcelable("location");
    }

    private void updateBackgroundImage() {
        ShowObjectImageTask task = new ShowObjectImageTask(getContext(), mBackgroundImage, ParseManager.getCurrentUser());
        task.execute("background", "false");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mNameText.setText(mLocation.getName());

        updateBackgroundImage();

        // Both conditions are needed: a shared location whose share has ACCESS_LEVEL_USER. Owners
        // and shares at any other level keep the add button.
        if (mLocation.isShared() && mLocation.getShare().getAccessLevel() == Constants.ACCESS_LEVEL_USER) {
            mIsSharedUser = true;
        }

        if (!mIsSharedUser) {
            mAddImage.setVisibility(View.VISIBLE);
        }
        else {
            mAddImage.setVisibility(View.GONE);
        }

        // Bottom menus
        mBottomMenuList = new ArrayList<>();

        mBottomMenuList.add(new Menu(R.drawable.home, R.string.home, false, true, -1, Gravity.LEFT | Gravity.BOTTOM));
        mBottomMenuList.add(new Menu(R.drawable.device, R.string.device, false, true));
        mBottomMenuList.add(new Menu(R.drawable.group, R.string.group, true, true, -1, Gravity.RIGHT | Gravity.BOTTOM));
        mBottomMenuList.add(new Menu(R.drawable.me, R.string.me, false, true, -1, Gravity.RIGHT | Gravity.BOTTOM));

        mBottomMenuAdapter = new MenuAdapter(getContext(), mBottomMenuList, false,
            new MenuAdapter.MenuListener() {
                @Override
                public void menuClicked(int position, Menu menu) {
                    // Dispatches on drawable id; the group entry matches no case, so tapping it
                    // does nothing.
                    switch (menu.getImageId()) {
                        case R.drawable.home:
                            // Home leaves through onBackPressed, whereas device and me open new
                            // fragments in main_container_layout.
                            onBackPressed();
                            break;
                        case R.drawable.device:
                            jumpToFragmentEx(DeviceFragment.getInstance(mLocation), R.id.main_container_layout, mFragmentListener);
                            break;
                        case R.drawable.me:
                            jumpToFragmentEx(ProfileFragment.getInstance(mLocation), R.id.main_container_layout, mFragmentListener);
                            break;
                    }
                }
            });
        mBottomMenuView.setAdapter(mBottomMenuAdapter);
        // One column per entry, four here, so the menu forms a single row.
        mBottomMenuView.setLayoutManager(new GridLayoutManager(getContext(), mBottomMenuList.size()));
        mBottomMenuView.setHasFixedSize(true);

        mProgressDialog = ProgressDialog.getInstance();

        // toggleSelectGroupType later hands the first child fragment, cast to FragmentListener, to
        // GroupTypeFragment, so the fragment placed here must implement FragmentListener.
        replaceChildFragment(GroupsFragment.getInstance(mLocation), R.id.group_container_layout);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_group;
    }

    public void groupListUpdated() {
        // An existing bundle is kept so its other keys survive; returncode and location are
        // overwritten on each call.
        if (mData == null) {
            mData = new Bundle();
        }

        mData.putInt("returncode", Constants.RETURN_CODE_GROUP_LIST_UPDATED);
        mData.putParcelable("location", mLocation);
    }

    @OnClick({R.id.add_image})
    void toggleSelectGroupType() {
        // Check if it is a remote gateway
        if (ParseManager.isDirectControl(getContext(), mLocation) || !ParseManager.gatewayConfigured(mLocation)) {                // Local gateway
            // Needs at least one local device; a count of zero shows the no-device toast.
            if (ParseManager.getLocalDeviceCount(mLocation, null) > 0) {
                jumpToFragment(GroupTypeFragment.getInstance(mLocation), R.id.main_container_layout, (FragmentListener) getChildFragmentManager().getFragments().get(0));
            } else {
                Utilities.showToast(getContext(), null, R.string.no_device);
            }
        } else {
            Utilities.showToast(getContext(), null, R.string.remote_action_not_supported);
        }
    }

    @Override
    public void backgroundImageUpdated() {
        updateBackgroundImage();
    }
}
