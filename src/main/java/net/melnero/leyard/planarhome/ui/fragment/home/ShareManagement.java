package net.melnero.leyard.planarhome.ui.fragment.home;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.Menu;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.task.GetSharedLocationsTask;
import net.melnero.leyard.planarhome.task.ShowObjectImageTask;
import net.melnero.leyard.planarhome.ui.common.BackgroundImageListener;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;
import net.melnero.leyard.planarhome.ui.fragment.common.adapter.MenuAdapter;
import net.melnero.leyard.planarhome.ui.fragment.home.adapter.GuestAdapter;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

/**
 * Share management screen listing the guests of a location
 */
public class ShareManagement extends BaseFragment implements BackgroundImageListener {

    @BindView(R.id.background_image)
    ImageView mBackgroundImage;
    @BindView(R.id.top_menu_view)
    RecyclerView mTopMenuView;
    @BindView(R.id.location_image)
    ImageView mLocationImage;
    @BindView(R.id.name_text)
    TextView mNameText;
    @BindView(R.id.shared_count_text)
    TextView mSharedCountText;
    @BindView(R.id.guest_view)
    RecyclerView mGuestView;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;

    /**
     * The top menu is built in initializeTopMenus; its clicks are routed by image id, so the order
     * of entries does not matter.
     */
    protected List<Menu> mTopMenuList;
    protected MenuAdapter mTopMenuAdapter;

    /**
     * This is the same list instance given to GuestAdapter, so it is changed in place before each
     * notify call.
     */
    private List<Location> mSharedLocationList;
    private GuestAdapter mGuestAdapter;

    private Location mLocation;

    private boolean mIsRefreshing;

    public static ShareManagement getInstance(Location location) {
        ShareManagement fragment = new ShareManagement();
        Bundle bundle = new Bundle();
        bundle.putParcelable("location", location);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The location must be passed through getInstance; the views and the loads below read it
        // without a null check.
        mLocation = getArguments().getParcelable("location");
    }

    private void updateBackgroundImage() {
        new ShowObjectImageTask(getContext(), mBackgroundImage, ParseManager.getCurrentUser()).execute("background", "false");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        updateBackgroundImage();

        initializeTopMenus();
        new ShowObjectImageTask(getContext(), mLocationImage, mLocation).execute("image", "true");
        mNameText.setText(mLocation.getName());
        // The count starts at "0" until the first load returns.
        mSharedCountText.setText(getString(R.string.shared_count, "0"));
        mSharedLocationList = new ArrayList<Location>();
        mGuestAdapter = new GuestAdapter(getContext(), mSharedLocationList, new GuestAdapter.GuestListener() {
            @Override
            public void revokeVisitor(int position, Location location) {
                // Passing this fragment as the target sends RemoveGuestFragment's result to
                // onFragmentReturn here.
                jumpToFragment(RemoveGuestFragment.getInstance(location), R.id.main_container_layout, ShareManagement.this);
            }
        });
        mGuestView.setAdapter(mGuestAdapter);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a load is running the swipe does nothing more; when offline the spinner is
                // stopped at once.
                if (!mIsRefreshing) {
                    if (Utilities.isOnline(getContext())) {
                        loadSharedLocations();
                    } else {
                        mSwipeLayout.setRefreshing(false);
                        Utilities.showToast(getContext(), null, R.string.err_network);
                    }
                }
            }
        });

        initData();
    }

    private void initData() {
        // setRefreshing does not fire the listener, so the spinner is shown by hand and the first
        // load runs without the online check.
        mSwipeLayout.setRefreshing(true);
        loadSharedLocations();
    }

    private void loadSharedLocations() {
        // Cleared only in the callback, and only when the adapter exists and the views are still
        // bound. Otherwise the flag stays set and later swipes are ignored.
        mIsRefreshing = true;
        new GetSharedLocationsTask(getContext(), mLocation, new GetSharedLocationsTask.GetSharedLocationsListener() {
            @Override
            public void sharedLocationRetrieved(List<Location> sharedLocationList) {
                // Unbind clears the views once the screen is left; a late result changes nothing.
                if (mGuestAdapter != null && mSharedCountText != null) {
                    mSharedLocationList.clear();
                    mSharedLocationList.addAll(sharedLocationList);
                    Collections.sort(mSharedLocationList, new Comparator<Location>() {
                        @Override
                        public int compare(Location location1, Location location2) {
                            // Display names are compared with String.compareTo, which is
                            // case-sensitive, so "bob" sorts after "Zed".
                            return ParseManager.getUserDisplayName(location1.getOwner()).compareTo(ParseManager.getUserDisplayName(location2.getOwner()));
                        }
                    });

                    mSharedCountText.setText(getString(R.string.shared_count, "" + mSharedLocationList.size()));
                    mGuestAdapter.notifyDataSetChanged();
                    mSwipeLayout.setRefreshing(false);
                    mIsRefreshing = false;
                }
            }
        }).execute();
    }

    protected void initializeTopMenus() {
        mTopMenuList = new ArrayList<Menu>();
        // Two entries, back on the top left and add on the top right; the grid uses one column per
        // entry.
        mTopMenuList.add(new Menu(R.drawable.back, R.string.empty, true, true, -1, Gravity.TOP | Gravity.LEFT));
        mTopMenuList.add(new Menu(R.drawable.add, R.string.empty, true, true, -1, Gravity.TOP | Gravity.RIGHT));
        mTopMenuAdapter = new MenuAdapter(getContext(), mTopMenuList, false, new MenuAdapter.MenuListener() {
            @Override
            public void menuClicked(int position, Menu menu) {
                switch (menu.getImageId()) {
                    case R.drawable.back:
                        onBackPressed();
                        break;

                    case R.drawable.add:
                        toggleAddShare();
                        break;
                }
            }
        });
        mTopMenuView.setAdapter(mTopMenuAdapter);
        mTopMenuView.setLayoutManager(new GridLayoutManager(getContext(), mTopMenuList.size()));
        mTopMenuView.setHasFixedSize(true);
    }

    private void toggleAddShare() {
        // Unlike guest removal, no return target is passed, so results from the share settings
        // screen are not handled here.
        jumpToFragment(ShareSettingFragment.getInstance(mLocation), R.id.main_container_layout);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_share_management;
    }

    @Override
    public void backgroundImageUpdated() {
        updateBackgroundImage();
    }

    @Override
    public void onFragmentReturn(Bundle bundle) {
        int returnCode = bundle.getInt("returncode");
        switch (returnCode) {
            case Constants.RETURN_CODE_GUEST_REMOVED:
                Location location = bundle.getParcelable("location");
                // The index is taken before removal so the adapter is told which old position went
                // away.
                int index = mSharedLocationList.indexOf(location);
                mSharedLocationList.remove(location);
                mGuestAdapter.notifyItemRemoved(index);
                // The count label is refreshed to match the shortened list.
                mSharedCountText.setText(getString(R.string.shared_count, "" + mSharedLocationList.size()));

                break;
        }
    }
}
