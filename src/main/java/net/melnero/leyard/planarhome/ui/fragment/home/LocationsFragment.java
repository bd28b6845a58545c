/*
 * Shows the locations held in ParseManager's local store as a one- or two-column grid and keeps
 * that grid in step with sync runs and with results from child screens. A swipe starts a
 * DataSynchronizationTask, and the list is rebuilt when the ACTION_SYNCHRONIZATION_DONE broadcast
 * arrives. Taps on a shared location are first checked against its share's start and end dates.
 * Valid taps go to the parent HomeFragment, and location taps also go to MainActivity.
 * onFragmentReturn applies added, updated and deleted locations to the same list that the adapter
 * reads.
 */
package net.melnero.leyard.planarhome.ui.fragment.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.data.ParseManager;
import net.melnero.leyard.planarhome.model.parse.Location;
import net.melnero.leyard.planarhome.model.parse.Share;
import net.melnero.leyard.planarhome.task.DataSynchronizationTask;
import net.melnero.leyard.planarhome.ui.activity.MainActivity;
import net.melnero.leyard.planarhome.ui.fragment.BaseChildFragment;
import net.melnero.leyard.planarhome.ui.fragment.home.adapter.LocationAdapter;
import net.melnero.leyard.planarhome.util.Constants;
import net.melnero.leyard.planarhome.util.Utilities;

/**
 * Location list fragment
 */
public class LocationsFragment extends BaseChildFragment {

    /**
     * The four view fields are assigned by LocationsFragment_ViewBinding and set back to null by
     * its unbind.
     */
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.add_image)
    ImageView mAddImage;
    @BindView(R.id.location_view)
    RecyclerView mLocationView;
    @BindView(R.id.location_layout)
    RelativeLayout mLocationLayout;

    /**
     * This is the same list instance given to LocationAdapter, so it is changed in place and each
     * change is followed by a notify call; replacing it would leave the adapter on the old list.
     */
    private List<Location> mLocationList;
    private LocationAdapter mLocationAdapter;

    /**
     * Set when a sync task starts and cleared only in dataSynchronized, so a second swipe or an
     * added-location return during a sync starts no second task.
     */
    private boolean mIsRefreshing;

    private BroadcastReceiver mSynchronizationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in initViews holds only this action, so this check only guards
            // against other intents.
            if (intent.getAction().equals(Constants.ACTION_SYNCHRONIZATION_DONE)) {
                dataSynchronized();
            }
        }
    };

    public static LocationsFragment getInstance() {
        return new LocationsFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered in initViews; any exception from unregistering, such as the
        // one Android throws for a receiver that is not registered, is ignored.
        if (mSynchronizationReceiver != null) {
            try {
                getActivity().unregisterReceiver(mSynchronizationReceiver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mLocationList = new ArrayList<>();
        mLocationAdapter = new LocationAdapter(getContext(), mLocationList,
                new LocationAdapter.LocationListener() {
                    @Override
                    public void locationClicked(int position, Location location) {
                        // The adapter passes a null location for the add entry, which opens the
                        // add-location screen.
                        if (location == null) {
                            addLocation();
                        } else if (valid(location)) {
                            // The current location is stored before the MQTT client is set up and
                            // the device view is toggled for it.
                            ParseManager.setCurrentLocation(location);
                            ((MainActivity) getActivity()).initializeMqttClient(location);
                            ((HomeFragment) getParentFragment()).toggleDevice(location);
                        }
                    }

                    @Override
                    public void editLocationClicked(int position, Location location) {
                        // Editing is offered only for a real location whose share window, if it
                        // has one, is open.
                        if (location != null) {
                            if (valid(location)) {
                                ((HomeFragment) getParentFragment()).toggleEditLocation(location);
                            }
                        }
                    }
                }
        );
        mLocationView.setAdapter(mLocationAdapter);
        mLocationView.setHasFixedSize(true);
        mIsRefreshing = false;
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadLocations();
            }
        });

        // The list is filled before the receiver is registered, so the first load does not wait
        // for a sync broadcast.
        initData();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_SYNCHRONIZATION_DONE);
        getActivity().registerReceiver(mSynchronizationReceiver, intentFilter);
    }

    /**
     * Returns true for locations that are not shared; for a shared one it returns false and shows
     * one toast when the share has not started or has ended. A null start or end date leaves that
     * side open, e.g. a share ending yesterday with no start date fails on the end check.
     */
    private boolean valid(Location location) {
        boolean valid = true;
        if (location.isShared()) {
            Share share = location.getShare();
            Date currentDate = new Date();
            Date startedAt = share.getStartedAt();
            Date endedAt = share.getEndedAt();
            // A start date later than now means the share is not active yet; the end check runs
            // only when this one passes.
            if (startedAt != null && startedAt.compareTo(currentDate) > 0) {
                Utilities.showToast(getContext(), null, getString(R.string.err_shared_location_not_started, Utilities.dateToString(startedAt, "MMM dd yyyy, HH:mm")));
                valid = false;
            } else if (endedAt != null && endedAt.compareTo(currentDate) < 0) {
                Utilities.showToast(getContext(), null, getString(R.string.err_shared_location_ended, Utilities.dateToString(endedAt, "MMM dd yyyy, HH:mm")));
                valid = false;
            }
        }
        return valid;
    }

    private void reloadLocations() {
        if (!mIsRefreshing) {
            // When offline, the spinner started by the swipe is stopped here and no sync runs, so
            // mIsRefreshing stays false.
            if (Utilities.isOnline(getContext())) {
                mIsRefreshing = true;
                new DataSynchronizationTask(getContext()).execute();
            } else {
                mSwipeLayout.setRefreshing(false);
                Utilities.showToast(getContext(), null, R.string.err_network);
            }
        }
    }

    /**
     * Fetch the share and the original location of a shared location from local datastore
     */
    private void fetchOriginalLocation(Location location) {
        // Fetch share from local datastore
        Share share = location.getShare();
        try {
            // Each fetch is tried on its own, so a failed share fetch still lets the original
            // location be refreshed, and failures are only logged.
            share.fetchFromLocalDatastore();
        } catch (Exception e) {
            Logger.e(e, "Failed to fetch share from local datastore");
        }

        Location originalLocation = location.getLocation();
        try {
            originalLocation.fetchFromLocalDatastore();
        } catch (Exception e) {
            Logger.e(e, "Failed to fetch original location from local datastore");
        }
    }

    /**
     * Broadcast callback: it ends the refresh state, then reloads from the local store that the
     * sync has updated.
     */
    private void dataSynchronized() {
        mIsRefreshing = false;
        mSwipeLayout.setRefreshing(false);
        initData();
    }

    private void initData() {
        // The adapter exists only after initViews, so calls made before that do nothing.
        if (mLocationAdapter != null) {
            Location currentLocation = ParseManager.getCurrentLocation();
            mLocationList.clear();
            mLocationList.addAll(ParseManager.getLocalLocations());
            // This uses Location's natural ordering, so Location must be Comparable.
            Collections.sort(mLocationList);

            // When no current location is set, the first location in sorted order becomes the
            // current one; an empty list leaves it unset.
            if (currentLocation == null && mLocationList.size() > 0) {
                ParseManager.setCurrentLocation(mLocationList.get(0));
            }

            // Shared entries need their share and the location they point to loaded for display
            // and for the date checks in valid.
            for (Location location : mLocationList) {
                if (location.isShared()) {
                    fetchOriginalLocation(location);
                }
            }

            mLocationAdapter.notifyDataSetChanged();

            updateLayout();
        }
    }

    private void updateLayout() {
        // One column for zero or one location, two otherwise.
        int columnCount = mLocationList.size() > 1 ? 2 : 1;
        mLocationView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        int locationCount = mLocationList.size();
        // This works out to ceil((n + 1) / 2) rows: 4 locations give 4/2 + 1 = 3 rows, and 3 give
        // (3 + 1)/2 = 2.
        int rowCount = locationCount % 2 == 0 ? locationCount / 2 + 1 : (locationCount + 1) / 2;
        // Each row is taken as half the screen width minus 15dp tall; e.g. a 1080px width with
        // 15dp as 45px and 3 rows gives (540 - 45) * 3 = 1485px.
        int gridHeight = (Utilities.getWidth(getContext()) / 2 - Utilities.dpToPixels(15.0F, getContext())) * rowCount;
        // If the grid is taller than the screen minus 200dp, the separate add button is shown and
        // the grid is pinned to the top; otherwise the button is hidden and the grid is centered.
        if (gridHeight > Utilities.getHeight(getContext()) - Utilities.dpToPixels(200.0F, getContext())) {
            mAddImage.setVisibility(View.VISIBLE);
            ((FrameLayout.LayoutParams) mLocationLayout.getLayoutParams()).gravity = Gravity.TOP;
        } else {
            mAddImage.setVisibility(View.GONE);
            ((FrameLayout.LayoutParams) mLocationLayout.getLayoutParams()).gravity = Gravity.CENTER;
        }
    }

    @OnClick(R.id.add_image)
    void addLocation() {
        ((HomeFragment) getParentFragment()).toggleAddLocation();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_locations;
    }

    /**
     * Matches on getLocalId, not object identity, so a location parcelled back from another screen
     * still finds its row; -1 means it is not listed.
     */
    private int getLocationIndex(Location location) {
        for (int i = 0; i < mLocationList.size(); i++) {
            if (mLocationList.get(i).getLocalId().equals(location.getLocalId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Notify location is updated
     */
    public void locationUpdated(Location location) {
        int index = getLocationIndex(location);
        if (index != -1) {
            // An unknown location is ignored, and the list itself is not changed.
            mLocationAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Notify location is deleted
     */
    public void locationDeleted(Location location) {
        int index = getLocationIndex(location);
        if (index != -1) {
            // Removing from the shared list before notifying keeps the adapter's count equal to
            // the list size.
            mLocationList.remove(index);
            mLocationAdapter.notifyItemRemoved(index);
            updateLayout();
        }
    }

    @Override
    public void onFragmentReturn(Bundle bundle) {
        // The bundle must carry "returncode" and a parcelable "location", which may be absent for
        // the added-elsewhere case.
        int returnCode = bundle.getInt("returncode");
        Location location = bundle.getParcelable("location");
        switch (returnCode) {
            case Constants.RETURN_CODE_LOCATION_ADDED:
                // New locations are appended at the end without re-sorting; the sorted order comes
                // back on the next initData.
                mLocationList.add(location);
                mLocationAdapter.notifyItemInserted(mLocationList.size() - 1);
                updateLayout();
                break;

            case Constants.RETURN_CODE_DEVICE_LIST_UPDATED:
            case Constants.RETURN_CODE_GROUP_LIST_UPDATED:
            case Constants.RETURN_CODE_LOCATION_IMAGE_UPDATED:
            case Constants.RETURN_CODE_LOCATION_UPDATED:
                locationUpdated(location);
                break;

            case Constants.RETURN_CODE_LOCATION_DELETED:
                locationDeleted(location);
                break;

            case Constants.RETURN_CODE_LOCATION_ADDED_EX:
                // setRefreshing does not call the refresh listener, so the spinner is shown here
                // and the sync is started directly.
                mSwipeLayout.setRefreshing(true);
                reloadLocations();
                break;
        }
    }
}
